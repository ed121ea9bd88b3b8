/*
 * Keeps direct references to the child views of the dialog_uploading_device_backup layout so that
 * callers can reach them without looking them up again. inflate builds the layout and passes its
 * root to bind, and bind can also be called on a root that was inflated elsewhere. bind finds each
 * child by ID and throws as soon as one is absent, so the private constructor runs only after
 * every lookup has succeeded, and every field of an instance holds a view.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class DialogUploadingDeviceBackupBinding implements ViewBinding {
  /**
   * Returned by getRoot. This is the root passed to bind, cast to ConstraintLayout, and not a
   * child found by ID.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView syncingImage;

  @NonNull
  public final TextView syncingMessageTextView;

  @NonNull
  public final ContentLoadingProgressBar syncingProgressBar;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so bind is the only place instances are created; it stores the references without
   * checking them.
   */
  private DialogUploadingDeviceBackupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView descriptionTextView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView syncingImage, @NonNull TextView syncingMessageTextView,
      @NonNull ContentLoadingProgressBar syncingProgressBar, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.descriptionTextView = descriptionTextView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.syncingImage = syncingImage;
    this.syncingMessageTextView = syncingMessageTextView;
    this.syncingProgressBar = syncingProgressBar;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUploadingDeviceBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUploadingDeviceBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attaching is done by hand below. parent still
    // supplies LayoutParams for the root, and bind gets the layout's own root rather than the
    // parent that LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.dialog_uploading_device_backup, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; a null parent gets through
      // inflation and then throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUploadingDeviceBackupBinding bind(@NonNull View rootView) {
    // Set before each lookup and left as it is on a break, so the code after the labeled block
    // knows which view was missing.
    int id;
    missingId: {
      // Some IDs come from com.selrofen.pro.R and others from com.selrofen.enterprise.R. Each lookup has
      // to use the class that defines the ID the layout actually carries.
      id = com.selrofen.pro.R.id.backButton;
      // findChildViewById returns null when no descendant has the ID. Its type is inferred from
      // the variable, so a view with this ID but of another class fails here with
      // ClassCastException rather than with the missing-view message.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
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

      id = R.id.syncingImage;
      ImageView syncingImage = ViewBindings.findChildViewById(rootView, id);
      if (syncingImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.syncingMessageTextView;
      TextView syncingMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (syncingMessageTextView == null) {
        break missingId;
      }

      id = R.id.syncingProgressBar;
      ContentLoadingProgressBar syncingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (syncingProgressBar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a ConstraintLayout.
      return new DialogUploadingDeviceBackupBinding((ConstraintLayout) rootView, backButton,
          descriptionTextView, guidelineLeft, guidelineRight, syncingImage, syncingMessageTextView,
          syncingProgressBar, titleTextView);
    }
    // Example: the four lookups before syncingImage succeed and syncingImage is absent. id still
    // holds R.id.syncingImage, and the message ends with its package:type/entry resource name. The
    // later lookups never run, so only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
