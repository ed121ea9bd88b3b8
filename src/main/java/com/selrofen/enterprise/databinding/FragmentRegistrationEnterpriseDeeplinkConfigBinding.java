/*
 * Binds the views of the deep-link enterprise configuration registration layout to typed final
 * fields for a screen to use. Callers go through inflate, which inflates the layout unattached,
 * optionally adds it to the given parent and then calls bind, or they call bind on an existing
 * root. bind fetches each child by id in field order. Absent optional views are kept as null, and
 * the first absent required view aborts with a NullPointerException that carries its resource
 * name. Unlike the config binding, it has no file-selection views, so fewer lookups are required.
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentRegistrationEnterpriseDeeplinkConfigBinding implements ViewBinding {
  /**
   * Returned by getRoot. It must be a ConstraintLayout, because bind casts the root view to that
   * type when it builds the instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * May be null whenever the layout lacks a view with this id, so check before attaching listeners
   * or changing it.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  /**
   * Guaranteed non-null, since bind throws instead of building an instance when this view is
   * missing.
   */
  @NonNull
  public final Button continueButton;

  @Nullable
  public final View divider;

  @NonNull
  public final TextView errorText;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final AppCompatEditText passwordInput;

  @NonNull
  public final SecureTextInputLayout passwordLayout;

  @Nullable
  public final Guideline rightGuideline;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final Guideline topGuideline;

  @NonNull
  public final TextView welcomeText;

  /**
   * Only bind calls this, after every required view has passed its null check.
   */
  private FragmentRegistrationEnterpriseDeeplinkConfigBinding(
      @NonNull ConstraintLayout rootView,
      @Nullable ImageView backButton,
      @Nullable View backgroundCover,
      @NonNull Button continueButton,
      @Nullable View divider,
      @NonNull TextView errorText,
      @Nullable TextView headerText,
      @Nullable Guideline leftGuideline,
      @NonNull AppCompatEditText passwordInput,
      @NonNull SecureTextInputLayout passwordLayout,
      @Nullable Guideline rightGuideline,
      @Nullable TextView titleText,
      @Nullable Guideline topGuideline,
      @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.continueButton = continueButton;
    this.divider = divider;
    this.errorText = errorText;
    this.headerText = headerText;
    this.leftGuideline = leftGuideline;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.rightGuideline = rightGuideline;
    this.titleText = titleText;
    this.topGuideline = topGuideline;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationEnterpriseDeeplinkConfigBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationEnterpriseDeeplinkConfigBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater create suitable layout params for the root, while
    // attaching is handled separately below.
    View root = inflater.inflate(R.layout.fragment_registration_enterprise_deeplink_config, parent, false);
    // When attachToParent is true, parent must not be null, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationEnterpriseDeeplinkConfigBinding bind(@NonNull View rootView) {
    // Only the views required by every layout variant are null-checked.
    int id;
    // A null required view breaks out of this labeled block to the throw below, with id naming
    // that view. Binding succeeds only through the return at the block's end.
    missingId: {
      id = com.selrofen.pro.R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      // Lookups run in field order, so when several required views are missing, the exception
      // names the earliest one. For example, continueButton is reported before welcomeText.
      id = com.selrofen.pro.R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.passwordInput;
      AppCompatEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordLayout;
      SecureTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      return new FragmentRegistrationEnterpriseDeeplinkConfigBinding((ConstraintLayout) rootView, backButton,
          backgroundCover, continueButton, divider, errorText, headerText, leftGuideline,
          passwordInput, passwordLayout, rightGuideline, titleText, topGuideline, welcomeText);
    }
    // Reached only through a break. The numeric id is turned into its resource name so the message
    // identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
