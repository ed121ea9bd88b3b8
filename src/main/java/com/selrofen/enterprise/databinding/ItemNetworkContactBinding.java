/*
 * Binds the network contact row layout to typed fields for two texts and a user image; its root
 * RelativeLayout also serves as the contact row. inflate builds the layout and calls bind. bind
 * casts the root, looks up the three children in order, and throws naming the first absent one.
 * The result holds only final references.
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
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class ItemNetworkContactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView, so changes made through contactRow and through getRoot act
   * on one view.
   */
  @NonNull
  public final RelativeLayout contactRow;

  @NonNull
  public final TextView contactRowUserAlias;

  @NonNull
  public final TextView contactRowUsername;

  @NonNull
  public final SelrofenUserImageView userImageView;

  private ItemNetworkContactBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contactRow, @NonNull TextView contactRowUserAlias,
      @NonNull TextView contactRowUsername, @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.contactRow = contactRow;
    this.contactRowUserAlias = contactRowUserAlias;
    this.contactRowUsername = contactRowUsername;
    this.userImageView = userImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNetworkContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNetworkContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. When attachToParent is true, the root is added to
    // parent, which then must not be null.
    View root = inflater.inflate(R.layout.item_network_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNetworkContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view itself is the contact row.
      RelativeLayout contactRow = (RelativeLayout) rootView;

      // The root is not looked up by id, so no id is set for it. If the root is not a
      // RelativeLayout, the cast above throws ClassCastException before any lookup runs.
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

      // The image view's id comes from the other package's R class, so the lookup fails unless
      // that constant matches the id in this layout.
      id = com.selrofen.pro.R.id.userImageView;
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      return new ItemNetworkContactBinding((RelativeLayout) rootView, contactRow,
          contactRowUserAlias, contactRowUsername, userImageView);
    }
    // Reached only through a break, so id names the child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
