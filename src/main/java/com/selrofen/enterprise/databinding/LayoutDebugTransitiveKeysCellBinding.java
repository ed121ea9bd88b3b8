/*
 * Binds one cell of the transitive-keys debug list: a ConstraintLayout holding an EditText for a
 * key, a save Button and a username TextView. inflate creates the views from the layout resource
 * and hands the root to bind. bind finds the three children in a fixed order and fails on the
 * first one missing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutDebugTransitiveKeysCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText keyInput;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView usernameText;

  private LayoutDebugTransitiveKeysCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText keyInput, @NonNull Button saveButton, @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.keyInput = keyInput;
    this.saveButton = saveButton;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDebugTransitiveKeysCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDebugTransitiveKeysCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the root is only measured against parent's layout params; a list
    // adapter can use this form and let its container do the attaching.
    View root = inflater.inflate(R.layout.layout_debug_transitive_keys_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDebugTransitiveKeysCellBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, breaks out with its id.
    int id;
    // Lookups run in the order keyInput, saveButton, usernameText, and that order decides which id
    // is reported when more than one is missing.
    missingId: {
      id = com.selrofen.pro.R.id.keyInput;
      EditText keyInput = ViewBindings.findChildViewById(rootView, id);
      if (keyInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.usernameText;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // Constructor arguments follow the field order, and the root must be a ConstraintLayout for
      // the cast to work.
      return new LayoutDebugTransitiveKeysCellBinding((ConstraintLayout) rootView, keyInput,
          saveButton, usernameText);
    }
    // For example, with keyInput present but saveButton and usernameText both absent, the loop
    // stops at saveButton and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
