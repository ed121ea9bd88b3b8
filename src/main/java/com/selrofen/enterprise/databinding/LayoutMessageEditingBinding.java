/*
 * Binds the layout_message_editing layout: a ConstraintLayout root holding a divider, a close
 * image, a message text and a title text. bind looks the four children up in a fixed order and
 * breaks out of the labeled block at the first one missing, so the thrown NullPointerException
 * names it. It casts the root only once all four are found.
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

public final class LayoutMessageEditingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Plain View type, so whatever view class the layout uses under that id is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView editCloseButton;

  @NonNull
  public final TextView editMessage;

  @NonNull
  public final TextView editTitle;

  private LayoutMessageEditingBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView editCloseButton, @NonNull TextView editMessage,
      @NonNull TextView editTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.editCloseButton = editCloseButton;
    this.editMessage = editMessage;
    this.editTitle = editTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageEditingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, which gives a root without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageEditingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the addView below is the only attachment. With
    // attachToParent true, a null parent makes it throw.
    View root = inflater.inflate(R.layout.layout_message_editing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageEditingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // divider, editCloseButton and editMessage take their ids from com.selrofen.pro.R, and
      // editTitle from com.selrofen.enterprise.R. The layout must carry views under exactly those
      // ids.
      id = com.selrofen.pro.R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.editCloseButton;
      ImageView editCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (editCloseButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.editMessage;
      TextView editMessage = ViewBindings.findChildViewById(rootView, id);
      if (editMessage == null) {
        break missingId;
      }

      id = R.id.editTitle;
      TextView editTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException after all
      // lookups succeed.
      return new LayoutMessageEditingBinding((ConstraintLayout) rootView, divider, editCloseButton,
          editMessage, editTitle);
    }
    // The failing id is resolved through the root's resources, so the name shown is whatever those
    // resources map the id to.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
