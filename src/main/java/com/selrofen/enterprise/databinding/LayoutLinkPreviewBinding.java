/*
 * Binds the layout_link_preview layout, a ConstraintLayout holding six required children: three
 * text views for description, site name and title, and three image views for the icon, the image
 * and the options button. inflate creates the tree, adds it to the parent only on request and
 * calls bind. bind finds each child by id and builds the binding only when all six are present.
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

import com.selrofen.enterprise.R;

public final class LayoutLinkPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView linkDescription;

  @NonNull
  public final ImageView linkIcon;

  @NonNull
  public final ImageView linkImage;

  @NonNull
  public final TextView linkSiteName;

  @NonNull
  public final TextView linkTitle;

  @NonNull
  public final ImageView optionsButton;

  private LayoutLinkPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView linkDescription, @NonNull ImageView linkIcon, @NonNull ImageView linkImage,
      @NonNull TextView linkSiteName, @NonNull TextView linkTitle,
      @NonNull ImageView optionsButton) {
    this.rootView = rootView;
    this.linkDescription = linkDescription;
    this.linkIcon = linkIcon;
    this.linkImage = linkImage;
    this.linkSiteName = linkSiteName;
    this.linkTitle = linkTitle;
    this.optionsButton = optionsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLinkPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLinkPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only supplies layout params; with
    // attachToParent true the view is added below, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_link_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLinkPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first null: description, icon, image, site
    // name, title, then options. If linkImage and linkTitle are both missing, id still holds
    // linkImage when the break happens, so only linkImage is named.
    missingId: {
      id = R.id.linkDescription;
      TextView linkDescription = ViewBindings.findChildViewById(rootView, id);
      if (linkDescription == null) {
        break missingId;
      }

      id = R.id.linkIcon;
      ImageView linkIcon = ViewBindings.findChildViewById(rootView, id);
      if (linkIcon == null) {
        break missingId;
      }

      id = R.id.linkImage;
      ImageView linkImage = ViewBindings.findChildViewById(rootView, id);
      if (linkImage == null) {
        break missingId;
      }

      id = R.id.linkSiteName;
      TextView linkSiteName = ViewBindings.findChildViewById(rootView, id);
      if (linkSiteName == null) {
        break missingId;
      }

      id = R.id.linkTitle;
      TextView linkTitle = ViewBindings.findChildViewById(rootView, id);
      if (linkTitle == null) {
        break missingId;
      }

      // This id alone comes from com.selrofen.pro.R; the others come from the enterprise R class.
      id = com.selrofen.pro.R.id.optionsButton;
      ImageView optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
        break missingId;
      }

      // The root is cast rather than found by id, so a root that is not a ConstraintLayout throws
      // ClassCastException after all six lookups succeed.
      return new LayoutLinkPreviewBinding((ConstraintLayout) rootView, linkDescription, linkIcon,
          linkImage, linkSiteName, linkTitle, optionsButton);
    }
    // getResourceName turns the stored id into its package:type/entry name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
