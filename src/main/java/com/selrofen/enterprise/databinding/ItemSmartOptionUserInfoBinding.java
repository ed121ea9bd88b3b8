/*
 * Binds the item_smart_option_user_info layout, exposing two TextViews under a ConstraintLayout
 * root. inflate creates the tree and passes it to bind. bind checks userAliasTextView and then
 * userPrimaryNameTextView, and either builds the binding or throws an exception naming the first
 * one it could not find.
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

public final class ItemSmartOptionUserInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView userAliasTextView;

  @NonNull
  public final TextView userPrimaryNameTextView;

  private ItemSmartOptionUserInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView userAliasTextView, @NonNull TextView userPrimaryNameTextView) {
    this.rootView = rootView;
    this.userAliasTextView = userAliasTextView;
    this.userPrimaryNameTextView = userPrimaryNameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmartOptionUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmartOptionUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false here, so the view is attached at most once, by addView when attachToParent is
    // set. A null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.item_smart_option_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmartOptionUserInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // These ids resolve through com.selrofen.pro.R, not the layout's package R, so a rename must
      // reach both.
      id = com.selrofen.pro.R.id.userAliasTextView;
      // The id is assigned before each lookup so that a null result leaves it pointing at the view
      // that is missing.
      TextView userAliasTextView = ViewBindings.findChildViewById(rootView, id);
      if (userAliasTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userPrimaryNameTextView;
      TextView userPrimaryNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPrimaryNameTextView == null) {
        break missingId;
      }

      // Reached only when both lookups returned views, so neither field of the new binding is
      // null.
      return new ItemSmartOptionUserInfoBinding((ConstraintLayout) rootView, userAliasTextView,
          userPrimaryNameTextView);
    }
    // For example, if the layout lacks the primary-name view, id still holds
    // com.selrofen.pro.R.id.userPrimaryNameTextView, and the message carries its resource name as
    // resolved by the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
