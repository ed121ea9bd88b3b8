/*
 * Wraps the activity_authentication layout, binding a ConstraintLayout root, a required container
 * and logo, and an optional image and four guidelines. inflate produces the view tree and bind
 * resolves the ids. Only the container and logo lookups can abort binding; the other lookups keep
 * whatever they find, including null.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ActivityAuthenticationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nullable like the image and the other guidelines: bind stores these without checking, so code
   * that uses them must test for null first.
   */
  @Nullable
  public final Guideline bottomGuideline;

  @NonNull
  public final ConstraintLayout container;

  @Nullable
  public final ImageView image;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final ImageView logo;

  @Nullable
  public final Guideline rightGuideline;

  /**
   * Holds the same object as rootView, cast to ConstraintLayout, so this field and getRoot are
   * interchangeable.
   */
  @NonNull
  public final ConstraintLayout root;

  @Nullable
  public final Guideline topGuideline;

  private ActivityAuthenticationBinding(@NonNull ConstraintLayout rootView,
      @Nullable Guideline bottomGuideline, @NonNull ConstraintLayout container,
      @Nullable ImageView image, @Nullable Guideline leftGuideline, @NonNull ImageView logo,
      @Nullable Guideline rightGuideline, @NonNull ConstraintLayout root,
      @Nullable Guideline topGuideline) {
    this.rootView = rootView;
    this.bottomGuideline = bottomGuideline;
    this.container = container;
    this.image = image;
    this.leftGuideline = leftGuideline;
    this.logo = logo;
    this.rightGuideline = rightGuideline;
    this.root = root;
    this.topGuideline = topGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout params here; it must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthenticationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view; guidelines and image are optional.
    int id;
    // id is assigned only before the container and logo lookups, so the exception message can name
    // only one of those two; a missing guideline or image never reaches it.
    missingId: {
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, R.id.bottomGuideline);

      id = com.selrofen.pro.R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);

      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, R.id.leftGuideline);

      id = com.selrofen.pro.R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, R.id.rightGuideline);

      // The root is taken from the passed view itself rather than looked up by id, so it cannot be
      // missing; the cast throws if that view is not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      Guideline topGuideline = ViewBindings.findChildViewById(rootView, R.id.topGuideline);

      return new ActivityAuthenticationBinding((ConstraintLayout) rootView, bottomGuideline,
          container, image, leftGuideline, logo, rightGuideline, root, topGuideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
