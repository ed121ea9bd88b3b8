/*
 * Builds and binds the view holder for the item_room_member_banner layout. inflate creates the
 * tree and passes its ConstraintLayout root to bind. bind exposes that root as bannerLayout as
 * well and looks up the one required text child, banner_text. If banner_text is missing, bind
 * throws a NullPointerException naming its id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemRoomMemberBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bannerLayout;

  @NonNull
  public final TextView bannerText;

  private ItemRoomMemberBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerLayout, @NonNull TextView bannerText) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.bannerText = bannerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRoomMemberBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRoomMemberBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is the layout root; a parent is needed only
    // for layout parameters or when attachToParent is true.
    View root = inflater.inflate(R.layout.item_room_member_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRoomMemberBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself is used as bannerLayout, so there is no lookup or null check for it and it
      // can never be reported missing; a root that is not a ConstraintLayout fails here with
      // ClassCastException before banner_text is checked.
      ConstraintLayout bannerLayout = (ConstraintLayout) rootView;

      id = R.id.banner_text;
      TextView bannerText = ViewBindings.findChildViewById(rootView, R.id.banner_text);
      if (bannerText == null) {
        break missingId;
      }

      // rootView and bannerLayout are the same object, so getRoot() and bannerLayout return one
      // view.
      return new ItemRoomMemberBannerBinding((ConstraintLayout) rootView, bannerLayout, bannerText);
    }
    // Reached only when banner_text was not found, since that is the only lookup that can break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
