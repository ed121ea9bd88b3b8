/*
 * Binds the dialog_email_confirmation layout: a ConstraintLayout root with title and message
 * texts, an email field, two buttons, a progress bar, three Guidelines and an icon. inflate
 * creates the views and delegates to bind. bind resolves the eleven children in a fixed order,
 * taking their IDs from the local R, com.selrofen.pro.R and com.hbb20.R. A child that cannot be
 * found ends binding with an exception naming its ID. After a successful bind, every field refers
 * to a view in the inflated tree.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenTextButton;

public final class DialogEmailConfirmationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentMessage;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final SelrofenTextButton enterCodeManuallyButton;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button openEmailClientButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  private DialogEmailConfirmationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentMessage, @NonNull TextView contentTitle,
      @NonNull EditText emailInput, @NonNull SelrofenTextButton enterCodeManuallyButton,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull ImageView icon,
      @NonNull Button openEmailClientButton, @NonNull ProgressBar progressBar,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.contentMessage = contentMessage;
    this.contentTitle = contentTitle;
    this.emailInput = emailInput;
    this.enterCodeManuallyButton = enterCodeManuallyButton;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.icon = icon;
    this.openEmailClientButton = openEmailClientButton;
    this.progressBar = progressBar;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEmailConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEmailConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params during inflation. If attachToParent is true, parent must
    // be non-null, because the root is then added to it with addView.
    View root = inflater.inflate(R.layout.dialog_email_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEmailConfirmationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.contentMessage;
      TextView contentMessage = ViewBindings.findChildViewById(rootView, id);
      if (contentMessage == null) {
        break missingId;
      }

      // contentTitle, guidelineLeft, guidelineRight and icon use the local R, while most of the
      // others use com.selrofen.pro.R; each must resolve to the ID used in the layout.
      id = R.id.contentTitle;
      TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      // emailInput is assigned as an EditText, so the view under this ID must be an EditText or a
      // subclass of it.
      id = com.selrofen.pro.R.id.emailInput;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.enterCodeManuallyButton;
      // enterCodeManuallyButton must be a SelrofenTextButton in the layout, or the assignment throws
      // ClassCastException rather than the missing-view error.
      SelrofenTextButton enterCodeManuallyButton = ViewBindings.findChildViewById(rootView, id);
      if (enterCodeManuallyButton == null) {
        break missingId;
      }

      // The Guidelines are required like every other child here, so removing one from the layout
      // breaks binding even though it draws nothing.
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

      // The icon ID comes from the local R, as it does in the contact finder help dialog, while
      // title below comes from com.hbb20.R.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // openEmailClientButton is typed as Button and progressBar as ProgressBar, so each layout
      // element under these IDs must have a matching or subclassed type.
      id = com.selrofen.pro.R.id.openEmailClientButton;
      Button openEmailClientButton = ViewBindings.findChildViewById(rootView, id);
      if (openEmailClientButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // title is looked up last. For example, if title and progressBar are both absent, the
      // exception names progressBar, because the search stops there first.
      id = com.hbb20.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed. The constructor receives its
      // views in the same order as its parameter list, and guidelineLeft and guidelineRight share
      // a type, so swapping them would go unnoticed by the compiler.
      return new DialogEmailConfirmationBinding((ConstraintLayout) rootView, contentMessage,
          contentTitle, emailInput, enterCodeManuallyButton, guidelineBottom, guidelineLeft,
          guidelineRight, icon, openEmailClientButton, progressBar, title);
    }
    // The name comes from the Resources of rootView, so it reflects the package that owns the
    // numeric ID, whichever R class supplied it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
