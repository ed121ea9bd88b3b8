/*
 * Binds the item_message_read_receipt layout, a ConstraintLayout with an icon, a title text and
 * one included user row. bind looks up the icon and the title. It then finds the row's root and
 * hands it to ItemMessageReadReceiptUserBinding.bind, storing the nested binding rather than the
 * raw view. A missing icon, title or row root ends in a NullPointerException naming that id, so
 * callers receive either a fully built binding or an exception.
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

public final class ItemMessageReadReceiptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView readReceiptIcon;

  @NonNull
  public final TextView readReceiptTitleText;

  /**
   * Nested binding for the included row. Its getRoot is the view found under readReceiptUser.
   */
  @NonNull
  public final ItemMessageReadReceiptUserBinding readReceiptUser;

  private ItemMessageReadReceiptBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView readReceiptIcon, @NonNull TextView readReceiptTitleText,
      @NonNull ItemMessageReadReceiptUserBinding readReceiptUser) {
    this.rootView = rootView;
    this.readReceiptIcon = readReceiptIcon;
    this.readReceiptTitleText = readReceiptTitleText;
    this.readReceiptUser = readReceiptUser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageReadReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageReadReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation means the returned view is the layout root, which bind
    // requires. Attaching happens afterwards through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message_read_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageReadReceiptBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.readReceiptIcon;
      ImageView readReceiptIcon = ViewBindings.findChildViewById(rootView, id);
      if (readReceiptIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.readReceiptTitleText;
      TextView readReceiptTitleText = ViewBindings.findChildViewById(rootView, id);
      if (readReceiptTitleText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.readReceiptUser;
      // Found as a plain View. Typing and child lookups for the row are left to
      // ItemMessageReadReceiptUserBinding.bind, which runs only after this null check passes.
      View readReceiptUser = ViewBindings.findChildViewById(rootView, id);
      if (readReceiptUser == null) {
        break missingId;
      }
      ItemMessageReadReceiptUserBinding binding_readReceiptUser = ItemMessageReadReceiptUserBinding.bind(readReceiptUser);

      // Every child lookup here uses com.selrofen.pro.R ids, while inflate uses the enterprise R
      // layout. Binding an inflated view therefore succeeds only when the layout's ids match those
      // values.
      return new ItemMessageReadReceiptBinding((ConstraintLayout) rootView, readReceiptIcon,
          readReceiptTitleText, binding_readReceiptUser);
    }
    // Covers only the three lookups made here. Any exception raised inside the nested bind
    // propagates out before this line is reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
