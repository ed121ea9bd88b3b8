/*
 * Gives typed access to the room history screen, whose root is a CoordinatorLayout rather than the
 * ConstraintLayout used by the other bindings here. It holds the progress bar, the history list
 * and four empty-state views: a button, an icon, a message and a title. inflate inflates the
 * layout and passes the root to bind, which can also be called on a view inflated elsewhere. bind
 * looks up all six children by ID and throws a NullPointerException naming the first one that is
 * missing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

public final class FragmentRoomHistoryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The four roomHistoryEmpty views are separate fields and no container for them is bound, so
   * showing or hiding the empty state means changing each one.
   */
  @NonNull
  public final Button roomHistoryEmptyButton;

  @NonNull
  public final ImageView roomHistoryEmptyIcon;

  @NonNull
  public final TextView roomHistoryEmptyMessage;

  @NonNull
  public final TextView roomHistoryEmptyTitle;

  @NonNull
  public final AdvancedRecyclerView roomHistoryList;

  /**
   * Only bind creates instances, after each of the six views has passed its null check.
   */
  private FragmentRoomHistoryBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull Button roomHistoryEmptyButton,
      @NonNull ImageView roomHistoryEmptyIcon, @NonNull TextView roomHistoryEmptyMessage,
      @NonNull TextView roomHistoryEmptyTitle, @NonNull AdvancedRecyclerView roomHistoryList) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.roomHistoryEmptyButton = roomHistoryEmptyButton;
    this.roomHistoryEmptyIcon = roomHistoryEmptyIcon;
    this.roomHistoryEmptyMessage = roomHistoryEmptyMessage;
    this.roomHistoryEmptyTitle = roomHistoryEmptyTitle;
    this.roomHistoryList = roomHistoryList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRoomHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoomHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so attaching is decided only by
    // attachToParent below.
    View root = inflater.inflate(R.layout.fragment_room_history, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, and the root is attached before bind
      // validates it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoomHistoryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required view can be named.
    int id;
    // Lookups stop at the first null; for example, if progressBar is absent, the exception names
    // progressBar and the list is never looked up.
    missingId: {
      id = com.selrofen.pro.R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomHistoryEmptyButton;
      Button roomHistoryEmptyButton = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryEmptyButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomHistoryEmptyIcon;
      ImageView roomHistoryEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryEmptyIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomHistoryEmptyMessage;
      TextView roomHistoryEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryEmptyMessage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomHistoryEmptyTitle;
      TextView roomHistoryEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryEmptyTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomHistoryList;
      AdvancedRecyclerView roomHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryList == null) {
        break missingId;
      }

      // Casting to CoordinatorLayout means a root of any other type fails with ClassCastException,
      // even after all lookups succeed.
      return new FragmentRoomHistoryBinding((CoordinatorLayout) rootView, progressBar,
          roomHistoryEmptyButton, roomHistoryEmptyIcon, roomHistoryEmptyMessage,
          roomHistoryEmptyTitle, roomHistoryList);
    }
    // The resource name of the failed ID is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
