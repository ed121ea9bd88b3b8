/*
 * Binds the fragment_onboarding_reset_mrk layout, a ConstraintLayout root with two TextView
 * titles, two CardViews and a titleTextView. inflate hands the unattached root to bind, which
 * checks the five ids in field order. The first missing id ends the search with a
 * NullPointerException naming it; otherwise the private constructor stores all five views.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentOnboardingResetMrkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView enterMRKTitle;

  @NonNull
  public final CardView enterMRKView;

  @NonNull
  public final TextView resetAccountTitle;

  @NonNull
  public final CardView resetAccountView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Only bind calls this, and only once every lookup has found a view.
   */
  private FragmentOnboardingResetMrkBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView enterMRKTitle, @NonNull CardView enterMRKView,
      @NonNull TextView resetAccountTitle, @NonNull CardView resetAccountView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.enterMRKTitle = enterMRKTitle;
    this.enterMRKView = enterMRKView;
    this.resetAccountTitle = resetAccountTitle;
    this.resetAccountView = resetAccountView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingResetMrkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so bind gets the layout root, then adds it to parent itself; parent
   * must not be null when attachToParent is true.
   */
  @NonNull
  public static FragmentOnboardingResetMrkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_reset_mrk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingResetMrkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The title ids come from the enterprise R class, and the card view ids come from
      // com.selrofen.pro.R. Both must resolve within rootView.
      id = R.id.enterMRKTitle;
      TextView enterMRKTitle = ViewBindings.findChildViewById(rootView, id);
      if (enterMRKTitle == null) {
        break missingId;
      }

      // enterMRKView and resetAccountView must be CardViews; a view of another type with this id
      // throws ClassCastException rather than the missing-view error.
      id = com.selrofen.pro.R.id.enterMRKView;
      CardView enterMRKView = ViewBindings.findChildViewById(rootView, id);
      if (enterMRKView == null) {
        break missingId;
      }

      // Example: with enterMRKTitle and enterMRKView present but resetAccountTitle missing, id now
      // holds resetAccountTitle's id and the break skips the last two lookups.
      id = R.id.resetAccountTitle;
      TextView resetAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (resetAccountTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resetAccountView;
      CardView resetAccountView = ViewBindings.findChildViewById(rootView, id);
      if (resetAccountView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast of rootView runs last, so a non-ConstraintLayout root is reported only after all
      // five children were found.
      return new FragmentOnboardingResetMrkBinding((ConstraintLayout) rootView, enterMRKTitle,
          enterMRKView, resetAccountTitle, resetAccountView, titleTextView);
    }
    // The message uses the resource name of the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
