/*
 * Binds one photo row of the file-management list, which has the same header, text and action
 * views as the file row but shows its content in a GifImageView. It has thirteen required children
 * under a ConstraintLayout root and no openButton. inflate creates the views from the layout
 * resource and passes the root to bind. bind looks each child up in order and throws on the first
 * one missing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

import pl.droidsonroids.gif.GifImageView;

public final class LayoutFileManagementPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout contentContainer;

  /**
   * A GifImageView, unlike the file row where contentView is a RelativeLayout; a holder shared
   * between the two bindings cannot reuse one field type for both.
   */
  @NonNull
  public final GifImageView contentView;

  @NonNull
  public final TextView convoNameText;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final ImageView downloadButton;

  @NonNull
  public final ImageView errorView;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final TextView fileSizeText;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView messageDateText;

  @NonNull
  public final TextView messageTimeText;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final LinearLayout viewButton;

  /**
   * Thirteen positional arguments, many of them TextViews, must stay in the same order as the call
   * at the end of bind, or views are assigned to the wrong fields without any error.
   */
  private LayoutFileManagementPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout contentContainer, @NonNull GifImageView contentView,
      @NonNull TextView convoNameText, @NonNull LinearLayout deleteButton,
      @NonNull ImageView downloadButton, @NonNull ImageView errorView,
      @NonNull TextView fileNameText, @NonNull TextView fileSizeText,
      @NonNull ProgressBar loadingView, @NonNull TextView messageDateText,
      @NonNull TextView messageTimeText, @NonNull TextView userNameText,
      @NonNull LinearLayout viewButton) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.contentView = contentView;
    this.convoNameText = convoNameText;
    this.deleteButton = deleteButton;
    this.downloadButton = downloadButton;
    this.errorView = errorView;
    this.fileNameText = fileNameText;
    this.fileSizeText = fileSizeText;
    this.loadingView = loadingView;
    this.messageDateText = messageDateText;
    this.messageTimeText = messageTimeText;
    this.userNameText = userNameText;
    this.viewButton = viewButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFileManagementPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFileManagementPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for layout params only; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.layout_file_management_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFileManagementPhotoBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, breaks out with its id.
    int id;
    missingId: {
      // Lookup order runs from contentContainer to viewButton. If, say, contentView and errorView
      // were both absent, the message would name contentView because it is checked first.
      id = R.id.contentContainer;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.contentView;
      GifImageView contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.convoNameText;
      TextView convoNameText = ViewBindings.findChildViewById(rootView, id);
      if (convoNameText == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // Read from com.selrofen.pro.R, as is fileNameText below. The int must match the id in this
      // layout, or the lookup returns null.
      id = com.selrofen.pro.R.id.downloadButton;
      ImageView downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.errorView;
      ImageView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.fileSizeText;
      TextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.messageDateText;
      TextView messageDateText = ViewBindings.findChildViewById(rootView, id);
      if (messageDateText == null) {
        break missingId;
      }

      id = R.id.messageTimeText;
      TextView messageTimeText = ViewBindings.findChildViewById(rootView, id);
      if (messageTimeText == null) {
        break missingId;
      }

      id = R.id.userNameText;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.viewButton;
      LinearLayout viewButton = ViewBindings.findChildViewById(rootView, id);
      if (viewButton == null) {
        break missingId;
      }

      // Built only when all thirteen children exist; the cast needs the layout's root element to
      // be a ConstraintLayout.
      return new LayoutFileManagementPhotoBinding((ConstraintLayout) rootView, contentContainer,
          contentView, convoNameText, deleteButton, downloadButton, errorView, fileNameText,
          fileSizeText, loadingView, messageDateText, messageTimeText, userNameText, viewButton);
    }
    // The id left from the failed step is resolved to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
