/*
 * Binds the fragment_onboarding_invite_code layout: a ConstraintLayout root, title and description
 * TextViews, a keyTitleLabel TextView, a TextInputEditText and a SecureTextInputLayout. The
 * inflate overloads build the hierarchy and delegate to bind. bind looks up the five children in
 * order and either returns a complete binding or throws for the first one that is missing.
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

public final class FragmentOnboardingInviteCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextInputEditText keyInput;

  @NonNull
  public final SecureTextInputLayout keyInputLayout;

  @NonNull
  public final TextView keyTitleLabel;

  @NonNull
  public final TextView titleTextView;

  private FragmentOnboardingInviteCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull TextInputEditText keyInput,
      @NonNull SecureTextInputLayout keyInputLayout, @NonNull TextView keyTitleLabel,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.keyInput = keyInput;
    this.keyInputLayout = keyInputLayout;
    this.keyTitleLabel = keyTitleLabel;
    this.titleTextView = titleTextView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingInviteCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment here, so the caller must place getRoot() into a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingInviteCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the returned view equal to the new root, so bind
    // receives the layout root even when a parent is given.
    View root = inflater.inflate(R.layout.fragment_onboarding_invite_code, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException at this addView call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingInviteCodeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.keyInput;
      // findChildViewById searches all descendants of rootView, not only its direct children, so
      // how deeply keyInput is nested does not matter.
      TextInputEditText keyInput = ViewBindings.findChildViewById(rootView, id);
      if (keyInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.keyInputLayout;
      // The assignment casts the found view to SecureTextInputLayout. Any other widget class under
      // this id throws ClassCastException instead of the missing-view exception.
      SecureTextInputLayout keyInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (keyInputLayout == null) {
        break missingId;
      }

      // keyTitleLabel is the only id here taken from the imported R; the rest come from
      // com.selrofen.pro.R.
      id = R.id.keyTitleLabel;
      TextView keyTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (keyTitleLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout runs only after all five children are found. A root of
      // another type throws ClassCastException here.
      return new FragmentOnboardingInviteCodeBinding((ConstraintLayout) rootView, descriptionTextView,
          keyInput, keyInputLayout, keyTitleLabel, titleTextView);
    }
    // For example, if keyInput, keyInputLayout and keyTitleLabel are all absent, id was last set
    // to keyInput's id, so only keyInput is named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
