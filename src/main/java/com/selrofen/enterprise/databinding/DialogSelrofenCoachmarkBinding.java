/*
 * Gives typed, final access to the root ConstraintLayout and seven child views of the inflated
 * coachmark dialog layout, so callers avoid repeated id lookups. Both inflate overloads end in
 * bind, which looks up each required id in a fixed order. It then either passes all seven views to
 * the private constructor or throws on the first id it cannot find. Instances come only from
 * inflate or bind, and the fields never change after construction.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.selrofen.enterprise.R;

/**
 * Binding for R.layout.dialog_selrofen_coachmark: a ConstraintLayout root plus seven required child
 * views.
 */
public final class DialogSelrofenCoachmarkBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to ConstraintLayout, so a root of another
   * type fails with ClassCastException after all lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView anchorImageView;

  @NonNull
  public final ImageView arrowImageView;

  @NonNull
  public final MaterialCardView messageBubble;

  @NonNull
  public final ImageView messageCloseImageView;

  @NonNull
  public final TextView messageDescriptionTextView;

  @NonNull
  public final TextView messageTitleTextView;

  @NonNull
  public final Chip skipButton;

  /**
   * Private, so every instance comes through bind, which has already rejected any null view.
   */
  private DialogSelrofenCoachmarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView anchorImageView, @NonNull ImageView arrowImageView,
      @NonNull MaterialCardView messageBubble, @NonNull ImageView messageCloseImageView,
      @NonNull TextView messageDescriptionTextView, @NonNull TextView messageTitleTextView,
      @NonNull Chip skipButton) {
    this.rootView = rootView;
    this.anchorImageView = anchorImageView;
    this.arrowImageView = arrowImageView;
    this.messageBubble = messageBubble;
    this.messageCloseImageView = messageCloseImageView;
    this.messageDescriptionTextView = messageDescriptionTextView;
    this.messageTitleTextView = messageTitleTextView;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelrofenCoachmarkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no container to be resolved against,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelrofenCoachmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own top view rather
    // than parent. Attaching is done by hand so that bind still receives that top view.
    View root = inflater.inflate(R.layout.dialog_selrofen_coachmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelrofenCoachmarkBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block past the return and reaches the throw with id
    // still set to the missing view's id. For example, if the first two views exist but
    // messageBubble does not, the message names messageBubble.
    missingId: {
      id = com.selrofen.pro.R.id.anchorImageView;
      // findChildViewById searches rootView's children and their subtrees, not rootView itself,
      // and yields null when none has the id. With duplicate ids, the earliest child's subtree
      // wins.
      ImageView anchorImageView = ViewBindings.findChildViewById(rootView, id);
      if (anchorImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.arrowImageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageBubble;
      MaterialCardView messageBubble = ViewBindings.findChildViewById(rootView, id);
      if (messageBubble == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageCloseImageView;
      ImageView messageCloseImageView = ViewBindings.findChildViewById(rootView, id);
      if (messageCloseImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageDescriptionTextView;
      TextView messageDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageDescriptionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageTitleTextView;
      TextView messageTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTitleTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.skipButton;
      Chip skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      return new DialogSelrofenCoachmarkBinding((ConstraintLayout) rootView, anchorImageView,
          arrowImageView, messageBubble, messageCloseImageView, messageDescriptionTextView,
          messageTitleTextView, skipButton);
    }
    // Turns the numeric id into its package:type/entry resource name for the message. An id
    // unknown to these resources makes this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
