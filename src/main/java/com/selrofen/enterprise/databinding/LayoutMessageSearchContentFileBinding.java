/*
 * Binds the layout_message_search_content_file layout, a RelativeLayout root with a single
 * file-name text view. Inflation goes through bind, which finds the text view or throws a
 * NullPointerException naming the missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageSearchContentFileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView fileNameText;

  private LayoutMessageSearchContentFileBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView fileNameText) {
    this.rootView = rootView;
    this.fileNameText = fileNameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageSearchContentFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the root detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageSearchContentFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params here. addView attaches the root below and fails if
    // attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.layout_message_search_content_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageSearchContentFileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id comes from com.selrofen.pro.R, so the layout must define fileNameText under that id.
      id = com.selrofen.pro.R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw ClassCastException, even after
      // the text view was found.
      return new LayoutMessageSearchContentFileBinding((RelativeLayout) rootView, fileNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
