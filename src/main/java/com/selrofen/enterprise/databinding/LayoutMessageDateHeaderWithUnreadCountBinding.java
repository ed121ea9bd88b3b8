/*
 * Binds the layout_message_date_header_with_unread_count layout: a ConstraintLayout root that
 * doubles as the messageDateContainer field, a date text, a divider view and an unread-message
 * text. Inflation goes through bind, which checks the three children in order and throws a
 * NullPointerException naming the first one missing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageDateHeaderWithUnreadCountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout messageDateContainer;

  @NonNull
  public final TextView messageDateText;

  /**
   * Typed as plain View, so the layout may use any view class for the divider without a cast
   * failing here.
   */
  @NonNull
  public final View messageDivider;

  @NonNull
  public final TextView unreadMessageText;

  private LayoutMessageDateHeaderWithUnreadCountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout messageDateContainer, @NonNull TextView messageDateText,
      @NonNull View messageDivider, @NonNull TextView unreadMessageText) {
    this.rootView = rootView;
    this.messageDateContainer = messageDateContainer;
    this.messageDateText = messageDateText;
    this.messageDivider = messageDivider;
    this.unreadMessageText = unreadMessageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageDateHeaderWithUnreadCountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageDateHeaderWithUnreadCountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only. Attachment happens next and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_message_date_header_with_unread_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageDateHeaderWithUnreadCountBinding bind(@NonNull View rootView) {
    // The root cast runs before any lookup, so a root of another type fails with
    // ClassCastException first. pane and rootView are the same object.
    ConstraintLayout pane = (ConstraintLayout) rootView;

    // Order decides the message: with messageDivider and unreadMessageText both missing, the break
    // happens at messageDivider and that name is reported.
    int id;
    missingId: {
      id = R.id.messageDateText;
      TextView messageDateText = ViewBindings.findChildViewById(rootView, id);
      if (messageDateText == null) {
        break missingId;
      }

      id = R.id.messageDivider;
      View messageDivider = ViewBindings.findChildViewById(rootView, id);
      if (messageDivider == null) {
        break missingId;
      }

      id = R.id.unreadMessageText;
      TextView unreadMessageText = ViewBindings.findChildViewById(rootView, id);
      if (unreadMessageText == null) {
        break missingId;
      }

      return new LayoutMessageDateHeaderWithUnreadCountBinding((ConstraintLayout) rootView, pane,
          messageDateText, messageDivider, unreadMessageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
