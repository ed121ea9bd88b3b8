/*
 * Binds the dialog_popcornip_input layout, which holds two editable text fields and two
 * SecureTextInputLayouts. inflate creates the view tree, and bind collects the four children in
 * order, edit texts first, throwing a NullPointerException that names the first ID not found. The
 * fields are final, so a binding always refers to the views of the tree it was built from.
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

public final class DialogPopcornipInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * textInput1 pairs with textInputLayout1 and textInput2 with textInputLayout2 by name only. bind
   * looks each one up on its own and does not check that an edit text sits inside its layout.
   */
  @NonNull
  public final AppCompatEditText textInput1;

  @NonNull
  public final AppCompatEditText textInput2;

  @NonNull
  public final SecureTextInputLayout textInputLayout1;

  @NonNull
  public final SecureTextInputLayout textInputLayout2;

  private DialogPopcornipInputBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText textInput1, @NonNull AppCompatEditText textInput2,
      @NonNull SecureTextInputLayout textInputLayout1,
      @NonNull SecureTextInputLayout textInputLayout2) {
    this.rootView = rootView;
    this.textInput1 = textInput1;
    this.textInput2 = textInput2;
    this.textInputLayout1 = textInputLayout1;
    this.textInputLayout2 = textInputLayout2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPopcornipInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPopcornipInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null, in which case attachToParent must be false.
    View root = inflater.inflate(R.layout.dialog_popcornip_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPopcornipInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.text_input_1;
      // Both edit texts are looked up before either layout, so a tree missing both text_input_2
      // and text_input_layout_1 reports text_input_2.
      AppCompatEditText textInput1 = ViewBindings.findChildViewById(rootView, id);
      if (textInput1 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.text_input_2;
      AppCompatEditText textInput2 = ViewBindings.findChildViewById(rootView, id);
      if (textInput2 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.text_input_layout_1;
      // The declared type is SecureTextInputLayout, so a plain layout element with this ID throws
      // ClassCastException on assignment.
      SecureTextInputLayout textInputLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout1 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.text_input_layout_2;
      SecureTextInputLayout textInputLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout2 == null) {
        break missingId;
      }

      return new DialogPopcornipInputBinding((LinearLayout) rootView, textInput1, textInput2,
          textInputLayout1, textInputLayout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
