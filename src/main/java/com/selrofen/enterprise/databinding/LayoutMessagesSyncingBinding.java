/*
 * Binds the message-sync progress screen: a ConstraintLayout root with a title, two description
 * texts, percentage and time-remaining texts, a progress bar, a cancel button and left and right
 * guidelines. inflate creates the view and delegates to bind, which can also wrap an existing
 * view. bind looks up nine children in declaration order and returns a binding only when all are
 * present. Otherwise it throws with the first id that was missing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessagesSyncingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView descriptionText2;

  /**
   * Guideline views only position other children, but bind still requires them to be present under
   * this id.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView percentageText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView timeRemainingText;

  @NonNull
  public final TextView titleText;

  private LayoutMessagesSyncingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull TextView descriptionText,
      @NonNull TextView descriptionText2, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull TextView percentageText,
      @NonNull ProgressBar progressBar, @NonNull TextView timeRemainingText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.descriptionText = descriptionText;
    this.descriptionText2 = descriptionText2;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.percentageText = percentageText;
    this.progressBar = progressBar;
    this.timeRemainingText = timeRemainingText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessagesSyncingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root keeps no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessagesSyncingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call so the result is the inflated root rather than parent;
    // the later addView attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_messages_syncing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessagesSyncingBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a break leaves the unmatched id in place; with
    // cancelButton missing, the message names cancelButton even if other views are missing too.
    missingId: {
      // Several ids here come from com.selrofen.pro.R and the rest from com.selrofen.enterprise.R; each
      // must match the id used in the layout.
      id = com.selrofen.pro.R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.descriptionText2;
      TextView descriptionText2 = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText2 == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      // The found view must be a Guideline or a subclass; a different view class under this id
      // makes the assignment throw ClassCastException instead of the missing-id exception.
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.percentageText;
      TextView percentageText = ViewBindings.findChildViewById(rootView, id);
      if (percentageText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.timeRemainingText;
      TextView timeRemainingText = ViewBindings.findChildViewById(rootView, id);
      if (timeRemainingText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; all nine children have been confirmed non-null
      // before construction.
      return new LayoutMessagesSyncingBinding((ConstraintLayout) rootView, cancelButton,
          descriptionText, descriptionText2, guidelineLeft, guidelineRight, percentageText,
          progressBar, timeRemainingText, titleText);
    }
    // getResourceName resolves the failing id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
