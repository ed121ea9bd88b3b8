/*
 * Gives typed access to the views of the activity_file_upload_confirmation layout: two buttons,
 * three texts, an icon, two containers and a GifImageView. Both inflate overloads build the view
 * tree and pass its root to bind. bind looks up each required child by id, in a fixed order, and
 * throws on the first one it cannot find. Once a binding exists, every field is final and
 * non-null, so callers read views straight from it and show getRoot.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * The private constructor means instances come only from bind, directly or through inflate.
 */
public final class ActivityFileUploadConfirmationBinding implements ViewBinding {
  /**
   * Holds the view given to bind after the cast; getRoot hands back this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ConstraintLayout fileContainer;

  @NonNull
  public final TextView fileDownloadExtensionText;

  @NonNull
  public final ImageView fileImageExtensionIcon;

  @NonNull
  public final TextView fileInfoNameText;

  @NonNull
  public final TextView fileInfoSizeText;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final GifImageView imageToUpload;

  /**
   * Stores the views exactly as bind found them and does no checks of its own, so the non-null
   * guarantee rests on bind.
   */
  private ActivityFileUploadConfirmationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull Button confirmButton,
      @NonNull ConstraintLayout fileContainer, @NonNull TextView fileDownloadExtensionText,
      @NonNull ImageView fileImageExtensionIcon, @NonNull TextView fileInfoNameText,
      @NonNull TextView fileInfoSizeText, @NonNull RelativeLayout imageContainer,
      @NonNull GifImageView imageToUpload) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.fileContainer = fileContainer;
    this.fileDownloadExtensionText = fileDownloadExtensionText;
    this.fileImageExtensionIcon = fileImageExtensionIcon;
    this.fileInfoNameText = fileInfoNameText;
    this.fileInfoSizeText = fileInfoSizeText;
    this.imageContainer = imageContainer;
    this.imageToUpload = imageToUpload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileUploadConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached; the
    // caller must add getRoot somewhere, typically via setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileUploadConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater still uses parent to build the root's
    // layout params while the attach step stays below. parent must be non-null when attachToParent
    // is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_file_upload_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception comes after root is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityFileUploadConfirmationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Some ids come from com.selrofen.pro.R and others from com.selrofen.enterprise.R, so moving a
      // view id between the two resource classes means changing this lookup too.
      id = com.selrofen.pro.R.id.cancelButton;
      // The returned view is cast to the declared type, so a view with this id but of another
      // class throws ClassCastException instead of counting as missing.
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.fileContainer;
      ConstraintLayout fileContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileContainer == null) {
        break missingId;
      }

      id = R.id.fileDownloadExtensionText;
      TextView fileDownloadExtensionText = ViewBindings.findChildViewById(rootView, id);
      if (fileDownloadExtensionText == null) {
        break missingId;
      }

      id = R.id.fileImageExtensionIcon;
      ImageView fileImageExtensionIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileImageExtensionIcon == null) {
        break missingId;
      }

      id = R.id.fileInfoNameText;
      TextView fileInfoNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoNameText == null) {
        break missingId;
      }

      id = R.id.fileInfoSizeText;
      TextView fileInfoSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoSizeText == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.imageToUpload;
      GifImageView imageToUpload = ViewBindings.findChildViewById(rootView, id);
      if (imageToUpload == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; reaching this line means all
      // nine lookups succeeded.
      return new ActivityFileUploadConfirmationBinding((ConstraintLayout) rootView, cancelButton,
          confirmButton, fileContainer, fileDownloadExtensionText, fileImageExtensionIcon,
          fileInfoNameText, fileInfoSizeText, imageContainer, imageToUpload);
    }
    // id still holds the value whose lookup failed. For example, if cancelButton and imageToUpload
    // are both absent, only cancelButton is reported. getResourceName returns the
    // package:type/name form, and throws Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
