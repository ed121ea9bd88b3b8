/*
 * Holds typed references to the views of the close-account article layout: a ConstraintLayout root
 * with cancel and continue buttons, four article titles shown as SelrofenTextButton, title and
 * description text views, and three guidelines. inflate builds the layout and passes its root to
 * bind, and bind can also wrap a root that already exists. bind resolves the eleven children in a
 * fixed order and throws NullPointerException naming the first ID it cannot find. Only when every
 * lookup succeeds does it build the binding, so every public field is non-null.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class FragmentCloseAccountShowArticleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SelrofenTextButton cancelButton;

  @NonNull
  public final SelrofenTextButton communicationStrategyTitle;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final SelrofenTextButton dataProtectionTitle;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final SelrofenTextButton privacyConcernTitle;

  @NonNull
  public final SelrofenTextButton secureCommunicationTitle;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind once each view has been found.
   */
  private FragmentCloseAccountShowArticleBinding(@NonNull ConstraintLayout rootView,
      @NonNull SelrofenTextButton cancelButton, @NonNull SelrofenTextButton communicationStrategyTitle,
      @NonNull MaterialButton continueButton, @NonNull SelrofenTextButton dataProtectionTitle,
      @NonNull TextView descriptionText, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull SelrofenTextButton privacyConcernTitle, @NonNull SelrofenTextButton secureCommunicationTitle,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.communicationStrategyTitle = communicationStrategyTitle;
    this.continueButton = continueButton;
    this.dataProtectionTitle = dataProtectionTitle;
    this.descriptionText = descriptionText;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.privacyConcernTitle = privacyConcernTitle;
    this.secureCommunicationTitle = secureCommunicationTitle;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloseAccountShowArticleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's XML layout parameters are not
    // resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloseAccountShowArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root; attaching is done by hand below
    // so bind receives that root and not the parent.
    View root = inflater.inflate(R.layout.fragment_close_account_show_article, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloseAccountShowArticleBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its ID.
    int id;
    // A break leaves this labelled block with id naming the failed lookup, skipping the return and
    // falling to the error path after it.
    missingId: {
      id = com.selrofen.pro.R.id.cancelButton;
      // A null result means the ID is absent under rootView; the search does not fall back to any
      // other root.
      SelrofenTextButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The article titles are looked up as SelrofenTextButton; a different view type under these IDs
      // fails at the assignment.
      id = com.selrofen.pro.R.id.communicationStrategyTitle;
      SelrofenTextButton communicationStrategyTitle = ViewBindings.findChildViewById(rootView, id);
      if (communicationStrategyTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.continueButton;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.dataProtectionTitle;
      SelrofenTextButton dataProtectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (dataProtectionTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.guidelineBottom;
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

      // Order decides the reported ID: with privacyConcernTitle and secureCommunicationTitle both
      // absent, the message names privacyConcernTitle, because its check runs first.
      id = com.selrofen.pro.R.id.privacyConcernTitle;
      SelrofenTextButton privacyConcernTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyConcernTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.secureCommunicationTitle;
      SelrofenTextButton secureCommunicationTitle = ViewBindings.findChildViewById(rootView, id);
      if (secureCommunicationTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the root's cast to ConstraintLayout happens
      // only here.
      return new FragmentCloseAccountShowArticleBinding((ConstraintLayout) rootView, cancelButton,
          communicationStrategyTitle, continueButton, dataProtectionTitle, descriptionText,
          guidelineBottom, guidelineLeft, guidelineRight, privacyConcernTitle,
          secureCommunicationTitle, titleText);
    }
    // getResourceName gives the package:type/entry name of the ID, and throws
    // Resources.NotFoundException if no resource has that ID.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so inflate passes it on to its callers without declaring it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
