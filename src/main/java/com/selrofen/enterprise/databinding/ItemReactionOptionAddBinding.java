/*
 * Builds and binds the view holder for the item_reaction_option_add layout, whose RelativeLayout
 * root holds one required ImageView. inflate inflates without attaching, optionally adds the root
 * to the parent, and then calls bind, which throws a NullPointerException naming addReactionView
 * if that view is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemReactionOptionAddBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView addReactionView;

  private ItemReactionOptionAddBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView addReactionView) {
    this.rootView = rootView;
    this.addReactionView = addReactionView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReactionOptionAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReactionOptionAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, which is what bind expects; a
    // null parent is fine unless attachToParent is true.
    View root = inflater.inflate(R.layout.item_reaction_option_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReactionOptionAddBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break here can only mean addReactionView was not found.
    missingId: {
      id = R.id.addReactionView;
      ImageView addReactionView = ViewBindings.findChildViewById(rootView, R.id.addReactionView);
      if (addReactionView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ItemReactionOptionAddBinding((RelativeLayout) rootView, addReactionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
