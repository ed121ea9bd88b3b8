/*
 * Binds the dialog_rate_your_call layout: a text view, a LinearLayout and five star ImageViews,
 * which bind looks up in a fixed order after inflate has built the tree. The first absent view
 * stops bind with a NullPointerException naming its resource. A complete set is returned as a
 * binding rooted at a ConstraintLayout.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class DialogRateYourCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound separately from the five star images; bind does not check that the stars are children of
   * this container.
   */
  @NonNull
  public final LinearLayout callRatingStars;

  @NonNull
  public final TextView callRatingText;

  /**
   * ratingStar1 to ratingStar5 are five separate fields, not an array, so code that walks them
   * must name each one.
   */
  @NonNull
  public final ImageView ratingStar1;

  @NonNull
  public final ImageView ratingStar2;

  @NonNull
  public final ImageView ratingStar3;

  @NonNull
  public final ImageView ratingStar4;

  @NonNull
  public final ImageView ratingStar5;

  private DialogRateYourCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout callRatingStars, @NonNull TextView callRatingText,
      @NonNull ImageView ratingStar1, @NonNull ImageView ratingStar2,
      @NonNull ImageView ratingStar3, @NonNull ImageView ratingStar4,
      @NonNull ImageView ratingStar5) {
    this.rootView = rootView;
    this.callRatingStars = callRatingStars;
    this.callRatingText = callRatingText;
    this.ratingStar1 = ratingStar1;
    this.ratingStar2 = ratingStar2;
    this.ratingStar3 = ratingStar3;
    this.ratingStar4 = ratingStar4;
    this.ratingStar5 = ratingStar5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateYourCallBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form never attaches and passes no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateYourCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot true, inflate would return parent, which bind could not cast to
    // ConstraintLayout. Passing false and adding afterwards keeps the layout's own root as the
    // returned view.
    View root = inflater.inflate(R.layout.dialog_rate_your_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateYourCallBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.callRatingStars;
      LinearLayout callRatingStars = ViewBindings.findChildViewById(rootView, id);
      if (callRatingStars == null) {
        break missingId;
      }

      id = R.id.callRatingText;
      TextView callRatingText = ViewBindings.findChildViewById(rootView, id);
      if (callRatingText == null) {
        break missingId;
      }

      id = R.id.ratingStar1;
      // Each star is required: if ratingStar3 is absent, bind throws naming it even though stars 1
      // and 2 were found.
      ImageView ratingStar1 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar1 == null) {
        break missingId;
      }

      id = R.id.ratingStar2;
      ImageView ratingStar2 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar2 == null) {
        break missingId;
      }

      id = R.id.ratingStar3;
      ImageView ratingStar3 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar3 == null) {
        break missingId;
      }

      id = R.id.ratingStar4;
      ImageView ratingStar4 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar4 == null) {
        break missingId;
      }

      id = R.id.ratingStar5;
      ImageView ratingStar5 = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar5 == null) {
        break missingId;
      }

      // All seven children have been found by now, so only the root cast can still fail.
      return new DialogRateYourCallBinding((ConstraintLayout) rootView, callRatingStars,
          callRatingText, ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
