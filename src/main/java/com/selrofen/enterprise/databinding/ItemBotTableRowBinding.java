/*
 * Binds the item_bot_table_row layout: a MaterialButton plus two TextViews for the first and
 * second columns, under a ConstraintLayout root. inflate inflates the layout and forwards to bind,
 * which must find all three children before it builds the object; the fields are final and never
 * change afterwards.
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

import com.google.android.material.button.MaterialButton;
import com.selrofen.enterprise.R;

public final class ItemBotTableRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final TextView tableFirstColumnText;

  @NonNull
  public final TextView tableSecondColumnText;

  private ItemBotTableRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull TextView tableFirstColumnText,
      @NonNull TextView tableSecondColumnText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.tableFirstColumnText = tableFirstColumnText;
    this.tableSecondColumnText = tableSecondColumnText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBotTableRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBotTableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.item_bot_table_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBotTableRowBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // All ids here come from com.selrofen.pro.R; the first not found is reported.
    missingId: {
      id = com.selrofen.pro.R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.tableFirstColumnText;
      TextView tableFirstColumnText = ViewBindings.findChildViewById(rootView, id);
      if (tableFirstColumnText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.tableSecondColumnText;
      TextView tableSecondColumnText = ViewBindings.findChildViewById(rootView, id);
      if (tableSecondColumnText == null) {
        break missingId;
      }

      // Only reached when all three views were found; the root must be a ConstraintLayout for the
      // cast to succeed.
      return new ItemBotTableRowBinding((ConstraintLayout) rootView, actionButton,
          tableFirstColumnText, tableSecondColumnText);
    }
    // For instance, if tableSecondColumnText is absent, id still holds that id after the break and
    // the message ends with ":id/tableSecondColumnText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
