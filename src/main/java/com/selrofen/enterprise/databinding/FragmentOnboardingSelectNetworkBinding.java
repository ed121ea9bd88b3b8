/*
 * Binds the fragment_onboarding_select_network layout, exposing eight children plus the root
 * itself as the public field root. inflate passes the unattached layout root to bind, which looks
 * the children up in field order and throws a NullPointerException naming the first id it cannot
 * find. root is not looked up; bind casts rootView into it, so root and getRoot return the same
 * object.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class FragmentOnboardingSelectNetworkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView availableNetworkList;

  @NonNull
  public final TextView explanationText;

  @NonNull
  public final Button joinNetworkButton;

  /**
   * leftGuideline and rightGuideline are Guideline views inside the ConstraintLayout root and must
   * be found like any other child.
   */
  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final ImageView networkImage;

  @NonNull
  public final Button notNowButton;

  @NonNull
  public final Guideline rightGuideline;

  /**
   * Set from the same cast of rootView as the private rootView field, so both always refer to one
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView titleText;

  /**
   * Private; bind supplies rootView and root as the same reference.
   */
  private FragmentOnboardingSelectNetworkBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView availableNetworkList, @NonNull TextView explanationText,
      @NonNull Button joinNetworkButton, @NonNull Guideline leftGuideline,
      @NonNull ImageView networkImage, @NonNull Button notNowButton,
      @NonNull Guideline rightGuideline, @NonNull ConstraintLayout root,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.availableNetworkList = availableNetworkList;
    this.explanationText = explanationText;
    this.joinNetworkButton = joinNetworkButton;
    this.leftGuideline = leftGuideline;
    this.networkImage = networkImage;
    this.notNowButton = notNowButton;
    this.rightGuideline = rightGuideline;
    this.root = root;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingSelectNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is applied by addView after inflation, so the returned binding's root is the
   * layout root and not parent; a null parent with attachToParent true fails at addView.
   */
  @NonNull
  public static FragmentOnboardingSelectNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_select_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any ConstraintLayout root holding all eight child ids, including one inflated outside
   * this class.
   */
  @NonNull
  public static FragmentOnboardingSelectNetworkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = com.selrofen.pro.R.id.availableNetworkList;
      // availableNetworkList must be a RecyclerView; a view of another type with this id throws
      // ClassCastException instead of the missing-view error.
      RecyclerView availableNetworkList = ViewBindings.findChildViewById(rootView, id);
      if (availableNetworkList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.explanationText;
      TextView explanationText = ViewBindings.findChildViewById(rootView, id);
      if (explanationText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.joinNetworkButton;
      Button joinNetworkButton = ViewBindings.findChildViewById(rootView, id);
      if (joinNetworkButton == null) {
        break missingId;
      }

      // Guidelines and networkImage resolve from the enterprise R class, and the remaining ids
      // resolve from com.selrofen.pro.R.
      id = R.id.leftGuideline;
      Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.networkImage;
      ImageView networkImage = ViewBindings.findChildViewById(rootView, id);
      if (networkImage == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.notNowButton;
      Button notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      id = R.id.rightGuideline;
      Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      // The cast runs before the titleText lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even if titleText is also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      // Example: if every child except titleText is present, id holds titleText's id after this
      // assignment and the message names titleText.
      id = com.selrofen.pro.R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new FragmentOnboardingSelectNetworkBinding((ConstraintLayout) rootView,
          availableNetworkList, explanationText, joinNetworkButton, leftGuideline, networkImage,
          notNowButton, rightGuideline, root, titleText);
    }
    // id always holds the lookup that failed, since each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
