/*
 * Binds the layout_invite_by_email layout, whose root is a SecureTextInputLayout holding the email
 * edit field. inflate creates the tree, optionally adds it to the parent and calls bind. bind
 * finds emailInput by id and reuses the root as emailInputLayout.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.SecureTextInputLayout;

public final class LayoutInviteByEmailBinding implements ViewBinding {
  @NonNull
  private final SecureTextInputLayout rootView;

  @NonNull
  public final AppCompatEditText emailInput;

  /**
   * Same object as rootView; getRoot and this field return one view.
   */
  @NonNull
  public final SecureTextInputLayout emailInputLayout;

  private LayoutInviteByEmailBinding(@NonNull SecureTextInputLayout rootView,
      @NonNull AppCompatEditText emailInput, @NonNull SecureTextInputLayout emailInputLayout) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
  }

  @Override
  @NonNull
  public SecureTextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInviteByEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInviteByEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below rather than by the inflater, so a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.layout_invite_by_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInviteByEmailBinding bind(@NonNull View rootView) {
    int id;
    // id records the lookup being tried, so a missing emailInput falls through to the error path
    // with its id.
    missingId: {
      // The id is taken from com.selrofen.pro.R, so the child in the layout must carry that id.
      id = com.selrofen.pro.R.id.emailInput;
      AppCompatEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      // The root must be a SecureTextInputLayout, or this cast throws ClassCastException before
      // any binding is built.
      SecureTextInputLayout emailInputLayout = (SecureTextInputLayout) rootView;

      return new LayoutInviteByEmailBinding((SecureTextInputLayout) rootView, emailInput,
          emailInputLayout);
    }
    // The id is turned into its resource name so the NullPointerException message names the
    // missing child view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
