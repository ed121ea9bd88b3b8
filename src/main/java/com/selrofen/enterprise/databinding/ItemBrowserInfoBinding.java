/*
 * Binds the item_browser_info layout, a LinearLayout root with an ImageView and a TextView. bind
 * looks up both children by id and either builds the binding or throws a NullPointerException
 * naming the missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemBrowserInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView browserIcon;

  @NonNull
  public final TextView browserLabel;

  private ItemBrowserInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView browserIcon,
      @NonNull TextView browserLabel) {
    this.rootView = rootView;
    this.browserIcon = browserIcon;
    this.browserLabel = browserLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrowserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrowserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_browser_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrowserInfoBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      // These ids use underscores (browser_icon, browser_label) while the fields are camel case;
      // the lookup goes by the resource id, not by the field name.
      id = R.id.browser_icon;
      ImageView browserIcon = ViewBindings.findChildViewById(rootView, id);
      if (browserIcon == null) {
        break missingId;
      }

      id = R.id.browser_label;
      TextView browserLabel = ViewBindings.findChildViewById(rootView, id);
      if (browserLabel == null) {
        break missingId;
      }

      // The cast requires the root of the layout to be a LinearLayout.
      return new ItemBrowserInfoBinding((LinearLayout) rootView, browserIcon, browserLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
