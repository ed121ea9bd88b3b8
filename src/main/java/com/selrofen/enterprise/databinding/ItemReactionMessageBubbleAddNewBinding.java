/*
 * Wraps the add-reaction bubble layout, a ConstraintLayout holding one ImageView, in a binding
 * object. inflate builds the layout and calls bind. bind finds the image by id and either returns
 * the binding or throws naming the missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemReactionMessageBubbleAddNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addReactionImageView;

  private ItemReactionMessageBubbleAddNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addReactionImageView) {
    this.rootView = rootView;
    this.addReactionImageView = addReactionImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReactionMessageBubbleAddNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReactionMessageBubbleAddNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. It is added to only when attachToParent
    // is true, and then must be non-null.
    View root = inflater.inflate(R.layout.item_reaction_message_bubble_add_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReactionMessageBubbleAddNewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addReactionImageView;
      ImageView addReactionImageView = ViewBindings.findChildViewById(rootView, id);
      if (addReactionImageView == null) {
        break missingId;
      }

      return new ItemReactionMessageBubbleAddNewBinding((ConstraintLayout) rootView,
          addReactionImageView);
    }
    // id still holds the image's id here, so the message names it in full package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
