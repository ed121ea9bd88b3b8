/*
 * Binds the views of the fragment_onboarding_contact_finder layout, including two guidelines and a
 * text container, to typed final fields. The inflate overloads inflate the layout and pass its
 * root to bind. bind checks nine required children in declaration order and builds the object only
 * when all nine are present. The root view is stored twice, as rootView and as the public root
 * field. A missing child stops binding with a NullPointerException that names its resource.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentOnboardingContactFinderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button declineButton;

  @NonNull
  public final TextView explanationText;

  @NonNull
  public final TextView explanationText2;

  @NonNull
  public final Button findContactsButton;

  @NonNull
  public final ImageView friendsImage;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  /**
   * Same object as rootView, assigned from the root itself in bind rather than found by id. Code
   * may use either this field or getRoot().
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final LinearLayout textLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Private; only bind calls it, after every lookup has succeeded.
   */
  private FragmentOnboardingContactFinderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button declineButton, @NonNull TextView explanationText,
      @NonNull TextView explanationText2, @NonNull Button findContactsButton,
      @NonNull ImageView friendsImage, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline, @NonNull ConstraintLayout root,
      @NonNull LinearLayout textLayout, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.declineButton = declineButton;
    this.explanationText = explanationText;
    this.explanationText2 = explanationText2;
    this.findContactsButton = findContactsButton;
    this.friendsImage = friendsImage;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.root = root;
    this.textLayout = textLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingContactFinderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and stays detached until the caller
    // adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingContactFinderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's root instead of parent, while parent
    // still shapes the root's layout params. Attaching is done separately below and needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_onboarding_contact_finder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingContactFinderBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Because id is set just before each lookup, a break leaves it naming the missing view. If
    // both explanationText and titleText are absent, only explanationText is reported, since it is
    // checked first.
    missingId: {
      id = com.selrofen.pro.R.id.declineButton;
      Button declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.explanationText;
      TextView explanationText = ViewBindings.findChildViewById(rootView, id);
      if (explanationText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.explanationText2;
      TextView explanationText2 = ViewBindings.findChildViewById(rootView, id);
      if (explanationText2 == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.findContactsButton;
      Button findContactsButton = ViewBindings.findChildViewById(rootView, id);
      if (findContactsButton == null) {
        break missingId;
      }

      // friendsImage, both guidelines and textLayout take their ids from this package's R, and the
      // other views take theirs from com.selrofen.pro.R. All of them must resolve to views in this
      // layout.
      id = R.id.friendsImage;
      ImageView friendsImage = ViewBindings.findChildViewById(rootView, id);
      if (friendsImage == null) {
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

      // Throws ClassCastException if the root is not a ConstraintLayout, before textLayout and
      // titleText are checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.textLayout;
      LinearLayout textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed.
      return new FragmentOnboardingContactFinderBinding((ConstraintLayout) rootView, declineButton,
          explanationText, explanationText2, findContactsButton, friendsImage, leftGuideline,
          rightGuideline, root, textLayout, titleText);
    }
    // Example: if rightGuideline is missing, id holds its id and the exception text ends with a
    // name of the form package:id/rightGuideline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
