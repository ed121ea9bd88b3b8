/*
 * Gives typed access to the four child views of the native contact item layout, whose top element
 * is a LinearLayout. Callers either inflate the layout through an inflate overload or pass an
 * existing root to bind. Both paths end in bind, which finds each child by id and throws if any is
 * absent, so a constructed object never holds a null field.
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

import com.selrofen.enterprise.R;

public final class ItemNativeContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final TextView nativeContactUsername;

  @NonNull
  public final LinearLayout nativeContactsLayout;

  /**
   * Private: bind is its only caller, and only after all four lookups have succeeded.
   */
  private ItemNativeContactBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull TextView headerTextView,
      @NonNull TextView nativeContactUsername, @NonNull LinearLayout nativeContactsLayout) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.headerTextView = headerTextView;
    this.nativeContactUsername = nativeContactUsername;
    this.nativeContactsLayout = nativeContactsLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNativeContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNativeContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_native_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNativeContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.nativeContactUsername;
      TextView nativeContactUsername = ViewBindings.findChildViewById(rootView, id);
      if (nativeContactUsername == null) {
        break missingId;
      }

      id = R.id.nativeContactsLayout;
      LinearLayout nativeContactsLayout = ViewBindings.findChildViewById(rootView, id);
      if (nativeContactsLayout == null) {
        break missingId;
      }

      return new ItemNativeContactBinding((LinearLayout) rootView, headerLayout, headerTextView,
          nativeContactUsername, nativeContactsLayout);
    }
    // Reached only through a break, so id still holds the id whose lookup failed, and its resource
    // name identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
