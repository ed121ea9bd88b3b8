/*
 * Binds the password selection layout to typed references for its views. Either inflate overload
 * creates the view tree and delegates to bind. bind searches the tree for each id in field order
 * and throws on the first required view that is missing. Otherwise it passes every lookup result
 * to a private constructor that stores them in final fields. Nullable fields may be null, and
 * callers have to check them; NonNull fields are present once an instance exists.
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.SecureTextInputLayout;

/**
 * The fields are assigned once in the constructor and never reassigned afterwards.
 */
public final class FragmentRegistrationPasswordSelectBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Optional views such as this one are stored without a null check and may be null.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  @NonNull
  public final AppCompatEditText choosePasswordInput;

  @NonNull
  public final SecureTextInputLayout choosePasswordLayout;

  @NonNull
  public final AppCompatEditText confirmPasswordInput;

  @NonNull
  public final SecureTextInputLayout confirmPasswordLayout;

  @Nullable
  public final View divider;

  @NonNull
  public final TextView errorText;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final TextView passwordRequirements;

  @Nullable
  public final Guideline rightGuideline;

  @NonNull
  public final Button submitButton;

  @Nullable
  public final TextView title;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final Guideline topGuideline;

  /**
   * Private, so the non-null guarantee on required fields depends on bind's checks.
   */
  private FragmentRegistrationPasswordSelectBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView backButton, @Nullable View backgroundCover,
      @NonNull AppCompatEditText choosePasswordInput,
      @NonNull SecureTextInputLayout choosePasswordLayout,
      @NonNull AppCompatEditText confirmPasswordInput,
      @NonNull SecureTextInputLayout confirmPasswordLayout, @Nullable View divider,
      @NonNull TextView errorText, @Nullable TextView headerText, @Nullable Guideline leftGuideline,
      @NonNull TextView passwordRequirements, @Nullable Guideline rightGuideline,
      @NonNull Button submitButton, @Nullable TextView title, @Nullable TextView titleText,
      @Nullable Guideline topGuideline) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.choosePasswordInput = choosePasswordInput;
    this.choosePasswordLayout = choosePasswordLayout;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.divider = divider;
    this.errorText = errorText;
    this.headerText = headerText;
    this.leftGuideline = leftGuideline;
    this.passwordRequirements = passwordRequirements;
    this.rightGuideline = rightGuideline;
    this.submitButton = submitButton;
    this.title = title;
    this.titleText = titleText;
    this.topGuideline = topGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attachment, so the layout's root gets no layout params from
   * a parent.
   */
  @NonNull
  public static FragmentRegistrationPasswordSelectBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationPasswordSelectBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, because that would return parent rather than the layout
    // root bind expects; when attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_registration_password_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationPasswordSelectBinding bind(@NonNull View rootView) {
    // Only required views are null-checked; a missing one reports its resource name.
    int id;
    // Any break jumps straight to the throw below, with id left at the lookup that returned null.
    missingId: {
      id = com.selrofen.pro.R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      // findChildViewById searches rootView's descendants and returns null when none has the id.
      id = com.selrofen.pro.R.id.choosePasswordInput;
      AppCompatEditText choosePasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (choosePasswordInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.choosePasswordLayout;
      SecureTextInputLayout choosePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (choosePasswordLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.confirmPasswordInput;
      AppCompatEditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.confirmPasswordLayout;
      SecureTextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      // This id's name differs from the field name. If it is absent, the message ends in
      // id/password_requirements, and submitButton is never checked.
      id = com.selrofen.pro.R.id.password_requirements;
      TextView passwordRequirements = ViewBindings.findChildViewById(rootView, id);
      if (passwordRequirements == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // title's id comes from com.hbb20.R; the view is optional, so a layout without it still
      // binds with title null.
      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      // ClassCastException here means rootView is not a ConstraintLayout, for instance the root of
      // some other layout.
      return new FragmentRegistrationPasswordSelectBinding((ConstraintLayout) rootView, backButton,
          backgroundCover, choosePasswordInput, choosePasswordLayout, confirmPasswordInput,
          confirmPasswordLayout, divider, errorText, headerText, leftGuideline, passwordRequirements,
          rightGuideline, submitButton, title, titleText, topGuideline);
    }
    // getResourceName yields package:type/entry, so a missing errorText is reported with a name
    // ending in id/errorText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
