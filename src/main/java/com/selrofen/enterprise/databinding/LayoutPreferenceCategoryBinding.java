/*
 * Wraps a RelativeLayout-rooted layout whose single required child is a text view. inflate builds
 * the tree and passes the root to bind, which finds that text view by ID and returns the holder,
 * or throws a NullPointerException naming the ID when it is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutPreferenceCategoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView preferenceCategoryTitle;

  private LayoutPreferenceCategoryBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView preferenceCategoryTitle) {
    this.rootView = rootView;
    this.preferenceCategoryTitle = preferenceCategoryTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPreferenceCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPreferenceCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind receives the layout root; parent, if given, only
    // supplies layout params unless attachToParent calls addView, which then needs parent
    // non-null.
    View root = inflater.inflate(R.layout.layout_preference_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPreferenceCategoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before the lookup, so a break leaves it holding the ID to report.
    missingId: {
      id = R.id.preference_category_title;
      TextView preferenceCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (preferenceCategoryTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new LayoutPreferenceCategoryBinding((RelativeLayout) rootView,
          preferenceCategoryTitle);
    }
    // The message carries the full resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
