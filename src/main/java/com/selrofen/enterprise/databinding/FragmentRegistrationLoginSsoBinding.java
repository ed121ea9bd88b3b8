/*
 * Binds the SSO login layout to typed references for its views. inflate builds the view tree and
 * hands its root to bind, which looks each view up by id in a fixed order. The first required view
 * that is absent stops the lookup and raises an exception naming it; otherwise every result goes
 * into final fields of a new instance. Nullable fields hold whatever the lookup returned and may
 * be null, while NonNull fields are present once an instance exists.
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
 * Every field is assigned once in the private constructor, so a binding only reflects the views
 * found when bind ran.
 */
public final class FragmentRegistrationLoginSsoBinding implements ViewBinding {
  /**
   * The view bind was called with, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind does not check Nullable fields, so callers must test each one before use.
   */
  @Nullable
  public final ImageView backButton;

  @Nullable
  public final View backgroundCover;

  @NonNull
  public final AppCompatEditText companyIDInput;

  @NonNull
  public final SecureTextInputLayout companyIDLayout;

  @Nullable
  public final View divider;

  @NonNull
  public final TextView errorText;

  @Nullable
  public final TextView headerText;

  @NonNull
  public final ImageView helpButton;

  @Nullable
  public final Guideline leftGuideline;

  @NonNull
  public final View resetButton;

  @Nullable
  public final Guideline rightGuideline;

  @NonNull
  public final Button signInButton;

  @Nullable
  public final TextView title;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final Guideline topGuideline;

  /**
   * Private so that the only way in is bind, which has already null-checked every NonNull
   * argument.
   */
  private FragmentRegistrationLoginSsoBinding(@NonNull ConstraintLayout rootView,
      @Nullable ImageView backButton, @Nullable View backgroundCover,
      @NonNull AppCompatEditText companyIDInput, @NonNull SecureTextInputLayout companyIDLayout,
      @Nullable View divider, @NonNull TextView errorText, @Nullable TextView headerText,
      @NonNull ImageView helpButton, @Nullable Guideline leftGuideline, @NonNull View resetButton,
      @Nullable Guideline rightGuideline, @NonNull Button signInButton, @Nullable TextView title,
      @Nullable TextView titleText, @Nullable Guideline topGuideline) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundCover = backgroundCover;
    this.companyIDInput = companyIDInput;
    this.companyIDLayout = companyIDLayout;
    this.divider = divider;
    this.errorText = errorText;
    this.headerText = headerText;
    this.helpButton = helpButton;
    this.leftGuideline = leftGuideline;
    this.resetButton = resetButton;
    this.rightGuideline = rightGuideline;
    this.signInButton = signInButton;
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
   * Shortcut that inflates with no parent and no attachment, so the layout's root gets no layout
   * params from a parent.
   */
  @NonNull
  public static FragmentRegistrationLoginSsoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationLoginSsoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view by hand, because inflating with attach set
    // would return parent instead of the layout root that bind needs; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_registration_login_sso, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationLoginSsoBinding bind(@NonNull View rootView) {
    // Only required views are null-checked; a missing one reports its resource name.
    int id;
    // A break from this labeled block skips the return and falls through to the throw, with id
    // still holding the required view that was just not found.
    missingId: {
      // Ids come from several R classes, but only the int value matters; findChildViewById returns
      // null when no descendant carries it.
      id = com.selrofen.pro.R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backgroundCover;
      View backgroundCover = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.companyIDInput;
      AppCompatEditText companyIDInput = ViewBindings.findChildViewById(rootView, id);
      // Example: if companyIDInput is absent, bind breaks here and never looks up companyIDLayout,
      // errorText or the later views, so only the first missing one is reported.
      if (companyIDInput == null) {
        break missingId;
      }

      id = R.id.companyIDLayout;
      SecureTextInputLayout companyIDLayout = ViewBindings.findChildViewById(rootView, id);
      if (companyIDLayout == null) {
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

      id = com.selrofen.pro.R.id.helpButton;
      ImageView helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.resetButton;
      View resetButton = ViewBindings.findChildViewById(rootView, id);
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

      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);

      // The cast throws ClassCastException when rootView is not a ConstraintLayout, such as the
      // root of a different layout.
      return new FragmentRegistrationLoginSsoBinding((ConstraintLayout) rootView, backButton,
          backgroundCover, companyIDInput, companyIDLayout, divider, errorText, headerText,
          helpButton, leftGuideline, resetButton, rightGuideline, signInButton, title, titleText,
          topGuideline);
    }
    // getResourceName returns the package:type/entry form, so a missing companyIDInput gives a
    // message ending in id/companyIDInput.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
