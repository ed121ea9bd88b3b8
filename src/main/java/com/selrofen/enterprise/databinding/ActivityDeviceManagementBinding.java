/*
 * Binds the activity_device_management layout, giving typed access to its RelativeLayout root and
 * the FrameLayout that holds its fragments. Both inflate overloads end in bind. bind looks the
 * container up among the root's children and throws with its resource name if it is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ActivityDeviceManagementBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout deviceManagementFragmentContainer;

  private ActivityDeviceManagementBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout deviceManagementFragmentContainer) {
    this.rootView = rootView;
    this.deviceManagementFragmentContainer = deviceManagementFragmentContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent used only for layout params, then added by hand when
    // requested. A non-null parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_device_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceManagementBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.device_management_fragment_container;
      // The generic lookup casts to FrameLayout, so a view of another type under this id throws
      // ClassCastException instead of the missing-view error.
      FrameLayout deviceManagementFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceManagementFragmentContainer == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a RelativeLayout.
      return new ActivityDeviceManagementBinding((RelativeLayout) rootView,
          deviceManagementFragmentContainer);
    }
    // With a single lookup, id here is always R.id.device_management_fragment_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
