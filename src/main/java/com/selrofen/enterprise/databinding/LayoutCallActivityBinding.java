/*
 * Wraps the views of the call screen layout in one object, so callers reach each child through a
 * typed field instead of repeated lookups. Both inflate overloads end in the three-argument one,
 * which builds the view tree and hands it to bind. bind looks up each required child by resource
 * ID, collects two guidelines that may be absent, and only then builds the instance through the
 * private constructor. If a required child is missing, bind throws a NullPointerException naming
 * the first missing ID in its lookup order. The root must be a ConstraintLayout, and it is exposed
 * through getRoot and through the public root field.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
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

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.PinchToZoomLayout;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

public final class LayoutCallActivityBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind casts the view it was given, so this is the
   * same object passed to bind or created by inflate.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView activeCallerAudioMutedIcon;

  @NonNull
  public final ImageView activeCallerBandwidthIcon;

  @NonNull
  public final ConstraintLayout activeCallerContainer;

  @NonNull
  public final ImageView activeCallerImage;

  @NonNull
  public final ImageView activeCallerImageUnderlay;

  @NonNull
  public final TextView activeCallerNameText;

  @NonNull
  public final ImageView activeCallerOnHoldLayout;

  @NonNull
  public final View activeCallerShadowView;

  @NonNull
  public final AppCompatTextView activeCallerTextView;

  @NonNull
  public final PinchToZoomLayout activeCallerVideoContainer;

  @NonNull
  public final RelativeLayout activeSpeakerCongestionContainer;

  @NonNull
  public final TextView audioOnlyTitle;

  /**
   * Holds the ViewStub found at bind time. Once the stub is inflated, Android removes it from the
   * hierarchy and puts the inflated view in its place, so this field never points to the inflated
   * content.
   */
  @NonNull
  public final ViewStub callButtonBarStub;

  @NonNull
  public final Button callStatusCancelCallButton;

  @NonNull
  public final Button callStatusEndCallButton;

  @NonNull
  public final ConstraintLayout callStatusLayout;

  @NonNull
  public final TextView callStatusMessageText;

  @NonNull
  public final Button callStatusRetryCallButton;

  @NonNull
  public final TextView callStatusTitleText;

  @NonNull
  public final AdvancedRecyclerView callerList;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView congestionText;

  @NonNull
  public final View divider;

  @NonNull
  public final Guideline guidelineBottom;

  /**
   * Nullable because bind looks it up without a null check, so it is null whenever the inflated
   * layout has no view with this ID and callers must check before use; guidelineRightCallStatus
   * behaves the same.
   */
  @Nullable
  public final Guideline guidelineRight;

  @Nullable
  public final Guideline guidelineRightCallStatus;

  @NonNull
  public final LinearLayout missedCallButtonLayout;

  @NonNull
  public final TextView participantCountText;

  @NonNull
  public final ConstraintLayout poorConnectionBanner;

  /**
   * Same object as rootView, cast in bind and kept as a public field next to getRoot.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Private, so instances come only from bind; it stores each reference as given without checks
   * and relies on bind having rejected missing required views.
   */
  private LayoutCallActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView activeCallerAudioMutedIcon, @NonNull ImageView activeCallerBandwidthIcon,
      @NonNull ConstraintLayout activeCallerContainer, @NonNull ImageView activeCallerImage,
      @NonNull ImageView activeCallerImageUnderlay, @NonNull TextView activeCallerNameText,
      @NonNull ImageView activeCallerOnHoldLayout, @NonNull View activeCallerShadowView,
      @NonNull AppCompatTextView activeCallerTextView,
      @NonNull PinchToZoomLayout activeCallerVideoContainer,
      @NonNull RelativeLayout activeSpeakerCongestionContainer, @NonNull TextView audioOnlyTitle,
      @NonNull ViewStub callButtonBarStub, @NonNull Button callStatusCancelCallButton,
      @NonNull Button callStatusEndCallButton, @NonNull ConstraintLayout callStatusLayout,
      @NonNull TextView callStatusMessageText, @NonNull Button callStatusRetryCallButton,
      @NonNull TextView callStatusTitleText, @NonNull AdvancedRecyclerView callerList,
      @NonNull ImageView closeButton, @NonNull TextView congestionText, @NonNull View divider,
      @NonNull Guideline guidelineBottom, @Nullable Guideline guidelineRight,
      @Nullable Guideline guidelineRightCallStatus,
      @NonNull LinearLayout missedCallButtonLayout, @NonNull TextView participantCountText,
      @NonNull ConstraintLayout poorConnectionBanner, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.activeCallerAudioMutedIcon = activeCallerAudioMutedIcon;
    this.activeCallerBandwidthIcon = activeCallerBandwidthIcon;
    this.activeCallerContainer = activeCallerContainer;
    this.activeCallerImage = activeCallerImage;
    this.activeCallerImageUnderlay = activeCallerImageUnderlay;
    this.activeCallerNameText = activeCallerNameText;
    this.activeCallerOnHoldLayout = activeCallerOnHoldLayout;
    this.activeCallerShadowView = activeCallerShadowView;
    this.activeCallerTextView = activeCallerTextView;
    this.activeCallerVideoContainer = activeCallerVideoContainer;
    this.activeSpeakerCongestionContainer = activeSpeakerCongestionContainer;
    this.audioOnlyTitle = audioOnlyTitle;
    this.callButtonBarStub = callButtonBarStub;
    this.callStatusCancelCallButton = callStatusCancelCallButton;
    this.callStatusEndCallButton = callStatusEndCallButton;
    this.callStatusLayout = callStatusLayout;
    this.callStatusMessageText = callStatusMessageText;
    this.callStatusRetryCallButton = callStatusRetryCallButton;
    this.callStatusTitleText = callStatusTitleText;
    this.callerList = callerList;
    this.closeButton = closeButton;
    this.congestionText = congestionText;
    this.divider = divider;
    this.guidelineBottom = guidelineBottom;
    this.guidelineRight = guidelineRight;
    this.guidelineRightCallStatus = guidelineRightCallStatus;
    this.missedCallButtonLayout = missedCallButtonLayout;
    this.participantCountText = participantCountText;
    this.poorConnectionBanner = poorConnectionBanner;
    this.root = root;
  }

  /**
   * The covariant ConstraintLayout return type spares callers the cast that the plain View return
   * of ViewBinding would need.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is not attached, and the layout_ attributes of the layout's root
   * element are not resolved against any parent.
   */
  @NonNull
  public static LayoutCallActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCallActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the parent, when given, only supplies layout parameters; with
    // true, LayoutInflater would return the parent instead of the layout root, and bind would
    // search the wrong tree.
    View root = inflater.inflate(R.layout.layout_call_activity, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated tree. It throws a NullPointerException if a required child is
   * missing, and a ClassCastException if the root or a found child has a different class than its
   * field.
   */
  @NonNull
  public static LayoutCallActivityBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; after a break it still names the view that was not found, for
    // the error path below the block.
    int id;
    // Labeled block used as a forward jump: each failed required lookup breaks out to the shared
    // error path, and only full success reaches the return inside.
    missingId: {
      // Lookups run in this fixed order and stop at the first missing view, so with both
      // closeButton and divider absent, the message names only closeButton.
      id = com.selrofen.pro.R.id.activeCallerAudioMutedIcon;
      // findChildViewById searches the descendants of rootView, not rootView itself, and its
      // generic result is cast to the declared local type, so a view with this ID but another
      // class throws a ClassCastException here.
      ImageView activeCallerAudioMutedIcon = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerAudioMutedIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerBandwidthIcon;
      ImageView activeCallerBandwidthIcon = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerBandwidthIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerContainer;
      ConstraintLayout activeCallerContainer = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerImage;
      ImageView activeCallerImage = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerImageUnderlay;
      ImageView activeCallerImageUnderlay = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerImageUnderlay == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerNameText;
      TextView activeCallerNameText = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerNameText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerOnHoldLayout;
      ImageView activeCallerOnHoldLayout = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerOnHoldLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerShadowView;
      View activeCallerShadowView = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerShadowView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerTextView;
      AppCompatTextView activeCallerTextView = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeCallerVideoContainer;
      PinchToZoomLayout activeCallerVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerVideoContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.activeSpeakerCongestionContainer;
      RelativeLayout activeSpeakerCongestionContainer = ViewBindings.findChildViewById(rootView, id);
      if (activeSpeakerCongestionContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.audioOnlyTitle;
      TextView audioOnlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (audioOnlyTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callButtonBarStub;
      ViewStub callButtonBarStub = ViewBindings.findChildViewById(rootView, id);
      if (callButtonBarStub == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callStatusCancelCallButton;
      Button callStatusCancelCallButton = ViewBindings.findChildViewById(rootView, id);
      if (callStatusCancelCallButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callStatusEndCallButton;
      Button callStatusEndCallButton = ViewBindings.findChildViewById(rootView, id);
      if (callStatusEndCallButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callStatusLayout;
      ConstraintLayout callStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (callStatusLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callStatusMessageText;
      TextView callStatusMessageText = ViewBindings.findChildViewById(rootView, id);
      if (callStatusMessageText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callStatusRetryCallButton;
      Button callStatusRetryCallButton = ViewBindings.findChildViewById(rootView, id);
      if (callStatusRetryCallButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callStatusTitleText;
      TextView callStatusTitleText = ViewBindings.findChildViewById(rootView, id);
      if (callStatusTitleText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callerList;
      AdvancedRecyclerView callerList = ViewBindings.findChildViewById(rootView, id);
      if (callerList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.congestionText;
      TextView congestionText = ViewBindings.findChildViewById(rootView, id);
      if (congestionText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      // These guidelines are optional and may be null.
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, R.id.guidelineRight);

      // Neither optional lookup assigns id or breaks out, so a missing guideline never triggers
      // the exception and is passed on as null.
      Guideline guidelineRightCallStatus = ViewBindings.findChildViewById(rootView,
          R.id.guidelineRightCallStatus);

      id = R.id.missedCallButtonLayout;
      LinearLayout missedCallButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (missedCallButtonLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.participantCountText;
      TextView participantCountText = ViewBindings.findChildViewById(rootView, id);
      if (participantCountText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.poorConnectionBanner;
      ConstraintLayout poorConnectionBanner = ViewBindings.findChildViewById(rootView, id);
      if (poorConnectionBanner == null) {
        break missingId;
      }

      // The root is cast, not looked up, because it is rootView itself; this comes after all
      // lookups, so a missing child is reported before a root of the wrong type fails with a
      // ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new LayoutCallActivityBinding((ConstraintLayout) rootView,
          activeCallerAudioMutedIcon, activeCallerBandwidthIcon, activeCallerContainer,
          activeCallerImage, activeCallerImageUnderlay, activeCallerNameText,
          activeCallerOnHoldLayout, activeCallerShadowView, activeCallerTextView,
          activeCallerVideoContainer, activeSpeakerCongestionContainer, audioOnlyTitle,
          callButtonBarStub, callStatusCancelCallButton, callStatusEndCallButton,
          callStatusLayout, callStatusMessageText, callStatusRetryCallButton, callStatusTitleText,
          callerList, closeButton, congestionText, divider, guidelineBottom, guidelineRight,
          guidelineRightCallStatus, missedCallButtonLayout, participantCountText,
          poorConnectionBanner, root);
    }
    // Reached only through a break. getResourceName turns the int ID into the package:type/entry
    // form, so a missing closeButton gives a message ending in id/closeButton; an ID with no
    // resource name throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a binding with null fields, so every @NonNull field of a
    // returned instance holds a view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
