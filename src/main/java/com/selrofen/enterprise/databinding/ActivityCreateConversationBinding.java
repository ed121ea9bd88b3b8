/*
 * Wraps the activity_create_conversation layout, a CoordinatorLayout root with one required
 * FrameLayout, create_room_activity_container. bind either returns a binding holding both or
 * throws, naming the missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ActivityCreateConversationBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * A FrameLayout child located by id, so it is a separate view from the root; getRoot returns the
   * CoordinatorLayout.
   */
  @NonNull
  public final FrameLayout createRoomActivityContainer;

  private ActivityCreateConversationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout createRoomActivityContainer) {
    this.rootView = rootView;
    this.createRoomActivityContainer = createRoomActivityContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the root its layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_create_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateConversationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.create_room_activity_container;
      // A null result, meaning no view below rootView has this id, sends control to the exception
      // instead of the return.
      FrameLayout createRoomActivityContainer = ViewBindings.findChildViewById(rootView, id);
      if (createRoomActivityContainer == null) {
        break missingId;
      }

      // The CoordinatorLayout cast throws if the layout's root is of another type.
      return new ActivityCreateConversationBinding((CoordinatorLayout) rootView,
          createRoomActivityContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
