/*
 * Gives typed access to the fifteen named children of one layout whose root is kept as a plain
 * View. inflate creates the view tree and passes its root to bind. bind finds the children by
 * resource ID in a fixed order and passes them to the private constructor only once all are
 * present. A missing child ends the lookups and raises an exception naming that child's resource.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

/**
 * Every field is set once from bind's results, so none is null on a built instance.
 */
public final class FragmentVerificationBinding implements ViewBinding {
  /**
   * Kept as a plain View because bind stores the given root without any cast, so this binding
   * accepts whatever element type the layout's root has.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView instructions;

  /**
   * Declared with the custom text button type, so the view under this ID must be that class, or
   * the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SelrofenTextButton learnMoreText;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final ConstraintLayout qrCodeLayout;

  @NonNull
  public final ProgressBar qrCodeProgress;

  @NonNull
  public final RelativeLayout qrLayout;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout subtitleLayout;

  @NonNull
  public final TextView tapToScanText;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView verificationCode;

  @NonNull
  public final ImageView verifiedCheckmark;

  /**
   * Typed as Button, so a view with this ID of another class would fail the cast during bind.
   */
  @NonNull
  public final Button verifyButton;

  private FragmentVerificationBinding(@NonNull View rootView, @NonNull ImageView closeIcon,
      @NonNull TextView instructions, @NonNull SelrofenTextButton learnMoreText,
      @NonNull ImageView qrCode, @NonNull ConstraintLayout qrCodeLayout,
      @NonNull ProgressBar qrCodeProgress, @NonNull RelativeLayout qrLayout,
      @NonNull ImageView shareIcon, @NonNull TextView subtitle, @NonNull LinearLayout subtitleLayout,
      @NonNull TextView tapToScanText, @NonNull TextView title,
      @NonNull TextView verificationCode, @NonNull ImageView verifiedCheckmark,
      @NonNull Button verifyButton) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.instructions = instructions;
    this.learnMoreText = learnMoreText;
    this.qrCode = qrCode;
    this.qrCodeLayout = qrCodeLayout;
    this.qrCodeProgress = qrCodeProgress;
    this.qrLayout = qrLayout;
    this.shareIcon = shareIcon;
    this.subtitle = subtitle;
    this.subtitleLayout = subtitleLayout;
    this.tapToScanText = tapToScanText;
    this.title = title;
    this.verificationCode = verificationCode;
    this.verifiedCheckmark = verifiedCheckmark;
    this.verifyButton = verifyButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here, and false keeps the inflater returning the
    // layout root instead of parent. The attach step below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of lookups decides which ID the error names: with both closeIcon and verifyButton
   * missing, the message names closeIcon, the first one checked.
   */
  @NonNull
  public static FragmentVerificationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.instructions;
      TextView instructions = ViewBindings.findChildViewById(rootView, id);
      if (instructions == null) {
        break missingId;
      }

      id = R.id.learnMoreText;
      SelrofenTextButton learnMoreText = ViewBindings.findChildViewById(rootView, id);
      if (learnMoreText == null) {
        break missingId;
      }

      id = R.id.qrCode;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.qrCodeLayout;
      ConstraintLayout qrCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeLayout == null) {
        break missingId;
      }

      id = R.id.qrCodeProgress;
      ProgressBar qrCodeProgress = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeProgress == null) {
        break missingId;
      }

      id = R.id.qrLayout;
      RelativeLayout qrLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrLayout == null) {
        break missingId;
      }

      id = R.id.shareIcon;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.subtitleLayout;
      LinearLayout subtitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLayout == null) {
        break missingId;
      }

      id = R.id.tapToScanText;
      TextView tapToScanText = ViewBindings.findChildViewById(rootView, id);
      if (tapToScanText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.verificationCode;
      TextView verificationCode = ViewBindings.findChildViewById(rootView, id);
      if (verificationCode == null) {
        break missingId;
      }

      id = R.id.verifiedCheckmark;
      ImageView verifiedCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (verifiedCheckmark == null) {
        break missingId;
      }

      id = R.id.verifyButton;
      Button verifyButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view; rootView is passed as given, with no
      // cast.
      return new FragmentVerificationBinding(rootView, closeIcon, instructions, learnMoreText, qrCode, qrCodeLayout, qrCodeProgress, qrLayout, shareIcon, subtitle, subtitleLayout, tapToScanText, title, verificationCode, verifiedCheckmark, verifyButton);
    }
    // id still holds the ID whose lookup returned null, and getResourceName turns it into the
    // resource's full name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
