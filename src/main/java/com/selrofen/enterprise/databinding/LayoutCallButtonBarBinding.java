/*
 * Binds the call button bar layout: a ConstraintLayout root with five buttons, two progress
 * spinners and two optional guidelines. The inflate overloads build the tree and hand it to bind,
 * which checks each required child in a fixed order, stops at the first missing one and throws a
 * NullPointerException naming its ID. The root itself serves as callButtonContainer, so that field
 * and getRoot return the same object. The guidelines may come back null and never cause the
 * exception.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutCallButtonBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar audioButtonProgressSpinner;

  @NonNull
  public final Button callButtonAddToCall;

  @NonNull
  public final Button callButtonAudioEnable;

  @NonNull
  public final ConstraintLayout callButtonContainer;

  @NonNull
  public final Button callButtonEndCall;

  @NonNull
  public final Button callButtonMore;

  @NonNull
  public final Button callButtonVideoEnable;

  /**
   * Null when the inflated layout lacks this guideline, since bind stores the lookup result
   * without a check; guidelineLeft behaves the same.
   */
  @Nullable
  public final Guideline guidelineCallButtonRight;

  @Nullable
  public final Guideline guidelineLeft;

  @NonNull
  public final ProgressBar videoButtonProgressSpinner;

  private LayoutCallButtonBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar audioButtonProgressSpinner, @NonNull Button callButtonAddToCall,
      @NonNull Button callButtonAudioEnable, @NonNull ConstraintLayout callButtonContainer,
      @NonNull Button callButtonEndCall, @NonNull Button callButtonMore,
      @NonNull Button callButtonVideoEnable, @Nullable Guideline guidelineCallButtonRight,
      @Nullable Guideline guidelineLeft, @NonNull ProgressBar videoButtonProgressSpinner) {
    this.rootView = rootView;
    this.audioButtonProgressSpinner = audioButtonProgressSpinner;
    this.callButtonAddToCall = callButtonAddToCall;
    this.callButtonAudioEnable = callButtonAudioEnable;
    this.callButtonContainer = callButtonContainer;
    this.callButtonEndCall = callButtonEndCall;
    this.callButtonMore = callButtonMore;
    this.callButtonVideoEnable = callButtonVideoEnable;
    this.guidelineCallButtonRight = guidelineCallButtonRight;
    this.guidelineLeft = guidelineLeft;
    this.videoButtonProgressSpinner = videoButtonProgressSpinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCallButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCallButtonBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the result is the bar's root and not the parent; when attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_call_button_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCallButtonBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order decides the error: with both callButtonMore and videoButtonProgressSpinner absent,
      // the message names only callButtonMore because it is checked first.
      id = com.selrofen.pro.R.id.audioButtonProgressSpinner;
      ProgressBar audioButtonProgressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (audioButtonProgressSpinner == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callButtonAddToCall;
      Button callButtonAddToCall = ViewBindings.findChildViewById(rootView, id);
      if (callButtonAddToCall == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callButtonAudioEnable;
      Button callButtonAudioEnable = ViewBindings.findChildViewById(rootView, id);
      if (callButtonAudioEnable == null) {
        break missingId;
      }

      // The container is the root itself, cast instead of looked up. Because the cast sits between
      // lookups, a missing audio spinner, add-to-call button or audio button is reported before a
      // non-ConstraintLayout root fails with a ClassCastException, while later missing views are
      // reported only after that cast passes.
      ConstraintLayout callButtonContainer = (ConstraintLayout) rootView;

      id = com.selrofen.pro.R.id.callButtonEndCall;
      Button callButtonEndCall = ViewBindings.findChildViewById(rootView, id);
      if (callButtonEndCall == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callButtonMore;
      Button callButtonMore = ViewBindings.findChildViewById(rootView, id);
      if (callButtonMore == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callButtonVideoEnable;
      Button callButtonVideoEnable = ViewBindings.findChildViewById(rootView, id);
      if (callButtonVideoEnable == null) {
        break missingId;
      }

      // These guidelines are optional and may be null.
      Guideline guidelineCallButtonRight = ViewBindings.findChildViewById(rootView,
          R.id.guidelineCallButtonRight);

      // Like guidelineCallButtonRight, this lookup leaves id untouched and never breaks, so its
      // absence cannot produce the exception.
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, R.id.guidelineLeft);

      id = com.selrofen.pro.R.id.videoButtonProgressSpinner;
      ProgressBar videoButtonProgressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (videoButtonProgressSpinner == null) {
        break missingId;
      }

      // rootView is cast again here and also passed as callButtonContainer, so both fields hold
      // the same view.
      return new LayoutCallButtonBarBinding((ConstraintLayout) rootView,
          audioButtonProgressSpinner, callButtonAddToCall, callButtonAudioEnable,
          callButtonContainer, callButtonEndCall, callButtonMore, callButtonVideoEnable,
          guidelineCallButtonRight, guidelineLeft, videoButtonProgressSpinner);
    }
    // id still holds the failed lookup's ID, which is turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
