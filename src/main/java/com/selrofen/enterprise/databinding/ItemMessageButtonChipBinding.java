/*
 * Wraps the item_message_button_chip layout, whose root is a single Material Chip with no bound
 * children, so the binding holds only that root.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.selrofen.enterprise.R;

public final class ItemMessageButtonChipBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  private ItemMessageButtonChipBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageButtonChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageButtonChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. The chip is added by hand so that the returned
    // root is the chip itself, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message_button_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageButtonChipBinding bind(@NonNull View rootView) {
    // bind does no id lookup. It rejects a null root and then casts it, so a root that is not a
    // Chip fails with ClassCastException rather than with the missing-view error thrown by the
    // other bindings.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemMessageButtonChipBinding((Chip) rootView);
  }
}
