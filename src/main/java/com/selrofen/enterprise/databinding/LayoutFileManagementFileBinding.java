/*
 * Binds one file row of the file-management list, holding fourteen required child views under a
 * ConstraintLayout root. These include text fields for the conversation, user, file name, size,
 * date and time, plus action views for view, delete, download and open. The action views are a mix
 * of LinearLayouts, an ImageView and a GifImageView. inflate builds the views from the layout and
 * passes the root to bind. bind checks each child in a fixed order and either returns a fully
 * populated binding or throws on the first absent id.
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

public final class LayoutFileManagementFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final RelativeLayout contentView;

  @NonNull
  public final TextView convoNameText;

  /**
   * Declared as a LinearLayout, not a Button, so callers attach click handling to the layout
   * itself.
   */
  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final ImageView downloadButton;

  /**
   * An ImageView that is separate from loadingView; callers choose between the two by setting
   * visibility on each.
   */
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

  /**
   * A GifImageView from the pl.droidsonroids.gif library, an ImageView subclass that can play
   * animated GIF drawables.
   */
  @NonNull
  public final GifImageView openButton;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final LinearLayout viewButton;

  /**
   * Arguments are positional and several share a type, so reordering parameters here without
   * changing the call in bind would silently swap views; for example, fileNameText and
   * fileSizeText are both TextViews.
   */
  private LayoutFileManagementFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout contentContainer, @NonNull RelativeLayout contentView,
      @NonNull TextView convoNameText, @NonNull LinearLayout deleteButton,
      @NonNull ImageView downloadButton, @NonNull ImageView errorView,
      @NonNull TextView fileNameText, @NonNull TextView fileSizeText,
      @NonNull ProgressBar loadingView, @NonNull TextView messageDateText,
      @NonNull TextView messageTimeText, @NonNull GifImageView openButton,
      @NonNull TextView userNameText, @NonNull LinearLayout viewButton) {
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
    this.openButton = openButton;
    this.userNameText = userNameText;
    this.viewButton = viewButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFileManagementFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFileManagementFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens through addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_file_management_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFileManagementFileBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, breaks out with its id.
    int id;
    missingId: {
      // Fourteen lookups run top to bottom, and the first null one ends the block with id set to
      // that child's id.
      id = R.id.contentContainer;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.contentView;
      RelativeLayout contentView = ViewBindings.findChildViewById(rootView, id);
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

      // The downloadButton and fileNameText ids come from com.selrofen.pro.R, while the rest use
      // com.selrofen.enterprise.R. Matching is by int value, so each must equal the id in the
      // inflated layout.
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

      id = R.id.openButton;
      GifImageView openButton = ViewBindings.findChildViewById(rootView, id);
      if (openButton == null) {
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

      // Only reached after all fourteen lookups succeed; the root must be a ConstraintLayout or
      // the cast throws.
      return new LayoutFileManagementFileBinding((ConstraintLayout) rootView, contentContainer,
          contentView, convoNameText, deleteButton, downloadButton, errorView, fileNameText,
          fileSizeText, loadingView, messageDateText, messageTimeText, openButton, userNameText,
          viewButton);
    }
    // getResourceName turns the int id back into its package, type and entry name so the exception
    // text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
