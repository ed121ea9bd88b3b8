/*
 * Binds the verification message row: a RelativeLayout root with a locked overlay and its text,
 * message container and content layouts, a verification text, and a date header that is itself
 * wrapped by LayoutMessageDateHeaderBinding. inflate builds the view and passes it to bind, and
 * bind can also take a view inflated elsewhere. Lookups run in a fixed order, with the date
 * header's nested bind between the content and text lookups. The first missing id ends the process
 * with an exception.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageVerificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lockedText;

  @NonNull
  public final RelativeLayout lockedView;

  @NonNull
  public final RelativeLayout messageContainer;

  @NonNull
  public final RelativeLayout messageContent;

  /**
   * Holds the nested binding built from the header view, not the view itself.
   */
  @NonNull
  public final LayoutMessageDateHeaderBinding messageDateContainer;

  @NonNull
  public final TextView verificationMessageText;

  private LayoutMessageVerificationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lockedText, @NonNull RelativeLayout lockedView,
      @NonNull RelativeLayout messageContainer, @NonNull RelativeLayout messageContent,
      @NonNull LayoutMessageDateHeaderBinding messageDateContainer,
      @NonNull TextView verificationMessageText) {
    this.rootView = rootView;
    this.lockedText = lockedText;
    this.lockedView = lockedView;
    this.messageContainer = messageContainer;
    this.messageContent = messageContent;
    this.messageDateContainer = messageDateContainer;
    this.verificationMessageText = verificationMessageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView because inflate with attach set would return parent
    // instead of the new root; parent must be non-null when it is true.
    View root = inflater.inflate(R.layout.layout_message_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageVerificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lockedText;
      TextView lockedText = ViewBindings.findChildViewById(rootView, id);
      if (lockedText == null) {
        break missingId;
      }

      id = R.id.lockedView;
      RelativeLayout lockedView = ViewBindings.findChildViewById(rootView, id);
      if (lockedView == null) {
        break missingId;
      }

      id = R.id.messageContainer;
      RelativeLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.messageContent;
      RelativeLayout messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.messageDateContainer;
      // The header is found as a plain View and only then handed to
      // LayoutMessageDateHeaderBinding.bind, whose result is what the field stores; anything that
      // bind throws propagates before verificationMessageText is looked up.
      View messageDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageDateContainer == null) {
        break missingId;
      }
      LayoutMessageDateHeaderBinding binding_messageDateContainer = LayoutMessageDateHeaderBinding.bind(messageDateContainer);

      id = R.id.verificationMessageText;
      TextView verificationMessageText = ViewBindings.findChildViewById(rootView, id);
      if (verificationMessageText == null) {
        break missingId;
      }

      return new LayoutMessageVerificationBinding((RelativeLayout) rootView, lockedText, lockedView,
          messageContainer, messageContent, binding_messageDateContainer, verificationMessageText);
    }
    // Reached only by a break, with id holding the last id looked up; getResourceName turns it
    // into the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
