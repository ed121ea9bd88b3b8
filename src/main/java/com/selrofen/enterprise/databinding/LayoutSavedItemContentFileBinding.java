/*
 * Binds the saved file item layout, a RelativeLayout root containing the file name, extension and
 * size texts, icons, a download button, two progress bars, sender and pin texts and an options
 * button. inflate builds the tree and passes it to bind, which resolves seventeen children in a
 * fixed alphabetical order and stops at the first one that is absent. Two of those ids come from a
 * second R class. The resulting holder only stores final references; nothing in it changes the
 * views, so callers set text, visibility and progress through the fields.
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

public final class LayoutSavedItemContentFileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is set once by the constructor and is non-null after bind returns, because
   * bind throws before construction if any lookup fails.
   */
  @NonNull
  public final RelativeLayout downloadLayout;

  @NonNull
  public final TextView fileActionText;

  @NonNull
  public final RelativeLayout fileContent;

  @NonNull
  public final ImageView fileDownloadButton;

  @NonNull
  public final TextView fileExtensionText;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final ConstraintLayout fileLayout;

  @NonNull
  public final LinearLayout fileNameLayout;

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

  @NonNull
  public final ImageView optionsButton;

  @NonNull
  public final TextView pinnedModifiedText;

  @NonNull
  public final TextView senderName;

  @NonNull
  public final TextView senderTime;

  /**
   * Parameters follow the alphabetical field order, and bind passes its locals in that same order.
   * A new view must therefore take the same position in the fields, this list and the call in
   * bind, because several slots share a type and a swap would still compile.
   */
  private LayoutSavedItemContentFileBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout downloadLayout, @NonNull TextView fileActionText,
      @NonNull RelativeLayout fileContent, @NonNull ImageView fileDownloadButton,
      @NonNull TextView fileExtensionText, @NonNull ImageView fileIcon,
      @NonNull ConstraintLayout fileLayout, @NonNull LinearLayout fileNameLayout,
      @NonNull TextView fileNameText, @NonNull ProgressBar fileNetworkProgressBar,
      @NonNull ProgressBar fileProgressBar, @NonNull TextView fileSizeText,
      @NonNull ImageView fileStatusIcon, @NonNull ImageView optionsButton,
      @NonNull TextView pinnedModifiedText, @NonNull TextView senderName,
      @NonNull TextView senderTime) {
    this.rootView = rootView;
    this.downloadLayout = downloadLayout;
    this.fileActionText = fileActionText;
    this.fileContent = fileContent;
    this.fileDownloadButton = fileDownloadButton;
    this.fileExtensionText = fileExtensionText;
    this.fileIcon = fileIcon;
    this.fileLayout = fileLayout;
    this.fileNameLayout = fileNameLayout;
    this.fileNameText = fileNameText;
    this.fileNetworkProgressBar = fileNetworkProgressBar;
    this.fileProgressBar = fileProgressBar;
    this.fileSizeText = fileSizeText;
    this.fileStatusIcon = fileStatusIcon;
    this.optionsButton = optionsButton;
    this.pinnedModifiedText = pinnedModifiedText;
    this.senderName = senderName;
    this.senderTime = senderTime;
  }

  /**
   * Returns the RelativeLayout type, narrower than the View declared by ViewBinding, so callers
   * need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSavedItemContentFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSavedItemContentFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; with attachToParent true, addView appends the
    // root as the parent's last child, and a null parent then throws.
    View root = inflater.inflate(R.layout.layout_saved_item_content_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSavedItemContentFileBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing the exception names only the
      // first; a missing downloadLayout is reported before any other.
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

      id = R.id.fileContent;
      RelativeLayout fileContent = ViewBindings.findChildViewById(rootView, id);
      if (fileContent == null) {
        break missingId;
      }

      id = R.id.fileDownloadButton;
      // The local type must match the view class in the layout; a view found under this id that is
      // not an ImageView throws ClassCastException at this assignment instead of the missing-view
      // exception.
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
      ConstraintLayout fileLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileLayout == null) {
        break missingId;
      }

      id = R.id.fileNameLayout;
      LinearLayout fileNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileNameLayout == null) {
        break missingId;
      }

      // This id comes from com.selrofen.pro.R, not the package R, so the layout must use that
      // resource for the view to be found.
      id = com.selrofen.pro.R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.fileNetworkProgressBar;
      // fileNetworkProgressBar and fileProgressBar are separate required views with different ids;
      // removing either from the layout makes bind throw.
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

      // Also resolved through com.selrofen.pro.R; the layout id must match that class's value, or
      // bind throws for optionsButton.
      id = com.selrofen.pro.R.id.optionsButton;
      ImageView optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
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

      // The root cast happens last, so a root of another type passes every lookup and only then
      // fails with ClassCastException.
      return new LayoutSavedItemContentFileBinding((RelativeLayout) rootView, downloadLayout,
          fileActionText, fileContent, fileDownloadButton, fileExtensionText, fileIcon, fileLayout,
          fileNameLayout, fileNameText, fileNetworkProgressBar, fileProgressBar, fileSizeText,
          fileStatusIcon, optionsButton, pinnedModifiedText, senderName, senderTime);
    }
    // If fileProgressBar is the first absent view, id was last set to R.id.fileProgressBar.
    // getResourceName then yields a name of the form package:id/fileProgressBar, which is appended
    // to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
