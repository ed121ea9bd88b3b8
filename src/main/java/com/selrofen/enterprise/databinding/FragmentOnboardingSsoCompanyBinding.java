/*
 * Binds the fragment_onboarding_sso_company layout, a ConstraintLayout root with four required
 * children. inflate gives the unattached layout root to bind, which checks the four ids in field
 * order. It throws a NullPointerException naming the first missing id, or builds the binding
 * through the private constructor so that each field is non-null.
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

public final class FragmentOnboardingSsoCompanyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText companyIDInput;

  @NonNull
  public final TextInputLayout companyIDInputLayout;

  @NonNull
  public final TextView companyTitleLabel;

  @NonNull
  public final TextView titleTextView;

  private FragmentOnboardingSsoCompanyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText companyIDInput, @NonNull TextInputLayout companyIDInputLayout,
      @NonNull TextView companyTitleLabel, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.companyIDInput = companyIDInput;
    this.companyIDInputLayout = companyIDInputLayout;
    this.companyTitleLabel = companyTitleLabel;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingSsoCompanyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then adds the root to parent when attachToParent is true, which
   * needs a non-null parent.
   */
  @NonNull
  public static FragmentOnboardingSsoCompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_sso_company, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingSsoCompanyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // companyIDInput must be a TextInputEditText, or the generic cast inside findChildViewById
      // throws ClassCastException.
      id = com.selrofen.pro.R.id.companyIDInput;
      TextInputEditText companyIDInput = ViewBindings.findChildViewById(rootView, id);
      if (companyIDInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.companyIDInputLayout;
      TextInputLayout companyIDInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (companyIDInputLayout == null) {
        break missingId;
      }

      // companyTitleLabel uses the enterprise R class, while the other ids use com.selrofen.pro.R.
      id = R.id.companyTitleLabel;
      TextView companyTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (companyTitleLabel == null) {
        break missingId;
      }

      // Example: if companyTitleLabel and titleTextView were both missing, the break already
      // happened at companyTitleLabel, so this lookup never runs and the message names
      // companyTitleLabel.
      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only after all four children were found; the root cast here throws
      // ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentOnboardingSsoCompanyBinding((ConstraintLayout) rootView, companyIDInput,
          companyIDInputLayout, companyTitleLabel, titleTextView);
    }
    // Turns the failed id back into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
