/*
 * Binds the item_message_error layout. This is a ConstraintLayout with title, description, icon
 * and last-attempt texts, a Barrier and a Group, a members button, and two included user rows.
 * bind looks up each child in field order. It hands the two user rows on to
 * ItemMessageErrorUserBinding, so this binding owns a small tree of bindings whose root views all
 * sit inside this layout. Any missing view aborts the whole bind with a NullPointerException, so
 * no partly filled binding is ever returned. Callers get a binding either from a freshly inflated
 * layout or from an existing view through bind.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ItemMessageErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Barrier is still a View, so it is looked up and required like any visible
   * child.
   */
  @NonNull
  public final Barrier errorDescriptionBarrier;

  @NonNull
  public final TextView errorDescriptionText;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final TextView errorTitleText;

  /**
   * A nested binding rather than a view. Its getRoot is the included row found under the
   * errorUser1 id.
   */
  @NonNull
  public final ItemMessageErrorUserBinding errorUser1;

  /**
   * Bound separately from errorUser1, so each row's fields point at that row's own children.
   */
  @NonNull
  public final ItemMessageErrorUserBinding errorUser2;

  @NonNull
  public final TextView lastAttemptDate;

  /**
   * Held as a typed Group, so the view under lastAttemptGroup must be a Group, or the typed
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Group lastAttemptGroup;

  @NonNull
  public final TextView lastAttemptText;

  @NonNull
  public final TextView lastAttemptTimestamp;

  @NonNull
  public final TextView viewAllMembersButton;

  private ItemMessageErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier errorDescriptionBarrier, @NonNull TextView errorDescriptionText,
      @NonNull ImageView errorIcon, @NonNull TextView errorTitleText,
      @NonNull ItemMessageErrorUserBinding errorUser1, @NonNull ItemMessageErrorUserBinding errorUser2,
      @NonNull TextView lastAttemptDate, @NonNull Group lastAttemptGroup,
      @NonNull TextView lastAttemptText, @NonNull TextView lastAttemptTimestamp,
      @NonNull TextView viewAllMembersButton) {
    this.rootView = rootView;
    this.errorDescriptionBarrier = errorDescriptionBarrier;
    this.errorDescriptionText = errorDescriptionText;
    this.errorIcon = errorIcon;
    this.errorTitleText = errorTitleText;
    this.errorUser1 = errorUser1;
    this.errorUser2 = errorUser2;
    this.lastAttemptDate = lastAttemptDate;
    this.lastAttemptGroup = lastAttemptGroup;
    this.lastAttemptText = lastAttemptText;
    this.lastAttemptTimestamp = lastAttemptTimestamp;
    this.viewAllMembersButton = viewAllMembersButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is done by hand afterwards, so bind
    // always receives the layout root and never the parent.
    View root = inflater.inflate(R.layout.item_message_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageErrorBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Lookups run in field order and mix ids from the enterprise R and com.selrofen.pro.R; the first
    // one missing names the view in the exception.
    missingId: {
      id = R.id.errorDescriptionBarrier;
      Barrier errorDescriptionBarrier = ViewBindings.findChildViewById(rootView, id);
      if (errorDescriptionBarrier == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.errorDescriptionText;
      TextView errorDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (errorDescriptionText == null) {
        break missingId;
      }

      id = R.id.errorIcon;
      ImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.errorTitleText;
      TextView errorTitleText = ViewBindings.findChildViewById(rootView, id);
      if (errorTitleText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.errorUser1;
      // Looked up as a plain View because the nested binding does its own typing.
      // ItemMessageErrorUserBinding.bind then casts it to ConstraintLayout and resolves its
      // children.
      View errorUser1 = ViewBindings.findChildViewById(rootView, id);
      if (errorUser1 == null) {
        break missingId;
      }
      // If the included row lacks one of its own views, the nested bind throws with that inner id.
      // The error then names the row's child, not errorUser1, and the remaining outer lookups
      // never run.
      ItemMessageErrorUserBinding binding_errorUser1 = ItemMessageErrorUserBinding.bind(errorUser1);

      id = com.selrofen.pro.R.id.errorUser2;
      View errorUser2 = ViewBindings.findChildViewById(rootView, id);
      if (errorUser2 == null) {
        break missingId;
      }
      // The second row goes through the same nested bind on its own root. Both rows reuse the same
      // child ids, and each lookup searches only below the row root it is given.
      ItemMessageErrorUserBinding binding_errorUser2 = ItemMessageErrorUserBinding.bind(errorUser2);

      id = com.selrofen.pro.R.id.lastAttemptDate;
      TextView lastAttemptDate = ViewBindings.findChildViewById(rootView, id);
      if (lastAttemptDate == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.lastAttemptGroup;
      Group lastAttemptGroup = ViewBindings.findChildViewById(rootView, id);
      if (lastAttemptGroup == null) {
        break missingId;
      }

      id = R.id.lastAttemptText;
      TextView lastAttemptText = ViewBindings.findChildViewById(rootView, id);
      if (lastAttemptText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.lastAttemptTimestamp;
      TextView lastAttemptTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (lastAttemptTimestamp == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.viewAllMembersButton;
      TextView viewAllMembersButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllMembersButton == null) {
        break missingId;
      }

      // Reached only when all eleven lookups and both nested binds have succeeded. The root is
      // cast here, after every child is known to exist.
      return new ItemMessageErrorBinding((ConstraintLayout) rootView, errorDescriptionBarrier,
          errorDescriptionText, errorIcon, errorTitleText, binding_errorUser1, binding_errorUser2,
          lastAttemptDate, lastAttemptGroup, lastAttemptText, lastAttemptTimestamp,
          viewAllMembersButton);
    }
    // id holds whichever lookup failed last. For example, when only viewAllMembersButton is
    // absent, all ten earlier lookups pass and the message names viewAllMembersButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
