/*
 * Binds the fake control message layout: a RelativeLayout root holding an icon ImageView, a
 * TextView and two nested RelativeLayouts, a container and a content area. inflate builds the
 * views from the layout resource and passes the root to bind. bind fetches the four children in
 * declaration order and constructs the binding only when all of them exist.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutFakeControlMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fakeControlMessageIcon;

  @NonNull
  public final TextView fakeControlMessageText;

  /**
   * A RelativeLayout found by id beneath the root, separate from rootView itself, even though both
   * share the same type.
   */
  @NonNull
  public final RelativeLayout fakeMessageContainer;

  @NonNull
  public final RelativeLayout fakeMessageContent;

  private LayoutFakeControlMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView fakeControlMessageIcon, @NonNull TextView fakeControlMessageText,
      @NonNull RelativeLayout fakeMessageContainer, @NonNull RelativeLayout fakeMessageContent) {
    this.rootView = rootView;
    this.fakeControlMessageIcon = fakeControlMessageIcon;
    this.fakeControlMessageText = fakeControlMessageText;
    this.fakeMessageContainer = fakeMessageContainer;
    this.fakeMessageContent = fakeMessageContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFakeControlMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params until some caller adds it to
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFakeControlMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, then added below only on request; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.layout_fake_control_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFakeControlMessageBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first one missing, breaks out with its id.
    int id;
    // The icon, text, container and content are checked in that order, so a missing icon is
    // reported ahead of any other missing child.
    missingId: {
      id = R.id.fakeControlMessageIcon;
      ImageView fakeControlMessageIcon = ViewBindings.findChildViewById(rootView, id);
      if (fakeControlMessageIcon == null) {
        break missingId;
      }

      id = R.id.fakeControlMessageText;
      TextView fakeControlMessageText = ViewBindings.findChildViewById(rootView, id);
      if (fakeControlMessageText == null) {
        break missingId;
      }

      id = R.id.fakeMessageContainer;
      RelativeLayout fakeMessageContainer = ViewBindings.findChildViewById(rootView, id);
      if (fakeMessageContainer == null) {
        break missingId;
      }

      id = R.id.fakeMessageContent;
      RelativeLayout fakeMessageContent = ViewBindings.findChildViewById(rootView, id);
      if (fakeMessageContent == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so the layout's top-level element must be one.
      return new LayoutFakeControlMessageBinding((RelativeLayout) rootView, fakeControlMessageIcon,
          fakeControlMessageText, fakeMessageContainer, fakeMessageContent);
    }
    // id is still the value set just before the failed lookup, which is how the message can name
    // the exact missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
