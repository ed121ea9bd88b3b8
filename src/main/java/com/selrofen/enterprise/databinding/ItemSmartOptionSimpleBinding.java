/*
 * Builds and binds the view holder for the item_smart_option_simple layout. inflate creates the
 * tree and hands its root to bind. bind looks up a checkmark image, an icon image and a title text
 * view, and also exposes the ConstraintLayout root as simpleOptionView. A missing child stops bind
 * with a NullPointerException naming that id, so a returned binding holds four non-null view
 * references.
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

public final class ItemSmartOptionSimpleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkmarkView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final ConstraintLayout simpleOptionView;

  @NonNull
  public final TextView titleTextView;

  private ItemSmartOptionSimpleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkmarkView, @NonNull ImageView iconImageView,
      @NonNull ConstraintLayout simpleOptionView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.checkmarkView = checkmarkView;
    this.iconImageView = iconImageView;
    this.simpleOptionView = simpleOptionView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmartOptionSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmartOptionSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so the call returns its own root; attaching, when
    // requested, is done by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_smart_option_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmartOptionSimpleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run as checkmarkView, iconImageView, titleTextView, each setting id first, so
      // the exception names the first missing one in that order.
      id = com.selrofen.pro.R.id.checkmarkView;
      ImageView checkmarkView = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.checkmarkView);
      if (checkmarkView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.iconImageView);
      if (iconImageView == null) {
        break missingId;
      }

      // The root cast comes after the two image lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException only when both images were found; if either is missing, the
      // NullPointerException for that id is thrown instead.
      ConstraintLayout simpleOptionView = (ConstraintLayout) rootView;

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView,
          com.selrofen.pro.R.id.titleTextView);
      if (titleTextView == null) {
        break missingId;
      }

      // rootView and simpleOptionView are the same object, passed twice to the constructor.
      return new ItemSmartOptionSimpleBinding((ConstraintLayout) rootView, checkmarkView,
          iconImageView, simpleOptionView, titleTextView);
    }
    // Only a break reaches this line; id still holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
