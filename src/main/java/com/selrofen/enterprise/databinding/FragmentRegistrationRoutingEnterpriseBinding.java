/*
 * Binds the enterprise routing layout to typed view references. inflate creates the view tree and
 * passes its root to bind, which looks up nine views by id. bind throws as soon as one of the two
 * required views, helpButton or loadConfigButton, is missing. Otherwise it stores all results in
 * final fields of a new instance. The other seven fields may be null.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentRegistrationRoutingEnterpriseBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Optional: stored as found, so it may be null and must be checked before use.
   */
  @Nullable
  public final View backgroundCover;

  @Nullable
  public final View divider;

  @Nullable
  public final TextView headerText;

  /**
   * This helpButton is a SelrofenTextButton, while the login screen's helpButton is an ImageView; the
   * same ID name maps to different types across layouts.
   */
  @NonNull
  public final SelrofenTextButton helpButton;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final Button loadConfigButton;

  @Nullable
  public final Guideline rightGuideline;

  @Nullable
  public final Guideline topGuideline;

  @Nullable
  public final View topPadding;

  /**
   * Private; only bind creates instances, after both required views have been found.
   */
  private FragmentRegistrationRoutingEnterpriseBinding(@NonNull ConstraintLayout rootView,
      @Nullable View backgroundCover, @Nullable View divider, @Nullable TextView headerText,
      @NonNull SelrofenTextButton helpButton, @Nullable Guideline leftGuideline,
      @NonNull Button loadConfigButton, @Nullable Guideline rightGuideline,
      @Nullable Guideline topGuideline, @Nullable View topPadding) {
    this.rootView = rootView;
    this.backgroundCover = backgroundCover;
    this.divider = divider;
    this.headerText = headerText;
    this.helpButton = helpButton;
    this.leftGuideline = leftGuideline;
    this.loadConfigButton = loadConfigButton;
    this.rightGuideline = rightGuideline;
    this.topGuideline = topGuideline;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, leaving the layout's root without parent layout
   * params.
   */
  @NonNull
  public static FragmentRegistrationRoutingEnterpriseBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationRoutingEnterpriseBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the return value as the layout root for bind; attaching then needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_registration_routing_enterprise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationRoutingEnterpriseBinding bind(@NonNull View rootView) {
    // Only required views are null-checked; a missing one reports its resource name.
    int id;
    // A break leaves this block and reaches the throw, where id still holds the required view that
    // was not found.
    missingId: {
      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.helpButton;
      // findChildViewById is generic, so a view with this id but a different type fails with
      // ClassCastException at this assignment instead of reaching the null check.
      SelrofenTextButton helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.loadConfigButton;
      // Example: if helpButton is present but loadConfigButton is not, bind breaks here and the
      // message names loadConfigButton.
      Button loadConfigButton = ViewBindings.findChildViewById(rootView, id);
      if (loadConfigButton == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topPadding;
      View topPadding = ViewBindings.findChildViewById(rootView, id);

      // Throws ClassCastException when rootView is not a ConstraintLayout.
      return new FragmentRegistrationRoutingEnterpriseBinding((ConstraintLayout) rootView,
          backgroundCover, divider, headerText, helpButton, leftGuideline, loadConfigButton,
          rightGuideline, topGuideline, topPadding);
    }
    // The resource name has the form package:type/entry, which gives the message its readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
