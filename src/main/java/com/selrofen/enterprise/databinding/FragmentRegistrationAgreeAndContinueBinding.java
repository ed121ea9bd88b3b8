/*
 * Binds the views of the registration agree-and-continue layout, including a button, an image,
 * text views and two ConstraintLayout guidelines, to typed final fields. inflate always inflates
 * without attaching, optionally adds the root to the given parent, and then calls bind. bind
 * requires all seven children and checks them in constructor order. A missing one ends the method
 * with an exception that names it, so a constructed instance never holds a null view.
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

public final class FragmentRegistrationAgreeAndContinueBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button agreeContinueButton;

  @NonNull
  public final ImageView agreeContinueImage;

  @NonNull
  public final TextView instructions;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView usernameHeaderText;

  /**
   * Private, so instances come only from bind with every argument already checked for null.
   */
  private FragmentRegistrationAgreeAndContinueBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button agreeContinueButton, @NonNull ImageView agreeContinueImage,
      @NonNull TextView instructions, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline, @NonNull TextView titleText,
      @NonNull TextView usernameHeaderText) {
    this.rootView = rootView;
    this.agreeContinueButton = agreeContinueButton;
    this.agreeContinueImage = agreeContinueImage;
    this.instructions = instructions;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.titleText = titleText;
    this.usernameHeaderText = usernameHeaderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationAgreeAndContinueBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no container, the root stays detached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationAgreeAndContinueBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false in every case. The explicit addView below does any attaching, and the
    // parent only influences layout params.
    View root = inflater.inflate(R.layout.fragment_registration_agree_and_continue, parent, false);
    if (attachToParent) {
      // Taken only when attachToParent is true, so callers who pass true must also pass a non-null
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationAgreeAndContinueBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.agreeContinueButton;
      Button agreeContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeContinueButton == null) {
        break missingId;
      }

      // agreeContinueImage, both guidelines and usernameHeaderText use the app's own R ids; the
      // others use com.selrofen.pro.R ids.
      id = R.id.agreeContinueImage;
      ImageView agreeContinueImage = ViewBindings.findChildViewById(rootView, id);
      if (agreeContinueImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.instructions;
      TextView instructions = ViewBindings.findChildViewById(rootView, id);
      if (instructions == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      // Guidelines are resolved like any other child, so a layout that drops one of them fails
      // bind even though nothing is drawn for it.
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.usernameHeaderText;
      TextView usernameHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (usernameHeaderText == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout, which is
      // also the type the guidelines need as their parent.
      return new FragmentRegistrationAgreeAndContinueBinding((ConstraintLayout) rootView,
          agreeContinueButton, agreeContinueImage, instructions, leftGuideline, rightGuideline,
          titleText, usernameHeaderText);
    }
    // Reports the id from the lookup that broke out. For example, with the button, image and
    // instructions present but leftGuideline absent, the message ends in id/leftGuideline and the
    // last three lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
