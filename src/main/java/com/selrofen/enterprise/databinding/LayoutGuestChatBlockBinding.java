/*
 * Binds the layout_guest_chat_block layout, whose ConstraintLayout root holds one required child,
 * guestAccessText. inflate creates the tree, adds it to the parent only on request and then calls
 * bind, which finds the text view by id and builds the binding.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutGuestChatBlockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView guestAccessText;

  private LayoutGuestChatBlockBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView guestAccessText) {
    this.rootView = rootView;
    this.guestAccessText = guestAccessText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGuestChatBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGuestChatBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, so passing attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.layout_guest_chat_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGuestChatBlockBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still set, and the code after it turns that
    // id into a readable name for the exception.
    missingId: {
      // This id comes from the com.selrofen.pro R class, not com.selrofen.enterprise.R, so the layout
      // must use the id defined there.
      id = com.selrofen.pro.R.id.guestAccessText;
      TextView guestAccessText = ViewBindings.findChildViewById(rootView, id);
      if (guestAccessText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of any other type throws
      // ClassCastException here.
      return new LayoutGuestChatBlockBinding((ConstraintLayout) rootView, guestAccessText);
    }
    // getResourceName gives the full package:type/entry name of the id that was not found, and the
    // binding fails with NullPointerException instead of returning with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
