/*
 * Binds the views of the fragment_onboarding_create_password layout, which are two password inputs
 * with their layouts and labels, to typed final fields. inflate creates the layout and hands its
 * root to bind. bind checks seven required children in a fixed order. It builds the object only
 * when all seven are found, and otherwise throws a NullPointerException that names the first
 * missing resource.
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
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentOnboardingCreatePasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText passwordConfirmInput;

  @NonNull
  public final SecureTextInputLayout passwordConfirmInputLayout;

  @NonNull
  public final TextView passwordConfirmTitleLabel;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final SecureTextInputLayout passwordInputLayout;

  @NonNull
  public final TextView passwordTitleLabel;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so every instance comes from bind with all seven views already present.
   */
  private FragmentOnboardingCreatePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText passwordConfirmInput,
      @NonNull SecureTextInputLayout passwordConfirmInputLayout,
      @NonNull TextView passwordConfirmTitleLabel, @NonNull TextInputEditText passwordInput,
      @NonNull SecureTextInputLayout passwordInputLayout, @NonNull TextView passwordTitleLabel,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.passwordConfirmInput = passwordConfirmInput;
    this.passwordConfirmInputLayout = passwordConfirmInputLayout;
    this.passwordConfirmTitleLabel = passwordConfirmTitleLabel;
    this.passwordInput = passwordInput;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordTitleLabel = passwordTitleLabel;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingCreatePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root gets no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingCreatePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the inflated root rather than parent. When
    // attachToParent is true the root is added by hand, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_onboarding_create_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingCreatePasswordBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // id is assigned before each lookup, so after a break it identifies the view that was not
    // found. Order decides the report: if passwordInput and titleTextView are both missing,
    // passwordInput is named.
    missingId: {
      id = com.selrofen.pro.R.id.passwordConfirmInput;
      TextInputEditText passwordConfirmInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordConfirmInputLayout;
      // findChildViewById is generic, so the cast to SecureTextInputLayout happens on this
      // assignment. A view with this id of another type throws ClassCastException instead of
      // taking the null path.
      SecureTextInputLayout passwordConfirmInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmInputLayout == null) {
        break missingId;
      }

      // This id comes from com.selrofen.enterprise.R, while its neighbours come from com.selrofen.pro.R;
      // both must point at views in this layout.
      id = R.id.passwordConfirmTitleLabel;
      TextView passwordConfirmTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmTitleLabel == null) {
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

      // The root is cast to ConstraintLayout only here, after all seven lookups have succeeded.
      return new FragmentOnboardingCreatePasswordBinding((ConstraintLayout) rootView,
          passwordConfirmInput, passwordConfirmInputLayout, passwordConfirmTitleLabel,
          passwordInput, passwordInputLayout, passwordTitleLabel, titleTextView);
    }
    // Example: if passwordInputLayout is missing, the message ends with its resource name, in the
    // form package:id/passwordInputLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
