/*
 * Wraps the sign-in layout variant that has no network-settings button, reset button or button
 * layout. It does so with the same required-or-optional scheme as the enterprise sign-in binding.
 * bind looks up fifteen children in a fixed order. Eight of them are required and seven are
 * optional, and an absent optional view leaves its field null. inflate only creates the tree and
 * delegates to bind, so both entry points enforce the same checks.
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
import com.selrofen.enterprise.customviews.SelrofenTextButton;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentRegistrationLoginMeBinding implements ViewBinding {
  /**
   * Holds the layout root, which bind casts to ConstraintLayout when it builds the object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Optional: bind stores null when the layout has no back button, so it needs a null check before
   * use.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  @Nullable
  public final View divider;

  /**
   * Required, and the first required view looked up, so a layout lacking it reports errorText
   * before anything else.
   */
  @NonNull
  public final TextView errorText;

  @NonNull
  public final SelrofenTextButton forgotPasswordButton;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final AppCompatEditText passwordInput;

  @NonNull
  public final SecureTextInputLayout passwordLayout;

  @Nullable
  public final Guideline rightGuideline;

  @NonNull
  public final Button signInButton;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final Guideline topGuideline;

  @NonNull
  public final AppCompatEditText usernameInput;

  @NonNull
  public final SecureTextInputLayout usernameLayout;

  private FragmentRegistrationLoginMeBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView backButton, @Nullable View backgroundCover, @Nullable View divider,
      @NonNull TextView errorText, @NonNull SelrofenTextButton forgotPasswordButton,
      @Nullable TextView headerText, @Nullable Guideline leftGuideline,
      @NonNull AppCompatEditText passwordInput, @NonNull SecureTextInputLayout passwordLayout,
      @Nullable Guideline rightGuideline, @NonNull Button signInButton, @Nullable TextView titleText,
      @Nullable Guideline topGuideline, @NonNull AppCompatEditText usernameInput,
      @NonNull SecureTextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.divider = divider;
    this.errorText = errorText;
    this.forgotPasswordButton = forgotPasswordButton;
    this.headerText = headerText;
    this.leftGuideline = leftGuideline;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.rightGuideline = rightGuideline;
    this.signInButton = signInButton;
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

  @NonNull
  public static FragmentRegistrationLoginMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationLoginMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps attachment in the caller's hands; addView below is the only place it
    // happens.
    View root = inflater.inflate(R.layout.fragment_registration_login_me, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationLoginMeBinding bind(@NonNull View rootView) {
    // Views without a null check are optional and may be absent from some layout variants.
    int id;
    // Every lookup writes id first. Only the required views can break out, so id at the throw
    // always names a missing required view.
    missingId: {
      id = com.selrofen.pro.R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.forgotPasswordButton;
      SelrofenTextButton forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      // Example: with errorText and forgotPasswordButton present, the optional headerText and
      // leftGuideline may be null without effect. A missing passwordInput then breaks with id set
      // to its ID.
      id = com.selrofen.pro.R.id.passwordInput;
      AppCompatEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordLayout;
      SecureTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.signInButton;
      Button signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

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

      // Reached only after all eight required views were found. The root cast can still throw
      // ClassCastException here.
      return new FragmentRegistrationLoginMeBinding((ConstraintLayout) rootView, backButton,
          backgroundCover, divider, errorText, forgotPasswordButton, headerText, leftGuideline,
          passwordInput, passwordLayout, rightGuideline, signInButton, titleText, topGuideline,
          usernameInput, usernameLayout);
    }
    // The numeric ID is converted to its package:id/name form so the message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
