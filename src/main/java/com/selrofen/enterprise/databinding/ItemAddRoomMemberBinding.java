/*
 * Binds the item_add_room_member layout, whose LinearLayout root holds both a header section
 * (icon, text and their RelativeLayout) and a contact row (alias, username, out-of-network label,
 * button layout, add-member icon and a SelrofenUserImageView). Both sections are exposed as
 * fields, since the layout contains both. Either inflate overload inflates the layout and calls
 * bind, which resolves all ten children in a fixed order before calling the private constructor.
 * No field changes after construction, and a missing child aborts binding with a
 * NullPointerException naming the first id not found.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class ItemAddRoomMemberBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a LinearLayout, the type the cast in bind enforces.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addMemberIcon;

  @NonNull
  public final TextView contactAlias;

  @NonNull
  public final RelativeLayout contactButtonLayout;

  @NonNull
  public final TextView contactOutOfNetwork;

  @NonNull
  public final RelativeLayout contactRow;

  @NonNull
  public final TextView contactUsername;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final SelrofenUserImageView userImageView;

  /**
   * Called only from bind, with views it has already checked for null.
   */
  private ItemAddRoomMemberBinding(@NonNull LinearLayout rootView, @NonNull ImageView addMemberIcon,
      @NonNull TextView contactAlias, @NonNull RelativeLayout contactButtonLayout,
      @NonNull TextView contactOutOfNetwork, @NonNull RelativeLayout contactRow,
      @NonNull TextView contactUsername, @NonNull ImageView headerIcon,
      @NonNull RelativeLayout headerLayout, @NonNull TextView headerText,
      @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.addMemberIcon = addMemberIcon;
    this.contactAlias = contactAlias;
    this.contactButtonLayout = contactButtonLayout;
    this.contactOutOfNetwork = contactOutOfNetwork;
    this.contactRow = contactRow;
    this.contactUsername = contactUsername;
    this.headerIcon = headerIcon;
    this.headerLayout = headerLayout;
    this.headerText = headerText;
    this.userImageView = userImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddRoomMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddRoomMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false; otherwise addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_add_room_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddRoomMemberBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // id is declared outside this labeled block so its last value survives a break; with both
    // contactRow and headerText absent, contactRow is reported because it is checked first.
    missingId: {
      id = R.id.addMemberIcon;
      ImageView addMemberIcon = ViewBindings.findChildViewById(rootView, id);
      if (addMemberIcon == null) {
        break missingId;
      }

      id = R.id.contactAlias;
      TextView contactAlias = ViewBindings.findChildViewById(rootView, id);
      if (contactAlias == null) {
        break missingId;
      }

      id = R.id.contactButtonLayout;
      RelativeLayout contactButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactButtonLayout == null) {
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

      id = R.id.headerIcon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // headerText and userImageView ids come from com.selrofen.pro.R, the other eight from
      // com.selrofen.enterprise.R; each must exist in this layout.
      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      // findChildViewById is generic, so the cast to SelrofenUserImageView happens on assignment;
      // a view with this id of another type raises a ClassCastException here rather than the
      // missing-view error.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed.
      return new ItemAddRoomMemberBinding((LinearLayout) rootView, addMemberIcon, contactAlias,
          contactButtonLayout, contactOutOfNetwork, contactRow, contactUsername, headerIcon,
          headerLayout, headerText, userImageView);
    }
    // The message uses the full resource name of whichever id was stored last, e.g. ending in
    // ":id/headerIcon" when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
