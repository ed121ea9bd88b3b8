/*
 * Builds and binds the view holder for the item_reaction_option layout: a RelativeLayout root with
 * a progress bar and a text view. inflate creates the tree and hands its root to bind, which looks
 * up both views in order and throws a NullPointerException naming the first missing id. The
 * resulting instance keeps the root and both children as final references, so callers can use them
 * without null checks.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemReactionOptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ContentLoadingProgressBar reactionProgressBar;

  @NonNull
  public final TextView reactionTextView;

  /**
   * Private, so instances come only from bind, after both lookups have succeeded.
   */
  private ItemReactionOptionBinding(@NonNull RelativeLayout rootView,
      @NonNull ContentLoadingProgressBar reactionProgressBar, @NonNull TextView reactionTextView) {
    this.rootView = rootView;
    this.reactionProgressBar = reactionProgressBar;
    this.reactionTextView = reactionTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReactionOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReactionOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never done by the inflater, so the parent only shapes layout parameters;
    // attaching with a null parent would fail at addView.
    View root = inflater.inflate(R.layout.item_reaction_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReactionOptionBinding bind(@NonNull View rootView) {
    int id;
    // Because the progress bar is looked up first, a layout missing both views reports only
    // reactionProgressBar; reactionTextView is reported only when the progress bar exists.
    missingId: {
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

      // The supplied root must be a RelativeLayout for this cast to succeed.
      return new ItemReactionOptionBinding((RelativeLayout) rootView, reactionProgressBar,
          reactionTextView);
    }
    // Only a break reaches this line; the exception message carries the resource name of the view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
