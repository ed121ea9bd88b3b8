/*
 * Wraps the enterprise sign-in layout. Each child is either required, marked @NonNull, or
 * optional, marked @Nullable. inflate builds the tree and calls bind. bind looks up all eighteen
 * children in a fixed order and throws only when a required one is absent. Optional views are
 * stored as null when missing, so callers must null-check every @Nullable field before use. The
 * rest of the binding relies on the single id variable, which records the last lookup so a failure
 * can be reported by name.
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentRegistrationLoginEntBinding implements ViewBinding {
  /**
   * Root of the tree, the same object bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nullable because bind does not reject a missing back button; code using it must check for null
   * first.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  @Nullable
  public final LinearLayout buttonLayout;

  @Nullable
  public final View divider;

  /**
   * Required: bind throws if it is missing, so it is non-null on every returned instance.
   */
  @NonNull
  public final TextView errorText;

  @NonNull
  public final SelrofenTextButton forgotPasswordButton;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

  /**
   * Required, unlike the guidelines and header views around it in the constructor order.
   */
  @NonNull
  public final ImageView networkSettingsButton;

  @NonNull
  public final AppCompatEditText passwordInput;

  @NonNull
  public final SecureTextInputLayout passwordLayout;

  @NonNull
  public final SelrofenTextButton resetButton;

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

  private FragmentRegistrationLoginEntBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView backButton, @Nullable View backgroundCover,
      @Nullable LinearLayout buttonLayout, @Nullable View divider, @NonNull TextView errorText,
      @NonNull SelrofenTextButton forgotPasswordButton, @Nullable Guideline guideline,
      @Nullable TextView headerText, @Nullable Guideline leftGuideline,
      @NonNull ImageView networkSettingsButton, @NonNull AppCompatEditText passwordInput,
      @NonNull SecureTextInputLayout passwordLayout, @NonNull SelrofenTextButton resetButton,
      @Nullable Guideline rightGuideline, @NonNull Button signInButton, @Nullable TextView titleText,
      @Nullable Guideline topGuideline, @NonNull AppCompatEditText usernameInput,
      @NonNull SecureTextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.buttonLayout = buttonLayout;
    this.divider = divider;
    this.errorText = errorText;
    this.forgotPasswordButton = forgotPasswordButton;
    this.guideline = guideline;
    this.headerText = headerText;
    this.leftGuideline = leftGuideline;
    this.networkSettingsButton = networkSettingsButton;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.resetButton = resetButton;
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
  public static FragmentRegistrationLoginEntBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationLoginEntBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the caller so addView below runs at most once.
    View root = inflater.inflate(R.layout.fragment_registration_login_ent, parent, false);
    // attachToParent set to true with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationLoginEntBinding bind(@NonNull View rootView) {
    // Views without a null check are optional and may be absent from some layout variants.
    int id;
    // Optional lookups also overwrite id. They never break, though, so when the block is left, id
    // always belongs to the required view that failed.
    missingId: {
      id = com.selrofen.pro.R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      // errorText is the first required view in lookup order. Its absence is reported even if
      // later required views are also missing.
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

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      // Example: if errorText and forgotPasswordButton exist but networkSettingsButton does not,
      // the optional guideline and headerText lookups still run. Then id is set to
      // networkSettingsButton, and that name appears in the exception.
      id = com.selrofen.pro.R.id.networkSettingsButton;
      ImageView networkSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (networkSettingsButton == null) {
        break missingId;
      }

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

      id = com.selrofen.pro.R.id.resetButton;
      SelrofenTextButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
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

      // The root is cast again here. A root that is not a ConstraintLayout fails with
      // ClassCastException only after all required views were found.
      return new FragmentRegistrationLoginEntBinding((ConstraintLayout) rootView, backButton,
          backgroundCover, buttonLayout, divider, errorText, forgotPasswordButton, guideline,
          headerText, leftGuideline, networkSettingsButton, passwordInput, passwordLayout,
          resetButton, rightGuideline, signInButton, titleText, topGuideline, usernameInput,
          usernameLayout);
    }
    // getResourceName reports the failing ID as a package:id/name string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
