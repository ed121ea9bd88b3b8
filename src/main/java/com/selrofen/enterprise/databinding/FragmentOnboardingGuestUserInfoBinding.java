/*
 * Binds the fragment_onboarding_guest_user_info layout: a ConstraintLayout root with a title, a
 * description, a MaterialCardView and three limitation groups named first, second and third. Each
 * group has its own LinearLayoutCompat, ImageView and TextView. Both inflate overloads create the
 * hierarchy and end in bind, and bind can also wrap a root inflated by other code. bind resolves
 * the twelve child views one at a time, stops at the first absent one and reports its resource
 * name, so a built instance never holds a null field.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.selrofen.enterprise.R;

public final class FragmentOnboardingGuestUserInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView contentCardView;

  @NonNull
  public final TextView descriptionTextView;

  /**
   * The three limitation groups use parallel fields. Each part of a group is found separately, so
   * a layout that lacks any single image, layout or text view of a group makes bind throw for the
   * whole binding.
   */
  @NonNull
  public final ImageView firstLimitationImageView;

  @NonNull
  public final LinearLayoutCompat firstLimitationLayout;

  @NonNull
  public final TextView firstLimitationTextView;

  @NonNull
  public final ImageView secondLimitationImageView;

  @NonNull
  public final LinearLayoutCompat secondLimitationLayout;

  @NonNull
  public final TextView secondLimitationTextView;

  @NonNull
  public final ImageView thirdLimitationImageView;

  @NonNull
  public final LinearLayoutCompat thirdLimitationLayout;

  @NonNull
  public final TextView thirdLimitationTextView;

  @NonNull
  public final TextView titleTextView;

  private FragmentOnboardingGuestUserInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView contentCardView, @NonNull TextView descriptionTextView,
      @NonNull ImageView firstLimitationImageView,
      @NonNull LinearLayoutCompat firstLimitationLayout,
      @NonNull TextView firstLimitationTextView, @NonNull ImageView secondLimitationImageView,
      @NonNull LinearLayoutCompat secondLimitationLayout,
      @NonNull TextView secondLimitationTextView, @NonNull ImageView thirdLimitationImageView,
      @NonNull LinearLayoutCompat thirdLimitationLayout, @NonNull TextView thirdLimitationTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.contentCardView = contentCardView;
    this.descriptionTextView = descriptionTextView;
    this.firstLimitationImageView = firstLimitationImageView;
    this.firstLimitationLayout = firstLimitationLayout;
    this.firstLimitationTextView = firstLimitationTextView;
    this.secondLimitationImageView = secondLimitationImageView;
    this.secondLimitationLayout = secondLimitationLayout;
    this.secondLimitationTextView = secondLimitationTextView;
    this.thirdLimitationImageView = thirdLimitationImageView;
    this.thirdLimitationLayout = thirdLimitationLayout;
    this.thirdLimitationTextView = thirdLimitationTextView;
    this.titleTextView = titleTextView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingGuestUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is created detached and without layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingGuestUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives the parent only for layout parameters and is told not to attach, which
    // keeps the return value equal to the inflated root that bind expects.
    View root = inflater.inflate(R.layout.fragment_onboarding_guest_user_info, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingGuestUserInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Lookups follow the field order: card, description, the nine limitation views group by group,
    // then title. For example, a layout missing both secondLimitationTextView and titleTextView
    // fails on secondLimitationTextView, because the checks stop there before reaching the title.
    missingId: {
      // contentCardView and the limitation ids come from the imported R, while descriptionTextView
      // and titleTextView come from com.selrofen.pro.R; both sets must exist in this layout.
      id = R.id.contentCardView;
      // Each result is cast to its declared type by the assignment. A view of another class under
      // a matching id throws ClassCastException rather than being reported as missing.
      MaterialCardView contentCardView = ViewBindings.findChildViewById(rootView, id);
      if (contentCardView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.firstLimitationImageView;
      ImageView firstLimitationImageView = ViewBindings.findChildViewById(rootView, id);
      if (firstLimitationImageView == null) {
        break missingId;
      }

      id = R.id.firstLimitationLayout;
      LinearLayoutCompat firstLimitationLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLimitationLayout == null) {
        break missingId;
      }

      id = R.id.firstLimitationTextView;
      TextView firstLimitationTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstLimitationTextView == null) {
        break missingId;
      }

      id = R.id.secondLimitationImageView;
      ImageView secondLimitationImageView = ViewBindings.findChildViewById(rootView, id);
      if (secondLimitationImageView == null) {
        break missingId;
      }

      id = R.id.secondLimitationLayout;
      LinearLayoutCompat secondLimitationLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLimitationLayout == null) {
        break missingId;
      }

      id = R.id.secondLimitationTextView;
      TextView secondLimitationTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondLimitationTextView == null) {
        break missingId;
      }

      id = R.id.thirdLimitationImageView;
      ImageView thirdLimitationImageView = ViewBindings.findChildViewById(rootView, id);
      if (thirdLimitationImageView == null) {
        break missingId;
      }

      id = R.id.thirdLimitationLayout;
      LinearLayoutCompat thirdLimitationLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLimitationLayout == null) {
        break missingId;
      }

      id = R.id.thirdLimitationTextView;
      TextView thirdLimitationTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdLimitationTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout is only reached after all twelve lookups succeed.
      // A root of any other type throws ClassCastException here.
      return new FragmentOnboardingGuestUserInfoBinding((ConstraintLayout) rootView, contentCardView,
          descriptionTextView, firstLimitationImageView, firstLimitationLayout,
          firstLimitationTextView, secondLimitationImageView, secondLimitationLayout,
          secondLimitationTextView, thirdLimitationImageView, thirdLimitationLayout,
          thirdLimitationTextView, titleTextView);
    }
    // id still holds the last value assigned before the break, which is the id that failed.
    // getResourceName expands it to its package, type and entry name for the message, and throws
    // if the id has no entry in these Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
