/*
 * Provides typed access to the fragment_continue_without_transferring layout. The layout holds a
 * title, two card views each with a title text, left and right guidelines, and an included
 * registration toolbar. inflate builds the tree and bind checks every required child by id. bind
 * also binds the toolbar include through LayoutToolbarRegistrationBinding before constructing the
 * object. Any missing view stops construction with a NullPointerException that names it.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentContinueWithoutTransferringBinding implements ViewBinding {
  /**
   * Must be a ConstraintLayout, since bind casts the given root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView enterMRKTitle;

  @NonNull
  public final CardView enterMRKView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final TextView resetAccountTitle;

  @NonNull
  public final CardView resetAccountView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Nested binding for the included toolbar; its fields give the include's own views.
   */
  @NonNull
  public final LayoutToolbarRegistrationBinding toolbarLayout;

  /**
   * Only bind creates instances, after every lookup and the nested bind have succeeded.
   */
  private FragmentContinueWithoutTransferringBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView enterMRKTitle, @NonNull CardView enterMRKView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull TextView resetAccountTitle, @NonNull CardView resetAccountView,
      @NonNull TextView titleTextView, @NonNull LayoutToolbarRegistrationBinding toolbarLayout) {
    this.rootView = rootView;
    this.enterMRKTitle = enterMRKTitle;
    this.enterMRKView = enterMRKView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.resetAccountTitle = resetAccountTitle;
    this.resetAccountView = resetAccountView;
    this.titleTextView = titleTextView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContinueWithoutTransferringBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with no attach leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContinueWithoutTransferringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater so the parent only shapes layout params; the manual addView
    // below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_continue_without_transferring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContinueWithoutTransferringBinding bind(@NonNull View rootView) {
    int id;
    // On any null lookup control breaks here to the error path with id still set to the missing
    // view's id.
    missingId: {
      id = R.id.enterMRKTitle;
      TextView enterMRKTitle = ViewBindings.findChildViewById(rootView, id);
      if (enterMRKTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.enterMRKView;
      CardView enterMRKView = ViewBindings.findChildViewById(rootView, id);
      if (enterMRKView == null) {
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

      id = R.id.resetAccountTitle;
      TextView resetAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (resetAccountTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.resetAccountView;
      CardView resetAccountView = ViewBindings.findChildViewById(rootView, id);
      if (resetAccountView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Looked up as a plain View and handed to the nested binding, which checks the include's
      // contents itself.
      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // If the include lacks one of its own required views, this call throws, and the outer
      // constructor is never reached.
      LayoutToolbarRegistrationBinding binding_toolbarLayout = LayoutToolbarRegistrationBinding.bind(toolbarLayout);

      // The root cast happens last, so a wrong root type shows up as ClassCastException only after
      // all children were found.
      return new FragmentContinueWithoutTransferringBinding((ConstraintLayout) rootView,
          enterMRKTitle, enterMRKView, guidelineLeft, guidelineRight, resetAccountTitle,
          resetAccountView, titleTextView, binding_toolbarLayout);
    }
    // getResourceName resolves the held id to its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
