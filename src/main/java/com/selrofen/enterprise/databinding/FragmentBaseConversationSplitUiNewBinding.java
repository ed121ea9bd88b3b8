/*
 * Gives typed access to a drawer-rooted layout and its one required child, a sidebar FrameLayout.
 * Callers either inflate it through an inflate overload or pass an existing view to bind; both
 * paths converge in bind, which checks that the sidebar exists before building the holder and
 * otherwise throws with the missing id's name.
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

public final class FragmentBaseConversationSplitUiNewBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout sidebar;

  private FragmentBaseConversationSplitUiNewBinding(@NonNull DrawerLayout rootView,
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
  public static FragmentBaseConversationSplitUiNewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so nothing is added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseConversationSplitUiNewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params; attaching is done by the
    // explicit addView below, so a true attachToParent with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_base_conversation_split_ui_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseConversationSplitUiNewBinding bind(@NonNull View rootView) {
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id;
    missingId: {
      // The sidebar is the only required child; when it is absent the labelled block is left and
      // the code after it throws.
      id = R.id.sidebar;
      FrameLayout sidebar = ViewBindings.findChildViewById(rootView, id);
      if (sidebar == null) {
        break missingId;
      }

      return new FragmentBaseConversationSplitUiNewBinding((DrawerLayout) rootView, drawerLayout,
          sidebar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
