/*
 * Holds typed references to the views of the close-account layout: a ConstraintLayout root with
 * cancel and close buttons, several text views, three guidelines, and a password field with its
 * SecureTextInputLayout. Callers either inflate the layout, which hands its root to bind, or call
 * bind on a root they already have. bind looks up each child by ID in a fixed order, stops at the
 * first one not found and throws NullPointerException naming that ID. Only when all thirteen are
 * found does it call the private constructor, so every public field of an existing binding is
 * non-null.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class FragmentCloseAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SelrofenTextButton cancelButton;

  @NonNull
  public final MaterialButton closeAccountButton;

  @NonNull
  public final TextView deleteAccountInfoText;

  @NonNull
  public final TextView deleteMessageHistoryText;

  @NonNull
  public final TextView deleteNetworkHistoryText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView enterPassword;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final AppCompatEditText passwordInput;

  @NonNull
  public final SecureTextInputLayout passwordLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind, which has checked every argument against null
   * before calling it.
   */
  private FragmentCloseAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull SelrofenTextButton cancelButton, @NonNull MaterialButton closeAccountButton,
      @NonNull TextView deleteAccountInfoText, @NonNull TextView deleteMessageHistoryText,
      @NonNull TextView deleteNetworkHistoryText, @NonNull TextView descriptionText,
      @NonNull TextView enterPassword, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull AppCompatEditText passwordInput, @NonNull SecureTextInputLayout passwordLayout,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.closeAccountButton = closeAccountButton;
    this.deleteAccountInfoText = deleteAccountInfoText;
    this.deleteMessageHistoryText = deleteMessageHistoryText;
    this.deleteNetworkHistoryText = deleteNetworkHistoryText;
    this.descriptionText = descriptionText;
    this.enterPassword = enterPassword;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloseAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's XML layout parameters are not
    // resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloseAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout's own root rather than the parent;
    // attaching is done by hand below, so bind still receives the ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_close_account, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloseAccountBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // Each break leaves this labelled block with id still holding the ID that failed, skipping the
    // return and landing on the error path below.
    missingId: {
      id = com.selrofen.pro.R.id.cancelButton;
      // A null result means the ID is absent under rootView; a view that is present but of another
      // type fails the assignment with ClassCastException instead.
      SelrofenTextButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.closeAccountButton;
      MaterialButton closeAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (closeAccountButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.deleteAccountInfoText;
      TextView deleteAccountInfoText = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountInfoText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.deleteMessageHistoryText;
      TextView deleteMessageHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (deleteMessageHistoryText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.deleteNetworkHistoryText;
      TextView deleteNetworkHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (deleteNetworkHistoryText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.enterPassword;
      TextView enterPassword = ViewBindings.findChildViewById(rootView, id);
      if (enterPassword == null) {
        break missingId;
      }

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

      id = com.selrofen.pro.R.id.passwordInput;
      // Order decides only which ID is reported: if passwordInput and passwordLayout were both
      // absent, the message names passwordInput, because its check runs first.
      AppCompatEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordLayout;
      SecureTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; the cast of the root to ConstraintLayout
      // also happens only here.
      return new FragmentCloseAccountBinding((ConstraintLayout) rootView, cancelButton,
          closeAccountButton, deleteAccountInfoText, deleteMessageHistoryText,
          deleteNetworkHistoryText, descriptionText, enterPassword, guidelineBottom, guidelineLeft,
          guidelineRight, passwordInput, passwordLayout, titleText);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message, and
    // throws Resources.NotFoundException if the ID names no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so inflate and other callers pass it on without declaring
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
