/*
 * Binds the item_contact_new layout to typed fields: a contact row with header, separator, alias,
 * username and out-of-network text, a user image and an info icon. inflate loads the layout and
 * passes the root to bind. bind looks up nine children by id in a fixed order and uses the root
 * itself as the row container. It either returns a binding with every field set or throws, naming
 * the first missing id.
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

public final class ItemContactNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout contactRow;

  @NonNull
  public final LinearLayout contactRowContainer;

  @NonNull
  public final TextView contactRowOutOfNetwork;

  @NonNull
  public final TextView contactRowUserAlias;

  @NonNull
  public final TextView contactRowUsername;

  @NonNull
  public final View contactSeparator;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final SelrofenUserImageView userImageView;

  @NonNull
  public final ImageView userInfoIcon;

  private ItemContactNewBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout contactRow, @NonNull LinearLayout contactRowContainer,
      @NonNull TextView contactRowOutOfNetwork, @NonNull TextView contactRowUserAlias,
      @NonNull TextView contactRowUsername, @NonNull View contactSeparator,
      @NonNull LinearLayout headerLayout, @NonNull TextView headerTextView,
      @NonNull SelrofenUserImageView userImageView, @NonNull ImageView userInfoIcon) {
    this.rootView = rootView;
    this.contactRow = contactRow;
    this.contactRowContainer = contactRowContainer;
    this.contactRowOutOfNetwork = contactRowOutOfNetwork;
    this.contactRowUserAlias = contactRowUserAlias;
    this.contactRowUsername = contactRowUsername;
    this.contactSeparator = contactSeparator;
    this.headerLayout = headerLayout;
    this.headerTextView = headerTextView;
    this.userImageView = userImageView;
    this.userInfoIcon = userInfoIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root that bind needs rather than
    // the parent.
    View root = inflater.inflate(R.layout.item_contact_new, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactNewBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // contact_row is checked first, so a layout missing every child reports contact_row.
      id = R.id.contact_row;
      RelativeLayout contactRow = ViewBindings.findChildViewById(rootView, id);
      if (contactRow == null) {
        break missingId;
      }

      // Not searched for: the root must be a LinearLayout or this cast throws ClassCastException.
      // Because the root is never null, this step has no break.
      LinearLayout contactRowContainer = (LinearLayout) rootView;

      id = R.id.contact_row_out_of_network;
      TextView contactRowOutOfNetwork = ViewBindings.findChildViewById(rootView, id);
      if (contactRowOutOfNetwork == null) {
        break missingId;
      }

      id = R.id.contact_row_user_alias;
      TextView contactRowUserAlias = ViewBindings.findChildViewById(rootView, id);
      if (contactRowUserAlias == null) {
        break missingId;
      }

      id = R.id.contact_row_username;
      TextView contactRowUsername = ViewBindings.findChildViewById(rootView, id);
      if (contactRowUsername == null) {
        break missingId;
      }

      id = R.id.contact_separator;
      // Declared as a plain View, so any view class carrying this id is accepted.
      View contactSeparator = ViewBindings.findChildViewById(rootView, id);
      if (contactSeparator == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      // userImageView is resolved through com.selrofen.pro.R rather than the enterprise R.
      id = com.selrofen.pro.R.id.userImageView;
      // The view found must be a SelrofenUserImageView or a subclass of it; another class with
      // this id fails the cast rather than being reported as missing.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      id = R.id.user_info_icon;
      // Checked last, so it is named in the exception only when all eight earlier lookups
      // succeeded.
      ImageView userInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (userInfoIcon == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view. The root is cast to LinearLayout again
      // so getRoot can return that type.
      return new ItemContactNewBinding((LinearLayout) rootView, contactRow, contactRowContainer,
          contactRowOutOfNetwork, contactRowUserAlias, contactRowUsername, contactSeparator,
          headerLayout, headerTextView, userImageView, userInfoIcon);
    }
    // For example, if contact_separator is missing, id holds R.id.contact_separator at the break
    // and the message names it. headerLayout and the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
