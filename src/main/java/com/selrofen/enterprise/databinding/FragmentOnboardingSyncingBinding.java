/*
 * Binds the views of the onboarding syncing layout, which holds text, an image and a
 * ContentLoadingProgressBar, to typed final fields. inflate always inflates without attaching,
 * optionally adds the root to a parent, and then hands it to bind. bind checks five required
 * children one after another and stops at the first one that is missing. Only a complete set
 * reaches the private constructor, so every public field is non-null once an instance exists.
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

public final class FragmentOnboardingSyncingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageView syncingImage;

  @NonNull
  public final TextView syncingMessageTextView;

  @NonNull
  public final ContentLoadingProgressBar syncingProgressBar;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so instances come only from bind, after each argument has been confirmed non-null.
   */
  private FragmentOnboardingSyncingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull ImageView syncingImage,
      @NonNull TextView syncingMessageTextView,
      @NonNull ContentLoadingProgressBar syncingProgressBar, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.syncingImage = syncingImage;
    this.syncingMessageTextView = syncingMessageTextView;
    this.syncingProgressBar = syncingProgressBar;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingSyncingBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a container, so the root has no parent and no
    // container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingSyncingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here leaves attaching to the addView below. The parent still supplies layout
    // params when it is non-null.
    View root = inflater.inflate(R.layout.fragment_onboarding_syncing, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingSyncingBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      // syncingImage and syncingProgressBar use the app's own R ids; the rest use com.selrofen.pro.R
      // ids.
      id = R.id.syncingImage;
      ImageView syncingImage = ViewBindings.findChildViewById(rootView, id);
      if (syncingImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.syncingMessageTextView;
      TextView syncingMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (syncingMessageTextView == null) {
        break missingId;
      }

      id = R.id.syncingProgressBar;
      // The lookup result is assigned to ContentLoadingProgressBar, so a view of another type
      // under this id throws ClassCastException instead of breaking out.
      ContentLoadingProgressBar syncingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (syncingProgressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout, otherwise it throws
      // ClassCastException.
      return new FragmentOnboardingSyncingBinding((ConstraintLayout) rootView, descriptionTextView,
          syncingImage, syncingMessageTextView, syncingProgressBar, titleTextView);
    }
    // Names the view whose lookup failed. For example, with descriptionTextView present and
    // syncingImage absent, id is R.id.syncingImage at the break, the message ends in
    // id/syncingImage, and the last three lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
