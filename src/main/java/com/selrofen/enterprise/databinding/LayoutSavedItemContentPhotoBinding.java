/*
 * Binds the saved photo item layout: a RelativeLayout root holding a GifImageView for the picture,
 * loading and error views, a file info area with name and size, sender and pin texts, and an
 * options button. inflate builds the tree and passes it to bind, which resolves twelve children in
 * alphabetical order. bind stops at the first absent child and throws a NullPointerException
 * naming it. The returned holder only stores references; showing the loading, error or content
 * view is left to callers.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class LayoutSavedItemContentPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout fileInfoContainer;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final TextView fileSizeText;

  /**
   * GifImageView comes from the pl.droidsonroids.gif library; the layout must declare that class
   * for the assignment in bind to succeed without ClassCastException.
   */
  @NonNull
  public final GifImageView imageContentView;

  @NonNull
  public final ImageView imageErrorView;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final ProgressBar imageLoadingView;

  @NonNull
  public final ImageView optionsButton;

  @NonNull
  public final ConstraintLayout photoContent;

  @NonNull
  public final TextView pinnedModifiedText;

  @NonNull
  public final TextView senderName;

  @NonNull
  public final TextView senderTime;

  /**
   * Only bind calls this, after all twelve lookups succeed, so none of the thirteen arguments can
   * be null.
   */
  private LayoutSavedItemContentPhotoBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout fileInfoContainer, @NonNull TextView fileNameText,
      @NonNull TextView fileSizeText, @NonNull GifImageView imageContentView,
      @NonNull ImageView imageErrorView, @NonNull RelativeLayout imageLayout,
      @NonNull ProgressBar imageLoadingView, @NonNull ImageView optionsButton,
      @NonNull ConstraintLayout photoContent, @NonNull TextView pinnedModifiedText,
      @NonNull TextView senderName, @NonNull TextView senderTime) {
    this.rootView = rootView;
    this.fileInfoContainer = fileInfoContainer;
    this.fileNameText = fileNameText;
    this.fileSizeText = fileSizeText;
    this.imageContentView = imageContentView;
    this.imageErrorView = imageErrorView;
    this.imageLayout = imageLayout;
    this.imageLoadingView = imageLoadingView;
    this.optionsButton = optionsButton;
    this.photoContent = photoContent;
    this.pinnedModifiedText = pinnedModifiedText;
    this.senderName = senderName;
    this.senderTime = senderTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSavedItemContentPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSavedItemContentPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false, so the inflater returns the item root
    // itself; the parent, when given, only shapes its layout params.
    View root = inflater.inflate(R.layout.layout_saved_item_content_photo, parent, false);
    // A true attachToParent with a null parent throws here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSavedItemContentPhotoBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.fileInfoContainer;
      ConstraintLayout fileInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoContainer == null) {
        break missingId;
      }

      // This id comes from com.selrofen.pro.R; a layout that uses a different fileNameText id will
      // fail to bind.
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

      id = R.id.imageContentView;
      // A view with this id that is a plain ImageView rather than a GifImageView is found, but the
      // assignment then throws ClassCastException instead of the missing-view exception.
      GifImageView imageContentView = ViewBindings.findChildViewById(rootView, id);
      if (imageContentView == null) {
        break missingId;
      }

      id = R.id.imageErrorView;
      ImageView imageErrorView = ViewBindings.findChildViewById(rootView, id);
      if (imageErrorView == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      RelativeLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.imageLoadingView;
      // The loading, error and content image views are each required; a layout that omits any of
      // them makes bind throw.
      ProgressBar imageLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (imageLoadingView == null) {
        break missingId;
      }

      // optionsButton is also resolved through com.selrofen.pro.R, as in the file and link item
      // bindings.
      id = com.selrofen.pro.R.id.optionsButton;
      ImageView optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
        break missingId;
      }

      id = R.id.photoContent;
      ConstraintLayout photoContent = ViewBindings.findChildViewById(rootView, id);
      if (photoContent == null) {
        break missingId;
      }

      id = R.id.pinnedModifiedText;
      TextView pinnedModifiedText = ViewBindings.findChildViewById(rootView, id);
      if (pinnedModifiedText == null) {
        break missingId;
      }

      id = R.id.senderName;
      TextView senderName = ViewBindings.findChildViewById(rootView, id);
      if (senderName == null) {
        break missingId;
      }

      id = R.id.senderTime;
      TextView senderTime = ViewBindings.findChildViewById(rootView, id);
      if (senderTime == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a root that is not a RelativeLayout fails only
      // here, with ClassCastException.
      return new LayoutSavedItemContentPhotoBinding((RelativeLayout) rootView, fileInfoContainer,
          fileNameText, fileSizeText, imageContentView, imageErrorView, imageLayout, imageLoadingView,
          optionsButton, photoContent, pinnedModifiedText, senderName, senderTime);
    }
    // If fileInfoContainer is present but no view carries the fileNameText id, id holds
    // com.selrofen.pro.R.id.fileNameText, and getResourceName turns that value into the reported
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
