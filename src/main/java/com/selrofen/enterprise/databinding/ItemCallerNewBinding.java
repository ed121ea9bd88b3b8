/*
 * Binds the views of the item_caller_new layout to typed fields. inflate loads the layout and
 * hands its root to bind. bind looks up each of twelve child views by id in a fixed order and
 * stops at the first one it cannot find, throwing an exception that names that id. Otherwise it
 * builds a holder whose final fields all point into that one view tree. Callers read the public
 * fields to update the caller tile and use getRoot to place it in a container.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

/**
 * Holds the root and the twelve looked-up children. All fields are final and set once in the
 * private constructor, so an instance can only be obtained through bind or one of the inflate
 * overloads.
 */
public final class ItemCallerNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View activeCallerShadowView;

  @NonNull
  public final ImageView audioMutedCaller;

  @NonNull
  public final ImageView bandwidthIcon;

  @NonNull
  public final RelativeLayout callerCongestionContainer;

  @NonNull
  public final RelativeLayout callerContainer;

  @NonNull
  public final ImageView callerImage;

  @NonNull
  public final ImageView callerImageUnderlay;

  @NonNull
  public final TextView callerName;

  @NonNull
  public final AppCompatTextView callerTextView;

  @NonNull
  public final FrameLayout callerVideo;

  @NonNull
  public final TextView congestionText;

  @NonNull
  public final ImageView onholdCaller;

  /**
   * Does no checks of its own, because bind has already confirmed that every view is non-null
   * before calling it.
   */
  private ItemCallerNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull View activeCallerShadowView, @NonNull ImageView audioMutedCaller,
      @NonNull ImageView bandwidthIcon, @NonNull RelativeLayout callerCongestionContainer,
      @NonNull RelativeLayout callerContainer, @NonNull ImageView callerImage,
      @NonNull ImageView callerImageUnderlay, @NonNull TextView callerName,
      @NonNull AppCompatTextView callerTextView, @NonNull FrameLayout callerVideo,
      @NonNull TextView congestionText, @NonNull ImageView onholdCaller) {
    this.rootView = rootView;
    this.activeCallerShadowView = activeCallerShadowView;
    this.audioMutedCaller = audioMutedCaller;
    this.bandwidthIcon = bandwidthIcon;
    this.callerCongestionContainer = callerCongestionContainer;
    this.callerContainer = callerContainer;
    this.callerImage = callerImage;
    this.callerImageUnderlay = callerImageUnderlay;
    this.callerName = callerName;
    this.callerTextView = callerTextView;
    this.callerVideo = callerVideo;
    this.congestionText = congestionText;
    this.onholdCaller = onholdCaller;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallerNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached; the caller has to add it to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallerNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root itself, which
    // bind needs, rather than the parent. The parent is used only to build layout params, and any
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.item_caller_new, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException. When it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallerNewBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    // The lookups run in a fixed order, so when several views are missing only the first one
    // checked is named. For example, with both bandwidthIcon and onholdCaller absent, the message
    // names bandwidthIcon.
    missingId: {
      // This id and congestionText come from com.selrofen.pro.R rather than com.selrofen.enterprise.R,
      // so the inflated layout must carry those ids.
      id = com.selrofen.pro.R.id.activeCallerShadowView;
      View activeCallerShadowView = ViewBindings.findChildViewById(rootView, id);
      if (activeCallerShadowView == null) {
        break missingId;
      }

      id = R.id.audioMuted_caller;
      // findChildViewById returns null when no view below rootView has this id. Its result is cast
      // to the declared variable type, so a view with the right id but an unrelated class fails
      // with ClassCastException instead of the missing-view message.
      ImageView audioMutedCaller = ViewBindings.findChildViewById(rootView, id);
      if (audioMutedCaller == null) {
        break missingId;
      }

      id = R.id.bandwidthIcon;
      ImageView bandwidthIcon = ViewBindings.findChildViewById(rootView, id);
      if (bandwidthIcon == null) {
        break missingId;
      }

      id = R.id.callerCongestionContainer;
      RelativeLayout callerCongestionContainer = ViewBindings.findChildViewById(rootView, id);
      if (callerCongestionContainer == null) {
        break missingId;
      }

      id = R.id.callerContainer;
      RelativeLayout callerContainer = ViewBindings.findChildViewById(rootView, id);
      if (callerContainer == null) {
        break missingId;
      }

      id = R.id.callerImage;
      ImageView callerImage = ViewBindings.findChildViewById(rootView, id);
      if (callerImage == null) {
        break missingId;
      }

      id = R.id.callerImageUnderlay;
      ImageView callerImageUnderlay = ViewBindings.findChildViewById(rootView, id);
      if (callerImageUnderlay == null) {
        break missingId;
      }

      id = R.id.callerName;
      TextView callerName = ViewBindings.findChildViewById(rootView, id);
      if (callerName == null) {
        break missingId;
      }

      id = R.id.callerTextView;
      // The match must be an AppCompatTextView or a subclass of it; a plain TextView with this id
      // would fail the cast here.
      AppCompatTextView callerTextView = ViewBindings.findChildViewById(rootView, id);
      if (callerTextView == null) {
        break missingId;
      }

      id = R.id.callerVideo;
      FrameLayout callerVideo = ViewBindings.findChildViewById(rootView, id);
      if (callerVideo == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.congestionText;
      TextView congestionText = ViewBindings.findChildViewById(rootView, id);
      if (congestionText == null) {
        break missingId;
      }

      id = R.id.onhold_caller;
      ImageView onholdCaller = ViewBindings.findChildViewById(rootView, id);
      if (onholdCaller == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded. The root itself is cast to ConstraintLayout,
      // which is why getRoot can return that type; a layout with a different top element fails
      // here.
      return new ItemCallerNewBinding((ConstraintLayout) rootView, activeCallerShadowView,
          audioMutedCaller, bandwidthIcon, callerCongestionContainer, callerContainer, callerImage,
          callerImageUnderlay, callerName, callerTextView, callerVideo, congestionText,
          onholdCaller);
    }
    // Reached only through a break, so id still holds the id of the lookup that returned null.
    // getResourceName turns that id into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers either get a binding with every field set
    // or get no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
