/*
 * Binds the thirteen child views of the welcome onboarding layout, including text fields,
 * dividers, buttons and a logo, to typed final fields. inflate builds the view tree without
 * attaching it, adds it to the parent if asked, and always passes it to bind. bind resolves each
 * child in the order of the constructor's parameters, which is also the order of the fields. It
 * stops at the first one that is absent, so an instance exists only when all thirteen were found
 * under a ConstraintLayout root. Lookups draw ids from two R classes, so each id must match one
 * declared in this layout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenLoadingButton;

public final class FragmentOnboardingWelcomeBinding implements ViewBinding {
  /**
   * Returned by getRoot and never reassigned. It is the root that bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementTextView;

  /**
   * Typed as plain View, so any view class under this id satisfies the lookup; only absence makes
   * bind fail.
   */
  @NonNull
  public final View altLeftLine;

  @NonNull
  public final View altRightLine;

  @NonNull
  public final TextView altTextView;

  @NonNull
  public final Button continueSSOButton;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailInputLayout;

  /**
   * Holds the custom SelrofenLoadingButton type, so the layout must declare exactly that class, or
   * a subclass, under this id.
   */
  @NonNull
  public final SelrofenLoadingButton emailSignInButton;

  @NonNull
  public final TextView emailTitleLabel;

  @NonNull
  public final View signupDivider;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView welcomeSignUpText;

  @NonNull
  public final ImageView selrofenLogo;

  /**
   * Private, with fourteen parameters matching the fields. Instances come only from bind, once
   * every lookup has returned non-null.
   */
  private FragmentOnboardingWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreementTextView, @NonNull View altLeftLine, @NonNull View altRightLine,
      @NonNull TextView altTextView, @NonNull Button continueSSOButton,
      @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailInputLayout,
      @NonNull SelrofenLoadingButton emailSignInButton, @NonNull TextView emailTitleLabel,
      @NonNull View signupDivider, @NonNull TextView titleTextView,
      @NonNull TextView welcomeSignUpText, @NonNull ImageView selrofenLogo) {
    this.rootView = rootView;
    this.agreementTextView = agreementTextView;
    this.altLeftLine = altLeftLine;
    this.altRightLine = altRightLine;
    this.altTextView = altTextView;
    this.continueSSOButton = continueSSOButton;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.emailSignInButton = emailSignInButton;
    this.emailTitleLabel = emailTitleLabel;
    this.signupDivider = signupDivider;
    this.titleTextView = titleTextView;
    this.welcomeSignUpText = welcomeSignUpText;
    this.selrofenLogo = selrofenLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, leaving the root detached and without container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so that attaching is done only by the addView below, while a non-null
    // parent still shapes the layout params.
    View root = inflater.inflate(R.layout.fragment_onboarding_welcome, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingWelcomeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.agreementTextView;
      TextView agreementTextView = ViewBindings.findChildViewById(rootView, id);
      if (agreementTextView == null) {
        break missingId;
      }

      // The alt lines and altTextView use the app's own R ids; most other lookups use
      // com.selrofen.pro.R ids, and each must match an id in this layout.
      id = R.id.altLeftLine;
      View altLeftLine = ViewBindings.findChildViewById(rootView, id);
      if (altLeftLine == null) {
        break missingId;
      }

      id = R.id.altRightLine;
      View altRightLine = ViewBindings.findChildViewById(rootView, id);
      if (altRightLine == null) {
        break missingId;
      }

      id = R.id.altTextView;
      TextView altTextView = ViewBindings.findChildViewById(rootView, id);
      if (altTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.continueSSOButton;
      // As with the custom button below, a view here that is not a Button throws
      // ClassCastException rather than reaching the missing-view exception.
      Button continueSSOButton = ViewBindings.findChildViewById(rootView, id);
      if (continueSSOButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emailSignInButton;
      // The cast to SelrofenLoadingButton is implicit in the generic lookup, so a view of another
      // type under this id throws ClassCastException.
      SelrofenLoadingButton emailSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (emailSignInButton == null) {
        break missingId;
      }

      id = R.id.emailTitleLabel;
      TextView emailTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailTitleLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.signupDivider;
      View signupDivider = ViewBindings.findChildViewById(rootView, id);
      if (signupDivider == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.welcomeSignUpText;
      TextView welcomeSignUpText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeSignUpText == null) {
        break missingId;
      }

      // Checked last, so if both titleTextView and selrofenLogo are absent, the exception names
      // titleTextView.
      id = com.selrofen.pro.R.id.selrofenLogo;
      ImageView selrofenLogo = ViewBindings.findChildViewById(rootView, id);
      if (selrofenLogo == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a ConstraintLayout. Argument order
      // must match the constructor's parameter list.
      return new FragmentOnboardingWelcomeBinding((ConstraintLayout) rootView, agreementTextView,
          altLeftLine, altRightLine, altTextView, continueSSOButton, emailInput, emailInputLayout,
          emailSignInButton, emailTitleLabel, signupDivider, titleTextView, welcomeSignUpText,
          selrofenLogo);
    }
    // id holds the first id whose lookup returned null. For example, if only altRightLine is
    // missing, two lookups succeed, the third breaks, and the message ends in id/altRightLine.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
