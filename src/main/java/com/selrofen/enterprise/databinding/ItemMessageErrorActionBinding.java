/*
 * Binds the item_message_error_action layout, a ConstraintLayout holding an icon and a message
 * text. inflate creates the layout, optionally adds it to a parent, and then hands the root to
 * bind. bind finds both children by id and fails fast with a NullPointerException naming the first
 * one missing. The root must be a ConstraintLayout, because bind casts it once both lookups have
 * succeeded.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemMessageErrorActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView messageTextView;

  private ItemMessageErrorActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconImageView, @NonNull TextView messageTextView) {
    this.rootView = rootView;
    this.iconImageView = iconImageView;
    this.messageTextView = messageTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageErrorActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageErrorActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, inflate returns the inflated root rather than the parent, which
    // is what bind needs. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_message_error_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageErrorActionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Both ids are looked up in com.selrofen.pro.R; the first view not found leaves its id set for
    // the error message below.
    missingId: {
      id = com.selrofen.pro.R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      // The cast runs only after both children are found, so a missing child is reported by its id
      // before a wrong root type could raise ClassCastException.
      return new ItemMessageErrorActionBinding((ConstraintLayout) rootView, iconImageView,
          messageTextView);
    }
    // If iconImageView was found but messageTextView was not, id still holds the messageTextView
    // id here, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
