/*
 * Binds the verification-key screen layout to typed view fields. The inflate methods build the
 * view tree from the layout resource and pass its root to bind. bind looks up thirteen required
 * child views by id and hands them, with the root, to the private constructor. Callers then read
 * the views through the public final fields and getRoot. If any child is missing, bind stops at
 * the first one and throws with that view's resource name, so it never returns a partly filled
 * binding.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentEnterVerificationKeyBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout. It is kept private and exposed only through
   * getRoot, while the child views are public fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SelrofenTextButton codeMismatchButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView fingerprintHint;

  @NonNull
  public final TextInputEditText fingerprintInput;

  @NonNull
  public final SecureTextInputLayout fingerprintInputLayout;

  @NonNull
  public final TextView fingerprintText;

  @NonNull
  public final ConstraintLayout fingerprintTextLayout;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind, and only after every lookup has returned a non-null
   * view.
   */
  private FragmentEnterVerificationKeyBinding(@NonNull ConstraintLayout rootView,
      @NonNull SelrofenTextButton codeMismatchButton, @NonNull TextView errorText,
      @NonNull TextView fingerprintHint, @NonNull TextInputEditText fingerprintInput,
      @NonNull SecureTextInputLayout fingerprintInputLayout, @NonNull TextView fingerprintText,
      @NonNull ConstraintLayout fingerprintTextLayout, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull TextView messageText, @NonNull Button submitButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.codeMismatchButton = codeMismatchButton;
    this.errorText = errorText;
    this.fingerprintHint = fingerprintHint;
    this.fingerprintInput = fingerprintInput;
    this.fingerprintInputLayout = fingerprintInputLayout;
    this.fingerprintText = fingerprintText;
    this.fingerprintTextLayout = fingerprintTextLayout;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.messageText = messageText;
    this.submitButton = submitButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnterVerificationKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to one;
    // the caller must add it to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnterVerificationKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot set to false lets the inflater use the parent's layout
    // params without attaching the view. Attaching is then done in one place, just below.
    View root = inflater.inflate(R.layout.fragment_enter_verification_key, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after the optional attach, so a missing child still throws here even though the
    // root has already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentEnterVerificationKeyBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The return statement sits inside this block, so code after the block runs only when a lookup
    // breaks out. At that point id holds the id of the view that was not found.
    missingId: {
      // The lookup order decides which id is reported. For example, if both errorText and
      // titleText are missing, the break happens at errorText, and its id is the one named in the
      // message.
      id = com.selrofen.pro.R.id.codeMismatchButton;
      SelrofenTextButton codeMismatchButton = ViewBindings.findChildViewById(rootView, id);
      if (codeMismatchButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fingerprintHint;
      TextView fingerprintHint = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintHint == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintInput;
      TextInputEditText fingerprintInput = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintInputLayout;
      SecureTextInputLayout fingerprintInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintText;
      TextView fingerprintText = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.fingerprintTextLayout;
      ConstraintLayout fingerprintTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintTextLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only after all thirteen lookups succeed. A root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-view error.
      return new FragmentEnterVerificationKeyBinding((ConstraintLayout) rootView,
          codeMismatchButton, errorText, fingerprintHint, fingerprintInput, fingerprintInputLayout,
          fingerprintText, fingerprintTextLayout, guidelineBottom, guidelineLeft, guidelineRight,
          messageText, submitButton, titleText);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:type/entry, so the message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
