/*
 * Wraps the item_guard_chat_blocker layout, a ConstraintLayout holding a divider view, a guard
 * icon and two text views for a message and a security label. The inflate overloads build the view
 * tree and delegate to bind, which resolves the four children in order and fails fast on the first
 * id that is absent.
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

public final class ItemGuardChatBlockerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so any widget type under the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView guardIcon;

  @NonNull
  public final TextView guardMessage;

  @NonNull
  public final TextView guardSecurityLabel;

  private ItemGuardChatBlockerBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView guardIcon, @NonNull TextView guardMessage,
      @NonNull TextView guardSecurityLabel) {
    this.rootView = rootView;
    this.divider = divider;
    this.guardIcon = guardIcon;
    this.guardMessage = guardMessage;
    this.guardSecurityLabel = guardSecurityLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuardChatBlockerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuardChatBlockerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes only layout params; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_guard_chat_blocker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuardChatBlockerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // The divider id comes from com.selrofen.pro.R, and the three guard ids come from
      // com.selrofen.enterprise.R.
      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Lookups run in the order divider, icon, message, label; a layout missing both guardIcon
      // and guardSecurityLabel reports guardIcon.
      id = R.id.guardIcon;
      ImageView guardIcon = ViewBindings.findChildViewById(rootView, id);
      if (guardIcon == null) {
        break missingId;
      }

      id = R.id.guardMessage;
      TextView guardMessage = ViewBindings.findChildViewById(rootView, id);
      if (guardMessage == null) {
        break missingId;
      }

      id = R.id.guardSecurityLabel;
      TextView guardSecurityLabel = ViewBindings.findChildViewById(rootView, id);
      if (guardSecurityLabel == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless item_guard_chat_blocker has a
      // ConstraintLayout root.
      return new ItemGuardChatBlockerBinding((ConstraintLayout) rootView, divider, guardIcon,
          guardMessage, guardSecurityLabel);
    }
    // id was last set by the failing lookup, so the resource name resolved here identifies that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
