/*
 * Binds the messenger registration layout, with its username and two password fields, to typed
 * view references. inflate creates the view tree and passes its root to bind. bind looks up every
 * view by id in field order and aborts with an exception naming the first required view it cannot
 * find. Otherwise it builds an instance whose final fields hold all the found views. Optional
 * views are stored even when the lookup returned null, so only the NonNull fields can be used
 * without a check.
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
 * The fields are final and set only by the private constructor, so the references never change
 * after bind returns.
 */
public final class FragmentRegistrationMessengerRegisterBinding implements ViewBinding {
  /**
   * Same object bind received, narrowed to ConstraintLayout and handed out by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Optional: bind stores the lookup result without checking it, so this and every other Nullable
   * field may be null.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  /**
   * choosePassword, confirmPassword and username each pair an input with its
   * SecureTextInputLayout, and bind requires all six.
   */
  @NonNull
  public final AppCompatEditText choosePasswordInput;

  @NonNull
  public final SecureTextInputLayout choosePasswordLayout;

  @NonNull
  public final AppCompatEditText confirmPasswordInput;

  @NonNull
  public final SecureTextInputLayout confirmPasswordLayout;

  @NonNull
  public final Button createAccountButton;

  @Nullable
  public final View divider;

  @NonNull
  public final TextView errorText;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final TextView noteText;

  @Nullable
  public final Guideline rightGuideline;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final Guideline topGuideline;

  @NonNull
  public final AppCompatEditText usernameInput;

  @NonNull
  public final SecureTextInputLayout usernameLayout;

  /**
   * Reachable only through bind, which guarantees that every NonNull argument was found.
   */
  private FragmentRegistrationMessengerRegisterBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView backButton, @Nullable View backgroundCover,
      @NonNull AppCompatEditText choosePasswordInput,
      @NonNull SecureTextInputLayout choosePasswordLayout,
      @NonNull AppCompatEditText confirmPasswordInput,
      @NonNull SecureTextInputLayout confirmPasswordLayout, @NonNull Button createAccountButton,
      @Nullable View divider, @NonNull TextView errorText, @Nullable TextView headerText,
      @Nullable Guideline leftGuideline, @NonNull TextView noteText,
      @Nullable Guideline rightGuideline, @Nullable TextView titleText,
      @Nullable Guideline topGuideline, @NonNull AppCompatEditText usernameInput,
      @NonNull SecureTextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.choosePasswordInput = choosePasswordInput;
    this.choosePasswordLayout = choosePasswordLayout;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.createAccountButton = createAccountButton;
    this.divider = divider;
    this.errorText = errorText;
    this.headerText = headerText;
    this.leftGuideline = leftGuideline;
    this.noteText = noteText;
    this.rightGuideline = rightGuideline;
    this.titleText = titleText;
    this.topGuideline = topGuideline;
    this.usernameInput = usernameInput;
    this.usernameLayout = usernameLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent; the view is not attached, and the layout's root gets no parent
   * layout params.
   */
  @NonNull
  public static FragmentRegistrationMessengerRegisterBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationMessengerRegisterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches, so the returned view is the layout root that bind expects;
    // attaching happens afterwards by hand, which requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_registration_messenger_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationMessengerRegisterBinding bind(@NonNull View rootView) {
    // Only required views are null-checked; a missing one reports its resource name.
    int id;
    // Breaking out of this labeled block jumps past the return to the throw, and id then still
    // names the view whose lookup failed.
    missingId: {
      id = com.selrofen.pro.R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.choosePasswordInput;
      AppCompatEditText choosePasswordInput = ViewBindings.findChildViewById(rootView, id);
      // Views are checked in field order. If both createAccountButton and usernameInput are
      // absent, the message names createAccountButton because bind stops there first.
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

      id = com.selrofen.pro.R.id.createAccountButton;
      Button createAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (createAccountButton == null) {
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

      // noteText's id is read from the app's own R, while most others come from
      // com.selrofen.pro.R; either way the lookup compares only the int.
      id = R.id.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      // The username pair is checked last, so a layout missing it still passes every earlier check
      // before failing here.
      id = com.selrofen.pro.R.id.usernameInput;
      AppCompatEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.usernameLayout;
      SecureTextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, for example when bind is
      // called on another layout's view.
      return new FragmentRegistrationMessengerRegisterBinding((ConstraintLayout) rootView,
          backButton, backgroundCover, choosePasswordInput, choosePasswordLayout,
          confirmPasswordInput, confirmPasswordLayout, createAccountButton, divider, errorText,
          headerText, leftGuideline, noteText, rightGuideline, titleText, topGuideline,
          usernameInput, usernameLayout);
    }
    // The id is turned into its package:type/entry resource name, so a missing usernameLayout
    // gives a message ending in id/usernameLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
