/*
 * Binds the dialog_root_warning layout, which holds a checkbox and a warning text under a
 * LinearLayout root. inflate builds the tree, and bind fetches both children, throwing a
 * NullPointerException with the missing ID's resource name when either is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class DialogRootWarningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatCheckBox, so callers can read and set its checked state directly through
   * this field.
   */
  @NonNull
  public final AppCompatCheckBox hideRootWarningCheckbox;

  @NonNull
  public final TextView rootWarningText;

  private DialogRootWarningBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox hideRootWarningCheckbox, @NonNull TextView rootWarningText) {
    this.rootView = rootView;
    this.hideRootWarningCheckbox = hideRootWarningCheckbox;
    this.rootWarningText = rootWarningText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout object that bind received, held since construction.
    return rootView;
  }

  @NonNull
  public static DialogRootWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRootWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_root_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRootWarningBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The checkbox is looked up before the text, so it is the one named when both are missing.
      id = R.id.hideRootWarningCheckbox;
      AppCompatCheckBox hideRootWarningCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (hideRootWarningCheckbox == null) {
        break missingId;
      }

      id = R.id.rootWarningText;
      TextView rootWarningText = ViewBindings.findChildViewById(rootView, id);
      if (rootWarningText == null) {
        break missingId;
      }

      return new DialogRootWarningBinding((LinearLayout) rootView, hideRootWarningCheckbox,
          rootWarningText);
    }
    // id holds the last ID tried, which is the missing one, because every assignment comes before
    // its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
