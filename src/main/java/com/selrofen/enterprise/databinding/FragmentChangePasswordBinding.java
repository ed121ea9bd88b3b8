/*
 * Binds a form whose root is a ScrollView: a ConstraintLayout content area, a title, an error
 * text, a requirements text, a submit button and two guidelines. Each of the three password
 * entries is exposed as two separate fields, an AppCompatEditText and a SecureTextInputLayout, and
 * each is looked up on its own from the root. The inflate overloads inflate the layout and pass it
 * to bind, which requires all thirteen children and throws with the name of the first one it
 * cannot find. A returned holder therefore always has every field set.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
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

public final class FragmentChangePasswordBinding implements ViewBinding {
  /**
   * The scrolling root returned by getRoot; callers add this view, not changePasswordContent, to
   * their hierarchy.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ConstraintLayout changePasswordContent;

  @NonNull
  public final TextView changePasswordTitle;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final AppCompatEditText newPasswordEditText;

  @NonNull
  public final SecureTextInputLayout newPasswordInputLayout;

  @NonNull
  public final AppCompatEditText oldPasswordEditText;

  @NonNull
  public final SecureTextInputLayout oldPasswordInputLayout;

  @NonNull
  public final AppCompatEditText passwordConfirmEditText;

  @NonNull
  public final SecureTextInputLayout passwordConfirmInputLayout;

  @NonNull
  public final TextView passwordRequirements;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Button submitButton;

  /**
   * Arguments are taken positionally, so their order must match the call in bind exactly; swapping
   * two of the same type, such as two edit texts, would compile and silently bind the wrong views.
   */
  private FragmentChangePasswordBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout changePasswordContent, @NonNull TextView changePasswordTitle,
      @NonNull TextView errorText, @NonNull Guideline leftGuideline,
      @NonNull AppCompatEditText newPasswordEditText,
      @NonNull SecureTextInputLayout newPasswordInputLayout,
      @NonNull AppCompatEditText oldPasswordEditText,
      @NonNull SecureTextInputLayout oldPasswordInputLayout,
      @NonNull AppCompatEditText passwordConfirmEditText,
      @NonNull SecureTextInputLayout passwordConfirmInputLayout,
      @NonNull TextView passwordRequirements, @NonNull Guideline rightGuideline,
      @NonNull Button submitButton) {
    this.rootView = rootView;
    this.changePasswordContent = changePasswordContent;
    this.changePasswordTitle = changePasswordTitle;
    this.errorText = errorText;
    this.leftGuideline = leftGuideline;
    this.newPasswordEditText = newPasswordEditText;
    this.newPasswordInputLayout = newPasswordInputLayout;
    this.oldPasswordEditText = oldPasswordEditText;
    this.oldPasswordInputLayout = oldPasswordInputLayout;
    this.passwordConfirmEditText = passwordConfirmEditText;
    this.passwordConfirmInputLayout = passwordConfirmInputLayout;
    this.passwordRequirements = passwordRequirements;
    this.rightGuideline = rightGuideline;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so layout params of the root come only from
    // defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching happens in the addView below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow the order of the fields, and each null result breaks to the throw with id
      // still set to the view just tried.
      id = R.id.change_password_content;
      ConstraintLayout changePasswordContent = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordContent == null) {
        break missingId;
      }

      id = R.id.changePasswordTitle;
      TextView changePasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.newPasswordEditText;
      // The edit text and its input layout are found separately from the root, so a layout that
      // has the input layout but lacks the edit text id still fails here.
      AppCompatEditText newPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEditText == null) {
        break missingId;
      }

      id = R.id.newPasswordInputLayout;
      SecureTextInputLayout newPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.oldPasswordEditText;
      AppCompatEditText oldPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordEditText == null) {
        break missingId;
      }

      id = R.id.oldPasswordInputLayout;
      SecureTextInputLayout oldPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordConfirmEditText;
      AppCompatEditText passwordConfirmEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmEditText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.passwordConfirmInputLayout;
      SecureTextInputLayout passwordConfirmInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.password_requirements;
      TextView passwordRequirements = ViewBindings.findChildViewById(rootView, id);
      if (passwordRequirements == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.submitButton;
      // If a layout omits only the submit button, the twelve earlier lookups succeed and this one
      // ends the block, so the error names only the submit button's id.
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all thirteen children are found, so a wrong root type
      // is reported as ClassCastException, not as a missing view.
      return new FragmentChangePasswordBinding((ScrollView) rootView, changePasswordContent,
          changePasswordTitle, errorText, leftGuideline, newPasswordEditText,
          newPasswordInputLayout, oldPasswordEditText, oldPasswordInputLayout,
          passwordConfirmEditText, passwordConfirmInputLayout, passwordRequirements, rightGuideline,
          submitButton);
    }
    // Turns the numeric id of the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
