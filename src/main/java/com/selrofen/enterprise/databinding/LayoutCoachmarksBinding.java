/*
 * Binds the coach marks layout's three text views, three guidelines, two buttons and image into
 * typed fields. Either inflate overload inflates the layout and passes its root to bind. bind
 * looks up the nine children by id in field order and stops at the first missing one, throwing
 * with that view's resource name. On success, the private constructor stores the views along with
 * the root, and getRoot returns the ConstraintLayout that bind received.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutCoachmarksBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView coachMarksMessage;

  @NonNull
  public final TextView coachMarksSubtitle;

  @NonNull
  public final TextView coachMarksTitle;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final Button startButton;

  @NonNull
  public final ImageView tutorialImage;

  private LayoutCoachmarksBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView coachMarksMessage, @NonNull TextView coachMarksSubtitle,
      @NonNull TextView coachMarksTitle, @NonNull Guideline guidelineBottom,
      @NonNull Guideline leftGuideline, @NonNull Guideline rightGuideline,
      @NonNull Button skipButton, @NonNull Button startButton, @NonNull ImageView tutorialImage) {
    this.rootView = rootView;
    this.coachMarksMessage = coachMarksMessage;
    this.coachMarksSubtitle = coachMarksSubtitle;
    this.coachMarksTitle = coachMarksTitle;
    this.guidelineBottom = guidelineBottom;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.skipButton = skipButton;
    this.startButton = startButton;
    this.tutorialImage = tutorialImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCoachmarksBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built without parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCoachmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so LayoutInflater returns the layout's root instead of
    // parent. When attachToParent is true, the root is added to parent by hand, and parent must
    // then be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_coachmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoachmarksBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the id that failed. For example,
    // with skipButton missing, the first six lookups pass and the message names skipButton's
    // resource, while startButton and tutorialImage are never checked.
    missingId: {
      id = R.id.coachMarksMessage;
      TextView coachMarksMessage = ViewBindings.findChildViewById(rootView, id);
      if (coachMarksMessage == null) {
        break missingId;
      }

      id = R.id.coachMarksSubtitle;
      TextView coachMarksSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (coachMarksSubtitle == null) {
        break missingId;
      }

      id = R.id.coachMarksTitle;
      TextView coachMarksTitle = ViewBindings.findChildViewById(rootView, id);
      if (coachMarksTitle == null) {
        break missingId;
      }

      // This id and skipButton are read from com.selrofen.pro.R, not com.selrofen.enterprise.R. The
      // inflated layout must carry the id from that class, or this lookup returns null and bind
      // throws.
      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.tutorialImage;
      ImageView tutorialImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialImage == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException if the root handed to bind is not a
      // ConstraintLayout.
      return new LayoutCoachmarksBinding((ConstraintLayout) rootView, coachMarksMessage,
          coachMarksSubtitle, coachMarksTitle, guidelineBottom, leftGuideline, rightGuideline,
          skipButton, startButton, tutorialImage);
    }
    // getResourceName resolves the numeric id through the resources of rootView's context, giving
    // the package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
