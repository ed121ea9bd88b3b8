/*
 * Binds the layout_guard_chat_block_tablet layout to typed fields. inflate builds the view tree,
 * optionally adds it to the parent and passes the root to bind, which finds disableGuardButton and
 * guardItems by id. The root ConstraintLayout is exposed through getRoot and also as guardLayout.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutGuardChatBlockTabletBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button disableGuardButton;

  @NonNull
  public final LinearLayout guardItems;

  /**
   * Same object as rootView, filled from the same cast in bind.
   */
  @NonNull
  public final ConstraintLayout guardLayout;

  private LayoutGuardChatBlockTabletBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button disableGuardButton, @NonNull LinearLayout guardItems,
      @NonNull ConstraintLayout guardLayout) {
    this.rootView = rootView;
    this.disableGuardButton = disableGuardButton;
    this.guardItems = guardItems;
    this.guardLayout = guardLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGuardChatBlockTabletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuardChatBlockTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the parent only sizes its layout params, and
    // addView below runs only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_guard_chat_block_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGuardChatBlockTabletBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so the error path can name the child that was not found;
    // the button is checked before guardItems, so if both are missing only disableGuardButton is
    // reported.
    missingId: {
      id = R.id.disableGuardButton;
      Button disableGuardButton = ViewBindings.findChildViewById(rootView, id);
      if (disableGuardButton == null) {
        break missingId;
      }

      id = R.id.guardItems;
      LinearLayout guardItems = ViewBindings.findChildViewById(rootView, id);
      if (guardItems == null) {
        break missingId;
      }

      // The root doubles as guardLayout, so it must be a ConstraintLayout or this cast throws
      // ClassCastException.
      ConstraintLayout guardLayout = (ConstraintLayout) rootView;

      return new LayoutGuardChatBlockTabletBinding((ConstraintLayout) rootView, disableGuardButton,
          guardItems, guardLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
