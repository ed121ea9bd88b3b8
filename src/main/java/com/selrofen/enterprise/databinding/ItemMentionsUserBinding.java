/*
 * Binds the item_mentions_user layout, whose root is a LinearLayout, so callers reach the alias
 * text, username text and user image without doing their own lookups. Both inflate overloads end
 * in bind. bind resolves each required child by id in a fixed order. It either returns a binding
 * holding all of them or throws a NullPointerException naming the first id it could not find. The
 * root itself doubles as mentionsUserContainer, so that field and getRoot return the same object.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class ItemMentionsUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactRowUserAlias;

  @NonNull
  public final TextView contactRowUsername;

  /**
   * Same instance as rootView, because bind casts the root instead of searching for a child with
   * its own id.
   */
  @NonNull
  public final LinearLayout mentionsUserContainer;

  /**
   * Typed as SelrofenUserImageView, so the view found under userImageView must be that class or a
   * subclass, or the typed assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SelrofenUserImageView userImageView;

  private ItemMentionsUserBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactRowUserAlias, @NonNull TextView contactRowUsername,
      @NonNull LinearLayout mentionsUserContainer, @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.contactRowUserAlias = contactRowUserAlias;
    this.contactRowUsername = contactRowUsername;
    this.mentionsUserContainer = mentionsUserContainer;
    this.userImageView = userImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMentionsUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMentionsUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the parent supply layout params while inflate
    // still returns the inflated root itself. Attaching is then done by hand, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_mentions_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMentionsUserBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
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

      // No lookup happens here, so this step cannot fail on a missing id. A root that is not a
      // LinearLayout would fail with ClassCastException at this cast.
      LinearLayout mentionsUserContainer = (LinearLayout) rootView;

      // This id comes from com.selrofen.pro.R rather than the enterprise R, so both resource classes
      // must define matching ids for the lookup to succeed.
      id = com.selrofen.pro.R.id.userImageView;
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      return new ItemMentionsUserBinding((LinearLayout) rootView, contactRowUserAlias,
          contactRowUsername, mentionsUserContainer, userImageView);
    }
    // getResourceName turns the numeric id into its full package:type/name form. A row missing its
    // username is therefore reported by name rather than by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
