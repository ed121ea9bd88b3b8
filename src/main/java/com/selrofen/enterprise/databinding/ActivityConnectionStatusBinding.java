/*
 * Wraps the activity_connection_status layout, exposing an image, two status texts, a progress
 * bar, a server text and a refresh button inside a ConstraintLayout root. bind looks up the six
 * child views in field order, each by an id from com.selrofen.pro.R, and aborts at the first
 * missing one; the root itself needs no lookup. A returned binding therefore has every field
 * non-null.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class ActivityConnectionStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView connectionImage;

  @NonNull
  public final TextView connectionStatusMessage;

  @NonNull
  public final TextView connectionStatusText;

  @NonNull
  public final ProgressBar currentServerProgress;

  @NonNull
  public final TextView currentServerText;

  @NonNull
  public final Button refreshServerButton;

  /**
   * Same object as rootView, cast to ConstraintLayout, so this field and getRoot return one view.
   */
  @NonNull
  public final ConstraintLayout root;

  private ActivityConnectionStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView connectionImage, @NonNull TextView connectionStatusMessage,
      @NonNull TextView connectionStatusText, @NonNull ProgressBar currentServerProgress,
      @NonNull TextView currentServerText, @NonNull Button refreshServerButton,
      @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.connectionImage = connectionImage;
    this.connectionStatusMessage = connectionStatusMessage;
    this.connectionStatusText = connectionStatusText;
    this.currentServerProgress = currentServerProgress;
    this.currentServerText = currentServerText;
    this.refreshServerButton = refreshServerButton;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectionStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does, and it requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_connection_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectionStatusBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // id is overwritten before each lookup, so at the break it names the failing view. For
    // example, with the image and message found but connectionStatusText missing, the message
    // names connectionStatusText and later views are not searched.
    missingId: {
      // All six ids here come from com.selrofen.pro.R rather than com.selrofen.enterprise.R, so
      // the layout must carry views with those ids.
      id = com.selrofen.pro.R.id.connectionImage;
      ImageView connectionImage = ViewBindings.findChildViewById(rootView, id);
      if (connectionImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.connectionStatusMessage;
      TextView connectionStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusMessage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.connectionStatusText;
      TextView connectionStatusText = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.currentServerProgress;
      ProgressBar currentServerProgress = ViewBindings.findChildViewById(rootView, id);
      if (currentServerProgress == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.currentServerText;
      TextView currentServerText = ViewBindings.findChildViewById(rootView, id);
      if (currentServerText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.refreshServerButton;
      Button refreshServerButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshServerButton == null) {
        break missingId;
      }

      // Taken from the passed view instead of by id, so it cannot fail the check; the cast throws
      // if the root is not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new ActivityConnectionStatusBinding((ConstraintLayout) rootView, connectionImage,
          connectionStatusMessage, connectionStatusText, currentServerProgress, currentServerText,
          refreshServerButton, root);
    }
    // getResourceName gives the full resource name of the id that failed, for use in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
