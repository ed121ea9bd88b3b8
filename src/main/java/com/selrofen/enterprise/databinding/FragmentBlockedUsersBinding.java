/*
 * Binds a ConstraintLayout-rooted layout that holds an AdvancedRecyclerView list and an
 * empty-state TextView. Either inflate overload inflates the layout and hands it to bind, which
 * requires both children and throws a NullPointerException naming the first one not found.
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

public final class FragmentBlockedUsersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdvancedRecyclerView blockedUsersList;

  @NonNull
  public final TextView emptyMessage;

  private FragmentBlockedUsersBinding(@NonNull ConstraintLayout rootView,
      @NonNull AdvancedRecyclerView blockedUsersList, @NonNull TextView emptyMessage) {
    this.rootView = rootView;
    this.blockedUsersList = blockedUsersList;
    this.emptyMessage = emptyMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlockedUsersBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlockedUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_blocked_users, parent, false);
    // attachToParent true needs a non-null parent, or this call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlockedUsersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The list is checked before the message, so if both are missing the exception names the
      // list's id.
      id = com.selrofen.pro.R.id.blockedUsersList;
      AdvancedRecyclerView blockedUsersList = ViewBindings.findChildViewById(rootView, id);
      if (blockedUsersList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.emptyMessage;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      // Reached only when both lookups found their views; the cast fails if the root is not a
      // ConstraintLayout.
      return new FragmentBlockedUsersBinding((ConstraintLayout) rootView, blockedUsersList,
          emptyMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
