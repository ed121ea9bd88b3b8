/*
 * Wraps a layout whose root is a DrawerLayout and exposes that root and its sidebar FrameLayout as
 * typed fields. Both inflate overloads build the view tree and then call bind, and bind can also
 * be given a view built elsewhere; in every case bind looks up the sidebar and either returns the
 * holder or throws.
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

public final class FragmentBaseConversationSplitUiBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout sidebar;

  private FragmentBaseConversationSplitUiBinding(@NonNull DrawerLayout rootView,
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
  public static FragmentBaseConversationSplitUiBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the layout file are dropped, so the caller
    // must set or accept defaults when adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseConversationSplitUiBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_base_conversation_split_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseConversationSplitUiBinding bind(@NonNull View rootView) {
    // The root itself is the drawer, so rootView and drawerLayout end up as one object; the cast
    // throws ClassCastException for any other root type.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id;
    missingId: {
      id = R.id.sidebar;
      FrameLayout sidebar = ViewBindings.findChildViewById(rootView, id);
      if (sidebar == null) {
        break missingId;
      }

      return new FragmentBaseConversationSplitUiBinding((DrawerLayout) rootView, drawerLayout,
          sidebar);
    }
    // The id of the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
