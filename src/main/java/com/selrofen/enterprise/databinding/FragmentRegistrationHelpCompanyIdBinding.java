/*
 * Inflates or wraps the company-ID help layout and checks that all six required child views are
 * present. Both inflate overloads end in bind, which looks up each child by ID and passes them to
 * the private constructor. The returned object only holds references to views that already exist,
 * so it is only as valid as the view tree it wraps.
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

public final class FragmentRegistrationHelpCompanyIdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView, because bind casts the root to ConstraintLayout for both fields.
   */
  @NonNull
  public final ConstraintLayout dialogRoot;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout explanationLayout;

  @NonNull
  public final ImageView helpImage;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView titleText;

  private FragmentRegistrationHelpCompanyIdBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dialogRoot, @NonNull Button dismissButton,
      @NonNull LinearLayout explanationLayout, @NonNull ImageView helpImage,
      @NonNull Guideline leftGuideline, @NonNull Guideline rightGuideline,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.dialogRoot = dialogRoot;
    this.dismissButton = dismissButton;
    this.explanationLayout = explanationLayout;
    this.helpImage = helpImage;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static FragmentRegistrationHelpCompanyIdBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationHelpCompanyIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means the inflater never attaches the root itself; the parent is still
    // used to build layout params for the root.
    View root = inflater.inflate(R.layout.fragment_registration_help_company_id, parent, false);
    // attachToParent set to true requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationHelpCompanyIdBinding bind(@NonNull View rootView) {
    // Throws ClassCastException before any lookup if the layout root is not a ConstraintLayout.
    ConstraintLayout dialogRoot = (ConstraintLayout) rootView;
    int id;
    // Each lookup stores its ID in id before the null check, so a break leaves id on the first
    // missing view. Lookups run in a fixed order, and the first failure ends the block.
    missingId: {
      id = com.selrofen.pro.R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.explanationLayout;
      LinearLayout explanationLayout = ViewBindings.findChildViewById(rootView, id);
      if (explanationLayout == null) {
        break missingId;
      }

      id = R.id.helpImage;
      ImageView helpImage = ViewBindings.findChildViewById(rootView, id);
      if (helpImage == null) {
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

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new FragmentRegistrationHelpCompanyIdBinding((ConstraintLayout) rootView, dialogRoot,
          dismissButton, explanationLayout, helpImage, leftGuideline, rightGuideline, titleText);
    }
    // Example: if dismissButton and explanationLayout are found but helpImage is not, id is
    // R.id.helpImage and the message ends with its name in package:id/helpImage form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
