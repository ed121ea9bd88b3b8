/*
 * Binds the layout_message_search_container layout to ten typed child fields under a
 * ConstraintLayout root, covering file, locked, date, room, sender and star views among others.
 * Both inflate overloads produce a root and pass it to bind. bind looks up every child in field
 * order and builds the binding only after all ten are found. The first missing child stops the
 * lookups and is reported by name in a NullPointerException.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageSearchContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fileContainerExtension;

  /**
   * The field name differs from its layout id: the view is found under R.id.file_type_image, so
   * the layout must keep that snake-case id.
   */
  @NonNull
  public final ImageView fileTypeImage;

  @NonNull
  public final TextView lockedText;

  @NonNull
  public final RelativeLayout lockedView;

  @NonNull
  public final RelativeLayout messageContent;

  @NonNull
  public final TextView messageDateText;

  @NonNull
  public final TextView messageRoomText;

  @NonNull
  public final TextView messageSenderText;

  @NonNull
  public final ImageView messageStarIcon;

  /**
   * Looked up under R.id.sender_info_layout, not under a camel-case id matching this field name.
   */
  @NonNull
  public final RelativeLayout senderInfoLayout;

  private LayoutMessageSearchContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fileContainerExtension, @NonNull ImageView fileTypeImage,
      @NonNull TextView lockedText, @NonNull RelativeLayout lockedView,
      @NonNull RelativeLayout messageContent, @NonNull TextView messageDateText,
      @NonNull TextView messageRoomText, @NonNull TextView messageSenderText,
      @NonNull ImageView messageStarIcon, @NonNull RelativeLayout senderInfoLayout) {
    this.rootView = rootView;
    this.fileContainerExtension = fileContainerExtension;
    this.fileTypeImage = fileTypeImage;
    this.lockedText = lockedText;
    this.lockedView = lockedView;
    this.messageContent = messageContent;
    this.messageDateText = messageDateText;
    this.messageRoomText = messageRoomText;
    this.messageSenderText = messageSenderText;
    this.messageStarIcon = messageStarIcon;
    this.senderInfoLayout = senderInfoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageSearchContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the returned root has no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageSearchContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in this call; the addView that follows does the attaching. It throws if
    // attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.layout_message_search_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageSearchContainerBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup. With lockedView and messageStarIcon both absent, the
    // break happens at lockedView and that is the only name reported.
    int id;
    missingId: {
      id = R.id.fileContainerExtension;
      TextView fileContainerExtension = ViewBindings.findChildViewById(rootView, id);
      if (fileContainerExtension == null) {
        break missingId;
      }

      id = R.id.file_type_image;
      ImageView fileTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (fileTypeImage == null) {
        break missingId;
      }

      id = R.id.lockedText;
      TextView lockedText = ViewBindings.findChildViewById(rootView, id);
      if (lockedText == null) {
        break missingId;
      }

      id = R.id.lockedView;
      // Declared as RelativeLayout, so the view under lockedView must be a RelativeLayout or a
      // subclass, or the assignment throws ClassCastException.
      RelativeLayout lockedView = ViewBindings.findChildViewById(rootView, id);
      if (lockedView == null) {
        break missingId;
      }

      id = R.id.messageContent;
      RelativeLayout messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.messageDateText;
      TextView messageDateText = ViewBindings.findChildViewById(rootView, id);
      if (messageDateText == null) {
        break missingId;
      }

      id = R.id.messageRoomText;
      TextView messageRoomText = ViewBindings.findChildViewById(rootView, id);
      if (messageRoomText == null) {
        break missingId;
      }

      id = R.id.messageSenderText;
      TextView messageSenderText = ViewBindings.findChildViewById(rootView, id);
      if (messageSenderText == null) {
        break missingId;
      }

      id = R.id.messageStarIcon;
      ImageView messageStarIcon = ViewBindings.findChildViewById(rootView, id);
      if (messageStarIcon == null) {
        break missingId;
      }

      id = R.id.sender_info_layout;
      RelativeLayout senderInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (senderInfoLayout == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and throws ClassCastException otherwise, even
      // after all ten lookups have passed.
      return new LayoutMessageSearchContainerBinding((ConstraintLayout) rootView,
          fileContainerExtension, fileTypeImage, lockedText, lockedView, messageContent,
          messageDateText, messageRoomText, messageSenderText, messageStarIcon, senderInfoLayout);
    }
    // getResourceName maps the stored id back to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
