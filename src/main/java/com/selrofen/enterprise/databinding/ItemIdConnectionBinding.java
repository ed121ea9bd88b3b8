/*
 * Wraps the item_id_connection layout, a RelativeLayout with a connection name text view and a
 * delete image button. The inflate overloads inflate that layout and pass it to bind, which finds
 * both children and throws naming the first one missing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemIdConnectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView deleteConnectionButton;

  @NonNull
  public final TextView idConnectionName;

  private ItemIdConnectionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView deleteConnectionButton, @NonNull TextView idConnectionName) {
    this.rootView = rootView;
    this.deleteConnectionButton = deleteConnectionButton;
    this.idConnectionName = idConnectionName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIdConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIdConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the RelativeLayout root itself, which bind
    // casts; the parent only supplies layout params, and addView needs it non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_id_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIdConnectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The break target skips the constructor call, so the code after the block runs only when a
    // lookup returned null.
    missingId: {
      id = R.id.deleteConnectionButton;
      ImageView deleteConnectionButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteConnectionButton == null) {
        break missingId;
      }

      id = R.id.idConnectionName;
      TextView idConnectionName = ViewBindings.findChildViewById(rootView, id);
      if (idConnectionName == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a RelativeLayout.
      return new ItemIdConnectionBinding((RelativeLayout) rootView, deleteConnectionButton,
          idConnectionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
