/*
 * Wraps the inflated registration-routing layout, keeping direct references to its root
 * ConstraintLayout and ten child views so callers avoid repeated ID lookups. Either inflate
 * overload inflates the layout and passes the root to bind, and bind can also be called on a view
 * inflated elsewhere. Only loginButton, registerButton and supportButton are required: if one is
 * absent, bind throws a NullPointerException naming it. The other seven fields stay null when
 * their views are not in the inflated layout.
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

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentRegistrationRoutingMessengerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final View backgroundCover;

  @Nullable
  public final View divider;

  @Nullable
  public final TextView headerText;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final Button registerButton;

  @Nullable
  public final Guideline rightGuideline;

  @NonNull
  public final SelrofenTextButton supportButton;

  @Nullable
  public final Guideline topGuideline;

  @Nullable
  public final View topPadding;

  private FragmentRegistrationRoutingMessengerBinding(@NonNull ConstraintLayout rootView,
      @Nullable View backgroundCover, @Nullable View divider, @Nullable TextView headerText,
      @Nullable Guideline leftGuideline, @NonNull Button loginButton, @NonNull Button registerButton,
      @Nullable Guideline rightGuideline, @NonNull SelrofenTextButton supportButton,
      @Nullable Guideline topGuideline, @Nullable View topPadding) {
    this.rootView = rootView;
    this.backgroundCover = backgroundCover;
    this.divider = divider;
    this.headerText = headerText;
    this.leftGuideline = leftGuideline;
    this.loginButton = loginButton;
    this.registerButton = registerButton;
    this.rightGuideline = rightGuideline;
    this.supportButton = supportButton;
    this.topGuideline = topGuideline;
    this.topPadding = topPadding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationRoutingMessengerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationRoutingMessengerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so parent only supplies layout params to the root; attaching is
    // done separately just below.
    View root = inflater.inflate(R.layout.fragment_registration_routing_messenger, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null; addView runs before bind, so the view
      // stays attached even if bind then throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationRoutingMessengerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required view can be named.
    // Views without a null check may be absent from some layout variants.
    int id;
    // Breaking out of this labeled block skips the return and reaches the exception below, with id
    // still holding the lookup that failed.
    missingId: {
      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      // If loginButton is missing, the optional views already found are dropped and no later
      // lookups run.
      if (loginButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.supportButton;
      SelrofenTextButton supportButton = ViewBindings.findChildViewById(rootView, id);
      if (supportButton == null) {
        break missingId;
      }

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topPadding;
      View topPadding = ViewBindings.findChildViewById(rootView, id);

      // The cast requires the bound root to be a ConstraintLayout; any other view type throws
      // ClassCastException.
      return new FragmentRegistrationRoutingMessengerBinding((ConstraintLayout) rootView,
          backgroundCover, divider, headerText, leftGuideline, loginButton, registerButton,
          rightGuideline, supportButton, topGuideline, topPadding);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
