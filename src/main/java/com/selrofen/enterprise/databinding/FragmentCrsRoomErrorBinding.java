/*
 * Holds typed references to the views of the fragment_crs_room_error layout, whose root is a
 * CoordinatorLayout. The inflate overloads inflate that layout and hand the result to bind. bind
 * finds ten children by id in a fixed order and constructs the holder only once all are present.
 * When a lookup comes back null, bind stops at that view and throws a NullPointerException
 * carrying its resource name, so later views are never checked.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.selrofen.enterprise.R;

public final class FragmentCrsRoomErrorBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout continueButton;

  @NonNull
  public final ImageView continueIcon;

  @NonNull
  public final TextView continueText;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final RecyclerView membersList;

  /**
   * A ConstraintLayout child found by id and distinct from rootView; getRoot returns the outer
   * CoordinatorLayout, not this view.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Only copies references, because bind has already checked each one for null.
   */
  private FragmentCrsRoomErrorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull LinearLayout continueButton,
      @NonNull ImageView continueIcon, @NonNull TextView continueText, @NonNull ImageView errorIcon,
      @NonNull ConstraintLayout errorLayout, @NonNull TextView errorMessage,
      @NonNull TextView errorTitle, @NonNull RecyclerView membersList,
      @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.continueButton = continueButton;
    this.continueIcon = continueIcon;
    this.continueText = continueText;
    this.errorIcon = errorIcon;
    this.errorLayout = errorLayout;
    this.errorMessage = errorMessage;
    this.errorTitle = errorTitle;
    this.membersList = membersList;
    this.root = root;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCrsRoomErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, leaving the caller to
    // place getRoot in the hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCrsRoomErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The local named root is the inflated top view, not the root field; bind later casts it to
    // CoordinatorLayout.
    View root = inflater.inflate(R.layout.fragment_crs_room_error, parent, false);
    // parent must be non-null when attachToParent is true, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCrsRoomErrorBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this label leaves id set to the lookup that failed, and the statements after
    // the block report it.
    missingId: {
      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.continueButton;
      LinearLayout continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.continueIcon;
      ImageView continueIcon = ViewBindings.findChildViewById(rootView, id);
      if (continueIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.continueText;
      TextView continueText = ViewBindings.findChildViewById(rootView, id);
      if (continueText == null) {
        break missingId;
      }

      id = R.id.errorIcon;
      ImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      ConstraintLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.membersList;
      RecyclerView membersList = ViewBindings.findChildViewById(rootView, id);
      if (membersList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.root;
      // Last of the ten lookups; getting past it means every required view was found.
      ConstraintLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CoordinatorLayout, because this cast is not
      // checked the way the lookups are.
      return new FragmentCrsRoomErrorBinding((CoordinatorLayout) rootView, appbar, continueButton,
          continueIcon, continueText, errorIcon, errorLayout, errorMessage, errorTitle, membersList,
          root);
    }
    // Reached only through a break, so the message names the first view missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
