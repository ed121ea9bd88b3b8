/*
 * Binds the `fragment_sso_input_mrk` layout. `inflate` creates the view tree and passes its root
 * to `bind`, which resolves twelve required children in a fixed order: three guidelines, several
 * text views, an edit field with its `TextInputLayout`, a `Button`, a text button and an included
 * toolbar layout wrapped in `LayoutToolbarRegistrationBinding`. Every field is final and assigned
 * once by the private constructor, so a binding either has all views or is never created. The
 * first lookup that returns null ends `bind` with an exception naming that id.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentSsoInputMrkBinding implements ViewBinding {
  /**
   * Private and exposed only through `getRoot`, which returns it as a `ConstraintLayout`.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView keyTitleLabel;

  /**
   * The edit field and the `TextInputLayout` around it are bound separately. Callers can therefore
   * read text from the field and set hints or errors on the layout without walking from one to the
   * other.
   */
  @NonNull
  public final TextInputEditText mrkInput;

  @NonNull
  public final TextInputLayout mrkInputLayout;

  /**
   * Typed as `TextView`, so the layout may use any `TextView` subclass for this id, but the field
   * exposes only `TextView` methods without a cast.
   */
  @NonNull
  public final TextView noRecoveryKeyButton;

  @NonNull
  public final Button recoverButton;

  @NonNull
  public final SelrofenTextButton scanButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * A nested binding for the included toolbar layout; its children are reached through this object
   * rather than through lookups on the root.
   */
  @NonNull
  public final LayoutToolbarRegistrationBinding toolbarLayout;

  private FragmentSsoInputMrkBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull TextView keyTitleLabel,
      @NonNull TextInputEditText mrkInput, @NonNull TextInputLayout mrkInputLayout,
      @NonNull TextView noRecoveryKeyButton, @NonNull Button recoverButton,
      @NonNull SelrofenTextButton scanButton, @NonNull TextView subtitleText,
      @NonNull TextView titleText, @NonNull LayoutToolbarRegistrationBinding toolbarLayout) {
    this.rootView = rootView;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.keyTitleLabel = keyTitleLabel;
    this.mrkInput = mrkInput;
    this.mrkInputLayout = mrkInputLayout;
    this.noRecoveryKeyButton = noRecoveryKeyButton;
    this.recoverButton = recoverButton;
    this.scanButton = scanButton;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSsoInputMrkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSsoInputMrkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sso_input_mrk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSsoInputMrkBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // Any `break` jumps to the throw after this block while `id` still holds the lookup that
    // failed. For example, if `scanButton` is absent, `subtitleText`, `titleText` and
    // `toolbarLayout` are never looked up, and the message names `scanButton`'s id.
    missingId: {
      // Ids are taken from two R classes: the guidelines, keyTitleLabel, subtitleText and
      // toolbarLayout use this module's R, and the rest use com.selrofen.pro.R. Changing which table
      // an id comes from can make a lookup return null at runtime.
      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.keyTitleLabel;
      TextView keyTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (keyTitleLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.mrkInput;
      TextInputEditText mrkInput = ViewBindings.findChildViewById(rootView, id);
      if (mrkInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.mrkInputLayout;
      TextInputLayout mrkInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (mrkInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.noRecoveryKeyButton;
      TextView noRecoveryKeyButton = ViewBindings.findChildViewById(rootView, id);
      if (noRecoveryKeyButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.recoverButton;
      Button recoverButton = ViewBindings.findChildViewById(rootView, id);
      if (recoverButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.scanButton;
      SelrofenTextButton scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // Found as a plain `View` because only the nested binding uses it, after every other lookup
      // here has succeeded.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // Delegates the include's own child lookups to its binding class, producing the object
      // stored in the `toolbarLayout` field.
      LayoutToolbarRegistrationBinding binding_toolbarLayout = LayoutToolbarRegistrationBinding.bind(toolbarLayout);

      // The root is cast unchecked, so a root that is not a `ConstraintLayout` ends in
      // `ClassCastException` instead of the missing-view message below.
      return new FragmentSsoInputMrkBinding((ConstraintLayout) rootView, guidelineBottom,
          guidelineLeft, guidelineRight, keyTitleLabel, mrkInput, mrkInputLayout,
          noRecoveryKeyButton, recoverButton, scanButton, subtitleText, titleText,
          binding_toolbarLayout);
    }
    // `getResourceName` maps the recorded numeric id back to its full resource name, so the
    // message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
