/*
 * Binds the layout_message_screenshot layout: a RelativeLayout root with a container, a content
 * layout, a nested date header binding, and a screenshot icon and text. bind checks the children
 * in sequence. When it reaches the header, it delegates to LayoutMessageDateHeaderBinding.bind
 * before going on to the icon and text. A missing child ends in a NullPointerException that names
 * it.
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

public final class LayoutMessageScreenshotBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout messageContainer;

  @NonNull
  public final RelativeLayout messageContent;

  /**
   * Built from the child under messageDateContainer by the header binding's bind, giving typed
   * access to that header's own views.
   */
  @NonNull
  public final LayoutMessageDateHeaderBinding messageDateContainer;

  @NonNull
  public final ImageView screenshotMessageIcon;

  @NonNull
  public final TextView screenshotMessageText;

  private LayoutMessageScreenshotBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout messageContainer, @NonNull RelativeLayout messageContent,
      @NonNull LayoutMessageDateHeaderBinding messageDateContainer,
      @NonNull ImageView screenshotMessageIcon, @NonNull TextView screenshotMessageText) {
    this.rootView = rootView;
    this.messageContainer = messageContainer;
    this.messageContent = messageContent;
    this.messageDateContainer = messageDateContainer;
    this.screenshotMessageIcon = screenshotMessageIcon;
    this.screenshotMessageText = screenshotMessageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageScreenshotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageScreenshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The addView below attaches the root and needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_message_screenshot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageScreenshotBinding bind(@NonNull View rootView) {
    // Records the id being checked, so the message after the labeled block names the first missing
    // child.
    int id;
    missingId: {
      id = R.id.messageContainer;
      RelativeLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.messageContent;
      RelativeLayout messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.messageDateContainer;
      View messageDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageDateContainer == null) {
        break missingId;
      }
      // This runs before the icon and text checks. If the header's messageDateText and
      // screenshotMessageIcon are both missing, the header's exception naming messageDateText is
      // thrown first and the later lookups never run.
      LayoutMessageDateHeaderBinding binding_messageDateContainer = LayoutMessageDateHeaderBinding.bind(messageDateContainer);

      id = R.id.screenshotMessageIcon;
      ImageView screenshotMessageIcon = ViewBindings.findChildViewById(rootView, id);
      if (screenshotMessageIcon == null) {
        break missingId;
      }

      id = R.id.screenshotMessageText;
      TextView screenshotMessageText = ViewBindings.findChildViewById(rootView, id);
      if (screenshotMessageText == null) {
        break missingId;
      }

      // The root cast expects a RelativeLayout; any other root gives a ClassCastException at this
      // point.
      return new LayoutMessageScreenshotBinding((RelativeLayout) rootView, messageContainer,
          messageContent, binding_messageDateContainer, screenshotMessageIcon,
          screenshotMessageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
