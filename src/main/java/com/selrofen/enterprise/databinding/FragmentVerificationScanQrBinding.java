/*
 * Ties the views of the fragment_verification_scan_qr layout to typed fields, so callers reach the
 * camera frames, guidelines, toolbar and four viewfinder background views without their own
 * lookups. Either inflate overload builds the layout and hands its root to bind, which looks up
 * every required child by id in a fixed order and passes them all to the private constructor. bind
 * can also be called directly on a root that was inflated elsewhere. The object holds nothing but
 * these final view references, set once at construction, and a missing child stops construction
 * with a NullPointerException naming the first absent id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentVerificationScanQrBinding implements ViewBinding {
  /**
   * Private so that outside code reaches the root only through getRoot, which returns it typed as
   * a ConstraintLayout rather than a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cameraLayout;

  @NonNull
  public final FrameLayout cameraViewFinder;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final View viewFinderBackgroundBottom;

  @NonNull
  public final View viewFinderBackgroundLeft;

  @NonNull
  public final View viewFinderBackgroundRight;

  @NonNull
  public final View viewFinderBackgroundTop;

  /**
   * Only bind calls this, after it has checked every view, so no argument is null here.
   */
  private FragmentVerificationScanQrBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraLayout, @NonNull FrameLayout cameraViewFinder,
      @NonNull Guideline leftGuideline, @NonNull Guideline rightGuideline,
      @NonNull Toolbar toolbar, @NonNull Guideline topGuideline,
      @NonNull View viewFinderBackgroundBottom, @NonNull View viewFinderBackgroundLeft,
      @NonNull View viewFinderBackgroundRight, @NonNull View viewFinderBackgroundTop) {
    this.rootView = rootView;
    this.cameraLayout = cameraLayout;
    this.cameraViewFinder = cameraViewFinder;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.toolbar = toolbar;
    this.topGuideline = topGuideline;
    this.viewFinderBackgroundBottom = viewFinderBackgroundBottom;
    this.viewFinderBackgroundLeft = viewFinderBackgroundLeft;
    this.viewFinderBackgroundRight = viewFinderBackgroundRight;
    this.viewFinderBackgroundTop = viewFinderBackgroundTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerificationScanQrBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerificationScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from the parent while
    // attachment is left to the next step; when attachToParent is true, parent must be non-null or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_verification_scan_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerificationScanQrBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // Each step stores the id in id before the lookup, so after a break id names the view that
    // failed; if several are absent the earlier check wins, e.g. with both toolbar and
    // topGuideline missing the message names the toolbar id.
    missingId: {
      // This id and the toolbar id come from com.selrofen.pro.R while the rest use
      // com.selrofen.enterprise.R; both must resolve to ids present in this layout.
      id = com.selrofen.pro.R.id.cameraLayout;
      FrameLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraLayout == null) {
        break missingId;
      }

      id = R.id.cameraViewFinder;
      FrameLayout cameraViewFinder = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewFinder == null) {
        break missingId;
      }

      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topGuideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      id = R.id.viewFinderBackgroundBottom;
      View viewFinderBackgroundBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderBackgroundBottom == null) {
        break missingId;
      }

      id = R.id.viewFinderBackgroundLeft;
      View viewFinderBackgroundLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderBackgroundLeft == null) {
        break missingId;
      }

      id = R.id.viewFinderBackgroundRight;
      View viewFinderBackgroundRight = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderBackgroundRight == null) {
        break missingId;
      }

      id = R.id.viewFinderBackgroundTop;
      View viewFinderBackgroundTop = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderBackgroundTop == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast requires the root itself to be a
      // ConstraintLayout, otherwise a ClassCastException is thrown here.
      return new FragmentVerificationScanQrBinding((ConstraintLayout) rootView, cameraLayout,
          cameraViewFinder, leftGuideline, rightGuideline, toolbar, topGuideline,
          viewFinderBackgroundBottom, viewFinderBackgroundLeft, viewFinderBackgroundRight,
          viewFinderBackgroundTop);
    }
    // getResourceName gives the full package:type/entry name, so a missing viewFinderBackgroundTop
    // yields a message ending in ":id/viewFinderBackgroundTop".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
