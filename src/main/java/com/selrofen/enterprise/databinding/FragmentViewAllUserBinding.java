/*
 * Binds the fragment_view_all_user layout: an app bar, a content loading progress bar and a
 * RecyclerView for the user list, under a ConstraintLayout root. inflate builds the layout and
 * passes its root to bind, which looks up the three children in order and builds the object only
 * once all are found; otherwise it throws a NullPointerException naming the first missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.selrofen.enterprise.R;

public final class FragmentViewAllUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final RecyclerView userList;

  private FragmentViewAllUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull RecyclerView userList) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.progressBar = progressBar;
    this.userList = userList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewAllUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewAllUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, since addView is called on it; with
    // false the parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_view_all_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewAllUserBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // All three ids come from com.selrofen.pro.R; the first one not found is the one reported.
    missingId: {
      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userList;
      RecyclerView userList = ViewBindings.findChildViewById(rootView, id);
      if (userList == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a ConstraintLayout, matching the type getRoot
      // returns.
      return new FragmentViewAllUserBinding((ConstraintLayout) rootView, appbar, progressBar,
          userList);
    }
    // For example, if progressBar is absent, id still holds its value from the step before the
    // break, and the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
