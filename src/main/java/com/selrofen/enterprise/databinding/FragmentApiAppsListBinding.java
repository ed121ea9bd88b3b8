/*
 * Binds the fragment_api_apps_list layout to typed fields. inflate builds the view tree from the
 * layout resource and passes its root to bind. bind looks up the empty view, the explanation text
 * and the AdvancedRecyclerView list by ID and keeps them with the root. A binding is only returned
 * once all three views were found, so callers can read the fields without null checks.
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

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

public final class FragmentApiAppsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView explanationText;

  @NonNull
  public final AdvancedRecyclerView list;

  private FragmentApiAppsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyView, @NonNull TextView explanationText,
      @NonNull AdvancedRecyclerView list) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.explanationText = explanationText;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApiAppsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApiAppsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters can be built from it. Attaching is
    // done separately below so that bind always gets the layout root and not the parent. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_api_apps_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApiAppsListBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.explanationText;
      TextView explanationText = ViewBindings.findChildViewById(rootView, id);
      if (explanationText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.list;
      AdvancedRecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new FragmentApiAppsListBinding((ConstraintLayout) rootView, emptyView,
          explanationText, list);
    }
    // Reached only through a break. For example, if explanationText is absent, id still holds that
    // ID and the message names its resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
