/*
 * Gives typed access to the views of the saved-items fragment layout. `inflate` builds the tree
 * from `R.layout.fragment_saved_items` and hands its root to `bind`. `bind` looks up seven
 * required children by id and wraps them, with the root, in one holder whose fields are all final
 * and set once by the private constructor. `bind` can also be called directly on a tree that was
 * inflated elsewhere, so callers read views from the holder instead of repeating id lookups.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

public final class FragmentSavedItemsBinding implements ViewBinding {
  /**
   * Kept private so that `getRoot` is the only way to reach the root, returned with the narrower
   * `CoordinatorLayout` type instead of plain `View`.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final TextView emptyViewTitle;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView savedItemsEmptyText;

  @NonNull
  public final AdvancedRecyclerView savedItemsList;

  @NonNull
  public final TabLayout tabs;

  private FragmentSavedItemsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout emptyLayout, @NonNull TextView emptyViewTitle,
      @NonNull LinearLayout loadingLayout, @NonNull ProgressBar progressBar,
      @NonNull TextView savedItemsEmptyText, @NonNull AdvancedRecyclerView savedItemsList,
      @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.emptyViewTitle = emptyViewTitle;
    this.loadingLayout = loadingLayout;
    this.progressBar = progressBar;
    this.savedItemsEmptyText = savedItemsEmptyText;
    this.savedItemsList = savedItemsList;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSavedItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSavedItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_saved_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSavedItemsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // Lookups run in a fixed order and stop at the first null. `break` skips the return and lands
    // on the throw below with `id` still holding the failed lookup; for example, if
    // `emptyViewTitle` is absent, `id` is its id and `loadingLayout` is never searched.
    missingId: {
      id = com.selrofen.pro.R.id.emptyLayout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emptyViewTitle;
      TextView emptyViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyViewTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.savedItemsEmptyText;
      TextView savedItemsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (savedItemsEmptyText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.savedItemsList;
      AdvancedRecyclerView savedItemsList = ViewBindings.findChildViewById(rootView, id);
      if (savedItemsList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a `CoordinatorLayout` fails with
      // `ClassCastException` even when every child was found.
      return new FragmentSavedItemsBinding((CoordinatorLayout) rootView, emptyLayout,
          emptyViewTitle, loadingLayout, progressBar, savedItemsEmptyText, savedItemsList, tabs);
    }
    // `getResourceName` turns the numeric id into its `package:type/entry` name, so the message
    // names the view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
