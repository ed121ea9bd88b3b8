/*
 * Binds the native contact item layout to typed fields. The LinearLayout root holds a header
 * layout with its text, a username text, and a RelativeLayout container. Whether the caller
 * inflates through the overloads or supplies an existing root, control always ends in bind, which
 * either returns every view or throws. The field names match ItemNativeContactBinding, but here
 * nativeContactsLayout is typed RelativeLayout, so code written against that field's type in one
 * binding does not fit the other unchanged.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemNativeContactNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final TextView nativeContactUsername;

  @NonNull
  public final RelativeLayout nativeContactsLayout;

  private ItemNativeContactNewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull TextView headerTextView,
      @NonNull TextView nativeContactUsername, @NonNull RelativeLayout nativeContactsLayout) {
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
  public static ItemNativeContactNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNativeContactNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_native_contact_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNativeContactNewBinding bind(@NonNull View rootView) {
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
      // A view with this id that is not a RelativeLayout throws ClassCastException at this
      // assignment rather than the missing-view error.
      RelativeLayout nativeContactsLayout = ViewBindings.findChildViewById(rootView, id);
      if (nativeContactsLayout == null) {
        break missingId;
      }

      return new ItemNativeContactNewBinding((LinearLayout) rootView, headerLayout, headerTextView,
          nativeContactUsername, nativeContactsLayout);
    }
    // id still holds the failed lookup's id, so its full resource name identifies the view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
