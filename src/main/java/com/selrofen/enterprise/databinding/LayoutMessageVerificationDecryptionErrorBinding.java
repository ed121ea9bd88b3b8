/*
 * Binds the decryption-error variant of the verification message row. Its RelativeLayout root adds
 * an error layout, error text, error image and error message text to the locked overlay, message
 * container and content, date header and verification text. inflate creates the view and delegates
 * to bind, which may also wrap a view built elsewhere. bind resolves ten children by id in
 * declaration order and wraps the date header in its own binding via
 * LayoutMessageDateHeaderBinding.bind. It builds the object only after every lookup succeeds;
 * otherwise it throws with the id that failed.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageVerificationDecryptionErrorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView lockedText;

  @NonNull
  public final RelativeLayout lockedView;

  @NonNull
  public final RelativeLayout messageContainer;

  @NonNull
  public final RelativeLayout messageContent;

  /**
   * Stores the nested header binding, not the header view; it is built inside bind from the view
   * found at messageDateContainer.
   */
  @NonNull
  public final LayoutMessageDateHeaderBinding messageDateContainer;

  @NonNull
  public final ImageView messageErrorImage;

  @NonNull
  public final TextView messageErrorText;

  @NonNull
  public final TextView verificationMessageText;

  /**
   * Private; bind is the only caller, so every field is non-null once an instance exists.
   */
  private LayoutMessageVerificationDecryptionErrorBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout errorLayout, @NonNull TextView errorText, @NonNull TextView lockedText,
      @NonNull RelativeLayout lockedView, @NonNull RelativeLayout messageContainer,
      @NonNull RelativeLayout messageContent,
      @NonNull LayoutMessageDateHeaderBinding messageDateContainer,
      @NonNull ImageView messageErrorImage, @NonNull TextView messageErrorText,
      @NonNull TextView verificationMessageText) {
    this.rootView = rootView;
    this.errorLayout = errorLayout;
    this.errorText = errorText;
    this.lockedText = lockedText;
    this.lockedView = lockedView;
    this.messageContainer = messageContainer;
    this.messageContent = messageContent;
    this.messageDateContainer = messageDateContainer;
    this.messageErrorImage = messageErrorImage;
    this.messageErrorText = messageErrorText;
    this.verificationMessageText = verificationMessageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageVerificationDecryptionErrorBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageVerificationDecryptionErrorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate never attaches here, so the returned view is the new root that bind casts; attaching
    // with addView afterwards means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_message_verification_decryption_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageVerificationDecryptionErrorBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this block with id still holding its id; if errorLayout and
    // lockedText are both missing, only errorLayout is reported, since the first failure stops the
    // lookups.
    missingId: {
      id = R.id.errorLayout;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      // Taken from com.selrofen.pro.R rather than com.selrofen.enterprise.R; the layout must use the id
      // that this constant resolves to.
      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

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
      View messageDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageDateContainer == null) {
        break missingId;
      }
      // Runs only after the header view was found; any exception from the nested bind escapes this
      // method before the remaining three lookups.
      LayoutMessageDateHeaderBinding binding_messageDateContainer = LayoutMessageDateHeaderBinding.bind(messageDateContainer);

      id = R.id.messageErrorImage;
      ImageView messageErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (messageErrorImage == null) {
        break missingId;
      }

      id = R.id.messageErrorText;
      TextView messageErrorText = ViewBindings.findChildViewById(rootView, id);
      if (messageErrorText == null) {
        break missingId;
      }

      id = R.id.verificationMessageText;
      TextView verificationMessageText = ViewBindings.findChildViewById(rootView, id);
      if (verificationMessageText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new LayoutMessageVerificationDecryptionErrorBinding((RelativeLayout) rootView,
          errorLayout, errorText, lockedText, lockedView, messageContainer, messageContent,
          binding_messageDateContainer, messageErrorImage, messageErrorText,
          verificationMessageText);
    }
    // id here is the one whose lookup returned null; getResourceName gives its full name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
