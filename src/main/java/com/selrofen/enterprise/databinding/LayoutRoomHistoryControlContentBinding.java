/*
 * Wraps a RelativeLayout-rooted layout whose only required child is a text view. inflate builds
 * the tree from the layout resource and passes its root to bind. bind finds the text view by ID
 * and returns the holder, or throws a NullPointerException naming the ID when it is absent.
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

public final class LayoutRoomHistoryControlContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView controlMessageDetailText;

  private LayoutRoomHistoryControlContentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView controlMessageDetailText) {
    this.rootView = rootView;
    this.controlMessageDetailText = controlMessageDetailText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRoomHistoryControlContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRoomHistoryControlContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root for bind; when attachToParent is true,
    // parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.layout_room_history_control_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRoomHistoryControlContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id holding the ID that was not found, so the message after the block can name
    // it.
    missingId: {
      id = R.id.controlMessageDetailText;
      TextView controlMessageDetailText = ViewBindings.findChildViewById(rootView, id);
      if (controlMessageDetailText == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a RelativeLayout.
      return new LayoutRoomHistoryControlContentBinding((RelativeLayout) rootView,
          controlMessageDetailText);
    }
    // The ID is turned into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
