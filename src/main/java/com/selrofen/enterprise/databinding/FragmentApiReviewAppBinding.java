/*
 * Binds the fragment_api_review_app layout, a screen with app name and description texts, three
 * icons, a permissions list between two dividers, privacy and date texts, and approve and deny
 * buttons. inflate creates the view tree and hands its root to bind. bind resolves all fourteen
 * child views by ID in a fixed order and stores them, together with the root, in final fields. If
 * any view is missing, no binding is built and the error names the first ID not found. getRoot
 * returns the root for the caller to attach or set as content.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.AdvancedRecyclerView;

public final class FragmentApiReviewAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appDescText;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final ImageView appPairingIcon;

  @NonNull
  public final Button approveButton;

  @NonNull
  public final Button denyButton;

  @NonNull
  public final ConstraintLayout iconLayout;

  @NonNull
  public final ImageView pairedAppIcon;

  @NonNull
  public final View permissionsBottomDivider;

  @NonNull
  public final AdvancedRecyclerView permissionsList;

  @NonNull
  public final TextView permissionsText;

  @NonNull
  public final View permissionsTopDivider;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final TextView requestedDateText;

  @NonNull
  public final ImageView selrofenAppIcon;

  private FragmentApiReviewAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView appDescText, @NonNull TextView appNameText,
      @NonNull ImageView appPairingIcon, @NonNull Button approveButton, @NonNull Button denyButton,
      @NonNull ConstraintLayout iconLayout, @NonNull ImageView pairedAppIcon,
      @NonNull View permissionsBottomDivider, @NonNull AdvancedRecyclerView permissionsList,
      @NonNull TextView permissionsText, @NonNull View permissionsTopDivider,
      @NonNull TextView privacyPolicyText, @NonNull TextView requestedDateText,
      @NonNull ImageView selrofenAppIcon) {
    this.rootView = rootView;
    this.appDescText = appDescText;
    this.appNameText = appNameText;
    this.appPairingIcon = appPairingIcon;
    this.approveButton = approveButton;
    this.denyButton = denyButton;
    this.iconLayout = iconLayout;
    this.pairedAppIcon = pairedAppIcon;
    this.permissionsBottomDivider = permissionsBottomDivider;
    this.permissionsList = permissionsList;
    this.permissionsText = permissionsText;
    this.permissionsTopDivider = permissionsTopDivider;
    this.privacyPolicyText = privacyPolicyText;
    this.requestedDateText = requestedDateText;
    this.selrofenAppIcon = selrofenAppIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApiReviewAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApiReviewAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens below so bind receives
    // the layout root itself. parent must be non-null whenever attachToParent is true, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_api_review_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApiReviewAppBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run in field order and stop at the first miss. For example, if approveButton and
    // denyButton are both absent, the error names approveButton only, because denyButton is never
    // searched for.
    missingId: {
      id = com.selrofen.pro.R.id.appDescText;
      TextView appDescText = ViewBindings.findChildViewById(rootView, id);
      if (appDescText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.appNameText;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      // Some IDs come from com.selrofen.enterprise.R and others from com.selrofen.pro.R; both must
      // resolve to IDs inside this layout, or the lookup returns null and bind throws.
      id = R.id.appPairingIcon;
      ImageView appPairingIcon = ViewBindings.findChildViewById(rootView, id);
      if (appPairingIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.approveButton;
      Button approveButton = ViewBindings.findChildViewById(rootView, id);
      if (approveButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.denyButton;
      Button denyButton = ViewBindings.findChildViewById(rootView, id);
      if (denyButton == null) {
        break missingId;
      }

      id = R.id.iconLayout;
      // The lookup's return type is inferred from the variable. A view with this ID but of a class
      // other than ConstraintLayout therefore throws ClassCastException instead of taking the
      // missing-view path.
      ConstraintLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.pairedAppIcon;
      ImageView pairedAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (pairedAppIcon == null) {
        break missingId;
      }

      id = R.id.permissionsBottomDivider;
      // Both dividers are typed as plain View, so any view class carrying these IDs is accepted.
      View permissionsBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (permissionsBottomDivider == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.permissionsList;
      // This must be an AdvancedRecyclerView instance; a plain list view with the same ID fails
      // the implicit cast.
      AdvancedRecyclerView permissionsList = ViewBindings.findChildViewById(rootView, id);
      if (permissionsList == null) {
        break missingId;
      }

      id = R.id.permissionsText;
      TextView permissionsText = ViewBindings.findChildViewById(rootView, id);
      if (permissionsText == null) {
        break missingId;
      }

      id = R.id.permissionsTopDivider;
      View permissionsTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (permissionsTopDivider == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.privacyPolicyText;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.requestedDateText;
      TextView requestedDateText = ViewBindings.findChildViewById(rootView, id);
      if (requestedDateText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.selrofenAppIcon;
      ImageView selrofenAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (selrofenAppIcon == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException after
      // every lookup has succeeded.
      return new FragmentApiReviewAppBinding((ConstraintLayout) rootView, appDescText, appNameText,
          appPairingIcon, approveButton, denyButton, iconLayout, pairedAppIcon,
          permissionsBottomDivider, permissionsList, permissionsText, permissionsTopDivider,
          privacyPolicyText, requestedDateText, selrofenAppIcon);
    }
    // Only reached via break. id then holds the ID of the view that was not found, and
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
