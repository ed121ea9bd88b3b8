/*
 * Binds the saved item container layout: a RelativeLayout root holding a delete check box and a
 * content RelativeLayout. inflate creates the tree, using the parent only for layout params, then
 * passes it to bind. bind resolves both children by id and returns a holder of final references,
 * or throws a NullPointerException naming the missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutSavedItemContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox deleteCheckBox;

  @NonNull
  public final RelativeLayout savedContent;

  private LayoutSavedItemContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox deleteCheckBox, @NonNull RelativeLayout savedContent) {
    this.rootView = rootView;
    this.deleteCheckBox = deleteCheckBox;
    this.savedContent = savedContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSavedItemContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSavedItemContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_saved_item_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSavedItemContainerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.deleteCheckBox;
      // The search covers the root's descendants, not the root itself; if two views share this id,
      // the first one reached in depth-first child order is returned.
      CheckBox deleteCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (deleteCheckBox == null) {
        break missingId;
      }

      id = R.id.savedContent;
      RelativeLayout savedContent = ViewBindings.findChildViewById(rootView, id);
      if (savedContent == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a root that is not a RelativeLayout
      // surfaces as ClassCastException rather than the missing-view message.
      return new LayoutSavedItemContainerBinding((RelativeLayout) rootView, deleteCheckBox,
          savedContent);
    }
    // id still holds the id that failed; for example, it is R.id.savedContent when only the check
    // box was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
