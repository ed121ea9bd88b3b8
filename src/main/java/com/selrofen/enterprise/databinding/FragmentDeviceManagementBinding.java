/*
 * Binds the fragment_device_management layout: inflate hands the ConstraintLayout root to bind,
 * which looks up the add-device Button and the device RecyclerView by id. bind throws a
 * NullPointerException naming whichever of the two is missing first.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentDeviceManagementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addDeviceButton;

  @NonNull
  public final RecyclerView deviceList;

  private FragmentDeviceManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addDeviceButton, @NonNull RecyclerView deviceList) {
    this.rootView = rootView;
    this.addDeviceButton = addDeviceButton;
    this.deviceList = deviceList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind always sees the detached root; parent only guides its
    // layout params.
    View root = inflater.inflate(R.layout.fragment_device_management, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceManagementBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block leaves id at the failing lookup, which the lines after it report.
    missingId: {
      id = com.selrofen.pro.R.id.addDeviceButton;
      Button addDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (addDeviceButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.deviceList;
      RecyclerView deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      // Both lookups passed; the cast fails if the root is not a ConstraintLayout.
      return new FragmentDeviceManagementBinding((ConstraintLayout) rootView, addDeviceButton,
          deviceList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
