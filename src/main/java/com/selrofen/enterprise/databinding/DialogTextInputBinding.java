/*
 * Binds the dialog_text_input layout, whose LinearLayout root holds an AppCompatEditText and a
 * SecureTextInputLayout. inflate builds the tree and hands it to bind. bind finds the edit text
 * and then the layout, and if either is missing it throws, naming the first one absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class DialogTextInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText textInput;

  @NonNull
  public final SecureTextInputLayout textInputLayout;

  private DialogTextInputBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText textInput, @NonNull SecureTextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.textInput = textInput;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent for LayoutParams and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_text_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.text_input;
      // The edit text is found independently of textInputLayout; bind does not check how the two
      // are nested.
      AppCompatEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.text_input_layout;
      SecureTextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // Both fields are final, so the binding keeps pointing at these two views for as long as it
      // lives.
      return new DialogTextInputBinding((LinearLayout) rootView, textInput, textInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown before any binding exists, so callers get either a complete binding
    // or none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
