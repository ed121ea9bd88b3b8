/*
 * Binds the layout_message_date_header layout, whose root serves both as the binding root and as
 * the messageDateContainer field, plus one text view found beneath it.
 * LayoutMessageControlNewBinding and LayoutMessageScreenshotBinding call bind directly on a header
 * child they found, so its checks also run inside their own bind.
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

public final class LayoutMessageDateHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout messageDateContainer;

  @NonNull
  public final TextView messageDateText;

  private LayoutMessageDateHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout messageDateContainer, @NonNull TextView messageDateText) {
    this.rootView = rootView;
    this.messageDateContainer = messageDateContainer;
    this.messageDateText = messageDateText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageDateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_message_date_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageDateHeaderBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a RelativeLayout fails with
    // ClassCastException even if the text view exists. The same object then fills both rootView
    // and messageDateContainer.
    RelativeLayout messageDateContainer = (RelativeLayout) rootView;

    int id;
    missingId: {
      id = R.id.messageDateText;
      TextView messageDateText = ViewBindings.findChildViewById(rootView, id);
      if (messageDateText == null) {
        break missingId;
      }

      return new LayoutMessageDateHeaderBinding((RelativeLayout) rootView, messageDateContainer,
          messageDateText);
    }
    // getResourceName turns the numeric id back into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
