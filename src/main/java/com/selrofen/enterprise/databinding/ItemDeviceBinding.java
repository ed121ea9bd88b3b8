/*
 * Wraps the item_device layout, whose root is a ConstraintLayout, and exposes a deactivate image
 * and two text views for the device description and last login time. The inflate overloads produce
 * the view and hand it to bind. bind looks up the three children, stops at the first one absent,
 * and exposes the root twice, as rootView and as parentLayout.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView deactivateButton;

  @NonNull
  public final TextView deviceDescription;

  @NonNull
  public final TextView deviceLastLoginTimestamp;

  @NonNull
  public final ConstraintLayout parentLayout;

  private ItemDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView deactivateButton, @NonNull TextView deviceDescription,
      @NonNull TextView deviceLastLoginTimestamp, @NonNull ConstraintLayout parentLayout) {
    this.rootView = rootView;
    this.deactivateButton = deactivateButton;
    this.deviceDescription = deviceDescription;
    this.deviceLastLoginTimestamp = deviceLastLoginTimestamp;
    this.parentLayout = parentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; attaching happens through addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // All three ids here come from com.selrofen.pro.R, so they must exist in that resource class.
      id = com.selrofen.pro.R.id.deactivate_button;
      ImageView deactivateButton = ViewBindings.findChildViewById(rootView, id);
      if (deactivateButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.device_description;
      TextView deviceDescription = ViewBindings.findChildViewById(rootView, id);
      if (deviceDescription == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.device_lastLoginTimestamp;
      TextView deviceLastLoginTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (deviceLastLoginTimestamp == null) {
        break missingId;
      }

      // The root is not looked up by id because ViewBindings.findChildViewById searches the root's
      // children and never returns the root itself; the cast reuses the same object, so
      // parentLayout and getRoot() refer to one view.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      return new ItemDeviceBinding((ConstraintLayout) rootView, deactivateButton, deviceDescription,
          deviceLastLoginTimestamp, parentLayout);
    }
    // Reached only through a break, with id set to the lookup that failed, so the exception names
    // that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
