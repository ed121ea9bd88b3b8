/*
 * Gives typed access to the named children of one screen layout: a frame layout, several
 * guidelines, text views, a custom text button and the included toolbar. inflate creates the view
 * tree and passes its root to bind. bind resolves each child by ID in a fixed order, wraps the
 * toolbar in its own binding, and builds the object only when every lookup succeeded. On the first
 * missing child it throws with that child's resource name.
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

/**
 * Fields are final and set once by the private constructor, which only bind calls, so every
 * reference is non-null for the life of the instance.
 */
public final class FragmentSsoScanMrkBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the inflated root to that type; the cast fails if
   * the layout's root element is anything else.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cameraViewLayout;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final SelrofenTextButton noRecoveryKeyButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Holds the nested toolbar's binding, not the raw included view, so toolbar children are reached
   * through it.
   */
  @NonNull
  public final LayoutToolbarRegistrationBinding toolbarLayout;

  @NonNull
  public final Guideline viewFinderGuidelineLeft;

  @NonNull
  public final Guideline viewFinderGuidelineRight;

  @NonNull
  public final Guideline viewFinderGuidelineTop;

  private FragmentSsoScanMrkBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraViewLayout, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull TextView messageText, @NonNull SelrofenTextButton noRecoveryKeyButton,
      @NonNull TextView subtitleText, @NonNull TextView titleText,
      @NonNull LayoutToolbarRegistrationBinding toolbarLayout,
      @NonNull Guideline viewFinderGuidelineLeft, @NonNull Guideline viewFinderGuidelineRight,
      @NonNull Guideline viewFinderGuidelineTop) {
    this.rootView = rootView;
    this.cameraViewLayout = cameraViewLayout;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.messageText = messageText;
    this.noRecoveryKeyButton = noRecoveryKeyButton;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.toolbarLayout = toolbarLayout;
    this.viewFinderGuidelineLeft = viewFinderGuidelineLeft;
    this.viewFinderGuidelineRight = viewFinderGuidelineRight;
    this.viewFinderGuidelineTop = viewFinderGuidelineTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSsoScanMrkBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent-derived layout parameters and is left unattached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSsoScanMrkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout parameters but never attaches here, so the returned view
    // is the layout root rather than the parent. Attaching is done below when asked, and parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sso_scan_mrk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order decides the error: if cameraViewLayout and titleText were both missing, only
   * cameraViewLayout is reported, because it is checked first.
   */
  @NonNull
  public static FragmentSsoScanMrkBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.cameraViewLayout;
      FrameLayout cameraViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewLayout == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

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

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.noRecoveryKeyButton;
      SelrofenTextButton noRecoveryKeyButton = ViewBindings.findChildViewById(rootView, id);
      if (noRecoveryKeyButton == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The toolbar's own binding is built here, before the three viewfinder guidelines are
      // checked, and any failure inside it leaves this method at once.
      LayoutToolbarRegistrationBinding binding_toolbarLayout = LayoutToolbarRegistrationBinding.bind(toolbarLayout);

      id = R.id.viewFinderGuidelineLeft;
      Guideline viewFinderGuidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderGuidelineLeft == null) {
        break missingId;
      }

      id = R.id.viewFinderGuidelineRight;
      Guideline viewFinderGuidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderGuidelineRight == null) {
        break missingId;
      }

      id = R.id.viewFinderGuidelineTop;
      Guideline viewFinderGuidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (viewFinderGuidelineTop == null) {
        break missingId;
      }

      // Runs only when all twelve child lookups have succeeded; the cast on the root throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentSsoScanMrkBinding((ConstraintLayout) rootView, cameraViewLayout,
          guidelineBottom, guidelineLeft, guidelineRight, messageText, noRecoveryKeyButton,
          subtitleText, titleText, binding_toolbarLayout, viewFinderGuidelineLeft,
          viewFinderGuidelineRight, viewFinderGuidelineTop);
    }
    // id is the last ID assigned before the break, which is the one that was not found; its
    // resource name lets the message identify that view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
