/*
 * Gives typed access to the views of the activity_id_connections layout, whose root is a
 * CoordinatorLayout holding an AdvancedRecyclerView, a FloatingActionButton, header and footer
 * texts and their layouts, and an empty view. inflate builds the tree and hands it to bind. bind
 * resolves nine ids in a fixed order and either returns a binding with every field set or throws
 * naming the first id it could not find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

/**
 * Instances exist only through bind; the fields are final and set once, so they keep pointing at
 * the views found at bind time.
 */
public final class ActivityIdConnectionsBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to CoordinatorLayout; a layout whose root is another class makes
   * bind throw ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AdvancedRecyclerView connectionsList;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView footerText2;

  @NonNull
  public final TextView footerText3;

  @NonNull
  public final LinearLayout footerTextLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RelativeLayout headerTextLayout;

  /**
   * Assigns the views bind located without checking them; bind has already rejected any null.
   */
  private ActivityIdConnectionsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AdvancedRecyclerView connectionsList, @NonNull LinearLayout emptyView,
      @NonNull FloatingActionButton fab, @NonNull TextView footerText,
      @NonNull TextView footerText2, @NonNull TextView footerText3,
      @NonNull LinearLayout footerTextLayout, @NonNull TextView headerText,
      @NonNull RelativeLayout headerTextLayout) {
    this.rootView = rootView;
    this.connectionsList = connectionsList;
    this.emptyView = emptyView;
    this.fab = fab;
    this.footerText = footerText;
    this.footerText2 = footerText2;
    this.footerText3 = footerText3;
    this.footerTextLayout = footerTextLayout;
    this.headerText = headerText;
    this.headerTextLayout = headerTextLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdConnectionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, leaving the caller to place getRoot in a
    // window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdConnectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root from the parent's
    // layout params, while the add below happens only on request. A null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_id_connections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind runs after addView, a missing view throws with the root already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityIdConnectionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Ids are drawn from both com.selrofen.pro.R and com.selrofen.enterprise.R; the order of lookups
      // decides which missing view is reported when several are absent.
      id = com.selrofen.pro.R.id.connectionsList;
      // The found view is cast to AdvancedRecyclerView on assignment, so a same-id view of another
      // class throws ClassCastException rather than taking the missing-view path.
      AdvancedRecyclerView connectionsList = ViewBindings.findChildViewById(rootView, id);
      if (connectionsList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.footerText2;
      TextView footerText2 = ViewBindings.findChildViewById(rootView, id);
      if (footerText2 == null) {
        break missingId;
      }

      id = R.id.footerText3;
      TextView footerText3 = ViewBindings.findChildViewById(rootView, id);
      if (footerText3 == null) {
        break missingId;
      }

      id = R.id.footerTextLayout;
      LinearLayout footerTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerTextLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.headerTextLayout;
      RelativeLayout headerTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerTextLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views; the cast requires the layout's root to
      // be a CoordinatorLayout.
      return new ActivityIdConnectionsBinding((CoordinatorLayout) rootView, connectionsList,
          emptyView, fab, footerText, footerText2, footerText3, footerTextLayout, headerText,
          headerTextLayout);
    }
    // Example: if headerText and headerTextLayout are both absent, headerText is checked first, so
    // id holds its value and only it is named. getResourceName throws Resources.NotFoundException
    // if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
