/*
 * Wraps an inflated layout_authentication_me view tree and exposes its child views as final
 * fields, so callers reach them without their own id lookups. Both inflate overloads inflate the
 * layout and hand the root to bind. bind looks up each child by id once and passes the results to
 * the private constructor. Required views must be present or bind throws a NullPointerException
 * naming the missing resource, while optional views are stored as null when absent. The root must
 * be a ConstraintLayout and is kept both as the binding root and as fragmentRoot.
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

/**
 * Instances are built only by bind, because the constructor is private. Every field is final, so
 * the view references never change after binding.
 */
public final class LayoutAuthenticationMeBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

/**
 * Marked nullable because bind stores the lookup result without checking it. The field is null
 * when the inflated layout has no view with this id, so callers must test it before use.
 */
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

@NonNull
public final SelrofenTextButton forgotPasswordButton;

/**
 * Not looked up by id: bind casts the root itself into this field, so it is the same object
 * getRoot returns.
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
 * Performs no checks, because bind has already rejected a null for each required view before
 * calling this.
 */
private LayoutAuthenticationMeBinding(@NonNull ConstraintLayout rootView,
    @Nullable View authBackground, @NonNull RelativeLayout authenticationLayout,
    @Nullable LinearLayout buttonLayout, @Nullable View divider, @NonNull TextView errorText,
    @NonNull ImageView fingerprintIcon, @NonNull SelrofenTextButton forgotPasswordButton,
    @NonNull ConstraintLayout fragmentRoot, @Nullable Guideline guideline,
    @Nullable TextView headerText, @Nullable Guideline leftGuideline,
    @NonNull AppCompatEditText passwordInput, @NonNull SecureTextInputLayout passwordLayout,
    @NonNull SelrofenTextButton resetButton, @Nullable Guideline rightGuideline,
    @NonNull Button signInButton, @Nullable TextView titleText, @Nullable Guideline topGuideline) {
  this.rootView = rootView;
  this.authBackground = authBackground;
  this.authenticationLayout = authenticationLayout;
  this.buttonLayout = buttonLayout;
  this.divider = divider;
  this.errorText = errorText;
  this.fingerprintIcon = fingerprintIcon;
  this.forgotPasswordButton = forgotPasswordButton;
  this.fragmentRoot = fragmentRoot;
  this.guideline = guideline;
  this.headerText = headerText;
  this.leftGuideline = leftGuideline;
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
  return rootView;
}

@NonNull
public static LayoutAuthenticationMeBinding inflate(@NonNull LayoutInflater inflater) {
  // Without a parent the inflater has no container to build the root's layout params from, and
  // nothing is attached.
  return inflate(inflater, null, false);
}

@NonNull
public static LayoutAuthenticationMeBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passing the parent with attach false lets the inflater create layout params for the parent
  // type while still returning the layout's own root. Attaching separately keeps bind working on
  // that root rather than on the parent. With attachToParent true the parent must be non-null.
  View root = inflater.inflate(R.layout.layout_authentication_me, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static LayoutAuthenticationMeBinding bind(@NonNull View rootView) {
  // Optional views may stay null; a missing required view breaks out with its id.
  int id;
  // A break leaves this block and falls through to the throw below. Each required lookup stores
  // its id in id before searching, while optional lookups pass their id inline, so after a break
  // id holds the required id that failed. Checks run in this order, so if errorText and
  // signInButton are both missing, only errorText is reported.
  missingId: {
    View authBackground = ViewBindings.findChildViewById(rootView, R.id.authBackground);

    id = R.id.authenticationLayout;
    RelativeLayout authenticationLayout = ViewBindings.findChildViewById(rootView, id);
    if (authenticationLayout == null) {
      break missingId;
    }

    LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, R.id.buttonLayout);

    // Some ids come from com.selrofen.pro.R rather than this package's R; the lookup depends on the
    // id value matching what the inflated layout actually assigned.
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

    id = com.selrofen.pro.R.id.forgotPasswordButton;
    SelrofenTextButton forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
    if (forgotPasswordButton == null) {
      break missingId;
    }

    // The cast throws ClassCastException if the root is not a ConstraintLayout. The same object is
    // also passed as rootView below.
    ConstraintLayout fragmentRoot = (ConstraintLayout) rootView;

    Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

    TextView headerText = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.headerText);

    Guideline leftGuideline = ViewBindings.findChildViewById(rootView, R.id.leftGuideline);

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

    Guideline rightGuideline = ViewBindings.findChildViewById(rootView, R.id.rightGuideline);

    id = com.selrofen.pro.R.id.signInButton;
    Button signInButton = ViewBindings.findChildViewById(rootView, id);
    if (signInButton == null) {
      break missingId;
    }

    TextView titleText = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.titleText);

    Guideline topGuideline = ViewBindings.findChildViewById(rootView, R.id.topGuideline);

    // Reached only when every required lookup returned a view.
    return new LayoutAuthenticationMeBinding((ConstraintLayout) rootView, authBackground,
        authenticationLayout, buttonLayout, divider, errorText, fingerprintIcon,
        forgotPasswordButton, fragmentRoot, guideline, headerText, leftGuideline, passwordInput,
        passwordLayout, resetButton, rightGuideline, signInButton, titleText, topGuideline);
  }
  // getResourceName returns the full package:type/entry form, so a missing passwordInput yields a
  // message ending in :id/passwordInput.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
