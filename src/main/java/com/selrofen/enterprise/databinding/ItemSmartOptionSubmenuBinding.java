/*
 * Binds the item_smart_option_submenu layout and exposes its icon ImageView and title TextView
 * under a ConstraintLayout root. inflate builds the tree and passes it to bind. bind checks the
 * icon first and then the title, and either constructs the binding or throws an exception naming
 * the missing id.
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

public final class ItemSmartOptionSubmenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView titleTextView;

  private ItemSmartOptionSubmenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconImageView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.iconImageView = iconImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmartOptionSubmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent-derived layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmartOptionSubmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here means the inflater does not attach, but the parent still supplies layout
    // params for the root; attaching happens once, on the next line.
    View root = inflater.inflate(R.layout.item_smart_option_submenu, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, or this call fails with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmartOptionSubmenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Child ids come from com.selrofen.pro.R while the layout comes from this package's R, so both
      // resource sets must keep these ids.
      id = com.selrofen.pro.R.id.iconImageView;
      // findChildViewById returns null rather than throwing when no view has the id, which is what
      // lets the break below report it.
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ItemSmartOptionSubmenuBinding((ConstraintLayout) rootView, iconImageView,
          titleTextView);
    }
    // Reached only when a lookup broke out; the name comes from the root view's own resources, so
    // it is resolved in the context the view was inflated with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
