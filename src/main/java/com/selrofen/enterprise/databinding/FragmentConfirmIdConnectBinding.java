/*
 * Ties the views of the fragment_confirm_id_connect layout to typed fields. Either inflate
 * overload builds the view tree and hands its root to bind. bind finds each required child by id
 * and wraps the included toolbar in its own LayoutToolbarRegistrationBinding. It then builds the
 * object through the private constructor. If any child is absent, bind throws before any instance
 * exists, so every field of a returned binding is set.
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

public final class FragmentConfirmIdConnectBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot(); bind casts the view it is given to
   * ConstraintLayout, so the layout's top element must be one or a ClassCastException follows.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText codeInput;

  @NonNull
  public final ImageView confirmationCodeImage;

  @NonNull
  public final TextView confirmationCodeTextView;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView helperText;

  @NonNull
  public final SelrofenTextButton resendButton;

  @NonNull
  public final Button submitButton;

  /**
   * A nested binding rather than a View: the include's own views are reached through its fields,
   * and its root is the view found under the toolbarLayout id.
   */
  @NonNull
  public final LayoutToolbarRegistrationBinding toolbarLayout;

  private FragmentConfirmIdConnectBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText codeInput, @NonNull ImageView confirmationCodeImage,
      @NonNull TextView confirmationCodeTextView, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull TextView helperText, @NonNull SelrofenTextButton resendButton,
      @NonNull Button submitButton, @NonNull LayoutToolbarRegistrationBinding toolbarLayout) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.confirmationCodeImage = confirmationCodeImage;
    this.confirmationCodeTextView = confirmationCodeTextView;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.helperText = helperText;
    this.resendButton = resendButton;
    this.submitButton = submitButton;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmIdConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the inflated root gets no layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmIdConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so the parent only supplies layout params; attaching is
    // then done by hand. If attachToParent is true while parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_confirm_id_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmIdConnectBinding bind(@NonNull View rootView) {
    // The id is assigned before each lookup, so when a break leaves the block it still holds the
    // id of the view that failed.
    int id;
    // Labeled block: any failed lookup breaks out to the error path below, and success returns
    // from inside, so the throw runs only on a miss.
    missingId: {
      id = com.selrofen.pro.R.id.codeInput;
      AppCompatEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.confirmationCodeImage;
      ImageView confirmationCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (confirmationCodeImage == null) {
        break missingId;
      }

      id = R.id.confirmationCodeTextView;
      TextView confirmationCodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (confirmationCodeTextView == null) {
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

      id = R.id.helperText;
      TextView helperText = ViewBindings.findChildViewById(rootView, id);
      if (helperText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resendButton;
      SelrofenTextButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // Found as a plain View because the included layout's root type is left to the nested
      // binding to check.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The nested bind repeats the same lookups for the toolbar layout and throws its own
      // missing-view exception if one of them is absent.
      LayoutToolbarRegistrationBinding binding_toolbarLayout = LayoutToolbarRegistrationBinding.bind(toolbarLayout);

      return new FragmentConfirmIdConnectBinding((ConstraintLayout) rootView, codeInput,
          confirmationCodeImage, confirmationCodeTextView, guidelineBottom, guidelineLeft,
          guidelineRight, helperText, resendButton, submitButton, binding_toolbarLayout);
    }
    // Example: if codeInput is found but confirmationCodeImage is not, id still holds the image's
    // id and the message ends with its name in Android's package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
