/*
 * Binds the layout_guard_chat_block layout to typed fields. inflate builds the view tree and, if
 * asked, adds it to the parent, then passes the root to bind. bind looks up the two required
 * children by id and builds the binding. The ConstraintLayout root is exposed both by getRoot and
 * as guardLayout.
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

public final class LayoutGuardChatBlockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button disableGuardButton;

  @NonNull
  public final LinearLayout guardItems;

  /**
   * Same object as rootView, because bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout guardLayout;

  private LayoutGuardChatBlockBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutGuardChatBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuardChatBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here, so the parent only supplies layout params and the view is added below
    // by hand; a true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_guard_chat_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGuardChatBlockBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id last tried, so a null lookup breaks out and the message names the
    // first missing child; for example, a layout without guardItems reports the guardItems
    // resource name.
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

      // The root is the guard layout itself, so a root that is not a ConstraintLayout fails this
      // cast with ClassCastException.
      ConstraintLayout guardLayout = (ConstraintLayout) rootView;

      return new LayoutGuardChatBlockBinding((ConstraintLayout) rootView, disableGuardButton,
          guardItems, guardLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
