/*
 * Binds the dialog_ato_code layout: a RelativeLayout root holding two TextViews, one for the code
 * itself and one for the message beside it. inflate creates the views and delegates to bind. bind
 * looks the children up in a fixed order and stops at the first one it cannot find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class DialogAtoCodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView atoCode;

  @NonNull
  public final TextView atoCodeMessage;

  private DialogAtoCodeBinding(@NonNull RelativeLayout rootView, @NonNull TextView atoCode,
      @NonNull TextView atoCodeMessage) {
    this.rootView = rootView;
    this.atoCode = atoCode;
    this.atoCodeMessage = atoCodeMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAtoCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAtoCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent but never attached by the inflater; it is added only
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ato_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAtoCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.ato_code;
      TextView atoCode = ViewBindings.findChildViewById(rootView, id);
      if (atoCode == null) {
        break missingId;
      }

      // This lookup is reached only after atoCode is found, so when both are missing the error
      // names ato_code.
      id = R.id.ato_code_message;
      TextView atoCodeMessage = ViewBindings.findChildViewById(rootView, id);
      if (atoCodeMessage == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout for this cast to succeed.
      return new DialogAtoCodeBinding((RelativeLayout) rootView, atoCode, atoCodeMessage);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message. It
    // throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
