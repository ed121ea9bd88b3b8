/*
 * Wraps the more-reactions bubble layout, a ConstraintLayout holding one TextView, in a binding
 * object. inflate builds the layout and calls bind. bind finds the text view by id and either
 * returns the binding or throws naming the missing id.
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

public final class ItemReactionMessageBubbleMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView moreReactionsTextView;

  private ItemReactionMessageBubbleMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView moreReactionsTextView) {
    this.rootView = rootView;
    this.moreReactionsTextView = moreReactionsTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReactionMessageBubbleMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReactionMessageBubbleMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params during inflation. The root is added to parent only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_reaction_message_bubble_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReactionMessageBubbleMoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This id comes from the other package's R class, so it must equal the text view's id in
      // this layout, or bind throws.
      id = com.selrofen.pro.R.id.moreReactionsTextView;
      TextView moreReactionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (moreReactionsTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root that is not a ConstraintLayout.
      return new ItemReactionMessageBubbleMoreBinding((ConstraintLayout) rootView,
          moreReactionsTextView);
    }
    // Reached only through the break, so id names the text view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
