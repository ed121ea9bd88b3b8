/*
 * Binds one device row: the constructor finds the row's description text, last-login text,
 * deactivate image and parent layout by id inside the source view and stores each in the holder's
 * public fields. unbind() later nulls those fields and this object's own reference to the holder.
 */
package com.selrofen.enterprise.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrofen.enterprise.R;

public class DeviceListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceListAdapter.ViewHolder target;

  public DeviceListAdapter$ViewHolder_ViewBinding(DeviceListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup checks both the id and the expected view class, so the row layout must contain
    // all four ids for the holder to be built.
    target.deviceDescription = Utils.findRequiredViewAsType(source, R.id.device_description, "field 'deviceDescription'", TextView.class);
    target.lastLoginTimestamp = Utils.findRequiredViewAsType(source, R.id.device_lastLoginTimestamp, "field 'lastLoginTimestamp'", TextView.class);
    target.deactivateButton = Utils.findRequiredViewAsType(source, R.id.deactivate_button, "field 'deactivateButton'", ImageView.class);
    target.parentLayout = Utils.findRequiredView(source, R.id.parent_layout, "field 'parentLayout'");
  }

  @Override
  public void unbind() {
    DeviceListAdapter.ViewHolder target = this.target;
    // unbind() works once per binding; the target is nulled on the next line, so a second call
    // reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceDescription = null;
    target.lastLoginTimestamp = null;
    target.deactivateButton = null;
    target.parentLayout = null;
  }
}
