/*
 * Finds the device list and the add-device button by id in the fragment's root view and assigns
 * them to the fragment's fields; unbind() nulls them and drops its reference to the fragment.
 */
package com.selrofen.enterprise.settings;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrofen.enterprise.R;

public class DeviceManagementFragment_ViewBinding implements Unbinder {
  private DeviceManagementFragment target;

  public DeviceManagementFragment_ViewBinding(DeviceManagementFragment target, View source) {
    this.target = target;

    target.deviceList = Utils.findRequiredViewAsType(source, R.id.deviceList, "field 'deviceList'", RecyclerView.class);
    target.addDeviceButton = Utils.findRequiredViewAsType(source, R.id.addDeviceButton, "field 'addDeviceButton'", Button.class);
  }

  @Override
  public void unbind() {
    DeviceManagementFragment target = this.target;
    // A second unbind() call throws here, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceList = null;
    target.addDeviceButton = null;
  }
}
