/*
 * Binds the scan-device fragment layout. `inflate` creates the tree from
 * `R.layout.fragment_scan_device`, and `bind` resolves eight required children, one of which is an
 * included viewfinder layout wrapped in its own `LayoutCameraViewfinderBinding`. The result holds
 * the `ConstraintLayout` root, a camera container, a text button, three guidelines, two text views
 * and the nested binding, all final. Lookups go through `ViewBindings.findChildViewById` on the
 * root in a set order, and the first missing id aborts the bind with an exception naming that id.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentScanDeviceBinding implements ViewBinding {
  /**
   * Private so that `getRoot` is the single accessor, typed as `ConstraintLayout` for callers that
   * need its API.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cameraLayout;

  @NonNull
  public final SelrofenTextButton enterCodeManuallyButton;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  /**
   * Not a `View` but a nested binding built from the included layout's root, so that layout's
   * children are reached through this field's own members.
   */
  @NonNull
  public final LayoutCameraViewfinderBinding viewfinder;

  private FragmentScanDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraLayout, @NonNull SelrofenTextButton enterCodeManuallyButton,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull TextView messageText,
      @NonNull TextView titleText, @NonNull LayoutCameraViewfinderBinding viewfinder) {
    this.rootView = rootView;
    this.cameraLayout = cameraLayout;
    this.enterCodeManuallyButton = enterCodeManuallyButton;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.messageText = messageText;
    this.titleText = titleText;
    this.viewfinder = viewfinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root receives no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_scan_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure message can name the missing view.
    int id;
    // The first null lookup breaks out of this block to the throw at its end, with `id` left on
    // the view that was missing; later lookups are then never tried.
    missingId: {
      id = com.selrofen.pro.R.id.cameraLayout;
      FrameLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.enterCodeManuallyButton;
      SelrofenTextButton enterCodeManuallyButton = ViewBindings.findChildViewById(rootView, id);
      if (enterCodeManuallyButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      // The guideline ids come from this module's R while the other ids use com.selrofen.pro.R, so
      // both resource tables must define matching ids for the lookups to succeed.
      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.viewfinder;
      // Looked up as a plain `View`, since it is only handed to the nested binding's `bind` and
      // not stored directly.
      View viewfinder = ViewBindings.findChildViewById(rootView, id);
      if (viewfinder == null) {
        break missingId;
      }
      // The nested `bind` runs only after every outer lookup has succeeded, so a missing outer id
      // is reported before any lookup inside the viewfinder is attempted.
      LayoutCameraViewfinderBinding binding_viewfinder = LayoutCameraViewfinderBinding.bind(viewfinder);

      // The root is cast unchecked; a root of another type throws `ClassCastException` here rather
      // than the missing-view message.
      return new FragmentScanDeviceBinding((ConstraintLayout) rootView, cameraLayout,
          enterCodeManuallyButton, guidelineBottom, guidelineLeft, guidelineRight, messageText,
          titleText, binding_viewfinder);
    }
    // Converts the recorded numeric id into its resource name so the exception text identifies
    // which required view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
