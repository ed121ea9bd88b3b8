/*
 * Binds the saved link item layout: a RelativeLayout root with a ConstraintLayout content area,
 * link title, description, site name, icon and preview image, an options button, a saved label,
 * and sender name and time. inflate builds the tree and calls bind, which finds the ten children
 * in alphabetical order. bind returns a holder of final references, or throws with the resource
 * name of the first child it cannot find.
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

public final class LayoutSavedItemContentLinkBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout linkContent;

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

  @NonNull
  public final TextView savedText;

  @NonNull
  public final TextView senderName;

  @NonNull
  public final TextView senderTime;

  /**
   * Private and called only from bind after every lookup has succeeded, which is why each field
   * can be declared NonNull.
   */
  private LayoutSavedItemContentLinkBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout linkContent, @NonNull TextView linkDescription,
      @NonNull ImageView linkIcon, @NonNull ImageView linkImage, @NonNull TextView linkSiteName,
      @NonNull TextView linkTitle, @NonNull ImageView optionsButton, @NonNull TextView savedText,
      @NonNull TextView senderName, @NonNull TextView senderTime) {
    this.rootView = rootView;
    this.linkContent = linkContent;
    this.linkDescription = linkDescription;
    this.linkIcon = linkIcon;
    this.linkImage = linkImage;
    this.linkSiteName = linkSiteName;
    this.linkTitle = linkTitle;
    this.optionsButton = optionsButton;
    this.savedText = savedText;
    this.senderName = senderName;
    this.senderTime = senderTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSavedItemContentLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from the inflater, so layout_width and
    // layout_height on the root element are not applied; a container that adds it later supplies
    // its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSavedItemContentLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attachToRoot false so the inflater returns the layout root;
    // attachToParent is honoured afterwards with addView.
    View root = inflater.inflate(R.layout.layout_saved_item_content_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSavedItemContentLinkBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.linkContent;
      // The search covers the root's descendants only, so an id placed on the root element itself
      // would not be found here.
      ConstraintLayout linkContent = ViewBindings.findChildViewById(rootView, id);
      if (linkContent == null) {
        break missingId;
      }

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

      // Resolved through com.selrofen.pro.R rather than the package R; the layout's id must match
      // that class.
      id = com.selrofen.pro.R.id.optionsButton;
      ImageView optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
        break missingId;
      }

      id = R.id.savedText;
      TextView savedText = ViewBindings.findChildViewById(rootView, id);
      if (savedText == null) {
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

      // Arguments follow the constructor's order, which matches the field order; same-typed views
      // such as linkIcon and linkImage would still compile if swapped, so their positions must
      // stay in step.
      return new LayoutSavedItemContentLinkBinding((RelativeLayout) rootView, linkContent,
          linkDescription, linkIcon, linkImage, linkSiteName, linkTitle, optionsButton, savedText,
          senderName, senderTime);
    }
    // id holds the id of the lookup that failed; for a missing linkTitle after the first five
    // lookups succeed, it is R.id.linkTitle and the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
