/*
 * Collects the views of a ConstraintLayout-rooted layout, two guidelines, a button, an image view
 * and four text views, into final fields for typed access. Both inflate methods inflate the layout
 * resource and route the root through bind. bind searches for each child by ID in field order and
 * builds the holder only after all eight are found. The first missing child stops the search and
 * is reported by resource name in a NullPointerException.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutNewDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Button newDeviceClose;

  @NonNull
  public final TextView newDeviceHistoryMessage;

  @NonNull
  public final ImageView newDeviceImage;

  @NonNull
  public final TextView newDeviceMessage;

  @NonNull
  public final TextView newDeviceTeamMessage;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView titleText;

  /**
   * Only bind calls this, so every field it sets has already been checked as non-null.
   */
  private LayoutNewDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline leftGuideline, @NonNull Button newDeviceClose,
      @NonNull TextView newDeviceHistoryMessage, @NonNull ImageView newDeviceImage,
      @NonNull TextView newDeviceMessage, @NonNull TextView newDeviceTeamMessage,
      @NonNull Guideline rightGuideline, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.leftGuideline = leftGuideline;
    this.newDeviceClose = newDeviceClose;
    this.newDeviceHistoryMessage = newDeviceHistoryMessage;
    this.newDeviceImage = newDeviceImage;
    this.newDeviceMessage = newDeviceMessage;
    this.newDeviceTeamMessage = newDeviceTeamMessage;
    this.rightGuideline = rightGuideline;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root; parent only shapes the
    // layout params unless attachToParent asks for addView, which then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.layout_new_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On every break out of this block, id holds the ID whose lookup returned null, which is what
    // the code after the block reports.
    missingId: {
      // Guidelines sit in the view tree like any child, so a layout without one fails here just as
      // it would for a missing text view.
      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      // A view with this ID that is not a Button makes the assignment throw ClassCastException
      // rather than yield null.
      id = R.id.new_device_close;
      Button newDeviceClose = ViewBindings.findChildViewById(rootView, id);
      if (newDeviceClose == null) {
        break missingId;
      }

      id = R.id.newDeviceHistoryMessage;
      TextView newDeviceHistoryMessage = ViewBindings.findChildViewById(rootView, id);
      if (newDeviceHistoryMessage == null) {
        break missingId;
      }

      id = R.id.newDeviceImage;
      ImageView newDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (newDeviceImage == null) {
        break missingId;
      }

      id = R.id.newDeviceMessage;
      TextView newDeviceMessage = ViewBindings.findChildViewById(rootView, id);
      if (newDeviceMessage == null) {
        break missingId;
      }

      id = R.id.newDeviceTeamMessage;
      TextView newDeviceTeamMessage = ViewBindings.findChildViewById(rootView, id);
      if (newDeviceTeamMessage == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      // Unlike the other IDs in this method, titleText is read from com.selrofen.pro.R, so it must
      // match the ID used in the inflated layout.
      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all eight lookups return a view; the cast requires the root to be a
      // ConstraintLayout.
      return new LayoutNewDeviceBinding((ConstraintLayout) rootView, leftGuideline, newDeviceClose,
          newDeviceHistoryMessage, newDeviceImage, newDeviceMessage, newDeviceTeamMessage,
          rightGuideline, titleText);
    }
    // Only the first missing ID is named, because the search stops at the first null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
