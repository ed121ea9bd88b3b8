/*
 * Wraps the item_log layout, a ConstraintLayout with three text views for a file's name, size and
 * last-modified time, plus a LinearLayout holding delete and share image buttons. Callers inflate
 * through either inflate overload or pass an existing view to bind. bind resolves the six children
 * in field order and either returns the filled holder or throws naming the first absent id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemLogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This container is found by id like the other children; the two buttons are looked up from the
   * root, not from this layout.
   */
  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final TextView fileSizeText;

  @NonNull
  public final TextView lastModifiedText;

  @NonNull
  public final ImageView shareButton;

  private ItemLogBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout buttonLayout,
      @NonNull ImageView deleteButton, @NonNull TextView fileNameText,
      @NonNull TextView fileSizeText, @NonNull TextView lastModifiedText,
      @NonNull ImageView shareButton) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.deleteButton = deleteButton;
    this.fileNameText = fileNameText;
    this.fileSizeText = fileSizeText;
    this.lastModifiedText = lastModifiedText;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Only layout params come from the parent here; pass a non-null parent whenever attachToParent
    // is true, since addView is called on it.
    View root = inflater.inflate(R.layout.item_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // If buttonLayout itself is absent, deleteButton and shareButton are never looked up and the
      // message names buttonLayout.
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // Like ItemFileBinding, this id comes from com.selrofen.pro.R while its two siblings come from
      // com.selrofen.enterprise.R.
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

      id = R.id.lastModifiedText;
      TextView lastModifiedText = ViewBindings.findChildViewById(rootView, id);
      if (lastModifiedText == null) {
        break missingId;
      }

      // This is the last lookup, so a missing shareButton is reported only after the five earlier
      // ids were all found.
      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // Casting to ConstraintLayout throws ClassCastException if item_log's root is another type.
      return new ItemLogBinding((ConstraintLayout) rootView, buttonLayout, deleteButton,
          fileNameText, fileSizeText, lastModifiedText, shareButton);
    }
    // Runs only after a break, with id holding the failed lookup's value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
