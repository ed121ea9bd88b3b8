/*
 * Binds the call message content layout to typed fields: a RelativeLayout root holding an icon and
 * three text views. Both inflate methods end in bind. bind finds the four children in a fixed
 * order and throws a NullPointerException naming the first one it cannot find.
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

public final class LayoutMessageContentCallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView callIcon;

  @NonNull
  public final TextView callInfoMsgCaller;

  @NonNull
  public final TextView callInfoMsgStatus;

  @NonNull
  public final TextView callInfoMsgSummary;

  private LayoutMessageContentCallBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView callIcon, @NonNull TextView callInfoMsgCaller,
      @NonNull TextView callInfoMsgStatus, @NonNull TextView callInfoMsgSummary) {
    this.rootView = rootView;
    this.callIcon = callIcon;
    this.callInfoMsgCaller = callInfoMsgCaller;
    this.callInfoMsgStatus = callInfoMsgStatus;
    this.callInfoMsgSummary = callInfoMsgSummary;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageContentCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageContentCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if given, only supplies layout params here. Attaching happens just below and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_message_content_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageContentCallBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this block is the only path to the exception. id keeps the ID of the lookup
    // that failed, so later views are not checked.
    missingId: {
      id = R.id.callIcon;
      ImageView callIcon = ViewBindings.findChildViewById(rootView, id);
      if (callIcon == null) {
        break missingId;
      }

      // These three IDs are snake_case while the fields are camelCase. Renaming an ID in the
      // layout means editing these lookups, and the field names do not change with it.
      id = R.id.call_info_msg_caller;
      TextView callInfoMsgCaller = ViewBindings.findChildViewById(rootView, id);
      if (callInfoMsgCaller == null) {
        break missingId;
      }

      id = R.id.call_info_msg_status;
      TextView callInfoMsgStatus = ViewBindings.findChildViewById(rootView, id);
      if (callInfoMsgStatus == null) {
        break missingId;
      }

      id = R.id.call_info_msg_summary;
      TextView callInfoMsgSummary = ViewBindings.findChildViewById(rootView, id);
      if (callInfoMsgSummary == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new LayoutMessageContentCallBinding((RelativeLayout) rootView, callIcon,
          callInfoMsgCaller, callInfoMsgStatus, callInfoMsgSummary);
    }
    // Resolves the failed ID to its resource name for the message that follows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
