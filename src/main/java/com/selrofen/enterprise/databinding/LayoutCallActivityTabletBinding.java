/*
 * Binds the tablet call layout, whose root is a DrawerLayout with one required child, sidebar. The
 * inflate overloads build the tree and pass it to bind, which casts the root, looks up sidebar,
 * and throws a NullPointerException naming its ID if sidebar is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutCallActivityTabletBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout sidebar;

  private LayoutCallActivityTabletBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout sidebar) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.sidebar = sidebar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCallActivityTabletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCallActivityTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_call_activity_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCallActivityTabletBinding bind(@NonNull View rootView) {
    // Cast before any lookup, so a root that is not a DrawerLayout fails with a ClassCastException
    // even when sidebar exists; drawerLayout and rootView end up as the same object.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id;
    missingId: {
      id = R.id.sidebar;
      FrameLayout sidebar = ViewBindings.findChildViewById(rootView, id);
      if (sidebar == null) {
        break missingId;
      }

      return new LayoutCallActivityTabletBinding((DrawerLayout) rootView, drawerLayout, sidebar);
    }
    // Only the sidebar lookup can reach this path, so the message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
