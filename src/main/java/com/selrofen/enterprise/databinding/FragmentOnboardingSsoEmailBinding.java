/*
 * Binds the views of the SSO email onboarding layout to typed final fields so a fragment can reach
 * them without repeated lookups. Callers either call inflate, which always ends in bind, or pass
 * an already inflated root straight to bind. bind resolves five required children in a fixed order
 * and builds an instance only when all of them are found. The first absent view aborts the whole
 * bind with an exception that names it. The root must be a ConstraintLayout, because bind casts it
 * before calling the constructor.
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
import com.google.android.material.textfield.TextInputLayout;
import com.selrofen.enterprise.R;

public final class FragmentOnboardingSsoEmailBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers reach the layout root without being
   * able to reassign it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementTextView;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView emailTitleLabel;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so the only way to get an instance is through bind, after every required view has
   * been checked for null.
   */
  private FragmentOnboardingSsoEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreementTextView, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailInputLayout, @NonNull TextView emailTitleLabel,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.agreementTextView = agreementTextView;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.emailTitleLabel = emailTitleLabel;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingSsoEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false means the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingSsoEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes false even when the caller asked to attach. The parent, if given, only
    // supplies layout params. Attaching happens in the explicit addView below, so bind always
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_onboarding_sso_email, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingSsoEmailBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.agreementTextView;
      TextView agreementTextView = ViewBindings.findChildViewById(rootView, id);
      if (agreementTextView == null) {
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

      // This id comes from the app's own R, while the others come from com.selrofen.pro.R; both must
      // resolve to views in this layout.
      id = R.id.emailTitleLabel;
      TextView emailTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailTitleLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when every
      // child view was found.
      return new FragmentOnboardingSsoEmailBinding((ConstraintLayout) rootView, agreementTextView,
          emailInput, emailInputLayout, emailTitleLabel, titleTextView);
    }
    // id still holds the last id tried, so the message names the first missing view. For example,
    // if agreementTextView is found but emailInput is absent, the block breaks at the second
    // lookup and the message ends in id/emailInput.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
