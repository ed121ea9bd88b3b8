/*
 * Binds the item_message_expiration_info layout. This is a ConstraintLayout holding a second
 * ConstraintLayout container, an icon and an expanded text view. All three ids come from the
 * enterprise R class, unlike several sibling bindings. bind finds them in order and either returns
 * the full binding or throws a NullPointerException naming the first id not found.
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

public final class ItemMessageExpirationInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView expirationBorExpandedTextView;

  /**
   * A child ConstraintLayout found by its own id and distinct from rootView. This differs from
   * bindings that reuse the root as their container field.
   */
  @NonNull
  public final ConstraintLayout expirationContainer;

  @NonNull
  public final ImageView expirationTypeIcon;

  private ItemMessageExpirationInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView expirationBorExpandedTextView,
      @NonNull ConstraintLayout expirationContainer, @NonNull ImageView expirationTypeIcon) {
    this.rootView = rootView;
    this.expirationBorExpandedTextView = expirationBorExpandedTextView;
    this.expirationContainer = expirationContainer;
    this.expirationTypeIcon = expirationTypeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageExpirationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageExpirationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false supplies layout params while still returning the
    // inflated root. The caller's flag then decides whether addView runs, and a true flag needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_message_expiration_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageExpirationInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.expirationBorExpandedTextView;
      TextView expirationBorExpandedTextView = ViewBindings.findChildViewById(rootView, id);
      if (expirationBorExpandedTextView == null) {
        break missingId;
      }

      id = R.id.expirationContainer;
      // findChildViewById searches below rootView, so this container must be a descendant. A
      // layout whose root itself carried this id would not satisfy the lookup.
      ConstraintLayout expirationContainer = ViewBindings.findChildViewById(rootView, id);
      if (expirationContainer == null) {
        break missingId;
      }

      id = R.id.expirationTypeIcon;
      ImageView expirationTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (expirationTypeIcon == null) {
        break missingId;
      }

      // Only after all three lookups succeed is the root cast to ConstraintLayout. A missing child
      // is therefore reported before any cast failure.
      return new ItemMessageExpirationInfoBinding((ConstraintLayout) rootView,
          expirationBorExpandedTextView, expirationContainer, expirationTypeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
