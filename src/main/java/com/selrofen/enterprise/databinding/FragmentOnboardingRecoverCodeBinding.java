/*
 * Binds the fragment_onboarding_recover_code layout, a ConstraintLayout root with six required
 * children. The two inflate overloads both hand the inflated root to bind, which looks up the six
 * ids in field order and throws a NullPointerException naming the first missing one. Otherwise it
 * calls the private constructor, so each public field is non-null.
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

public final class FragmentOnboardingRecoverCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextInputEditText keyInput;

  @NonNull
  public final TextInputLayout keyInputLayout;

  @NonNull
  public final TextView keyTitleLabel;

  @NonNull
  public final TextView missingKeyLink;

  @NonNull
  public final TextView titleTextView;

  /**
   * Reached only from bind after all six lookups returned views.
   */
  private FragmentOnboardingRecoverCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull TextInputEditText keyInput,
      @NonNull TextInputLayout keyInputLayout, @NonNull TextView keyTitleLabel,
      @NonNull TextView missingKeyLink, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.keyInput = keyInput;
    this.keyInputLayout = keyInputLayout;
    this.keyTitleLabel = keyTitleLabel;
    this.missingKeyLink = missingKeyLink;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingRecoverCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached so that bind receives the layout root; a true attachToParent
   * then needs a non-null parent for addView.
   */
  @NonNull
  public static FragmentOnboardingRecoverCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_recover_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root that is a ConstraintLayout containing all six ids, not only one produced by
   * inflate.
   */
  @NonNull
  public static FragmentOnboardingRecoverCodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.keyInput;
      // keyInput must be a TextInputEditText and keyInputLayout a TextInputLayout, or the generic
      // cast in findChildViewById throws ClassCastException.
      TextInputEditText keyInput = ViewBindings.findChildViewById(rootView, id);
      if (keyInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.keyInputLayout;
      TextInputLayout keyInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (keyInputLayout == null) {
        break missingId;
      }

      // keyTitleLabel is read from the enterprise R class while its neighbours use
      // com.selrofen.pro.R.
      id = R.id.keyTitleLabel;
      TextView keyTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (keyTitleLabel == null) {
        break missingId;
      }

      // Example: if missingKeyLink and titleTextView were both absent, the break happens here and
      // the message names only missingKeyLink.
      id = com.selrofen.pro.R.id.missingKeyLink;
      TextView missingKeyLink = ViewBindings.findChildViewById(rootView, id);
      if (missingKeyLink == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast only after all six children are found, so a root of the wrong type fails
      // with ClassCastException at this point.
      return new FragmentOnboardingRecoverCodeBinding((ConstraintLayout) rootView,
          descriptionTextView, keyInput, keyInputLayout, keyTitleLabel, missingKeyLink,
          titleTextView);
    }
    // id still holds the lookup that failed, because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
