/*
 * Connects the compact dashboard item layout, whose root is a ConstraintLayout, to eighteen typed
 * view references. Seventeen of them are found by id inside bind. The eighteenth,
 * dashoardItemRoot, is the root view itself. The inflate methods inflate the compact layout and
 * hand the result to bind, which checks each lookup in a fixed order and calls the private
 * constructor only when all have succeeded. Because the constructor is private, bind is the only
 * way to create an instance, and every field it sets is non-null and final.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class LayoutDashboardItemCompactBinding implements ViewBinding {
  /**
   * The view getRoot returns; dashoardItemRoot refers to this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout alertAndProgressContainer;

  @NonNull
  public final ShapeableImageView alertBadge;

  @NonNull
  public final LinearLayout alertLayout;

  @NonNull
  public final TextView botLabel;

  /**
   * Typed as ImageView here, while the extended item binds a view with the same id as a TextView.
   * Each binding works only with the layout it inflates.
   */
  @NonNull
  public final ImageView callButton;

  /**
   * Not looked up by id: bind casts the root into this field, so it and getRoot always return one
   * and the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout dashoardItemRoot;

  /**
   * A Guideline draws nothing but is still required; if it is removed from the layout, bind fails
   * on its id.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView lastMessageDate;

  @NonNull
  public final ShapeableImageView mentionIndicator;

  @NonNull
  public final SelrofenCircleImageView messageCount;

  @NonNull
  public final ImageView messageSendingProgressImage;

  @NonNull
  public final ImageView networkIcon;

  @NonNull
  public final TextView roomTitle;

  @NonNull
  public final AVLoadingIndicatorView typingIndicator;

  @NonNull
  public final ConstraintLayout userClassificationTag;

  @NonNull
  public final ShapeableImageView userClassificationTagBackgroundColor;

  @NonNull
  public final AppCompatTextView userClassificationTagText;

  @NonNull
  public final SelrofenUserImageView userImageView;

  /**
   * The argument list in bind must follow this order. Several parameters share a type (three
   * ShapeableImageViews, three ConstraintLayouts, two ImageViews), and a swap would compile but
   * bind the wrong views.
   */
  private LayoutDashboardItemCompactBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alertAndProgressContainer,
      @NonNull ShapeableImageView alertBadge, @NonNull LinearLayout alertLayout,
      @NonNull TextView botLabel, @NonNull ImageView callButton,
      @NonNull ConstraintLayout dashoardItemRoot, @NonNull Guideline guideline,
      @NonNull TextView lastMessageDate, @NonNull ShapeableImageView mentionIndicator,
      @NonNull SelrofenCircleImageView messageCount,
      @NonNull ImageView messageSendingProgressImage, @NonNull ImageView networkIcon,
      @NonNull TextView roomTitle, @NonNull AVLoadingIndicatorView typingIndicator,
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
    this.dashoardItemRoot = dashoardItemRoot;
    this.guideline = guideline;
    this.lastMessageDate = lastMessageDate;
    this.mentionIndicator = mentionIndicator;
    this.messageCount = messageCount;
    this.messageSendingProgressImage = messageSendingProgressImage;
    this.networkIcon = networkIcon;
    this.roomTitle = roomTitle;
    this.typingIndicator = typingIndicator;
    this.userClassificationTag = userClassificationTag;
    this.userClassificationTagBackgroundColor = userClassificationTagBackgroundColor;
    this.userClassificationTagText = userClassificationTagText;
    this.userImageView = userImageView;
  }

  /**
   * Returns the concrete ConstraintLayout type, so callers can use constraint APIs on the root
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDashboardItemCompactBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must place getRoot into a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDashboardItemCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToRoot is always false so that bind
    // receives the layout's own root rather than the parent. A true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.layout_dashboard_item_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDashboardItemCompactBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // id always holds the id of the most recent lookup. A break therefore carries the id of the
    // first missing view to the throw below, and the return inside the block bypasses it. If
    // alertBadge and roomTitle are both absent, only alertBadge is named.
    missingId: {
      id = R.id.alert_and_progress_container;
      // This id uses underscores (alert_and_progress_container) while the field uses camel case.
      // Renaming either the layout id or this reference alone breaks the lookup.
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

      // botLabel and userImageView come from com.selrofen.pro.R. The layout must use those ids.
      id = com.selrofen.pro.R.id.botLabel;
      // The resulting id comes from a different R class, so getResourceName reports it under that
      // class's package if the view is missing.
      TextView botLabel = ViewBindings.findChildViewById(rootView, id);
      if (botLabel == null) {
        break missingId;
      }

      id = R.id.callButton;
      ImageView callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      // No lookup and no null check: a root that is not a ConstraintLayout throws
      // ClassCastException here, before any later lookup, so no missing-view message is produced
      // for the views checked after this point.
      ConstraintLayout dashoardItemRoot = (ConstraintLayout) rootView;

      id = R.id.guideline;
      // The generic lookup casts at this assignment, so a view with this id that is not a
      // Guideline throws ClassCastException here instead of reaching the break.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.lastMessageDate;
      TextView lastMessageDate = ViewBindings.findChildViewById(rootView, id);
      if (lastMessageDate == null) {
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

      id = R.id.networkIcon;
      ImageView networkIcon = ViewBindings.findChildViewById(rootView, id);
      if (networkIcon == null) {
        break missingId;
      }

      id = R.id.roomTitle;
      TextView roomTitle = ViewBindings.findChildViewById(rootView, id);
      if (roomTitle == null) {
        break missingId;
      }

      id = R.id.typingIndicator;
      // AVLoadingIndicatorView comes from an external library. The layout must declare that exact
      // class under this id, or the assignment cast fails.
      AVLoadingIndicatorView typingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (typingIndicator == null) {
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

      // This cast repeats the one that built dashoardItemRoot and cannot fail here, because that
      // earlier cast already succeeded on the same object.
      return new LayoutDashboardItemCompactBinding((ConstraintLayout) rootView,
          alertAndProgressContainer, alertBadge, alertLayout, botLabel, callButton,
          dashoardItemRoot, guideline, lastMessageDate, mentionIndicator, messageCount,
          messageSendingProgressImage, networkIcon, roomTitle, typingIndicator,
          userClassificationTag, userClassificationTagBackgroundColor, userClassificationTagText,
          userImageView);
    }
    // Only a break from the labelled block reaches this line. The message carries the full
    // package:type/entry name of the first view not found, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
