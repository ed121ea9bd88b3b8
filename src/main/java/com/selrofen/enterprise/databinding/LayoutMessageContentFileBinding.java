/*
 * Binds the file message content layout to typed fields. Its RelativeLayout root holds a nested
 * ConstraintLayout, two progress bars, icons and text views. Both inflate methods end in bind.
 * bind checks the eleven children in a fixed order and builds the binding only when all are
 * present, so no field is ever null. The first child it cannot find stops the checks and is
 * reported by its resource name in a NullPointerException.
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

/**
 * The constructor is private, so bind is the only way to get an instance, and every instance has
 * passed all eleven lookups.
 */
public final class LayoutMessageContentFileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout downloadLayout;

  @NonNull
  public final TextView fileActionText;

  @NonNull
  public final ImageView fileDownloadButton;

  @NonNull
  public final TextView fileExtensionText;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final ConstraintLayout fileLayout;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final ProgressBar fileNetworkProgressBar;

  @NonNull
  public final ProgressBar fileProgressBar;

  @NonNull
  public final TextView fileSizeText;

  @NonNull
  public final ImageView fileStatusIcon;

  /**
   * Only assigns fields. Any check of the arguments has already happened in bind, which alone
   * calls this.
   */
  private LayoutMessageContentFileBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout downloadLayout, @NonNull TextView fileActionText,
      @NonNull ImageView fileDownloadButton, @NonNull TextView fileExtensionText,
      @NonNull ImageView fileIcon, @NonNull ConstraintLayout fileLayout,
      @NonNull TextView fileNameText, @NonNull ProgressBar fileNetworkProgressBar,
      @NonNull ProgressBar fileProgressBar, @NonNull TextView fileSizeText,
      @NonNull ImageView fileStatusIcon) {
    this.rootView = rootView;
    this.downloadLayout = downloadLayout;
    this.fileActionText = fileActionText;
    this.fileDownloadButton = fileDownloadButton;
    this.fileExtensionText = fileExtensionText;
    this.fileIcon = fileIcon;
    this.fileLayout = fileLayout;
    this.fileNameText = fileNameText;
    this.fileNetworkProgressBar = fileNetworkProgressBar;
    this.fileProgressBar = fileProgressBar;
    this.fileSizeText = fileSizeText;
    this.fileStatusIcon = fileStatusIcon;
  }

  /**
   * Returns the RelativeLayout that bind cast. Callers that inflated without attaching add this
   * view to a parent themselves.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageContentFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageContentFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, so root is the file layout itself. A
    // non-null parent only shapes its layout params.
    View root = inflater.inflate(R.layout.layout_message_content_file, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, because addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageContentFileBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the ID of the view that was missing. Example:
    // if downloadLayout and fileActionText are found but fileDownloadButton is not, the message
    // names fileDownloadButton and the remaining eight are never searched.
    missingId: {
      id = R.id.downloadLayout;
      RelativeLayout downloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.fileActionText;
      TextView fileActionText = ViewBindings.findChildViewById(rootView, id);
      if (fileActionText == null) {
        break missingId;
      }

      id = R.id.fileDownloadButton;
      ImageView fileDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (fileDownloadButton == null) {
        break missingId;
      }

      id = R.id.fileExtensionText;
      TextView fileExtensionText = ViewBindings.findChildViewById(rootView, id);
      if (fileExtensionText == null) {
        break missingId;
      }

      id = R.id.fileIcon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.fileLayout;
      // fileLayout is a ConstraintLayout nested under the RelativeLayout root. findChildViewById
      // searches below the root, so it can reach the nested layout.
      ConstraintLayout fileLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileLayout == null) {
        break missingId;
      }

      // Only fileNameText takes its ID from com.selrofen.pro.R. The other lookups in this method use
      // the enterprise R class.
      id = com.selrofen.pro.R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.fileNetworkProgressBar;
      ProgressBar fileNetworkProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (fileNetworkProgressBar == null) {
        break missingId;
      }

      id = R.id.fileProgressBar;
      ProgressBar fileProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (fileProgressBar == null) {
        break missingId;
      }

      id = R.id.fileSizeText;
      TextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.fileStatusIcon;
      ImageView fileStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileStatusIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout. It is reached only
      // after every lookup has succeeded.
      return new LayoutMessageContentFileBinding((RelativeLayout) rootView, downloadLayout,
          fileActionText, fileDownloadButton, fileExtensionText, fileIcon, fileLayout, fileNameText,
          fileNetworkProgressBar, fileProgressBar, fileSizeText, fileStatusIcon);
    }
    // getResourceName gives the package:type/name form of the failed ID, which becomes the end of
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
