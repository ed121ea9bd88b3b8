/*
 * Binds the layout_banner view tree to final fields for its divider, button row, message, title
 * and two buttons. inflate inflates the layout and hands the root to bind, which requires all six
 * child views and casts the root to ConstraintLayout. The first missing child in lookup order ends
 * binding with a NullPointerException that carries its resource name.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

/**
 * Every field is non-null, because bind rejects any absent child before construction.
 */
public final class LayoutBannerBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final View bannerDivider;

@NonNull
public final LinearLayout buttonLayout;

@NonNull
public final ConstraintLayout layoutBanner;

@NonNull
public final TextView messageText;

@NonNull
public final Button primaryButton;

@NonNull
public final Button secondaryButton;

@NonNull
public final TextView titleText;

/**
 * Called only from bind once all six lookups have succeeded.
 */
private LayoutBannerBinding(@NonNull ConstraintLayout rootView, @NonNull View bannerDivider,
    @NonNull LinearLayout buttonLayout, @NonNull ConstraintLayout layoutBanner,
    @NonNull TextView messageText, @NonNull Button primaryButton,
    @NonNull Button secondaryButton, @NonNull TextView titleText) {
  this.rootView = rootView;
  this.bannerDivider = bannerDivider;
  this.buttonLayout = buttonLayout;
  this.layoutBanner = layoutBanner;
  this.messageText = messageText;
  this.primaryButton = primaryButton;
  this.secondaryButton = secondaryButton;
  this.titleText = titleText;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static LayoutBannerBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static LayoutBannerBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The parent only shapes the root's layout params here. Attaching, if requested, is done
  // separately and needs a non-null parent.
  View root = inflater.inflate(R.layout.layout_banner, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static LayoutBannerBinding bind(@NonNull View rootView) {
  // A missing required view breaks out with its id.
  int id;
  // Each required lookup writes its id into id first, so a break from any check leaves exactly
  // that id for the message below.
  missingId: {
    id = R.id.bannerDivider;
    View bannerDivider = ViewBindings.findChildViewById(rootView, id);
    if (bannerDivider == null) {
      break missingId;
    }

    id = R.id.buttonLayout;
    LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
    if (buttonLayout == null) {
      break missingId;
    }

    // The root is cast rather than searched for, so layoutBanner and getRoot refer to the same
    // object. A root that is not a ConstraintLayout throws ClassCastException.
    ConstraintLayout layoutBanner = (ConstraintLayout) rootView;

    // messageText, the buttons and titleText resolve ids through com.selrofen.pro.R, which must match
    // the ids inside layout_banner.
    id = com.selrofen.pro.R.id.messageText;
    TextView messageText = ViewBindings.findChildViewById(rootView, id);
    if (messageText == null) {
      break missingId;
    }

    id = com.selrofen.pro.R.id.primaryButton;
    Button primaryButton = ViewBindings.findChildViewById(rootView, id);
    if (primaryButton == null) {
      break missingId;
    }

    id = com.selrofen.pro.R.id.secondaryButton;
    Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
    if (secondaryButton == null) {
      break missingId;
    }

    id = com.selrofen.pro.R.id.titleText;
    TextView titleText = ViewBindings.findChildViewById(rootView, id);
    if (titleText == null) {
      break missingId;
    }

    // Reached only when none of the six checks broke out.
    return new LayoutBannerBinding((ConstraintLayout) rootView, bannerDivider, buttonLayout,
        layoutBanner, messageText, primaryButton, secondaryButton, titleText);
  }
  // For example, a layout without secondaryButton breaks after primaryButton is found, and the
  // message ends in :id/secondaryButton.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
