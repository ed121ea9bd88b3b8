/*
 * Binds the fragment_onboarding_join_network layout, giving typed access to its ConstraintLayout
 * root, a RecyclerView, a ContentLoadingProgressBar, and title and description TextViews. Either
 * inflate overload creates the hierarchy and passes the root to bind. bind can also wrap a root
 * inflated by other code. No instance is built unless all four children are found.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentOnboardingJoinNetworkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView availableNetworkList;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ContentLoadingProgressBar loadingProgressBar;

  @NonNull
  public final TextView titleTextView;

  private FragmentOnboardingJoinNetworkBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView availableNetworkList, @NonNull TextView descriptionTextView,
      @NonNull ContentLoadingProgressBar loadingProgressBar, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.availableNetworkList = availableNetworkList;
    this.descriptionTextView = descriptionTextView;
    this.loadingProgressBar = loadingProgressBar;
    this.titleTextView = titleTextView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingJoinNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // The convenience overload passes no parent and no attachment, so the caller is responsible
    // for adding getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingJoinNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false at this call so the inflater returns the new root, not the parent.
    // Any attaching is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_join_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingJoinNetworkBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // All four ids here come from com.selrofen.pro.R, not the imported R, so that package must define
    // them for this layout.
    missingId: {
      id = com.selrofen.pro.R.id.availableNetworkList;
      // Lookups run in the order shown and the first null ends the block. For instance, a missing
      // loadingProgressBar is reported even when titleTextView is also absent.
      RecyclerView availableNetworkList = ViewBindings.findChildViewById(rootView, id);
      if (availableNetworkList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.loadingProgressBar;
      // The layout must declare ContentLoadingProgressBar or a subclass under this id. A plain
      // ProgressBar would fail this assignment with ClassCastException.
      ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast of rootView happens only after every child is found. A root that is not a
      // ConstraintLayout then throws ClassCastException.
      return new FragmentOnboardingJoinNetworkBinding((ConstraintLayout) rootView,
          availableNetworkList, descriptionTextView, loadingProgressBar, titleTextView);
    }
    // id names the lookup that broke out of the block. getResourceName throws instead if that id
    // has no entry in rootView's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
