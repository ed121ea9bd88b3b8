/*
 * Binds the item_caller_list_item layout, giving typed access to an audio icon, the caller name
 * text and a SelrofenUserImageView under a ConstraintLayout root. inflate builds the layout and
 * passes it to bind, which finds the three children in order and builds the object only once all
 * exist; otherwise it throws a NullPointerException naming the first absent id.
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
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class ItemCallerListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView audioIcon;

  @NonNull
  public final TextView callerName;

  @NonNull
  public final SelrofenUserImageView userImageView;

  private ItemCallerListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView audioIcon, @NonNull TextView callerName,
      @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.audioIcon = audioIcon;
    this.callerName = callerName;
    this.userImageView = userImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.item_caller_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallerListItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.audioIcon;
      ImageView audioIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioIcon == null) {
        break missingId;
      }

      id = R.id.callerName;
      TextView callerName = ViewBindings.findChildViewById(rootView, id);
      if (callerName == null) {
        break missingId;
      }

      // This id comes from com.selrofen.pro.R while the other two use com.selrofen.enterprise.R.
      id = com.selrofen.pro.R.id.userImageView;
      // The generic lookup casts on assignment, so a view with this id that is not a
      // SelrofenUserImageView causes a ClassCastException rather than the missing-view error.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      return new ItemCallerListItemBinding((ConstraintLayout) rootView, audioIcon, callerName,
          userImageView);
    }
    // Say audioIcon is missing: the break leaves id at that value, so the message names it by its
    // full package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
