/*
 * Gives typed access to the checkbox, text and header views of the native contact invite item
 * layout, which is rooted in a ConstraintLayout. Both inflate overloads build the layout and defer
 * to bind. bind finds the four children by id in order, then either returns a fully populated
 * binding or throws naming the first missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemNativeContactInviteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The checked state is held by the CheckBox view itself; the binding keeps only the reference
   * and stores no state of its own.
   */
  @NonNull
  public final CheckBox contactCheckbox;

  @NonNull
  public final TextView contactText;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerText;

  private ItemNativeContactInviteBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox contactCheckbox, @NonNull TextView contactText,
      @NonNull LinearLayout headerLayout, @NonNull TextView headerText) {
    this.rootView = rootView;
    this.contactCheckbox = contactCheckbox;
    this.contactText = contactText;
    this.headerLayout = headerLayout;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNativeContactInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNativeContactInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_native_contact_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNativeContactInviteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contactCheckbox;
      CheckBox contactCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (contactCheckbox == null) {
        break missingId;
      }

      id = R.id.contactText;
      TextView contactText = ViewBindings.findChildViewById(rootView, id);
      if (contactText == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // This id comes from the other package's R class, not the local one. The lookup succeeds
      // only if that constant equals the id assigned to the header text in this layout.
      id = com.selrofen.pro.R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated or passed root is not a
      // ConstraintLayout.
      return new ItemNativeContactInviteBinding((ConstraintLayout) rootView, contactCheckbox,
          contactText, headerLayout, headerText);
    }
    // Reached only through a break, with id naming the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
