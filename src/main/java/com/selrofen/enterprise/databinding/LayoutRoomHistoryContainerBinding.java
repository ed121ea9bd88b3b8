/*
 * Binds a RelativeLayout-rooted layout with three text views, a nested RelativeLayout, and an
 * image view, and also exposes the root itself as a second field. inflate creates the tree and
 * passes the root to bind. bind looks up each child by ID in field order, reuses the root for
 * roomHistoryLayout instead of searching for it, and builds the holder once every lookup has
 * succeeded. The first failed lookup ends bind with a NullPointerException naming that ID.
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

public final class LayoutRoomHistoryContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView contactUsername;

  @NonNull
  public final RelativeLayout controlMessageDetailLayout;

  @NonNull
  public final TextView controlMessageText;

  @NonNull
  public final TextView dateText;

  /**
   * Refers to the same object as rootView, since bind assigns it from the root rather than from a
   * lookup.
   */
  @NonNull
  public final RelativeLayout roomHistoryLayout;

  @NonNull
  public final SelrofenUserImageView userImageView;

  /**
   * Private, so holders come only from bind, which checks every field before calling it.
   */
  private LayoutRoomHistoryContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView contactUsername, @NonNull RelativeLayout controlMessageDetailLayout,
      @NonNull TextView controlMessageText, @NonNull TextView dateText,
      @NonNull RelativeLayout roomHistoryLayout, @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.contactUsername = contactUsername;
    this.controlMessageDetailLayout = controlMessageDetailLayout;
    this.controlMessageText = controlMessageText;
    this.dateText = dateText;
    this.roomHistoryLayout = roomHistoryLayout;
    this.userImageView = userImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRoomHistoryContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRoomHistoryContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root that bind expects; parent is
    // used only for layout params unless attachToParent adds the view, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_room_history_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRoomHistoryContainerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to the ID it searched for, which the code
    // after the block reports.
    missingId: {
      id = R.id.contactUsername;
      TextView contactUsername = ViewBindings.findChildViewById(rootView, id);
      if (contactUsername == null) {
        break missingId;
      }

      id = R.id.controlMessageDetailLayout;
      RelativeLayout controlMessageDetailLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlMessageDetailLayout == null) {
        break missingId;
      }

      id = R.id.controlMessageText;
      TextView controlMessageText = ViewBindings.findChildViewById(rootView, id);
      if (controlMessageText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // No search is needed because the root is this view; findChildViewById skips the root, so a
      // lookup for it would find nothing, and this step cannot fail.
      RelativeLayout roomHistoryLayout = (RelativeLayout) rootView;

      // userImageView is read from com.selrofen.pro.R, while the layout is inflated from
      // com.selrofen.enterprise.R.
      id = com.selrofen.pro.R.id.userImageView;
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as roomHistoryLayout, and both casts
      // require it to be a RelativeLayout.
      return new LayoutRoomHistoryContainerBinding((RelativeLayout) rootView, contactUsername,
          controlMessageDetailLayout, controlMessageText, dateText, roomHistoryLayout, userImageView);
    }
    // The message uses the resource name of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
