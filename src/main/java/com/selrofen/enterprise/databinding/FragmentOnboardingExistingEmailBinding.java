/*
 * Binds the views of the fragment_onboarding_existing_email layout, which are a password input,
 * its layout and label, a forgot-password button and three text views, to typed final fields. The
 * inflate overloads inflate the layout and pass its root to bind. bind checks seven required
 * children in order and reaches the private constructor only when every one is found. Otherwise it
 * throws a NullPointerException that names the first missing resource.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentOnboardingExistingEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementTextView;

  @NonNull
  public final SelrofenTextButton forgotPasswordButton;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final SecureTextInputLayout passwordInputLayout;

  @NonNull
  public final TextView passwordTitleLabel;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView welcomeMessage;

  /**
   * Private; bind is the only caller and runs it only after all seven views are found.
   */
  private FragmentOnboardingExistingEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreementTextView, @NonNull SelrofenTextButton forgotPasswordButton,
      @NonNull TextInputEditText passwordInput,
      @NonNull SecureTextInputLayout passwordInputLayout, @NonNull TextView passwordTitleLabel,
      @NonNull TextView titleTextView, @NonNull TextView welcomeMessage) {
    this.rootView = rootView;
    this.agreementTextView = agreementTextView;
    this.forgotPasswordButton = forgotPasswordButton;
    this.passwordInput = passwordInput;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordTitleLabel = passwordTitleLabel;
    this.titleTextView = titleTextView;
    this.welcomeMessage = welcomeMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingExistingEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingExistingEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's root and not parent. Attaching is
    // done below and requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_onboarding_existing_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingExistingEmailBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Every lookup sets id first, so a break leaves id holding the failed one. Lookups follow
    // field order from agreementTextView to welcomeMessage, and only the earliest missing view is
    // reported.
    missingId: {
      id = com.selrofen.pro.R.id.agreementTextView;
      TextView agreementTextView = ViewBindings.findChildViewById(rootView, id);
      if (agreementTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.forgotPasswordButton;
      // The generic lookup casts on assignment, so a view with this id that is not a
      // SelrofenTextButton throws ClassCastException rather than returning null.
      SelrofenTextButton forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordInputLayout;
      SecureTextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordTitleLabel;
      TextView passwordTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (passwordTitleLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.welcomeMessage;
      TextView welcomeMessage = ViewBindings.findChildViewById(rootView, id);
      if (welcomeMessage == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. A root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new FragmentOnboardingExistingEmailBinding((ConstraintLayout) rootView,
          agreementTextView, forgotPasswordButton, passwordInput, passwordInputLayout,
          passwordTitleLabel, titleTextView, welcomeMessage);
    }
    // Example: if welcomeMessage is missing, id holds its id and the message ends with a name of
    // the form package:id/welcomeMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
