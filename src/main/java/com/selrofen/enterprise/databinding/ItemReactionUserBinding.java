/*
 * Builds and binds the view holder for the item_reaction_user layout, which has a ConstraintLayout
 * root and six required children: an icon, four text views and a SelrofenUserImageView. inflate
 * inflates the layout and passes the root to bind. bind looks up the children one at a time, and
 * at the first null it throws a NullPointerException naming that id. Only when all six are found
 * does it call the private constructor, so every public field of a returned binding refers to a
 * real view in that tree.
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
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class ItemReactionUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView reactionTextView;

  @NonNull
  public final TextView userAlias;

  @NonNull
  public final TextView userFullName;

  @NonNull
  public final SelrofenUserImageView userImageView;

  @NonNull
  public final TextView userStatus;

  /**
   * Private and reached only from bind, so the seven arguments have already been checked for null.
   */
  private ItemReactionUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView deleteIcon, @NonNull TextView reactionTextView,
      @NonNull TextView userAlias, @NonNull TextView userFullName,
      @NonNull SelrofenUserImageView userImageView, @NonNull TextView userStatus) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.reactionTextView = reactionTextView;
    this.userAlias = userAlias;
    this.userFullName = userFullName;
    this.userImageView = userImageView;
    this.userStatus = userStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReactionUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReactionUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, so the parent only provides layout parameters
    // and the returned view is the layout root; with attachToParent true the root is then added to
    // the parent, which must not be null.
    View root = inflater.inflate(R.layout.item_reaction_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReactionUserBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order deleteIcon, reactionTextView, userAlias, userFullName,
    // userImageView, userStatus, and each one sets id first; for example, if only userFullName is
    // absent, the first three succeed, id becomes userFullName's id, and the last two are skipped.
    missingId: {
      id = com.selrofen.pro.R.id.deleteIcon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.deleteIcon);
      if (deleteIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.reactionTextView;
      TextView reactionTextView = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.reactionTextView);
      if (reactionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userAlias;
      TextView userAlias = ViewBindings.findChildViewById(rootView, com.selrofen.pro.R.id.userAlias);
      if (userAlias == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userFullName;
      TextView userFullName = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.userFullName);
      if (userFullName == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      // This lookup is typed as SelrofenUserImageView, so the view under this id must be that class
      // or a subclass.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.userImageView);
      if (userImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userStatus;
      TextView userStatus = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.userStatus);
      if (userStatus == null) {
        break missingId;
      }

      // This cast requires the root to be a ConstraintLayout; otherwise ClassCastException is
      // thrown after all the lookups have passed.
      return new ItemReactionUserBinding((ConstraintLayout) rootView, deleteIcon, reactionTextView,
          userAlias, userFullName, userImageView, userStatus);
    }
    // Only a break reaches this line, so id is the id of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
