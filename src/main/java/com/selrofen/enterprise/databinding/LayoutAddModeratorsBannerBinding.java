/*
 * Binds layout_add_moderators_banner, exposing an icon, a title and an ignore button under a
 * ConstraintLayout root as typed fields. inflate creates the tree and passes it to bind. bind
 * looks up the three children in field order and stops at the first one that is missing, so a
 * binding always has all three views set.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutAddModeratorsBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addModeratorsIcon;

  @NonNull
  public final TextView addModeratorsTitle;

  @NonNull
  public final TextView ignoreButton;

  private LayoutAddModeratorsBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addModeratorsIcon, @NonNull TextView addModeratorsTitle,
      @NonNull TextView ignoreButton) {
    this.rootView = rootView;
    this.addModeratorsIcon = addModeratorsIcon;
    this.addModeratorsTitle = addModeratorsTitle;
    this.ignoreButton = ignoreButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAddModeratorsBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root comes back standalone, without layout params derived
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAddModeratorsBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the parent only lets it build the root's layout
    // params, and addView does the attaching. Passing attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.layout_add_moderators_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAddModeratorsBannerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Ids are mixed: icon and ignore button resolve through com.selrofen.pro.R, the title through
      // this package's R, so each must exist in the resource set it names.
      id = com.selrofen.pro.R.id.addModeratorsIcon;
      ImageView addModeratorsIcon = ViewBindings.findChildViewById(rootView, id);
      if (addModeratorsIcon == null) {
        break missingId;
      }

      // Between two ids from the other resource class, this lookup uses this package's R.id, so
      // renaming addModeratorsTitle affects only this resource set.
      id = R.id.addModeratorsTitle;
      TextView addModeratorsTitle = ViewBindings.findChildViewById(rootView, id);
      if (addModeratorsTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.ignoreButton;
      TextView ignoreButton = ViewBindings.findChildViewById(rootView, id);
      if (ignoreButton == null) {
        break missingId;
      }

      // Only reached after all three lookups succeed; the cast of the root can still throw
      // ClassCastException if it is not a ConstraintLayout.
      return new LayoutAddModeratorsBannerBinding((ConstraintLayout) rootView, addModeratorsIcon,
          addModeratorsTitle, ignoreButton);
    }
    // For example, if only the title is absent, the icon lookup succeeds, id becomes
    // R.id.addModeratorsTitle and that lookup returns null. The exception then names that title
    // id, and the ignore button is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
