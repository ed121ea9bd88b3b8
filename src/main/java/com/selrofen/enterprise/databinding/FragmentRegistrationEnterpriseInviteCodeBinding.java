/*
 * Binds the views of the enterprise invite-code registration layout to typed final fields, so a
 * screen can use the two inputs, the help icon and the submit button directly. inflate builds the
 * layout without attaching, adds it to the parent when asked, and hands the root to bind.
 * Alternatively, bind can be called on a root the caller already has. bind resolves each child by
 * id. Missing optional views become null fields, while a missing required view stops binding with
 * a NullPointerException naming its resource. Fields are final and set once in the private
 * constructor.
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

public final class FragmentRegistrationEnterpriseInviteCodeBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the root view to ConstraintLayout, so a root of another
   * type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Left null when the bound layout has no view with this id. Callers must test for null before
   * use.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  @Nullable
  public final View divider;

  /**
   * Non-null by contract, because bind throws before construction if this view cannot be found.
   */
  @NonNull
  public final TextView errorText;

  @Nullable
  public final TextView headerText;

  /**
   * Required like the other non-null fields, so code reacting to the help icon can use it without
   * a null check.
   */
  @NonNull
  public final ImageView inviteCodeHelpButton;

  @NonNull
  public final AppCompatEditText inviteCodeInput;

  @NonNull
  public final SecureTextInputLayout inviteCodeInputLayout;

  @NonNull
  public final AppCompatEditText inviteUsernameInput;

  @NonNull
  public final SecureTextInputLayout inviteUsernameLayout;

  @Nullable
  public final Guideline leftGuideline;

  @Nullable
  public final Guideline rightGuideline;

  @NonNull
  public final Button submitButton;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final Guideline topGuideline;

  /**
   * Private so every instance comes from bind and therefore satisfies the required-view checks.
   */
  private FragmentRegistrationEnterpriseInviteCodeBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView backButton, @Nullable View backgroundCover, @Nullable View divider,
      @NonNull TextView errorText, @Nullable TextView headerText,
      @NonNull ImageView inviteCodeHelpButton, @NonNull AppCompatEditText inviteCodeInput,
      @NonNull SecureTextInputLayout inviteCodeInputLayout,
      @NonNull AppCompatEditText inviteUsernameInput,
      @NonNull SecureTextInputLayout inviteUsernameLayout, @Nullable Guideline leftGuideline,
      @Nullable Guideline rightGuideline, @NonNull Button submitButton, @Nullable TextView titleText,
      @Nullable Guideline topGuideline) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.divider = divider;
    this.errorText = errorText;
    this.headerText = headerText;
    this.inviteCodeHelpButton = inviteCodeHelpButton;
    this.inviteCodeInput = inviteCodeInput;
    this.inviteCodeInputLayout = inviteCodeInputLayout;
    this.inviteUsernameInput = inviteUsernameInput;
    this.inviteUsernameLayout = inviteUsernameLayout;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.submitButton = submitButton;
    this.titleText = titleText;
    this.topGuideline = topGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationEnterpriseInviteCodeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationEnterpriseInviteCodeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets layout params matching it.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_registration_enterprise_invite_code, parent, false);
    // parent must be non-null whenever attachToParent is true, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationEnterpriseInviteCodeBinding bind(@NonNull View rootView) {
    // Only the views required by every layout variant are null-checked.
    int id;
    // Each required check that finds null breaks out here with id set to that view's id, bypassing
    // the constructor and landing on the throw after the block.
    missingId: {
      // id is set before each lookup, optional ones too, so it always matches the lookup that
      // triggered a break.
      id = com.selrofen.pro.R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      // Checks run in field order, so only the first missing required view is reported. If
      // errorText and submitButton were both absent, the message would name errorText.
      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.inviteCodeHelpButton;
      ImageView inviteCodeHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeHelpButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.inviteCodeInput;
      AppCompatEditText inviteCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.inviteCodeInputLayout;
      SecureTextInputLayout inviteCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.inviteUsernameInput;
      AppCompatEditText inviteUsernameInput = ViewBindings.findChildViewById(rootView, id);
      if (inviteUsernameInput == null) {
        break missingId;
      }

      id = R.id.inviteUsernameLayout;
      SecureTextInputLayout inviteUsernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (inviteUsernameLayout == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      return new FragmentRegistrationEnterpriseInviteCodeBinding((ConstraintLayout) rootView,
          backButton, backgroundCover, divider, errorText, headerText, inviteCodeHelpButton,
          inviteCodeInput, inviteCodeInputLayout, inviteUsernameInput, inviteUsernameLayout,
          leftGuideline, rightGuideline, submitButton, titleText, topGuideline);
    }
    // Resolves the failing id to its resource name so the exception message points at the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
