/*
 * Binds the hyperlink input dialog layout, a LinearLayout holding a title label, two Material text
 * input layouts and two text edit fields. inflate and bind follow the same path as the other
 * dialog bindings, and every id here comes from the app's own R class. Field names match the
 * layout ids exactly, including the capitalized ones.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selrofen.enterprise.R;

public final class DialogHyperlinkInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView AddLinkTitleLabel;

  @NonNull
  public final TextInputLayout LinkInputLayout;

  /**
   * Two TextInputEditText fields exist; each is found by its own id, so swapping ids in the layout
   * would swap which field the code reads without any error.
   */
  @NonNull
  public final TextInputEditText linkInputEditText;

  @NonNull
  public final TextInputEditText textInputEditText;

  @NonNull
  public final TextInputLayout textInputLayout;

  private DialogHyperlinkInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextView AddLinkTitleLabel, @NonNull TextInputLayout LinkInputLayout,
      @NonNull TextInputEditText linkInputEditText, @NonNull TextInputEditText textInputEditText,
      @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.AddLinkTitleLabel = AddLinkTitleLabel;
    this.LinkInputLayout = LinkInputLayout;
    this.linkInputEditText = linkInputEditText;
    this.textInputEditText = textInputEditText;
    this.textInputLayout = textInputLayout;
  }

  /**
   * Returns the LinearLayout that bind was given, unchanged.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHyperlinkInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHyperlinkInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attaching, so bind sees the layout root and not the parent.
    View root = inflater.inflate(R.layout.dialog_hyperlink_input, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHyperlinkInputBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.AddLinkTitleLabel;
      TextView AddLinkTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (AddLinkTitleLabel == null) {
        break missingId;
      }

      id = R.id.LinkInputLayout;
      TextInputLayout LinkInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (LinkInputLayout == null) {
        break missingId;
      }

      // The edit text is found anywhere under rootView, so it may be nested inside
      // LinkInputLayout.
      id = R.id.linkInputEditText;
      TextInputEditText linkInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (linkInputEditText == null) {
        break missingId;
      }

      id = R.id.textInputEditText;
      TextInputEditText textInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditText == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // Root must be a LinearLayout; any other root type throws ClassCastException once all five
      // children have been found.
      return new DialogHyperlinkInputBinding((LinearLayout) rootView, AddLinkTitleLabel,
          LinkInputLayout, linkInputEditText, textInputEditText, textInputLayout);
    }
    // Example: if only textInputLayout is absent, the first four checks pass and the message
    // carries the textInputLayout resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
