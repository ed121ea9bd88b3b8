/*
 * Connects the dashboard item layout to typed references for eleven child views and its
 * RelativeLayout root. Callers either inflate the layout with one of the inflate methods or pass
 * an already inflated view to bind. Both paths end in bind, which finds each child by id and only
 * then calls the private constructor. Every lookup is checked for null before construction, so
 * every field of a finished binding holds a view. The fields are final and set once, so a binding
 * stays tied to the one view tree it was built from.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenCircleImageView;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class LayoutDashboardItemBinding implements ViewBinding {
  /**
   * The top of the inflated tree, returned by getRoot. It is a different view from the public root
   * field, which is a LinearLayout found by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView callMessageDescription;

  @NonNull
  public final ImageView callMessageIcon;

  @NonNull
  public final TextView callMessageTitle;

  @NonNull
  public final TextView lastMessageDate;

  @NonNull
  public final TextView lastMessageText;

  @NonNull
  public final ShapeableImageView mentionIndicator;

  @NonNull
  public final SelrofenCircleImageView messageCount;

  @NonNull
  public final AppCompatTextView messageCountTextView;

  @NonNull
  public final TextView roomTitle;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final SelrofenUserImageView userImageView;

  /**
   * Many parameters share the type TextView, so this order must match the argument order in bind
   * exactly. Swapping two of them would still compile but would wire the wrong views.
   */
  private LayoutDashboardItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView callMessageDescription, @NonNull ImageView callMessageIcon,
      @NonNull TextView callMessageTitle, @NonNull TextView lastMessageDate,
      @NonNull TextView lastMessageText, @NonNull ShapeableImageView mentionIndicator,
      @NonNull SelrofenCircleImageView messageCount,
      @NonNull AppCompatTextView messageCountTextView, @NonNull TextView roomTitle,
      @NonNull LinearLayout root, @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.callMessageDescription = callMessageDescription;
    this.callMessageIcon = callMessageIcon;
    this.callMessageTitle = callMessageTitle;
    this.lastMessageDate = lastMessageDate;
    this.lastMessageText = lastMessageText;
    this.mentionIndicator = mentionIndicator;
    this.messageCount = messageCount;
    this.messageCountTextView = messageCountTextView;
    this.roomTitle = roomTitle;
    this.root = root;
    this.userImageView = userImageView;
  }

  /**
   * Overrides ViewBinding with the narrower RelativeLayout return type, so callers get the
   * concrete layout without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDashboardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the new
    // root gets none from it. The caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDashboardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the new root;
    // attaching is left to the step below. When attachToParent is true, parent must be non-null,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.layout_dashboard_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDashboardItemBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // Each step stores its id in the shared variable before the lookup, so a break leaves the
    // failing id for the message after the block. A full pass reaches the return inside the block
    // and skips the throw. The order of the checks decides what gets reported: if both
    // callMessageIcon and roomTitle are absent, the message names callMessageIcon.
    missingId: {
      id = R.id.callMessageDescription;
      // findChildViewById is generic, so a view with this id but another class throws
      // ClassCastException at this assignment, not the missing-view message.
      TextView callMessageDescription = ViewBindings.findChildViewById(rootView, id);
      if (callMessageDescription == null) {
        break missingId;
      }

      id = R.id.callMessageIcon;
      ImageView callMessageIcon = ViewBindings.findChildViewById(rootView, id);
      if (callMessageIcon == null) {
        break missingId;
      }

      id = R.id.callMessageTitle;
      TextView callMessageTitle = ViewBindings.findChildViewById(rootView, id);
      if (callMessageTitle == null) {
        break missingId;
      }

      id = R.id.lastMessageDate;
      TextView lastMessageDate = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageDate == null) {
        break missingId;
      }

      id = R.id.lastMessageText;
      TextView lastMessageText = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageText == null) {
        break missingId;
      }

      id = R.id.mentionIndicator;
      ShapeableImageView mentionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (mentionIndicator == null) {
        break missingId;
      }

      id = R.id.messageCount;
      SelrofenCircleImageView messageCount = ViewBindings.findChildViewById(rootView, id);
      if (messageCount == null) {
        break missingId;
      }

      id = R.id.messageCountTextView;
      AppCompatTextView messageCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageCountTextView == null) {
        break missingId;
      }

      id = R.id.roomTitle;
      TextView roomTitle = ViewBindings.findChildViewById(rootView, id);
      if (roomTitle == null) {
        break missingId;
      }

      // root and userImageView use ids from com.selrofen.pro.R, not com.selrofen.enterprise.R. The
      // layout must declare them under those ids.
      id = com.selrofen.pro.R.id.root;
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout at the top of the layout; any other type throws
      // ClassCastException here, after every lookup has passed.
      return new LayoutDashboardItemBinding((RelativeLayout) rootView, callMessageDescription,
          callMessageIcon, callMessageTitle, lastMessageDate, lastMessageText, mentionIndicator,
          messageCount, messageCountTextView, roomTitle, root, userImageView);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
