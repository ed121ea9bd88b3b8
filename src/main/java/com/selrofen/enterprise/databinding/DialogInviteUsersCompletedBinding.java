/*
 * Holds typed references to the child views of the dialog_invite_users_completed layout, so
 * callers reach them without repeated lookups. inflate builds the view tree and passes its root to
 * bind, and bind can also be called on a tree inflated elsewhere. bind looks up nine children in a
 * fixed order and stops at the first one absent, throwing with that view's resource name.
 * Otherwise it returns a binding whose fields never change.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class DialogInviteUsersCompletedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addMoreButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  /**
   * Same object as rootView, since bind fills both from one cast of the view it is given.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView title;

  private DialogInviteUsersCompletedBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addMoreButton, @NonNull TextView descriptionText, @NonNull Button doneButton,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull ImageView icon, @NonNull TextView message,
      @NonNull ConstraintLayout root, @NonNull TextView title) {
    this.rootView = rootView;
    this.addMoreButton = addMoreButton;
    this.descriptionText = descriptionText;
    this.doneButton = doneButton;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.icon = icon;
    this.message = message;
    this.root = root;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInviteUsersCompletedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInviteUsersCompletedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root rather than parent; a
    // non-null parent still supplies LayoutParams, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_invite_users_completed, parent, false);
    // Passing true with a null parent fails here, since addView is called on parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInviteUsersCompletedBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID that was not
    // found. Only a full pass returns from inside, so reaching the code after the block always
    // means a view is missing.
    missingId: {
      id = com.selrofen.pro.R.id.addMoreButton;
      // Returns null when no view under rootView has this ID. The result is cast to Button on
      // assignment, so a view of another type throws ClassCastException instead.
      Button addMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (addMoreButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Cast before the title lookup, so a root that is not a ConstraintLayout fails here even if
      // title would also be missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogInviteUsersCompletedBinding((ConstraintLayout) rootView, addMoreButton,
          descriptionText, doneButton, guidelineBottom, guidelineLeft, guidelineRight, icon,
          message, root, title);
    }
    // Example: with doneButton and icon both absent, the doneButton check runs first, so the
    // message names only doneButton's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
