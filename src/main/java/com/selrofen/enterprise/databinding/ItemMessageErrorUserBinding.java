/*
 * Binds the item_message_error_user layout, a ConstraintLayout row with a user image, primary
 * name, alias and network texts, bot and moderator labels, and a Barrier. The row is used on its
 * own through inflate. It is also used nested by ItemMessageErrorBinding, which passes each
 * included row's root to bind. bind resolves the seven children in field order and throws on the
 * first missing one, so a returned binding has every field set.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class ItemMessageErrorUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView botLabel;

  /**
   * A layout helper rather than content, yet required by bind like every other child, so removing
   * it from the layout breaks binding.
   */
  @NonNull
  public final Barrier labelBarrier;

  @NonNull
  public final TextView moderatorLabel;

  @NonNull
  public final TextView userAliasTextView;

  /**
   * Typed as SelrofenUserImageView, so the view under userImageView must be that class or a
   * subclass, not a plain ImageView.
   */
  @NonNull
  public final SelrofenUserImageView userImageView;

  @NonNull
  public final TextView userNetworkTextview;

  @NonNull
  public final TextView userPrimaryNameTextView;

  private ItemMessageErrorUserBinding(@NonNull ConstraintLayout rootView, @NonNull TextView botLabel,
      @NonNull Barrier labelBarrier, @NonNull TextView moderatorLabel,
      @NonNull TextView userAliasTextView, @NonNull SelrofenUserImageView userImageView,
      @NonNull TextView userNetworkTextview, @NonNull TextView userPrimaryNameTextView) {
    this.rootView = rootView;
    this.botLabel = botLabel;
    this.labelBarrier = labelBarrier;
    this.moderatorLabel = moderatorLabel;
    this.userAliasTextView = userAliasTextView;
    this.userImageView = userImageView;
    this.userNetworkTextview = userNetworkTextview;
    this.userPrimaryNameTextView = userPrimaryNameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageErrorUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageErrorUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the inflated root as the return value.
    // A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_message_error_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageErrorUserBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Because this bind also serves rows nested in another layout, the search starts from the
      // row root. It does not reach sibling rows that reuse the same ids.
      id = com.selrofen.pro.R.id.botLabel;
      TextView botLabel = ViewBindings.findChildViewById(rootView, id);
      if (botLabel == null) {
        break missingId;
      }

      // Unlike its neighbours, this id comes from the enterprise R; the rest come from
      // com.selrofen.pro.R.
      id = R.id.labelBarrier;
      Barrier labelBarrier = ViewBindings.findChildViewById(rootView, id);
      if (labelBarrier == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.moderatorLabel;
      TextView moderatorLabel = ViewBindings.findChildViewById(rootView, id);
      if (moderatorLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userAliasTextView;
      TextView userAliasTextView = ViewBindings.findChildViewById(rootView, id);
      if (userAliasTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userNetworkTextview;
      TextView userNetworkTextview = ViewBindings.findChildViewById(rootView, id);
      if (userNetworkTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userPrimaryNameTextView;
      TextView userPrimaryNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPrimaryNameTextView == null) {
        break missingId;
      }

      // The root is cast only here. When called from ItemMessageErrorBinding, the included row's
      // root must therefore be a ConstraintLayout, or binding fails with ClassCastException.
      return new ItemMessageErrorUserBinding((ConstraintLayout) rootView, botLabel, labelBarrier,
          moderatorLabel, userAliasTextView, userImageView, userNetworkTextview,
          userPrimaryNameTextView);
    }
    // With a nested row, this message names the inner view. For example, a row missing its
    // moderator label reports moderatorLabel even though the outer bind was the one called.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
