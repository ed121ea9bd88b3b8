/*
 * Builds and binds the view holder for the item_smart_option_room_creation layout. inflate creates
 * the tree and passes the root to bind. bind exposes the ConstraintLayout root as newGroupLayout
 * too, then looks up an icon, a message and a title in that order. The first lookup that returns
 * null ends bind with a NullPointerException naming that id; otherwise it builds an immutable
 * holder over the root and the three children.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemSmartOptionRoomCreationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout newGroupLayout;

  @NonNull
  public final ImageView roomCreationIcon;

  @NonNull
  public final TextView roomCreationMessage;

  @NonNull
  public final TextView roomCreationTitle;

  private ItemSmartOptionRoomCreationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout newGroupLayout, @NonNull ImageView roomCreationIcon,
      @NonNull TextView roomCreationMessage, @NonNull TextView roomCreationTitle) {
    this.rootView = rootView;
    this.newGroupLayout = newGroupLayout;
    this.roomCreationIcon = roomCreationIcon;
    this.roomCreationMessage = roomCreationMessage;
    this.roomCreationTitle = roomCreationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmartOptionRoomCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmartOptionRoomCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the parent only contributes layout parameters, and
    // attachToParent true requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.item_smart_option_room_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmartOptionRoomCreationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root serves as newGroupLayout directly, so it is never looked up and never named in
      // the exception; a root of another type throws ClassCastException here, before any child is
      // checked.
      ConstraintLayout newGroupLayout = (ConstraintLayout) rootView;

      // Each lookup sets id first; if roomCreationIcon is found but roomCreationMessage is not,
      // the break reports roomCreationMessage and roomCreationTitle is never checked.
      id = com.selrofen.pro.R.id.roomCreationIcon;
      ImageView roomCreationIcon = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.roomCreationIcon);
      if (roomCreationIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomCreationMessage;
      TextView roomCreationMessage = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.roomCreationMessage);
      if (roomCreationMessage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomCreationTitle;
      TextView roomCreationTitle = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.roomCreationTitle);
      if (roomCreationTitle == null) {
        break missingId;
      }

      // rootView and newGroupLayout are the same object, so getRoot() and newGroupLayout return
      // one view.
      return new ItemSmartOptionRoomCreationBinding((ConstraintLayout) rootView, newGroupLayout,
          roomCreationIcon, roomCreationMessage, roomCreationTitle);
    }
    // Only a break reaches this line, so id names the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
