/*
 * Binds every view of the forgot-password registration layout to typed final fields. The layout's
 * top-level ConstraintLayout doubles as the dialogRoot field. inflate inflates the layout without
 * attaching, optionally adds it to a parent and calls bind, or callers can call bind on an
 * existing root. bind checks every child lookup for null and throws a NullPointerException naming
 * the first one absent, so no view here is optional. Fields are final and set once by the private
 * constructor.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentRegistrationForgotPasswordBinding implements ViewBinding {
  /**
   * Returned by getRoot. The same object is also stored in dialogRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every field here is NonNull, because bind null-checks each lookup before building the
   * instance.
   */
  @NonNull
  public final Button cancelButton;

  /**
   * Not looked up by id. bind assigns the root view itself, so dialogRoot and getRoot always
   * return the same view.
   */
  @NonNull
  public final ConstraintLayout dialogRoot;

  @NonNull
  public final LinearLayout explanationLayout;

  @NonNull
  public final TextView instructions;

  @NonNull
  public final TextView instructionsHeader;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final Button resetAccountButton;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView titleText;

  /**
   * Reachable only from bind, after all lookups have succeeded.
   */
  private FragmentRegistrationForgotPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull ConstraintLayout dialogRoot,
      @NonNull LinearLayout explanationLayout, @NonNull TextView instructions,
      @NonNull TextView instructionsHeader, @NonNull Guideline leftGuideline,
      @NonNull ImageView lockImage, @NonNull Button resetAccountButton,
      @NonNull Guideline rightGuideline, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.dialogRoot = dialogRoot;
    this.explanationLayout = explanationLayout;
    this.instructions = instructions;
    this.instructionsHeader = instructionsHeader;
    this.leftGuideline = leftGuideline;
    this.lockImage = lockImage;
    this.resetAccountButton = resetAccountButton;
    this.rightGuideline = rightGuideline;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so layout params for the root are derived from it, while attachment is
    // done by hand afterward.
    View root = inflater.inflate(R.layout.fragment_registration_forgot_password, parent, false);
    // A true attachToParent requires a non-null parent, or addView cannot be called.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationForgotPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this labeled block with id holding the failing view's id and
    // falls through to the throw. A complete match returns from inside.
    missingId: {
      id = com.selrofen.pro.R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Taken directly from the root, because findChildViewById searches only the root's children,
      // never the root itself. The cast needs no null check.
      ConstraintLayout dialogRoot = (ConstraintLayout) rootView;

      id = R.id.explanationLayout;
      LinearLayout explanationLayout = ViewBindings.findChildViewById(rootView, id);
      if (explanationLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.instructions;
      TextView instructions = ViewBindings.findChildViewById(rootView, id);
      if (instructions == null) {
        break missingId;
      }

      id = R.id.instructionsHeader;
      TextView instructionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (instructionsHeader == null) {
        break missingId;
      }

      // Guidelines are required here too, unlike in the enterprise bindings, so a layout without
      // this guideline fails binding.
      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.lockImage;
      ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
      if (lockImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resetAccountButton;
      Button resetAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (resetAccountButton == null) {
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

      return new FragmentRegistrationForgotPasswordBinding((ConstraintLayout) rootView, cancelButton,
          dialogRoot, explanationLayout, instructions, instructionsHeader, leftGuideline,
          lockImage, resetAccountButton, rightGuideline, titleText);
    }
    // Turns the failing id into its resource name. For example, a layout lacking lockImage, with
    // every earlier lookup found, yields a message ending in the lockImage resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
