/*
 * Binds the expiration input dialog layout, whose root is a LinearLayout, to a button row with two
 * buttons, a text field, a Material input layout and a unit spinner. Callers use inflate, or bind
 * on an already inflated tree. bind returns only when all six children are present and otherwise
 * throws, naming the first absent id in the order the fields are listed.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.selrofen.enterprise.R;

public final class DialogExpirationInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final Button buttonNegative;

  @NonNull
  public final Button buttonPositive;

  /**
   * Typed as AppCompatEditText, so the layout view under text_input must be that class or a
   * subclass.
   */
  @NonNull
  public final AppCompatEditText textInput;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final Spinner unitSpinner;

  private DialogExpirationInputBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonLayout, @NonNull Button buttonNegative,
      @NonNull Button buttonPositive, @NonNull AppCompatEditText textInput,
      @NonNull TextInputLayout textInputLayout, @NonNull Spinner unitSpinner) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.buttonNegative = buttonNegative;
    this.buttonPositive = buttonPositive;
    this.textInput = textInput;
    this.textInputLayout = textInputLayout;
    this.unitSpinner = unitSpinner;
  }

  /**
   * Returns a LinearLayout, the type bind cast the root to, so callers get it without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExpirationInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExpirationInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false yields the layout's own root whatever parent is, so bind
    // always checks the same tree.
    View root = inflater.inflate(R.layout.dialog_expiration_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExpirationInputBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.buttonNegative;
      Button buttonNegative = ViewBindings.findChildViewById(rootView, id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.buttonPositive;
      Button buttonPositive = ViewBindings.findChildViewById(rootView, id);
      if (buttonPositive == null) {
        break missingId;
      }

      // The search covers every depth under rootView, so text_input is found whether or not it is
      // nested inside text_input_layout.
      id = com.selrofen.pro.R.id.text_input;
      AppCompatEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.text_input_layout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.unit_spinner;
      Spinner unitSpinner = ViewBindings.findChildViewById(rootView, id);
      if (unitSpinner == null) {
        break missingId;
      }

      // Root must be a LinearLayout; a different root type throws ClassCastException only after
      // all six lookups succeed.
      return new DialogExpirationInputBinding((LinearLayout) rootView, buttonLayout, buttonNegative,
          buttonPositive, textInput, textInputLayout, unitSpinner);
    }
    // Example: a layout without unit_spinner passes the first five checks, leaves id at the
    // unit_spinner id, and throws with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
