/*
 * Gives typed, final access to the ScrollView root and seventeen child views of the verification
 * learn-more dialog layout: two guidelines, three image views and twelve text views. inflate
 * inflates R.layout.dialog_verification_learn_more, optionally adds it to a parent, and passes the
 * top view to bind. bind looks up every id in the order the fields are declared. It either builds
 * the binding or throws an exception naming the first id that has no view. The object keeps no
 * state besides these references.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

/**
 * Every field is final and set once by the private constructor, so an instance never changes after
 * bind returns it.
 */
public final class DialogVerificationLearnMoreBinding implements ViewBinding {
  /**
   * A ScrollView takes one direct child, so every lookup in bind searches within that single
   * child's subtree.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView bothPartiesIdentical;

  @NonNull
  public final ImageView closeIcon;

  /**
   * Guidelines only position other views inside a ConstraintLayout, yet both are required here. A
   * layout without them makes bind throw just as it would for a missing text view.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView inPersonOnMyDevice;

  @NonNull
  public final TextView inPersonOnOtherDevice;

  @NonNull
  public final TextView inPersonVerificationTitle;

  @NonNull
  public final TextView remoteOnMyDevice;

  @NonNull
  public final TextView remoteOnOtherDevice;

  @NonNull
  public final TextView remoteVerificationTitle;

  @NonNull
  public final ImageView scanQRCodeImage;

  @NonNull
  public final ImageView shareCodeImage;

  @NonNull
  public final TextView subtitleBothPartiesIdentical;

  @NonNull
  public final TextView subtitleOnMyDevice1;

  @NonNull
  public final TextView subtitleOnMyDevice2;

  @NonNull
  public final TextView subtitleOnOtherDevice1;

  @NonNull
  public final TextView subtitleOnOtherDevice2;

  /**
   * Arguments come in the same order as bind's lookups and are stored without further checks.
   */
  private DialogVerificationLearnMoreBinding(@NonNull ScrollView rootView,
      @NonNull TextView bothPartiesIdentical, @NonNull ImageView closeIcon,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull TextView inPersonOnMyDevice, @NonNull TextView inPersonOnOtherDevice,
      @NonNull TextView inPersonVerificationTitle, @NonNull TextView remoteOnMyDevice,
      @NonNull TextView remoteOnOtherDevice, @NonNull TextView remoteVerificationTitle,
      @NonNull ImageView scanQRCodeImage, @NonNull ImageView shareCodeImage,
      @NonNull TextView subtitleBothPartiesIdentical, @NonNull TextView subtitleOnMyDevice1,
      @NonNull TextView subtitleOnMyDevice2, @NonNull TextView subtitleOnOtherDevice1,
      @NonNull TextView subtitleOnOtherDevice2) {
    this.rootView = rootView;
    this.bothPartiesIdentical = bothPartiesIdentical;
    this.closeIcon = closeIcon;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.inPersonOnMyDevice = inPersonOnMyDevice;
    this.inPersonOnOtherDevice = inPersonOnOtherDevice;
    this.inPersonVerificationTitle = inPersonVerificationTitle;
    this.remoteOnMyDevice = remoteOnMyDevice;
    this.remoteOnOtherDevice = remoteOnOtherDevice;
    this.remoteVerificationTitle = remoteVerificationTitle;
    this.scanQRCodeImage = scanQRCodeImage;
    this.shareCodeImage = shareCodeImage;
    this.subtitleBothPartiesIdentical = subtitleBothPartiesIdentical;
    this.subtitleOnMyDevice1 = subtitleOnMyDevice1;
    this.subtitleOnMyDevice2 = subtitleOnMyDevice2;
    this.subtitleOnOtherDevice1 = subtitleOnOtherDevice1;
    this.subtitleOnOtherDevice2 = subtitleOnOtherDevice2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVerificationLearnMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout_ attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVerificationLearnMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater so the returned view is the layout's top view, not parent. The
    // optional attach is done on the next lines instead.
    View root = inflater.inflate(R.layout.dialog_verification_learn_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVerificationLearnMoreBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Any null lookup breaks out past the return and reaches the throw below, with id naming the
    // view that was not found.
    missingId: {
      // Some ids are read from com.selrofen.pro.R and others from com.selrofen.enterprise.R. Whichever
      // class is used must match the id that the layout actually assigns.
      id = com.selrofen.pro.R.id.bothPartiesIdentical;
      TextView bothPartiesIdentical = ViewBindings.findChildViewById(rootView, id);
      if (bothPartiesIdentical == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // Six ids come from the imported R: both guidelines, the two section titles and the two
      // images. The other eleven come from com.selrofen.pro.R.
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

      id = com.selrofen.pro.R.id.inPersonOnMyDevice;
      TextView inPersonOnMyDevice = ViewBindings.findChildViewById(rootView, id);
      if (inPersonOnMyDevice == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.inPersonOnOtherDevice;
      TextView inPersonOnOtherDevice = ViewBindings.findChildViewById(rootView, id);
      if (inPersonOnOtherDevice == null) {
        break missingId;
      }

      id = R.id.inPersonVerificationTitle;
      TextView inPersonVerificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (inPersonVerificationTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.remoteOnMyDevice;
      TextView remoteOnMyDevice = ViewBindings.findChildViewById(rootView, id);
      if (remoteOnMyDevice == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.remoteOnOtherDevice;
      TextView remoteOnOtherDevice = ViewBindings.findChildViewById(rootView, id);
      if (remoteOnOtherDevice == null) {
        break missingId;
      }

      id = R.id.remoteVerificationTitle;
      TextView remoteVerificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (remoteVerificationTitle == null) {
        break missingId;
      }

      id = R.id.scanQRCodeImage;
      ImageView scanQRCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (scanQRCodeImage == null) {
        break missingId;
      }

      id = R.id.shareCodeImage;
      ImageView shareCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeImage == null) {
        break missingId;
      }

      // The five subtitle views are checked last. So a layout missing both guidelineLeft and
      // subtitleOnMyDevice1 reports guidelineLeft, the first absent id in lookup order.
      id = com.selrofen.pro.R.id.subtitleBothPartiesIdentical;
      TextView subtitleBothPartiesIdentical = ViewBindings.findChildViewById(rootView, id);
      if (subtitleBothPartiesIdentical == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.subtitleOnMyDevice1;
      TextView subtitleOnMyDevice1 = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOnMyDevice1 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.subtitleOnMyDevice2;
      TextView subtitleOnMyDevice2 = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOnMyDevice2 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.subtitleOnOtherDevice1;
      TextView subtitleOnOtherDevice1 = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOnOtherDevice1 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.subtitleOnOtherDevice2;
      TextView subtitleOnOtherDevice2 = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOnOtherDevice2 == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups found a view. The cast needs the root passed to
      // bind to be a ScrollView.
      return new DialogVerificationLearnMoreBinding((ScrollView) rootView, bothPartiesIdentical,
          closeIcon, guidelineLeft, guidelineRight, inPersonOnMyDevice, inPersonOnOtherDevice,
          inPersonVerificationTitle, remoteOnMyDevice, remoteOnOtherDevice,
          remoteVerificationTitle, scanQRCodeImage, shareCodeImage, subtitleBothPartiesIdentical,
          subtitleOnMyDevice1, subtitleOnMyDevice2, subtitleOnOtherDevice1, subtitleOnOtherDevice2);
    }
    // Converts the last looked-up id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException whatever its type, carrying the resource
    // name found above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
