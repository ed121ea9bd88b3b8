/*
 * Wraps the item_crs_error_member layout, whose root is a LinearLayout, and keeps direct
 * references to its three text views, a RelativeLayout row and a user image view. Both inflate
 * overloads end in bind, and callers may also pass an already inflated view straight to bind. bind
 * resolves each child id in turn and either builds the holder or throws naming the first id it
 * could not find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class ItemCrsErrorMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactAlias;

  @NonNull
  public final TextView contactOutOfNetwork;

  @NonNull
  public final RelativeLayout contactRow;

  @NonNull
  public final TextView contactUsername;

  @NonNull
  public final SelrofenUserImageView userImageView;

  private ItemCrsErrorMemberBinding(@NonNull LinearLayout rootView, @NonNull TextView contactAlias,
      @NonNull TextView contactOutOfNetwork, @NonNull RelativeLayout contactRow,
      @NonNull TextView contactUsername, @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.contactAlias = contactAlias;
    this.contactOutOfNetwork = contactOutOfNetwork;
    this.contactRow = contactRow;
    this.contactUsername = contactUsername;
    this.userImageView = userImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCrsErrorMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCrsErrorMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies layout params here;
    // when attachToParent is true the parent must be non-null or addView below throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_crs_error_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCrsErrorMemberBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.contactAlias;
      TextView contactAlias = ViewBindings.findChildViewById(rootView, id);
      if (contactAlias == null) {
        break missingId;
      }

      id = R.id.contactOutOfNetwork;
      TextView contactOutOfNetwork = ViewBindings.findChildViewById(rootView, id);
      if (contactOutOfNetwork == null) {
        break missingId;
      }

      id = R.id.contactRow;
      RelativeLayout contactRow = ViewBindings.findChildViewById(rootView, id);
      if (contactRow == null) {
        break missingId;
      }

      id = R.id.contactUsername;
      TextView contactUsername = ViewBindings.findChildViewById(rootView, id);
      if (contactUsername == null) {
        break missingId;
      }

      // This id comes from com.selrofen.pro.R, not com.selrofen.enterprise.R, so changing that layout id
      // must be done in that other resource class.
      id = com.selrofen.pro.R.id.userImageView;
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new ItemCrsErrorMemberBinding((LinearLayout) rootView, contactAlias,
          contactOutOfNetwork, contactRow, contactUsername, userImageView);
    }
    // id still holds the last value assigned before the break, so the message names the first
    // missing view in lookup order; if contactRow and userImageView are both absent, only
    // contactRow is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
