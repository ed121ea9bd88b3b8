/*
 * Holds typed references to the fragment_dashboard layout views under a RelativeLayout root.
 * Inflating always goes through bind. bind finds six children by id, each from com.selrofen.pro.R,
 * in a fixed order and constructs the holder only if none is missing. Otherwise it throws a
 * NullPointerException naming the first id it could not find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

public final class FragmentDashboardBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the top view of the inflated layout, cast to RelativeLayout in
   * bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final ExtendedFloatingActionButton emptyShareButton;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Typed as the custom AdvancedRecyclerView, so bind throws ClassCastException if the view
   * carrying this id is of another class.
   */
  @NonNull
  public final AdvancedRecyclerView roomList;

  @NonNull
  public final TextView welcomeText;

  private FragmentDashboardBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout emptyLayout, @NonNull TextView emptyMessage,
      @NonNull ExtendedFloatingActionButton emptyShareButton,
      @NonNull FloatingActionButton fab, @NonNull AdvancedRecyclerView roomList,
      @NonNull TextView welcomeText) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.emptyMessage = emptyMessage;
    this.emptyShareButton = emptyShareButton;
    this.fab = fab;
    this.roomList = roomList;
    this.welcomeText = welcomeText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller adds getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this block with id holding the failing id, which the code
    // after the block reports.
    missingId: {
      id = com.selrofen.pro.R.id.emptyLayout;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emptyMessage;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emptyShareButton;
      ExtendedFloatingActionButton emptyShareButton = ViewBindings.findChildViewById(rootView, id);
      if (emptyShareButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomList;
      AdvancedRecyclerView roomList = ViewBindings.findChildViewById(rootView, id);
      if (roomList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // All six lookups passed; the cast fails if the layout root is not a RelativeLayout.
      return new FragmentDashboardBinding((RelativeLayout) rootView, emptyLayout, emptyMessage,
          emptyShareButton, fab, roomList, welcomeText);
    }
    // id is the first missing view's id, expanded by getResourceName for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
