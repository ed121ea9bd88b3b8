/*
 * Binds the layout_message_reply_text layout to seven typed fields under a ConstraintLayout root:
 * a divider, a close image, content, sender and file-extension texts, a progress bar and an image
 * preview. Both inflate overloads go through bind, which looks up the children in a fixed sequence
 * and builds the instance only once every one is found. Any absent child stops the sequence and
 * produces a NullPointerException naming that child's resource.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageReplyTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class under that id binds without a cast failure.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView replyCloseButton;

  @NonNull
  public final TextView replyContentText;

  @NonNull
  public final TextView replyFileExtensionText;

  /**
   * Declared as ProgressBar, so the view under that id must be a ProgressBar or a subclass;
   * otherwise assigning the lookup result throws ClassCastException.
   */
  @NonNull
  public final ProgressBar replyImageLoadingView;

  @NonNull
  public final ImageView replyImagePreview;

  @NonNull
  public final TextView replySenderText;

  private LayoutMessageReplyTextBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView replyCloseButton, @NonNull TextView replyContentText,
      @NonNull TextView replyFileExtensionText, @NonNull ProgressBar replyImageLoadingView,
      @NonNull ImageView replyImagePreview, @NonNull TextView replySenderText) {
    this.rootView = rootView;
    this.divider = divider;
    this.replyCloseButton = replyCloseButton;
    this.replyContentText = replyContentText;
    this.replyFileExtensionText = replyFileExtensionText;
    this.replyImageLoadingView = replyImageLoadingView;
    this.replyImagePreview = replyImagePreview;
    this.replySenderText = replySenderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageReplyTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageReplyTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent only for layout params. The explicit addView below attaches the root and
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_message_reply_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageReplyTextBinding bind(@NonNull View rootView) {
    // Holds the id currently being checked. For instance, if replyContentText and replySenderText
    // are both missing, the break comes at replyContentText and only that name appears in the
    // message.
    int id;
    missingId: {
      // Every id here comes from com.selrofen.pro.R. The error message resolves whichever id failed
      // through the root's resources.
      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.replyCloseButton;
      ImageView replyCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (replyCloseButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.replyContentText;
      TextView replyContentText = ViewBindings.findChildViewById(rootView, id);
      if (replyContentText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.replyFileExtensionText;
      TextView replyFileExtensionText = ViewBindings.findChildViewById(rootView, id);
      if (replyFileExtensionText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.replyImageLoadingView;
      ProgressBar replyImageLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (replyImageLoadingView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.replyImagePreview;
      ImageView replyImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (replyImagePreview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.replySenderText;
      TextView replySenderText = ViewBindings.findChildViewById(rootView, id);
      if (replySenderText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another type fails here with ClassCastException even
      // though every child was found.
      return new LayoutMessageReplyTextBinding((ConstraintLayout) rootView, divider,
          replyCloseButton, replyContentText, replyFileExtensionText, replyImageLoadingView,
          replyImagePreview, replySenderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
