/*
 * Provides typed access to the consent dialog layout: a content message, a content title and a
 * title, a continue button, an icon and three guidelines under a ConstraintLayout root. inflate
 * builds the tree from R.layout.dialog_gdpr_consent and delegates to bind, which checks the eight
 * children in field order and returns a binding only when all are present. A missing one raises
 * NullPointerException with its resource name, and later ids are not looked up.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class DialogGdprConsentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentMessage;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final Button continueButton;

  /**
   * The three guidelines are required like the visible views; bind does not treat any field as
   * optional.
   */
  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView icon;

  /**
   * Its id comes from com.hbb20.R rather than the app's R; both are plain integers, so the match
   * depends only on the value.
   */
  @NonNull
  public final TextView title;

  private DialogGdprConsentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentMessage, @NonNull TextView contentTitle,
      @NonNull Button continueButton, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.contentMessage = contentMessage;
    this.contentTitle = contentTitle;
    this.continueButton = continueButton;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.icon = icon;
    this.title = title;
  }

  /**
   * Same instance handed to bind, exposed with its concrete ConstraintLayout type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGdprConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGdprConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here so the result is the layout root; when attachToParent is true,
    // parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.dialog_gdpr_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGdprConsentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // Lookups are generic, so a view under contentMessage that is not a TextView fails with
      // ClassCastException instead of reaching the null check.
      id = com.selrofen.pro.R.id.contentMessage;
      TextView contentMessage = ViewBindings.findChildViewById(rootView, id);
      if (contentMessage == null) {
        break missingId;
      }

      id = R.id.contentTitle;
      TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; bind called on some other view type fails here
      // after every child was found.
      return new DialogGdprConsentBinding((ConstraintLayout) rootView, contentMessage, contentTitle,
          continueButton, guidelineBottom, guidelineLeft, guidelineRight, icon, title);
    }
    // Example: with icon and title both removed, id holds R.id.icon here, so the message names
    // icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
