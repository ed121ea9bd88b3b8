/*
 * Binds the fragment_onboarding_mrk layout, giving typed access to its ConstraintLayout root and
 * seven children: a MaterialCheckBox, the agreeTextView and agreedRequiredTextView labels, title
 * and description TextViews, a markCodeTextView TextView and a SelrofenTextButton. The inflate
 * overloads create the view tree and hand its root to bind, the only path to the private
 * constructor. bind checks the children in field order and throws on the first absent one, so each
 * public field of a returned instance refers to a found view.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentOnboardingMrkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox agreeCheckBox;

  @NonNull
  public final TextView agreeTextView;

  @NonNull
  public final TextView agreedRequiredTextView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final SelrofenTextButton downloadButton;

  @NonNull
  public final TextView markCodeTextView;

  @NonNull
  public final TextView titleTextView;

  private FragmentOnboardingMrkBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox agreeCheckBox, @NonNull TextView agreeTextView,
      @NonNull TextView agreedRequiredTextView, @NonNull TextView descriptionTextView,
      @NonNull SelrofenTextButton downloadButton, @NonNull TextView markCodeTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.agreeCheckBox = agreeCheckBox;
    this.agreeTextView = agreeTextView;
    this.agreedRequiredTextView = agreedRequiredTextView;
    this.descriptionTextView = descriptionTextView;
    this.downloadButton = downloadButton;
    this.markCodeTextView = markCodeTextView;
    this.titleTextView = titleTextView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingMrkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the root has no container layout parameters until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingMrkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false at this call, so the inflater returns the root itself. bind needs
    // the layout root, not the parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_mrk, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, because addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingMrkBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // For example, a layout that has agreeCheckBox but lacks agreeTextView exits at the second
    // check. id then holds agreeTextView's id and the message names it, and the later views are
    // never looked up.
    missingId: {
      id = com.selrofen.pro.R.id.agreeCheckBox;
      // The assignment casts to MaterialCheckBox, so a plain CheckBox under this id throws
      // ClassCastException rather than being reported as missing.
      MaterialCheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      // agreeTextView is the only id here from the imported R; the other six come from
      // com.selrofen.pro.R.
      id = R.id.agreeTextView;
      TextView agreeTextView = ViewBindings.findChildViewById(rootView, id);
      if (agreeTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.agreedRequiredTextView;
      TextView agreedRequiredTextView = ViewBindings.findChildViewById(rootView, id);
      if (agreedRequiredTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.downloadButton;
      // The view found under downloadButton must be a SelrofenTextButton; a different widget type
      // fails the generic assignment with ClassCastException.
      SelrofenTextButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.markCodeTextView;
      TextView markCodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (markCodeTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout runs only here, after every child check has passed, and
      // throws ClassCastException for any other root type.
      return new FragmentOnboardingMrkBinding((ConstraintLayout) rootView, agreeCheckBox,
          agreeTextView, agreedRequiredTextView, descriptionTextView, downloadButton,
          markCodeTextView, titleTextView);
    }
    // The resource name is resolved only on the failure path, from the id left by the lookup that
    // broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
