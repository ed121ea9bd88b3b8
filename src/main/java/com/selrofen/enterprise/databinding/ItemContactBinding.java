/*
 * Binds the item_contact layout, a contact row with a header, separator, alias and username text,
 * an add icon and a user image, to typed fields. inflate loads the layout and hands its root to
 * bind. bind fetches eight views by id in a fixed order and takes the root itself as the row
 * container. It then either returns a binding with all fields set or throws, naming the first id
 * it could not find.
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

public final class ItemContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addUserIcon;

  @NonNull
  public final RelativeLayout contactRow;

  @NonNull
  public final LinearLayout contactRowContainer;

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

  private ItemContactBinding(@NonNull LinearLayout rootView, @NonNull ImageView addUserIcon,
      @NonNull RelativeLayout contactRow, @NonNull LinearLayout contactRowContainer,
      @NonNull TextView contactRowUserAlias, @NonNull TextView contactRowUsername,
      @NonNull View contactSeparator, @NonNull LinearLayout headerLayout,
      @NonNull TextView headerTextView, @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.addUserIcon = addUserIcon;
    this.contactRow = contactRow;
    this.contactRowContainer = contactRowContainer;
    this.contactRowUserAlias = contactRowUserAlias;
    this.contactRowUsername = contactRowUsername;
    this.contactSeparator = contactSeparator;
    this.headerLayout = headerLayout;
    this.headerTextView = headerTextView;
    this.userImageView = userImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root that bind needs rather than
    // the parent.
    View root = inflater.inflate(R.layout.item_contact, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.add_user_icon;
      ImageView addUserIcon = ViewBindings.findChildViewById(rootView, id);
      if (addUserIcon == null) {
        break missingId;
      }

      id = R.id.contact_row;
      RelativeLayout contactRow = ViewBindings.findChildViewById(rootView, id);
      if (contactRow == null) {
        break missingId;
      }

      // Taken from the root instead of searched for. The root must itself be a LinearLayout or
      // this cast throws ClassCastException. Because the root is never null, this step has no
      // break.
      LinearLayout contactRowContainer = (LinearLayout) rootView;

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
      // Kept as a plain View, so any view class with this id is accepted.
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

      // userImageView resolves through com.selrofen.pro.R, unlike the other ids here.
      id = com.selrofen.pro.R.id.userImageView;
      // The view found must be a SelrofenUserImageView or a subclass of it, or the assignment
      // fails with ClassCastException instead of the missing-view message.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      return new ItemContactBinding((LinearLayout) rootView, addUserIcon, contactRow,
          contactRowContainer, contactRowUserAlias, contactRowUsername, contactSeparator,
          headerLayout, headerTextView, userImageView);
    }
    // For example, if contact_row is absent, id still holds R.id.contact_row from its lookup and
    // the message names it. Later ids such as contact_separator are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
