/*
 * Wraps the fragment_onboarding_get_selrofen layout: a ConstraintLayout root whose descendants
 * include title and description TextViews, a MaterialCardView, card title and card description
 * TextViews, and an AppCompatButton. The inflate overloads create the hierarchy and pass its root
 * to bind, which is the only place the private constructor is called. bind checks the children in
 * a fixed order and throws on the first one that is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.selrofen.enterprise.R;

/**
 * Holds the six views of fragment_onboarding_get_selrofen; bind() only constructs it after all six
 * are found, so each field is non-null.
 */
public final class FragmentOnboardingGetSelrofenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton cardButton;

  @NonNull
  public final TextView cardDescriptionTextView;

  @NonNull
  public final TextView cardTitleTextView;

  @NonNull
  public final MaterialCardView contentCardView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView titleTextView;

  private FragmentOnboardingGetSelrofenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton cardButton, @NonNull TextView cardDescriptionTextView,
      @NonNull TextView cardTitleTextView, @NonNull MaterialCardView contentCardView,
      @NonNull TextView descriptionTextView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.cardButton = cardButton;
    this.cardDescriptionTextView = cardDescriptionTextView;
    this.cardTitleTextView = cardTitleTextView;
    this.contentCardView = contentCardView;
    this.descriptionTextView = descriptionTextView;
    this.titleTextView = titleTextView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingGetSelrofenBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree detached and with a null parent, so the root's layout attributes are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingGetSelrofenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false at this call, so the inflater returns the inflated root
    // itself rather than the parent. Attaching is left to addView, which needs a non-null parent
    // when the flag is true.
    View root = inflater.inflate(R.layout.fragment_onboarding_get_selrofen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingGetSelrofenBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Checks stop at the first null. For example, if both cardTitleTextView and titleTextView are
    // absent, the exception names cardTitleTextView because it is reached first.
    missingId: {
      // This block mixes ids from com.selrofen.pro.R and the imported R; the card ids use the latter,
      // the others the former, and each must resolve in the inflated layout.
      id = com.selrofen.pro.R.id.cardButton;
      // findChildViewById has a generic return type, so this assignment casts the found view to
      // AppCompatButton. A different widget class under this id throws ClassCastException instead
      // of reaching the null check.
      AppCompatButton cardButton = ViewBindings.findChildViewById(rootView, id);
      if (cardButton == null) {
        break missingId;
      }

      id = R.id.cardDescriptionTextView;
      TextView cardDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (cardDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.cardTitleTextView;
      TextView cardTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (cardTitleTextView == null) {
        break missingId;
      }

      id = R.id.contentCardView;
      MaterialCardView contentCardView = ViewBindings.findChildViewById(rootView, id);
      if (contentCardView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout or this cast throws ClassCastException. The cast is
      // only reached after all six children have been found.
      return new FragmentOnboardingGetSelrofenBinding((ConstraintLayout) rootView, cardButton,
          cardDescriptionTextView, cardTitleTextView, contentCardView, descriptionTextView,
          titleTextView);
    }
    // Each step assigns id before searching, so after a break id holds the id of the failed
    // lookup, and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
