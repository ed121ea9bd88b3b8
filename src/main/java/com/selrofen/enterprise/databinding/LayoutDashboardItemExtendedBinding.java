/*
 * Connects the extended dashboard item layout, with a RelativeLayout root, to twenty-three typed
 * child views. Its fields cover the call-message views of the plain item together with the alert,
 * classification-tag, typing and progress views of the compact item, plus roomTitleGuideline,
 * rootRoomTitleLayout and unclassifiedIcon. Both inflate methods inflate this layout and pass its
 * root to bind. bind looks up each child in turn, stops at the first id that yields null, and
 * otherwise builds the binding through the private constructor. Every field is final and non-null
 * once construction succeeds, and all of them point into the single tree under getRoot.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.wang.avi.AVLoadingIndicatorView;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenCircleImageView;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class LayoutDashboardItemExtendedBinding implements ViewBinding {
  /**
   * The view returned by getRoot. It is not the public root field, which is a LinearLayout found
   * by id further down.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout alertAndProgressContainer;

  @NonNull
  public final ShapeableImageView alertBadge;

  @NonNull
  public final LinearLayout alertLayout;

  @NonNull
  public final TextView botLabel;

  /**
   * Declared as TextView here, while the compact binding reads a view with the same id as an
   * ImageView. Code shared between the two layouts cannot treat callButton as one type.
   */
  @NonNull
  public final TextView callButton;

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
  public final ImageView messageSendingProgressImage;

  @NonNull
  public final TextView roomTitle;

  @NonNull
  public final Guideline roomTitleGuideline;

  /**
   * Found with an id from com.selrofen.pro.R. Despite its name, this is not the view getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ConstraintLayout rootRoomTitleLayout;

  @NonNull
  public final AVLoadingIndicatorView typingIndicator;

  @NonNull
  public final ImageView unclassifiedIcon;

  @NonNull
  public final ConstraintLayout userClassificationTag;

  @NonNull
  public final ShapeableImageView userClassificationTagBackgroundColor;

  @NonNull
  public final AppCompatTextView userClassificationTagText;

  @NonNull
  public final SelrofenUserImageView userImageView;

  /**
   * bind passes its twenty-four views positionally in this order. Many share a type (eight
   * TextViews, three ImageViews, three ShapeableImageViews, three ConstraintLayouts), so a
   * misordered argument would compile and silently bind the wrong view.
   */
  private LayoutDashboardItemExtendedBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout alertAndProgressContainer,
      @NonNull ShapeableImageView alertBadge, @NonNull LinearLayout alertLayout,
      @NonNull TextView botLabel, @NonNull TextView callButton,
      @NonNull TextView callMessageDescription, @NonNull ImageView callMessageIcon,
      @NonNull TextView callMessageTitle, @NonNull TextView lastMessageDate,
      @NonNull TextView lastMessageText, @NonNull ShapeableImageView mentionIndicator,
      @NonNull SelrofenCircleImageView messageCount,
      @NonNull ImageView messageSendingProgressImage, @NonNull TextView roomTitle,
      @NonNull Guideline roomTitleGuideline, @NonNull LinearLayout root,
      @NonNull ConstraintLayout rootRoomTitleLayout,
      @NonNull AVLoadingIndicatorView typingIndicator, @NonNull ImageView unclassifiedIcon,
      @NonNull ConstraintLayout userClassificationTag,
      @NonNull ShapeableImageView userClassificationTagBackgroundColor,
      @NonNull AppCompatTextView userClassificationTagText,
      @NonNull SelrofenUserImageView userImageView) {
    this.rootView = rootView;
    this.alertAndProgressContainer = alertAndProgressContainer;
    this.alertBadge = alertBadge;
    this.alertLayout = alertLayout;
    this.botLabel = botLabel;
    this.callButton = callButton;
    this.callMessageDescription = callMessageDescription;
    this.callMessageIcon = callMessageIcon;
    this.callMessageTitle = callMessageTitle;
    this.lastMessageDate = lastMessageDate;
    this.lastMessageText = lastMessageText;
    this.mentionIndicator = mentionIndicator;
    this.messageCount = messageCount;
    this.messageSendingProgressImage = messageSendingProgressImage;
    this.roomTitle = roomTitle;
    this.roomTitleGuideline = roomTitleGuideline;
    this.root = root;
    this.rootRoomTitleLayout = rootRoomTitleLayout;
    this.typingIndicator = typingIndicator;
    this.unclassifiedIcon = unclassifiedIcon;
    this.userClassificationTag = userClassificationTag;
    this.userClassificationTagBackgroundColor = userClassificationTagBackgroundColor;
    this.userClassificationTagText = userClassificationTagText;
    this.userImageView = userImageView;
  }

  /**
   * Gives callers the concrete RelativeLayout type, so they can use it without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDashboardItemExtendedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a container and must
    // be added by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDashboardItemExtendedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params, never for attachment.
    // attachToParent with a null parent fails at addView below.
    View root = inflater.inflate(R.layout.layout_dashboard_item_extended, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDashboardItemExtendedBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // Each id is stored before its lookup, so a break delivers the id of the first missing view to
    // the throw after the block; success returns from inside the block. With 23 lookups in
    // sequence, a layout missing both alertBadge and userImageView reports only alertBadge.
    missingId: {
      id = R.id.alert_and_progress_container;
      ConstraintLayout alertAndProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertAndProgressContainer == null) {
        break missingId;
      }

      id = R.id.alertBadge;
      ShapeableImageView alertBadge = ViewBindings.findChildViewById(rootView, id);
      if (alertBadge == null) {
        break missingId;
      }

      id = R.id.alertLayout;
      LinearLayout alertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      // botLabel, root and userImageView are resolved from com.selrofen.pro.R. The rest come from
      // com.selrofen.enterprise.R.
      id = com.selrofen.pro.R.id.botLabel;
      TextView botLabel = ViewBindings.findChildViewById(rootView, id);
      if (botLabel == null) {
        break missingId;
      }

      id = R.id.callButton;
      // The generic lookup casts at assignment, so a view with this id that is an ImageView throws
      // ClassCastException here, not the missing-view message.
      TextView callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.callMessageDescription;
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

      id = R.id.messageSendingProgressImage;
      ImageView messageSendingProgressImage = ViewBindings.findChildViewById(rootView, id);
      if (messageSendingProgressImage == null) {
        break missingId;
      }

      id = R.id.roomTitle;
      TextView roomTitle = ViewBindings.findChildViewById(rootView, id);
      if (roomTitle == null) {
        break missingId;
      }

      id = R.id.roomTitleGuideline;
      Guideline roomTitleGuideline = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleGuideline == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.root;
      // Resolved with the other R class, like botLabel, so the layout must define this view under
      // that id for the lookup to succeed.
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.rootRoomTitleLayout;
      ConstraintLayout rootRoomTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootRoomTitleLayout == null) {
        break missingId;
      }

      id = R.id.typingIndicator;
      // The layout must declare this exact library class under this id, or the cast at this
      // assignment fails before the null check.
      AVLoadingIndicatorView typingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (typingIndicator == null) {
        break missingId;
      }

      id = R.id.unclassifiedIcon;
      ImageView unclassifiedIcon = ViewBindings.findChildViewById(rootView, id);
      if (unclassifiedIcon == null) {
        break missingId;
      }

      id = R.id.userClassificationTag;
      ConstraintLayout userClassificationTag = ViewBindings.findChildViewById(rootView, id);
      if (userClassificationTag == null) {
        break missingId;
      }

      id = R.id.userClassificationTagBackgroundColor;
      ShapeableImageView userClassificationTagBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (userClassificationTagBackgroundColor == null) {
        break missingId;
      }

      id = R.id.userClassificationTagText;
      AppCompatTextView userClassificationTagText = ViewBindings.findChildViewById(rootView, id);
      if (userClassificationTagText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      // The cast runs only after every lookup has passed. A layout whose top view is not a
      // RelativeLayout fails here with ClassCastException, even though all its children were
      // found.
      return new LayoutDashboardItemExtendedBinding((RelativeLayout) rootView,
          alertAndProgressContainer, alertBadge, alertLayout, botLabel, callButton,
          callMessageDescription, callMessageIcon, callMessageTitle, lastMessageDate,
          lastMessageText, mentionIndicator, messageCount, messageSendingProgressImage, roomTitle,
          roomTitleGuideline, root, rootRoomTitleLayout, typingIndicator, unclassifiedIcon,
          userClassificationTag, userClassificationTagBackgroundColor, userClassificationTagText,
          userImageView);
    }
    // Reached only by a break. getResourceName gives the package:type/entry name of the failing
    // id, so the message says which view is missing instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
