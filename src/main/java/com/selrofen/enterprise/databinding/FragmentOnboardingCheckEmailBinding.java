/*
 * Binds the views of the fragment_onboarding_check_email layout to typed fields. Each inflate
 * overload inflates the layout and passes its root to bind. bind finds the five required children
 * in a fixed order and builds the object only when all of them exist. Otherwise it throws a
 * NullPointerException that names the first missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentOnboardingCheckEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkEmailImage;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView loadingMessageTextView;

  @NonNull
  public final ContentLoadingProgressBar loadingProgressBar;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private; instances exist only after bind has found every view.
   */
  private FragmentOnboardingCheckEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkEmailImage, @NonNull TextView descriptionTextView,
      @NonNull TextView loadingMessageTextView,
      @NonNull ContentLoadingProgressBar loadingProgressBar, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.checkEmailImage = checkEmailImage;
    this.descriptionTextView = descriptionTextView;
    this.loadingMessageTextView = loadingMessageTextView;
    this.loadingProgressBar = loadingProgressBar;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingCheckEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingCheckEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root is returned, not parent. If attachToParent is
    // true, the root is added to parent by hand, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_onboarding_check_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingCheckEmailBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // id is reassigned before each lookup, so a break leaves it holding the id that failed.
    missingId: {
      // checkEmailImage and loadingMessageTextView take their ids from this package's R, and the
      // other views take theirs from com.selrofen.pro.R. Each id must still match a view inside
      // this layout.
      id = R.id.checkEmailImage;
      ImageView checkEmailImage = ViewBindings.findChildViewById(rootView, id);
      if (checkEmailImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.loadingMessageTextView;
      TextView loadingMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadingMessageTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root cast happens only after all five lookups succeed. A root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new FragmentOnboardingCheckEmailBinding((ConstraintLayout) rootView, checkEmailImage,
          descriptionTextView, loadingMessageTextView, loadingProgressBar, titleTextView);
    }
    // Example: if loadingProgressBar is missing, the message ends with the resource name of its
    // id, in the form package:id/loadingProgressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
