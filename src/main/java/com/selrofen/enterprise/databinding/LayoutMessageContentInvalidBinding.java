/*
 * Binds the invalid message content layout. It looks up no child views, so the binding holds only
 * its ConstraintLayout root, and bind either wraps that root or throws.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.selrofen.enterprise.R;

public final class LayoutMessageContentInvalidBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private LayoutMessageContentInvalidBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageContentInvalidBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageContentInvalidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is this layout's own view. When attachToParent is true,
    // parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.layout_message_content_invalid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageContentInvalidBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit null test is bind's only check besides the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if rootView is not a ConstraintLayout. No exception here
    // names a missing view.
    return new LayoutMessageContentInvalidBinding((ConstraintLayout) rootView);
  }
}
