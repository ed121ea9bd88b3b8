/*
 * Wraps the item_file layout, a ConstraintLayout holding three text views for a file's name, size
 * and last-modified time. Both inflate overloads funnel into bind, which resolves the three
 * children in order and throws on the first missing one instead of returning a partly filled
 * holder.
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

public final class ItemFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final TextView fileSizeText;

  @NonNull
  public final TextView lastModifiedText;

  private ItemFileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView fileNameText,
      @NonNull TextView fileSizeText, @NonNull TextView lastModifiedText) {
    this.rootView = rootView;
    this.fileNameText = fileNameText;
    this.fileSizeText = fileSizeText;
    this.lastModifiedText = lastModifiedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind always receives the layout's own root, not the parent; a
    // true attachToParent with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // This id comes from com.selrofen.pro.R, while the other two come from com.selrofen.enterprise.R.
      id = com.selrofen.pro.R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.fileSizeText;
      TextView fileSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeText == null) {
        break missingId;
      }

      id = R.id.lastModifiedText;
      TextView lastModifiedText = ViewBindings.findChildViewById(rootView, id);
      if (lastModifiedText == null) {
        break missingId;
      }

      // Every field is non-null here because each lookup above either succeeded or broke out of
      // the block.
      return new ItemFileBinding((ConstraintLayout) rootView, fileNameText, fileSizeText,
          lastModifiedText);
    }
    // id holds the failing lookup's resource id; getResourceName turns it into the
    // package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
