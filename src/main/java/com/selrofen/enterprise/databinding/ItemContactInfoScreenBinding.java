/*
 * Binds the item_contact_info_screen layout to typed fields: a contact row with alias, username
 * and out-of-network text, bot and moderator labels, a delete check box, a user image and a layout
 * barrier. inflate loads the layout and hands its root to bind. bind looks up all eight children
 * in order and builds the binding only when every one is found. Otherwise it reports the first
 * missing id in a NullPointerException.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class ItemContactInfoScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView botLabel;

  @NonNull
  public final TextView contactAlias;

  /**
   * A Barrier is a ConstraintLayout helper rather than visible content, but bind still requires
   * it, so the layout must keep a view with this id.
   */
  @NonNull
  public final Barrier contactEndBarrier;

  @NonNull
  public final TextView contactOutOfNetwork;

  @NonNull
  public final TextView contactUsername;

  @NonNull
  public final CheckBox deleteCheckBox;

  @NonNull
  public final TextView moderatorLabel;

  @NonNull
  public final SelrofenUserImageView userImageView;

  private ItemContactInfoScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView botLabel, @NonNull TextView contactAlias, @NonNull Barrier contactEndBarrier,
      @NonNull TextView contactOutOfNetwork, @NonNull TextView contactUsername,
      @NonNull CheckBox deleteCheckBox, @NonNull TextView moderatorLabel,
      @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.botLabel = botLabel;
    this.contactAlias = contactAlias;
    this.contactEndBarrier = contactEndBarrier;
    this.contactOutOfNetwork = contactOutOfNetwork;
    this.contactUsername = contactUsername;
    this.deleteCheckBox = deleteCheckBox;
    this.moderatorLabel = moderatorLabel;
    this.userImageView = userImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactInfoScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactInfoScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root that bind needs rather than
    // the parent.
    View root = inflater.inflate(R.layout.item_contact_info_screen, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactInfoScreenBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // botLabel, moderatorLabel and userImageView use com.selrofen.pro.R ids, so the layout must
      // define ids under that package.
      id = com.selrofen.pro.R.id.botLabel;
      TextView botLabel = ViewBindings.findChildViewById(rootView, id);
      if (botLabel == null) {
        break missingId;
      }

      id = R.id.contactAlias;
      TextView contactAlias = ViewBindings.findChildViewById(rootView, id);
      if (contactAlias == null) {
        break missingId;
      }

      id = R.id.contactEndBarrier;
      // The match must be a Barrier. A different view class with this id would fail the cast
      // instead of being reported as missing.
      Barrier contactEndBarrier = ViewBindings.findChildViewById(rootView, id);
      if (contactEndBarrier == null) {
        break missingId;
      }

      id = R.id.contactOutOfNetwork;
      TextView contactOutOfNetwork = ViewBindings.findChildViewById(rootView, id);
      if (contactOutOfNetwork == null) {
        break missingId;
      }

      id = R.id.contactUsername;
      TextView contactUsername = ViewBindings.findChildViewById(rootView, id);
      if (contactUsername == null) {
        break missingId;
      }

      id = R.id.deleteCheckBox;
      // As with the other lookups, a view with this id that is not a CheckBox fails with
      // ClassCastException.
      CheckBox deleteCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (deleteCheckBox == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.moderatorLabel;
      TextView moderatorLabel = ViewBindings.findChildViewById(rootView, id);
      if (moderatorLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      // Checked last, so it can only be reported as missing once all seven earlier lookups have
      // succeeded.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so a layout with a different top element
      // fails here after all lookups pass.
      return new ItemContactInfoScreenBinding((ConstraintLayout) rootView, botLabel, contactAlias,
          contactEndBarrier, contactOutOfNetwork, contactUsername, deleteCheckBox, moderatorLabel,
          userImageView);
    }
    // For example, if deleteCheckBox is absent, id holds R.id.deleteCheckBox at the break and the
    // message names it. moderatorLabel and userImageView are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
