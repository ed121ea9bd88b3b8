/*
 * Binds the views of the fragment_onboarding_authentication layout to typed final fields, so
 * callers reach them without doing their own lookups. Callers either use an inflate overload,
 * which inflates the layout and passes its root to bind, or call bind on a root they already hold.
 * bind looks up each required child in a fixed order and reaches the private constructor only
 * after every lookup succeeds, so every public field is non-null for the life of the object. A
 * missing view ends binding with a NullPointerException that names the resource, and no partly
 * filled object is returned.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentOnboardingAuthenticationBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot(). bind casts the given view to ConstraintLayout before
   * storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementTextView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Button authenticationButton;

  @NonNull
  public final ImageView authenticationFingerprintIcon;

  /**
   * bind assigns the root view itself here instead of looking it up by id, so this field and
   * getRoot() return the same object.
   */
  @NonNull
  public final ConstraintLayout authenticationScreen;

  @NonNull
  public final NestedScrollView contentScrollView;

  @NonNull
  public final SelrofenTextButton forgotPasswordSelrofenButton;

  @NonNull
  public final FrameLayout mainButtonFrame;

  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextView passwordTitleLabel;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView welcomeMessage;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private FragmentOnboardingAuthenticationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreementTextView, @NonNull AppBarLayout appbar,
      @NonNull Button authenticationButton, @NonNull ImageView authenticationFingerprintIcon,
      @NonNull ConstraintLayout authenticationScreen, @NonNull NestedScrollView contentScrollView,
      @NonNull SelrofenTextButton forgotPasswordSelrofenButton, @NonNull FrameLayout mainButtonFrame,
      @NonNull TextInputEditText passwordEditText, @NonNull TextInputLayout passwordInputLayout,
      @NonNull TextView passwordTitleLabel, @NonNull TextView titleTextView,
      @NonNull MaterialToolbar toolbar, @NonNull TextView welcomeMessage) {
    this.rootView = rootView;
    this.agreementTextView = agreementTextView;
    this.appbar = appbar;
    this.authenticationButton = authenticationButton;
    this.authenticationFingerprintIcon = authenticationFingerprintIcon;
    this.authenticationScreen = authenticationScreen;
    this.contentScrollView = contentScrollView;
    this.forgotPasswordSelrofenButton = forgotPasswordSelrofenButton;
    this.mainButtonFrame = mainButtonFrame;
    this.passwordEditText = passwordEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordTitleLabel = passwordTitleLabel;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
    this.welcomeMessage = welcomeMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingAuthenticationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout params and is not attached anywhere;
    // the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingAuthenticationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent.
    // parent is still passed so that the root's layout params are built for that container.
    // Attaching, when it is asked for, happens by hand below.
    View root = inflater.inflate(R.layout.fragment_onboarding_authentication, parent, false);
    // If attachToParent is true, parent must be non-null. The one-argument overload passes false,
    // so it never reaches this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingAuthenticationBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Each lookup sets id before it runs, so after a break id names the view that was not found.
    // Lookups follow field order, so when several views are missing only the earliest one is
    // reported.
    missingId: {
      id = com.selrofen.pro.R.id.agreementTextView;
      TextView agreementTextView = ViewBindings.findChildViewById(rootView, id);
      if (agreementTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.authenticationButton;
      Button authenticationButton = ViewBindings.findChildViewById(rootView, id);
      if (authenticationButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.authenticationFingerprintIcon;
      ImageView authenticationFingerprintIcon = ViewBindings.findChildViewById(rootView, id);
      if (authenticationFingerprintIcon == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException before
      // the remaining lookups run.
      ConstraintLayout authenticationScreen = (ConstraintLayout) rootView;

      id = com.selrofen.pro.R.id.contentScrollView;
      NestedScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.forgotPasswordSelrofenButton;
      SelrofenTextButton forgotPasswordSelrofenButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordSelrofenButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.mainButtonFrame;
      FrameLayout mainButtonFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainButtonFrame == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordTitleLabel;
      TextView passwordTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (passwordTitleLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.welcomeMessage;
      TextView welcomeMessage = ViewBindings.findChildViewById(rootView, id);
      if (welcomeMessage == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed.
      return new FragmentOnboardingAuthenticationBinding((ConstraintLayout) rootView,
          agreementTextView, appbar, authenticationButton, authenticationFingerprintIcon,
          authenticationScreen, contentScrollView, forgotPasswordSelrofenButton, mainButtonFrame,
          passwordEditText, passwordInputLayout, passwordTitleLabel, titleTextView, toolbar,
          welcomeMessage);
    }
    // Example: if toolbar is absent, id still holds the toolbar id, getResourceName yields a name
    // of the form package:id/toolbar, and that name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
