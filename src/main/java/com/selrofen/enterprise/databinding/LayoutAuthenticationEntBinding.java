/*
 * Binds layout_authentication_ent, a sign-in layout with a password field, sign-in and reset
 * buttons, a fingerprint icon and a network settings button. Nine fields are marked @Nullable and
 * are stored as found, possibly null. Eight children are required and are checked one by one, and
 * the first missing one aborts bind with an exception. inflate creates the tree and calls bind,
 * which also stores the root itself as fragmentRoot, so getRoot and fragmentRoot return the same
 * object.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public final class LayoutAuthenticationEntBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final View authBackground;

  @NonNull
  public final RelativeLayout authenticationLayout;

  @Nullable
  public final LinearLayout buttonLayout;

  @Nullable
  public final View divider;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView fingerprintIcon;

  /**
   * Not a child: bind assigns the root view itself here, so this is the same object that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout fragmentRoot;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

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

  /**
   * Private; bind calls it only after every required lookup has succeeded, passing the optional
   * views through unchecked.
   */
  private LayoutAuthenticationEntBinding(@NonNull ConstraintLayout rootView,
      @Nullable View authBackground, @NonNull RelativeLayout authenticationLayout,
      @Nullable LinearLayout buttonLayout, @Nullable View divider, @NonNull TextView errorText,
      @NonNull ImageView fingerprintIcon, @NonNull ConstraintLayout fragmentRoot,
      @Nullable Guideline guideline, @Nullable TextView headerText, @Nullable Guideline leftGuideline,
      @NonNull ImageView networkSettingsButton, @NonNull AppCompatEditText passwordInput,
      @NonNull SecureTextInputLayout passwordLayout, @NonNull SelrofenTextButton resetButton,
      @Nullable Guideline rightGuideline, @NonNull Button signInButton, @Nullable TextView titleText,
      @Nullable Guideline topGuideline) {
    this.rootView = rootView;
    this.authBackground = authBackground;
    this.authenticationLayout = authenticationLayout;
    this.buttonLayout = buttonLayout;
    this.divider = divider;
    this.errorText = errorText;
    this.fingerprintIcon = fingerprintIcon;
    this.fragmentRoot = fragmentRoot;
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
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that fragmentRoot holds.
    return rootView;
  }

  @NonNull
  public static LayoutAuthenticationEntBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAuthenticationEntBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does when attachToParent is true, and that path
    // needs a non-null parent. The parent here only shapes the root's layout params.
    View root = inflater.inflate(R.layout.layout_authentication_ent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAuthenticationEntBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // Views that exist only in some layout variants are looked up without a null check.
    int id;
    missingId: {
      // Optional lookups never assign id, so when a later required view is missing, the error
      // always names that required view and never an optional one.
      View authBackground = ViewBindings.findChildViewById(rootView, R.id.authBackground);

      id = R.id.authenticationLayout;
      RelativeLayout authenticationLayout = ViewBindings.findChildViewById(rootView, id);
      // First of eight required checks. A null result here skips every later lookup, including the
      // optional ones.
      if (authenticationLayout == null) {
        break missingId;
      }

      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, R.id.buttonLayout);

      // Like the other ids from com.selrofen.pro.R, this one must exist in that resource set even
      // though the layout comes from this package's R.
      View divider = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.divider);

      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fingerprintIcon;
      ImageView fingerprintIcon = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintIcon == null) {
        break missingId;
      }

      // No lookup is done: the root itself is cast, so this field can never be missing. A root
      // that is not a ConstraintLayout throws ClassCastException here, before the constructor call
      // repeats the cast.
      ConstraintLayout fragmentRoot = (ConstraintLayout) rootView;

      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      // Optional and taken from com.selrofen.pro.R; a missing headerText leaves the field null and
      // bind carries on.
      TextView headerText = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.headerText);

      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, R.id.leftGuideline);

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
      // findChildViewById's generic result is cast on assignment, so a view with this id that is
      // not a SecureTextInputLayout throws ClassCastException here rather than being reported as
      // missing.
      SecureTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resetButton;
      SelrofenTextButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // The three Guidelines checked elsewhere in this method may each be null independently; bind
      // does not require them to appear together.
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, R.id.rightGuideline);

      id = com.selrofen.pro.R.id.signInButton;
      Button signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      TextView titleText = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.titleText);

      Guideline topGuideline = ViewBindings.findChildViewById(rootView, R.id.topGuideline);

      // At this point all eight required views are non-null. The nine optional values are passed
      // on exactly as found.
      return new LayoutAuthenticationEntBinding((ConstraintLayout) rootView, authBackground,
          authenticationLayout, buttonLayout, divider, errorText, fingerprintIcon, fragmentRoot,
          guideline, headerText, leftGuideline, networkSettingsButton, passwordInput, passwordLayout,
          resetButton, rightGuideline, signInButton, titleText, topGuideline);
    }
    // For example, if every required view except signInButton is present, id holds
    // com.selrofen.pro.R.id.signInButton at the break, and the message names that resource as
    // resolved through the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
