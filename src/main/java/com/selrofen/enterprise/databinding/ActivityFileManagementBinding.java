/*
 * Binds activity_file_management, a LinearLayout root holding a RelativeLayout used as a fragment
 * container. inflate builds the tree and calls bind. bind looks up the container by its pro R id
 * and returns the binding or throws naming the missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ActivityFileManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A RelativeLayout here, unlike the FrameLayout or FragmentContainerView used for similar
   * containers in the other bindings, so the layout must declare that type for the lookup's cast
   * to pass.
   */
  @NonNull
  public final RelativeLayout fragmentContainer;

  private ActivityFileManagementBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_file_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileManagementBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing required view.
    int id;
    missingId: {
      // This camelCase id from com.selrofen.pro.R is separate from the fragment_container id used by
      // other bindings.
      id = com.selrofen.pro.R.id.fragmentContainer;
      // Only the root's children are searched, so the container must be nested under the
      // LinearLayout root.
      RelativeLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if it is not a LinearLayout.
      return new ActivityFileManagementBinding((LinearLayout) rootView, fragmentContainer);
    }
    // Reached only through the break, so id always holds the pro R fragmentContainer id here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
