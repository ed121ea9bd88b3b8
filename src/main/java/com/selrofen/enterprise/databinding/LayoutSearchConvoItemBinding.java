/*
 * Binds the conversation search result row: a RelativeLayout root with a title and a type text
 * view. inflate creates the row and passes it to bind, which looks up both text views by id. bind
 * returns a holder of final references, or throws naming the first missing id.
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

public final class LayoutSearchConvoItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView convoTitle;

  @NonNull
  public final TextView convoType;

  private LayoutSearchConvoItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView convoTitle, @NonNull TextView convoType) {
    this.rootView = rootView;
    this.convoTitle = convoTitle;
    this.convoType = convoType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSearchConvoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSearchConvoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the row itself is returned; a caller can pass a parent for layout
    // params and keep attachToParent false so the row is not added.
    View root = inflater.inflate(R.layout.layout_search_convo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSearchConvoItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.convoTitle;
      TextView convoTitle = ViewBindings.findChildViewById(rootView, id);
      if (convoTitle == null) {
        break missingId;
      }

      id = R.id.convoType;
      TextView convoType = ViewBindings.findChildViewById(rootView, id);
      if (convoType == null) {
        break missingId;
      }

      return new LayoutSearchConvoItemBinding((RelativeLayout) rootView, convoTitle, convoType);
    }
    // id is the last id tried: with convoTitle absent the second lookup never runs, so the message
    // names convoTitle even if convoType is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
