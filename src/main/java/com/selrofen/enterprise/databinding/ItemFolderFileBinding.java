/*
 * Wraps the item_folder_file layout, a ConstraintLayout root with icon, name, status and uploader
 * text views, two info text views, two inner ConstraintLayouts, an options button, cancel and
 * complete upload buttons, two dividers and a linear progress indicator. The inflate overloads
 * inflate the layout and hand it to bind, which resolves fourteen children one by one and stops at
 * the first absent id. The resulting holder keeps the root under two names, rootView and
 * fileDirectoryItemLayout.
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

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.selrofen.enterprise.R;

public final class ItemFolderFileBinding implements ViewBinding {
  /**
   * Same object as fileDirectoryItemLayout; both are assigned from the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelUploadButton;

  @NonNull
  public final ImageView completeUploadButton;

  @NonNull
  public final MaterialDivider dividerFirst;

  @NonNull
  public final MaterialDivider dividerSecond;

  /**
   * The layout's root, held under this name alongside getRoot(); it is not a separate child.
   */
  @NonNull
  public final ConstraintLayout fileDirectoryItemLayout;

  @NonNull
  public final TextView fileStatus;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final TextView infoPrimary;

  @NonNull
  public final TextView infoSecondary;

  @NonNull
  public final ConstraintLayout itemInfoLayout;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView optionsButton;

  /**
   * Typed as LinearProgressIndicator, so the progress_bar entry in the layout must be that class
   * or a subclass, or the assignment from findChildViewById fails with ClassCastException.
   */
  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView uploaderName;

  private ItemFolderFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelUploadButton, @NonNull ImageView completeUploadButton,
      @NonNull MaterialDivider dividerFirst, @NonNull MaterialDivider dividerSecond,
      @NonNull ConstraintLayout fileDirectoryItemLayout, @NonNull TextView fileStatus,
      @NonNull ImageView icon, @NonNull ConstraintLayout infoLayout, @NonNull TextView infoPrimary,
      @NonNull TextView infoSecondary, @NonNull ConstraintLayout itemInfoLayout,
      @NonNull TextView name, @NonNull ImageView optionsButton,
      @NonNull LinearProgressIndicator progressBar, @NonNull TextView uploaderName) {
    this.rootView = rootView;
    this.cancelUploadButton = cancelUploadButton;
    this.completeUploadButton = completeUploadButton;
    this.dividerFirst = dividerFirst;
    this.dividerSecond = dividerSecond;
    this.fileDirectoryItemLayout = fileDirectoryItemLayout;
    this.fileStatus = fileStatus;
    this.icon = icon;
    this.infoLayout = infoLayout;
    this.infoPrimary = infoPrimary;
    this.infoSecondary = infoSecondary;
    this.itemInfoLayout = itemInfoLayout;
    this.name = name;
    this.optionsButton = optionsButton;
    this.progressBar = progressBar;
    this.uploaderName = uploaderName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; with attachToParent true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.item_folder_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderFileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run in field order, so when several ids are missing the message names the earliest
    // one; if both icon and progress_bar are absent, the exception names icon.
    missingId: {
      id = R.id.cancel_upload_button;
      ImageView cancelUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelUploadButton == null) {
        break missingId;
      }

      id = R.id.complete_upload_button;
      ImageView completeUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (completeUploadButton == null) {
        break missingId;
      }

      id = R.id.divider_first;
      MaterialDivider dividerFirst = ViewBindings.findChildViewById(rootView, id);
      if (dividerFirst == null) {
        break missingId;
      }

      id = R.id.divider_second;
      MaterialDivider dividerSecond = ViewBindings.findChildViewById(rootView, id);
      if (dividerSecond == null) {
        break missingId;
      }

      // This step sits between lookups but does no search: findChildViewById only looks below the
      // root, so the root is taken by casting rootView, which throws ClassCastException if the
      // root is not a ConstraintLayout.
      ConstraintLayout fileDirectoryItemLayout = (ConstraintLayout) rootView;

      id = R.id.file_status;
      TextView fileStatus = ViewBindings.findChildViewById(rootView, id);
      if (fileStatus == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.info_layout;
      // Inner ConstraintLayouts are found like any other child, since the search descends through
      // each child's whole subtree.
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.info_primary;
      TextView infoPrimary = ViewBindings.findChildViewById(rootView, id);
      if (infoPrimary == null) {
        break missingId;
      }

      id = R.id.info_secondary;
      TextView infoSecondary = ViewBindings.findChildViewById(rootView, id);
      if (infoSecondary == null) {
        break missingId;
      }

      id = R.id.item_info_layout;
      ConstraintLayout itemInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemInfoLayout == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.options_button;
      ImageView optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.uploader_name;
      TextView uploaderName = ViewBindings.findChildViewById(rootView, id);
      if (uploaderName == null) {
        break missingId;
      }

      // All sixteen constructor arguments are non-null at this point, and the root is passed
      // twice, as rootView and as fileDirectoryItemLayout.
      return new ItemFolderFileBinding((ConstraintLayout) rootView, cancelUploadButton,
          completeUploadButton, dividerFirst, dividerSecond, fileDirectoryItemLayout, fileStatus,
          icon, infoLayout, infoPrimary, infoSecondary, itemInfoLayout, name, optionsButton,
          progressBar, uploaderName);
    }
    // Runs only after a break; the NullPointerException carries the resource name of the view that
    // could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
