/*
 * Binds the dialog_create_folder layout: a LinearLayout root holding a folder-name edit field, its
 * SecureTextInputLayout wrapper and an error TextView. The layout comes from the local R, while
 * the three IDs come from com.selrofen.pro.R. inflate creates the views and passes them to bind.
 * bind checks the error view, then the input, then the wrapper, and throws at the first one
 * missing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class DialogCreateFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView errorTextView;

  @NonNull
  public final AppCompatEditText textInput;

  @NonNull
  public final SecureTextInputLayout textInputLayout;

  private DialogCreateFolderBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView errorTextView, @NonNull AppCompatEditText textInput,
      @NonNull SecureTextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.errorTextView = errorTextView;
    this.textInput = textInput;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent without attaching. It is added to parent only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_create_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateFolderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // IDs are taken from com.selrofen.pro.R while the layout is the local
      // R.layout.dialog_create_folder; the two must agree on these ID values for the lookups to
      // find the views.
      id = com.selrofen.pro.R.id.error_text_view;
      AppCompatTextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      // textInput is typed as AppCompatEditText, so the layout must declare that class or a
      // subclass under this ID.
      id = com.selrofen.pro.R.id.text_input;
      AppCompatEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.text_input_layout;
      // textInputLayout must be a SecureTextInputLayout in the layout. A plain view under this ID
      // makes the assignment fail with ClassCastException rather than the missing-view exception.
      SecureTextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast to succeed.
      return new DialogCreateFolderBinding((LinearLayout) rootView, errorTextView, textInput,
          textInputLayout);
    }
    // id names whichever of the three lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
