/*
 * Maps the fragment_consolidated_search layout, whose root is a CoordinatorLayout, onto typed
 * fields. It holds a progress bar, a tab strip, a results list and a set of views shown when
 * results are empty. Both inflate overloads end in bind. bind looks up all eight children in a
 * fixed order and stops at the first missing one with a NullPointerException naming it. Only a
 * complete set reaches the private constructor.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

public final class FragmentConsolidatedSearchBinding implements ViewBinding {
  /**
   * bind casts the passed root to CoordinatorLayout, so the layout's top element must be one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A ConstraintLayout Group, whose visibility setting applies to the views it references, so the
   * empty-result header can be shown or hidden in one call.
   */
  @NonNull
  public final Group resultsEmptyHeaderGroup;

  @NonNull
  public final ImageView resultsEmptyImage;

  @NonNull
  public final TextView resultsEmptySubtext;

  @NonNull
  public final TextView resultsEmptySubtextFiles;

  @NonNull
  public final TextView resultsEmptyTitle;

  @NonNull
  public final AdvancedRecyclerView resultsList;

  @NonNull
  public final TabLayout tabs;

  /**
   * Private, so instances come only from bind once all lookups have succeeded.
   */
  private FragmentConsolidatedSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull Group resultsEmptyHeaderGroup,
      @NonNull ImageView resultsEmptyImage, @NonNull TextView resultsEmptySubtext,
      @NonNull TextView resultsEmptySubtextFiles, @NonNull TextView resultsEmptyTitle,
      @NonNull AdvancedRecyclerView resultsList, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.resultsEmptyHeaderGroup = resultsEmptyHeaderGroup;
    this.resultsEmptyImage = resultsEmptyImage;
    this.resultsEmptySubtext = resultsEmptySubtext;
    this.resultsEmptySubtextFiles = resultsEmptySubtextFiles;
    this.resultsEmptyTitle = resultsEmptyTitle;
    this.resultsList = resultsList;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsolidatedSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root view gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsolidatedSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent supply layout params. When attachToParent is
    // true the view is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_consolidated_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsolidatedSearchBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first null breaks out. A later missing view is only
    // reported after the earlier ones are present.
    missingId: {
      id = com.selrofen.pro.R.id.progressBar;
      // ViewBindings.findChildViewById searches the views below rootView, not rootView itself.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.results_empty_header_group;
      Group resultsEmptyHeaderGroup = ViewBindings.findChildViewById(rootView, id);
      if (resultsEmptyHeaderGroup == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.results_empty_image;
      ImageView resultsEmptyImage = ViewBindings.findChildViewById(rootView, id);
      if (resultsEmptyImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.results_empty_subtext;
      TextView resultsEmptySubtext = ViewBindings.findChildViewById(rootView, id);
      if (resultsEmptySubtext == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.results_empty_subtext_files;
      TextView resultsEmptySubtextFiles = ViewBindings.findChildViewById(rootView, id);
      if (resultsEmptySubtextFiles == null) {
        break missingId;
      }

      id = R.id.results_empty_title;
      TextView resultsEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultsEmptyTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.results_list;
      AdvancedRecyclerView resultsList = ViewBindings.findChildViewById(rootView, id);
      if (resultsList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The cast happens only here, after every child was found, so a wrong root type surfaces as
      // ClassCastException rather than a missing-view error.
      return new FragmentConsolidatedSearchBinding((CoordinatorLayout) rootView, progressBar,
          resultsEmptyHeaderGroup, resultsEmptyImage, resultsEmptySubtext, resultsEmptySubtextFiles,
          resultsEmptyTitle, resultsList, tabs);
    }
    // id still holds the last id assigned, the one whose lookup came back null. getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
