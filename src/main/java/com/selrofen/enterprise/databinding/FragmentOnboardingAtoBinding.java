/*
 * Binds the onboarding key-entry screen: a title and description, a key field inside its
 * SecureTextInputLayout, a label, and two text buttons. inflate builds the ConstraintLayout tree
 * and bind fetches the seven children in order. bind either throws a NullPointerException naming
 * the first missing ID or returns a binding whose fields are all non-null.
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

public final class FragmentOnboardingAtoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  /**
   * keyInput and keyInputLayout are looked up separately by their own IDs; nothing here checks
   * that the edit text sits inside that layout.
   */
  @NonNull
  public final TextInputEditText keyInput;

  @NonNull
  public final SecureTextInputLayout keyInputLayout;

  @NonNull
  public final TextView keyTitleLabel;

  @NonNull
  public final SelrofenTextButton resendCodeButton;

  @NonNull
  public final SelrofenTextButton switchModeButton;

  @NonNull
  public final TextView titleTextView;

  private FragmentOnboardingAtoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull TextInputEditText keyInput,
      @NonNull SecureTextInputLayout keyInputLayout, @NonNull TextView keyTitleLabel,
      @NonNull SelrofenTextButton resendCodeButton, @NonNull SelrofenTextButton switchModeButton,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.keyInput = keyInput;
    this.keyInputLayout = keyInputLayout;
    this.keyTitleLabel = keyTitleLabel;
    this.resendCodeButton = resendCodeButton;
    this.switchModeButton = switchModeButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingAtoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingAtoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other inflate overloads, the inflater does not attach; addView does, so bind runs
    // only after the root is in parent, and a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.fragment_onboarding_ato, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingAtoBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // With descriptionTextView and titleTextView both missing, the check on descriptionTextView
    // breaks first, and only its ID reaches the message.
    missingId: {
      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.keyInput;
      TextInputEditText keyInput = ViewBindings.findChildViewById(rootView, id);
      if (keyInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.keyInputLayout;
      SecureTextInputLayout keyInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (keyInputLayout == null) {
        break missingId;
      }

      id = R.id.keyTitleLabel;
      TextView keyTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (keyTitleLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resendCodeButton;
      SelrofenTextButton resendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (resendCodeButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.switchModeButton;
      SelrofenTextButton switchModeButton = ViewBindings.findChildViewById(rootView, id);
      if (switchModeButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, so a wrong root type surfaces as
      // ClassCastException after all seven lookups pass.
      return new FragmentOnboardingAtoBinding((ConstraintLayout) rootView, descriptionTextView,
          keyInput, keyInputLayout, keyTitleLabel, resendCodeButton, switchModeButton,
          titleTextView);
    }
    // getResourceName throws Resources.NotFoundException if the ID is unknown to these resources,
    // which replaces the missing-view message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
