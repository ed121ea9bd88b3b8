/*
 * Exposes the views of the translated-text layout under a ConstraintLayout root: the translated
 * text, an error text, three separate dividers and a progress spinner that is an ImageView.
 * Callers get an instance from inflate, which delegates to bind, or from bind on an existing view.
 * bind looks up all six children by id, in the order the fields are declared, and throws naming
 * the first id that finds nothing.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageTranslatedTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView translatedContentText;

  @NonNull
  public final TextView translatedErrorText;

  /**
   * Typed as plain View, so any view class in the layout with this id satisfies the lookup.
   */
  @NonNull
  public final View translationDivider;

  @NonNull
  public final View translationErrorDivider;

  /**
   * The view found under this id must be an ImageView or a subclass, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final ImageView translationProgressSpinner;

  @NonNull
  public final View translationSpinnerDivider;

  private LayoutMessageTranslatedTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView translatedContentText, @NonNull TextView translatedErrorText,
      @NonNull View translationDivider, @NonNull View translationErrorDivider,
      @NonNull ImageView translationProgressSpinner, @NonNull View translationSpinnerDivider) {
    this.rootView = rootView;
    this.translatedContentText = translatedContentText;
    this.translatedErrorText = translatedErrorText;
    this.translationDivider = translationDivider;
    this.translationErrorDivider = translationErrorDivider;
    this.translationProgressSpinner = translationProgressSpinner;
    this.translationSpinnerDivider = translationSpinnerDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageTranslatedTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageTranslatedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach off gives the root its layout params while keeping the inflated
    // view as the return value; attaching afterwards requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_message_translated_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageTranslatedTextBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that step's id, which the code after the
    // block turns into a resource name for the message.
    missingId: {
      id = R.id.translatedContentText;
      TextView translatedContentText = ViewBindings.findChildViewById(rootView, id);
      if (translatedContentText == null) {
        break missingId;
      }

      id = R.id.translatedErrorText;
      TextView translatedErrorText = ViewBindings.findChildViewById(rootView, id);
      if (translatedErrorText == null) {
        break missingId;
      }

      id = R.id.translation_divider;
      View translationDivider = ViewBindings.findChildViewById(rootView, id);
      if (translationDivider == null) {
        break missingId;
      }

      id = R.id.translation_error_divider;
      View translationErrorDivider = ViewBindings.findChildViewById(rootView, id);
      if (translationErrorDivider == null) {
        break missingId;
      }

      id = R.id.translation_progress_spinner;
      ImageView translationProgressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (translationProgressSpinner == null) {
        break missingId;
      }

      id = R.id.translation_spinner_divider;
      View translationSpinnerDivider = ViewBindings.findChildViewById(rootView, id);
      if (translationSpinnerDivider == null) {
        break missingId;
      }

      // The layout's root has to be a ConstraintLayout for this cast to succeed.
      return new LayoutMessageTranslatedTextBinding((ConstraintLayout) rootView,
          translatedContentText, translatedErrorText, translationDivider, translationErrorDivider,
          translationProgressSpinner, translationSpinnerDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
