/*
 * Binds the dialog_rename_file_folder layout, which holds an error text, an EditTextWithSuffix and
 * a SecureTextInputLayout. inflate builds the tree, and bind fetches the three children in order,
 * throwing with the first missing ID's name. It then wraps them together with the LinearLayout
 * root.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.EditTextWithSuffix;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class DialogRenameFileFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView renameErrorTextView;

  /**
   * Typed as EditTextWithSuffix, so code using this field can reach that class's own methods
   * without a cast.
   */
  @NonNull
  public final EditTextWithSuffix renameTextInput;

  @NonNull
  public final SecureTextInputLayout renameTextInputLayout;

  private DialogRenameFileFolderBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView renameErrorTextView,
      @NonNull EditTextWithSuffix renameTextInput,
      @NonNull SecureTextInputLayout renameTextInputLayout) {
    this.rootView = rootView;
    this.renameErrorTextView = renameErrorTextView;
    this.renameTextInput = renameTextInput;
    this.renameTextInputLayout = renameTextInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenameFileFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenameFileFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_rename_file_folder, parent, false);
    // addView with no index puts the root at the end of parent's children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenameFileFolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.rename_error_text_view;
      // The error text is looked up first, so it is the one reported when all three views are
      // absent.
      AppCompatTextView renameErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (renameErrorTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.rename_text_input;
      // A layout element with this ID that is not an EditTextWithSuffix throws ClassCastException
      // here rather than the missing-view error.
      EditTextWithSuffix renameTextInput = ViewBindings.findChildViewById(rootView, id);
      if (renameTextInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.rename_text_input_layout;
      SecureTextInputLayout renameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (renameTextInputLayout == null) {
        break missingId;
      }

      // rootView is cast only now, after all three lookups have succeeded.
      return new DialogRenameFileFolderBinding((LinearLayout) rootView, renameErrorTextView,
          renameTextInput, renameTextInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
