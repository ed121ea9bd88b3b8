/*
 * Wraps the inflated unread-header layout in an object holding its ConstraintLayout root, a
 * clear-all Button and a header TextView. Both inflate overloads inflate the layout and pass its
 * root to bind. bind resolves each child by id, then either builds the binding or throws an
 * exception naming the first id it could not find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutDashboardUnreadHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button clearAllButton;

  @NonNull
  public final TextView headerText;

  private LayoutDashboardUnreadHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button clearAllButton, @NonNull TextView headerText) {
    this.rootView = rootView;
    this.clearAllButton = clearAllButton;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDashboardUnreadHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDashboardUnreadHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply layout params, but attaching is left to the addView
    // below. A caller passing attachToParent true must also pass a non-null parent.
    View root = inflater.inflate(R.layout.layout_dashboard_unread_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDashboardUnreadHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, breaks out with its id.
    int id;
    missingId: {
      id = R.id.clearAllButton;
      Button clearAllButton = ViewBindings.findChildViewById(rootView, id);
      if (clearAllButton == null) {
        break missingId;
      }

      // This id comes from com.selrofen.pro.R. The lookup matches by int value, so it must equal the
      // id assigned in the inflated layout.
      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new LayoutDashboardUnreadHeaderBinding((ConstraintLayout) rootView, clearAllButton,
          headerText);
    }
    // Reached only through a break, so id holds the first missing child's id. For example, if
    // clearAllButton is found but headerText is absent, the message names headerText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
