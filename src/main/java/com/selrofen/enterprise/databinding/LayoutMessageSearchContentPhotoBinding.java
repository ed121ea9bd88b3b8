/*
 * Holds typed references to the views of the photo search-result layout: a file-name label, a
 * GIF-capable image, an error icon, an inner container and a loading spinner under a
 * RelativeLayout root. Both inflate overloads end in bind, which can also wrap a view inflated
 * elsewhere. bind finds each child by id in a fixed order and builds the object only when all five
 * exist; otherwise it throws with the first missing id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

import pl.droidsonroids.gif.GifImageView;

public final class LayoutMessageSearchContentPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final GifImageView imageContentView;

  @NonNull
  public final ImageView imageErrorView;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final ProgressBar imageLoadingView;

  /**
   * Private, so every instance passes through bind and its presence checks first.
   */
  private LayoutMessageSearchContentPhotoBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView fileNameText, @NonNull GifImageView imageContentView,
      @NonNull ImageView imageErrorView, @NonNull RelativeLayout imageLayout,
      @NonNull ProgressBar imageLoadingView) {
    this.rootView = rootView;
    this.fileNameText = fileNameText;
    this.imageContentView = imageContentView;
    this.imageErrorView = imageErrorView;
    this.imageLayout = imageLayout;
    this.imageLoadingView = imageLoadingView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageSearchContentPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageSearchContentPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand because inflate with attach set would return parent rather than
    // the new view that bind needs; parent, when given, still supplies layout params, and it must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_message_search_content_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageSearchContentPhotoBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the view that was not
    // found; a missing imageLayout, for example, produces a message ending in its full resource
    // name.
    missingId: {
      // This id comes from com.selrofen.pro.R while the others come from com.selrofen.enterprise.R; both
      // must resolve to the id used in the layout.
      id = com.selrofen.pro.R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.imageContentView;
      GifImageView imageContentView = ViewBindings.findChildViewById(rootView, id);
      if (imageContentView == null) {
        break missingId;
      }

      id = R.id.imageErrorView;
      ImageView imageErrorView = ViewBindings.findChildViewById(rootView, id);
      if (imageErrorView == null) {
        break missingId;
      }

      id = R.id.image_layout;
      RelativeLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.imageLoadingView;
      ProgressBar imageLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (imageLoadingView == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new LayoutMessageSearchContentPhotoBinding((RelativeLayout) rootView, fileNameText,
          imageContentView, imageErrorView, imageLayout, imageLoadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
