/*
 * Binds the device verification screen to typed fields: a ConstraintLayout root, three guidelines,
 * header and explanation texts, the code input with its SecureTextInputLayout, submit, resend and
 * email-verification buttons, and a nested binding for an included toolbar. The inflate overloads
 * inflate the layout and delegate to bind, which finds each child by ID in field order. bind
 * throws a NullPointerException naming the first view that is absent. The toolbar is resolved in
 * two steps: its root view is found here and then wrapped by
 * LayoutToolbarRegistrationBinding.bind.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class FragmentRegistrationVerifyDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView header;

  @NonNull
  public final SelrofenTextButton resendCodeButton;

  @NonNull
  public final Button submitButton;

  /**
   * Holds a nested binding built from the included toolbar's root view, not the view itself.
   */
  @NonNull
  public final LayoutToolbarRegistrationBinding toolbarLayout;

  /**
   * The edit text is found directly from this screen's root by its own ID, not through
   * verificationCodeInputLayout, so both must be present as separate IDs.
   */
  @NonNull
  public final AppCompatEditText verificationCodeInput;

  @NonNull
  public final SecureTextInputLayout verificationCodeInputLayout;

  @NonNull
  public final TextView verifyDevicesText;

  @NonNull
  public final Button verifyUsingEmailButton;

  /**
   * Reached only from bind, after every view has been found and the toolbar binding has been
   * built.
   */
  private FragmentRegistrationVerifyDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull TextView header,
      @NonNull SelrofenTextButton resendCodeButton, @NonNull Button submitButton,
      @NonNull LayoutToolbarRegistrationBinding toolbarLayout,
      @NonNull AppCompatEditText verificationCodeInput,
      @NonNull SecureTextInputLayout verificationCodeInputLayout,
      @NonNull TextView verifyDevicesText, @NonNull Button verifyUsingEmailButton) {
    this.rootView = rootView;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.header = header;
    this.resendCodeButton = resendCodeButton;
    this.submitButton = submitButton;
    this.toolbarLayout = toolbarLayout;
    this.verificationCodeInput = verificationCodeInput;
    this.verificationCodeInputLayout = verificationCodeInputLayout;
    this.verifyDevicesText = verifyDevicesText;
    this.verifyUsingEmailButton = verifyUsingEmailButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationVerifyDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationVerifyDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so the inflater never attaches; parent only supplies layout
    // params, and attaching is left to the check below.
    View root = inflater.inflate(R.layout.fragment_registration_verify_device, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; the root is added before bind runs
      // its checks.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationVerifyDeviceBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required view can be named.
    int id;
    // Any null lookup breaks out of this block to the exception below, with id naming the view
    // that was missing.
    missingId: {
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

      id = com.selrofen.pro.R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resendCodeButton;
      SelrofenTextButton resendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (resendCodeButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The toolbar's root is first looked up as a plain View, so a missing include is reported
      // with this screen's ID before the nested bind runs.
      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // If the nested bind throws, that exception propagates from here and the remaining lookups
      // never run.
      LayoutToolbarRegistrationBinding binding_toolbarLayout = LayoutToolbarRegistrationBinding.bind(toolbarLayout);

      id = com.selrofen.pro.R.id.verificationCodeInput;
      AppCompatEditText verificationCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.verificationCodeInputLayout;
      SecureTextInputLayout verificationCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.verifyDevicesText;
      TextView verifyDevicesText = ViewBindings.findChildViewById(rootView, id);
      if (verifyDevicesText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.verifyUsingEmailButton;
      Button verifyUsingEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyUsingEmailButton == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, and the argument order must match the
      // constructor's parameter order.
      return new FragmentRegistrationVerifyDeviceBinding((ConstraintLayout) rootView,
          guidelineBottom, guidelineLeft, guidelineRight, header, resendCodeButton, submitButton,
          binding_toolbarLayout, verificationCodeInput, verificationCodeInputLayout,
          verifyDevicesText, verifyUsingEmailButton);
    }
    // Builds the error text from the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
