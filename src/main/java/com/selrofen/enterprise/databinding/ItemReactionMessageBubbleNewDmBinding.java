/*
 * Builds and binds the view holder for the item_reaction_message_bubble_new_dm layout. inflate
 * produces the view tree and passes its root to bind, which finds three required child views by id
 * and keeps them with the FrameLayout root. The first lookup that returns null stops bind with a
 * NullPointerException naming that id, so a returned binding never holds a null view. This layout
 * is bound without a reactionTextView field.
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

public final class ItemReactionMessageBubbleNewDmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout reactionContainer;

  @NonNull
  public final TextView reactionIconTextView;

  @NonNull
  public final ContentLoadingProgressBar reactionProgressBar;

  /**
   * Private, so every instance comes from bind after all three lookups have returned non-null
   * views.
   */
  private ItemReactionMessageBubbleNewDmBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout reactionContainer, @NonNull TextView reactionIconTextView,
      @NonNull ContentLoadingProgressBar reactionProgressBar) {
    this.rootView = rootView;
    this.reactionContainer = reactionContainer;
    this.reactionIconTextView = reactionIconTextView;
    this.reactionProgressBar = reactionProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReactionMessageBubbleNewDmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReactionMessageBubbleNewDmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters because inflation never attaches;
    // attachToParent true then adds the root by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_reaction_message_bubble_new_dm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReactionMessageBubbleNewDmBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and each sets id first; if reactionIconTextView is missing,
    // the break carries its id out and reactionProgressBar is never looked up.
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

      // The cast requires the inflated or supplied root to be a FrameLayout; any other type throws
      // ClassCastException even though all children were found.
      return new ItemReactionMessageBubbleNewDmBinding((FrameLayout) rootView, reactionContainer,
          reactionIconTextView, reactionProgressBar);
    }
    // Only a break reaches this line; the id is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
