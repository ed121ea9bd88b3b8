/*
 * Binds the views of the layout_message_control_new layout to typed fields, either from an
 * inflater or from an already inflated root. Both inflate overloads pass their root to bind. bind
 * looks up each required child by id and hands the date header child to
 * LayoutMessageDateHeaderBinding.bind. It builds the instance only after every lookup succeeds; a
 * missing view ends in a NullPointerException that names its resource.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageControlNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView controlMessageIcon;

  @NonNull
  public final TextView controlMessageText;

  @NonNull
  public final RelativeLayout messageContainer;

  @NonNull
  public final LinearLayout messageContent;

  /**
   * Holds a nested binding rather than a plain view. It is built by
   * LayoutMessageDateHeaderBinding.bind from the child found under messageDateContainer.
   */
  @NonNull
  public final LayoutMessageDateHeaderBinding messageDateContainer;

  private LayoutMessageControlNewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView controlMessageIcon, @NonNull TextView controlMessageText,
      @NonNull RelativeLayout messageContainer, @NonNull LinearLayout messageContent,
      @NonNull LayoutMessageDateHeaderBinding messageDateContainer) {
    this.rootView = rootView;
    this.controlMessageIcon = controlMessageIcon;
    this.controlMessageText = controlMessageText;
    this.messageContainer = messageContainer;
    this.messageContent = messageContent;
    this.messageDateContainer = messageDateContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageControlNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageControlNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params, but attach is false, so the root is attached below
    // only when asked. With attachToParent true and a null parent, the addView call throws.
    View root = inflater.inflate(R.layout.layout_message_control_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageControlNewBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress, so after a break out of the labeled block the error
    // names the first missing view. For example, with both controlMessageText and messageContent
    // absent, the message names controlMessageText.
    int id;
    missingId: {
      id = R.id.controlMessageIcon;
      ImageView controlMessageIcon = ViewBindings.findChildViewById(rootView, id);
      if (controlMessageIcon == null) {
        break missingId;
      }

      id = R.id.controlMessageText;
      TextView controlMessageText = ViewBindings.findChildViewById(rootView, id);
      if (controlMessageText == null) {
        break missingId;
      }

      id = R.id.messageContainer;
      RelativeLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.messageContent;
      LinearLayout messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.messageDateContainer;
      View messageDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageDateContainer == null) {
        break missingId;
      }
      // If messageDateText is missing inside the header, this nested bind throws its own
      // NullPointerException and never reaches the code below the labeled block.
      LayoutMessageDateHeaderBinding binding_messageDateContainer = LayoutMessageDateHeaderBinding.bind(messageDateContainer);

      // The layout root must be a RelativeLayout; any other root type gives a ClassCastException
      // here, after all lookups have succeeded.
      return new LayoutMessageControlNewBinding((RelativeLayout) rootView, controlMessageIcon,
          controlMessageText, messageContainer, messageContent, binding_messageDateContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
