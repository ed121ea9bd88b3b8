/*
 * Gives typed access to the two child views of a RelativeLayout-rooted layout: an image view and a
 * text view. Either inflate method builds the tree and hands the root to bind. bind finds both
 * children by ID and builds the holder, or throws a NullPointerException with the resource name of
 * the first child not found.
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

public final class LayoutQuickResponseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final TextView quickResponseText;

  private LayoutQuickResponseBinding(@NonNull RelativeLayout rootView, @NonNull ImageView chevron,
      @NonNull TextView quickResponseText) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.quickResponseText = quickResponseText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutQuickResponseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutQuickResponseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, so it returns the layout root rather than parent;
    // attachment, when asked, happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_quick_response, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutQuickResponseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and set id first, so the reported ID is always the earliest
    // missing one.
    missingId: {
      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.quickResponseText;
      TextView quickResponseText = ViewBindings.findChildViewById(rootView, id);
      if (quickResponseText == null) {
        break missingId;
      }

      // Runs only once both children were found; a root of any class other than RelativeLayout
      // fails the cast.
      return new LayoutQuickResponseBinding((RelativeLayout) rootView, chevron, quickResponseText);
    }
    // getResourceName converts the stored integer ID into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
