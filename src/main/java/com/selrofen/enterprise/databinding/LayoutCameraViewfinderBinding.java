/*
 * Binds the camera viewfinder layout's views into typed fields, so callers can reach them without
 * doing their own lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind finds eight required views by id under that root and builds the object through the
 * private constructor, or throws an exception naming the first id it could not find. The instance
 * only holds references that are set once, and getRoot returns the same ConstraintLayout that bind
 * received.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutCameraViewfinderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View viewfinderBarHorizontalLeftBottom;

  @NonNull
  public final View viewfinderBarHorizontalLeftTop;

  @NonNull
  public final View viewfinderBarHorizontalRightBottom;

  @NonNull
  public final View viewfinderBarHorizontalRightTop;

  @NonNull
  public final View viewfinderBarVerticalLeft;

  @NonNull
  public final View viewfinderBarVerticalRight;

  @NonNull
  public final Guideline viewfinderGuidelineBottom;

  @NonNull
  public final Guideline viewfinderGuidelineTop;

  /**
   * Private, so every instance comes from bind, which has already checked that all eight views
   * exist; the final fields are never reassigned.
   */
  private LayoutCameraViewfinderBinding(@NonNull ConstraintLayout rootView,
      @NonNull View viewfinderBarHorizontalLeftBottom,
      @NonNull View viewfinderBarHorizontalLeftTop,
      @NonNull View viewfinderBarHorizontalRightBottom,
      @NonNull View viewfinderBarHorizontalRightTop, @NonNull View viewfinderBarVerticalLeft,
      @NonNull View viewfinderBarVerticalRight, @NonNull Guideline viewfinderGuidelineBottom,
      @NonNull Guideline viewfinderGuidelineTop) {
    this.rootView = rootView;
    this.viewfinderBarHorizontalLeftBottom = viewfinderBarHorizontalLeftBottom;
    this.viewfinderBarHorizontalLeftTop = viewfinderBarHorizontalLeftTop;
    this.viewfinderBarHorizontalRightBottom = viewfinderBarHorizontalRightBottom;
    this.viewfinderBarHorizontalRightTop = viewfinderBarHorizontalRightTop;
    this.viewfinderBarVerticalLeft = viewfinderBarVerticalLeft;
    this.viewfinderBarVerticalRight = viewfinderBarVerticalRight;
    this.viewfinderGuidelineBottom = viewfinderGuidelineBottom;
    this.viewfinderGuidelineTop = viewfinderGuidelineTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraViewfinderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater creates no layout params for the root, and the root is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraViewfinderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so LayoutInflater returns the layout's
    // own root rather than parent. If a parent is given, it is still used to build the root's
    // layout params. The root is then added by hand below.
    View root = inflater.inflate(R.layout.layout_camera_viewfinder, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraViewfinderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, and a null result breaks out of this
    // labeled block past the return. For example, if viewfinderBarVerticalLeft is absent, the
    // first four lookups succeed, id holds R.id.viewfinderBarVerticalLeft when the break fires,
    // and the last three ids are never tried.
    missingId: {
      id = R.id.viewfinderBarHorizontalLeftBottom;
      View viewfinderBarHorizontalLeftBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderBarHorizontalLeftBottom == null) {
        break missingId;
      }

      id = R.id.viewfinderBarHorizontalLeftTop;
      View viewfinderBarHorizontalLeftTop = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderBarHorizontalLeftTop == null) {
        break missingId;
      }

      id = R.id.viewfinderBarHorizontalRightBottom;
      View viewfinderBarHorizontalRightBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderBarHorizontalRightBottom == null) {
        break missingId;
      }

      id = R.id.viewfinderBarHorizontalRightTop;
      View viewfinderBarHorizontalRightTop = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderBarHorizontalRightTop == null) {
        break missingId;
      }

      id = R.id.viewfinderBarVerticalLeft;
      View viewfinderBarVerticalLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderBarVerticalLeft == null) {
        break missingId;
      }

      id = R.id.viewfinderBarVerticalRight;
      View viewfinderBarVerticalRight = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderBarVerticalRight == null) {
        break missingId;
      }

      id = R.id.viewfinderGuidelineBottom;
      Guideline viewfinderGuidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderGuidelineBottom == null) {
        break missingId;
      }

      id = R.id.viewfinderGuidelineTop;
      Guideline viewfinderGuidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderGuidelineTop == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a ConstraintLayout.
      return new LayoutCameraViewfinderBinding((ConstraintLayout) rootView,
          viewfinderBarHorizontalLeftBottom, viewfinderBarHorizontalLeftTop,
          viewfinderBarHorizontalRightBottom, viewfinderBarHorizontalRightTop,
          viewfinderBarVerticalLeft, viewfinderBarVerticalRight, viewfinderGuidelineBottom,
          viewfinderGuidelineTop);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name, so the
    // message names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
