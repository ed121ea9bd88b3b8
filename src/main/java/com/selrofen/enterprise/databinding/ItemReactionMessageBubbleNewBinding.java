/*
 * Builds and binds the view holder for the item_reaction_message_bubble_new layout. Both inflate
 * overloads inflate the layout and pass its root to bind, which looks up four required child views
 * by id and stores them with the root in final fields. bind checks the lookups in a fixed order
 * and stops at the first one that returns null, so an instance exists only when all five
 * references are present. A caller can also pass an already inflated root to bind directly, but
 * that root must be a FrameLayout because bind casts it.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemReactionMessageBubbleNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout reactionContainer;

  @NonNull
  public final TextView reactionIconTextView;

  @NonNull
  public final ContentLoadingProgressBar reactionProgressBar;

  @NonNull
  public final TextView reactionTextView;

  private ItemReactionMessageBubbleNewBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout reactionContainer, @NonNull TextView reactionIconTextView,
      @NonNull ContentLoadingProgressBar reactionProgressBar, @NonNull TextView reactionTextView) {
    this.rootView = rootView;
    this.reactionContainer = reactionContainer;
    this.reactionIconTextView = reactionIconTextView;
    this.reactionProgressBar = reactionProgressBar;
    this.reactionTextView = reactionTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReactionMessageBubbleNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReactionMessageBubbleNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, so the call returns the layout's own root, not
    // the parent, and the parent is used only for layout parameters; attaching happens below
    // instead. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_reaction_message_bubble_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReactionMessageBubbleNewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found; for
    // example, if reactionContainer is found but reactionIconTextView is not, the exception names
    // reactionIconTextView and the last two lookups never run.
    missingId: {
      id = com.selrofen.pro.R.id.reactionContainer;
      ConstraintLayout reactionContainer = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.reactionContainer);
      if (reactionContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.reactionIconTextView;
      TextView reactionIconTextView = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.reactionIconTextView);
      if (reactionIconTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.reactionProgressBar;
      ContentLoadingProgressBar reactionProgressBar = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.reactionProgressBar);
      if (reactionProgressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.reactionTextView;
      TextView reactionTextView = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.reactionTextView);
      if (reactionTextView == null) {
        break missingId;
      }

      return new ItemReactionMessageBubbleNewBinding((FrameLayout) rootView, reactionContainer,
          reactionIconTextView, reactionProgressBar, reactionTextView);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
