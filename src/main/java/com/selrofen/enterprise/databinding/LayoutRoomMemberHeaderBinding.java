/*
 * Holds a typed reference to the one required child of a RelativeLayout-rooted layout, a
 * LinearLayout. inflate builds the tree and passes the root to bind, which finds that child by ID
 * and returns the holder, or throws a NullPointerException naming the ID when it is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutRoomMemberHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout groupContactList;

  private LayoutRoomMemberHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout groupContactList) {
    this.rootView = rootView;
    this.groupContactList = groupContactList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRoomMemberHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRoomMemberHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the layout root for bind; attachToParent true
    // calls addView and so needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_room_member_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRoomMemberHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before the lookup so that a break leaves the missing ID in place to report.
    missingId: {
      id = R.id.group_contact_list;
      LinearLayout groupContactList = ViewBindings.findChildViewById(rootView, id);
      if (groupContactList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new LayoutRoomMemberHeaderBinding((RelativeLayout) rootView, groupContactList);
    }
    // The numeric ID is turned into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
