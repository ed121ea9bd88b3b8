/*
 * Wraps the dialog_user_profile_new layout in an object whose public fields point straight at its
 * child views, so screen code can fill them in without its own lookups. inflate builds the layout
 * from a LayoutInflater and hands the root to bind, and bind can also be called directly on a root
 * that was inflated elsewhere. bind finds each child by ID in a fixed order and throws at the
 * first one that is absent. The private constructor, which only stores the references, is called
 * only when every lookup succeeds. As a result, an instance holds a non-null reference in every
 * field or is never created.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class DialogUserProfileNewBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the root passed to bind, cast to CoordinatorLayout, and the same
   * instance as userProfileRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Looked up first in bind, so a layout without this view is reported before any other missing
   * view.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RelativeLayout blockLayout;

  @NonNull
  public final TextView blockUserTextview;

  @NonNull
  public final ImageView botIcon;

  @NonNull
  public final TextView botText;

  @NonNull
  public final RelativeLayout editUsernameButton;

  @NonNull
  public final TextView editUsernameTextview;

  @NonNull
  public final Button manageUserButton;

  @NonNull
  public final LinearLayout presenceLayout;

  @NonNull
  public final ImageView presenceStatusIcon;

  @NonNull
  public final TextView presenceStatusText;

  @NonNull
  public final LinearLayout privateChatButtonLayout;

  @NonNull
  public final RelativeLayout reportLayout;

  @NonNull
  public final TextView reportUserTextview;

  @NonNull
  public final ImageView securityVerificationChevron;

  @NonNull
  public final ImageView securityVerificationIcon;

  @NonNull
  public final ConstraintLayout securityVerificationLayout;

  @NonNull
  public final TextView securityVerificationTextview;

  @NonNull
  public final ImageView startConvoChevron;

  @NonNull
  public final ImageView startConvoIcon;

  @NonNull
  public final ConstraintLayout startConvoLayout;

  @NonNull
  public final TextView startConvoText;

  @NonNull
  public final LinearLayout userDetailsList;

  @NonNull
  public final TextView userEmailAlias;

  @NonNull
  public final ImageView userEmailIcon;

  @NonNull
  public final ConstraintLayout userEmailLayout;

  /**
   * Declared with the app's own SelrofenUserImageView type, so the view with this ID in the layout
   * must be that class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final SelrofenUserImageView userImageView;

  @NonNull
  public final LinearLayout userOptionsList;

  @NonNull
  public final ImageView userPhoneNumberIcon;

  @NonNull
  public final ConstraintLayout userPhoneNumberLayout;

  @NonNull
  public final TextView userPhoneNumberTextView;

  @NonNull
  public final TextView userProfileAlias;

  @NonNull
  public final RelativeLayout userProfileImageContainer;

  @NonNull
  public final TextView userProfileName;

  @NonNull
  public final TextView userProfileNetworkTag;

  /**
   * Filled without an ID lookup: bind casts the root itself into this field. It can therefore
   * never cause the missing-view exception, and it holds the same object as rootView.
   */
  @NonNull
  public final CoordinatorLayout userProfileRoot;

  @NonNull
  public final ImageView verifiedCheckmark;

  @NonNull
  public final TextView verifiedText;

  @NonNull
  public final TextView whatIsSelrofenProText;

  /**
   * Private, so bind is the only place instances are created. It stores the references as given
   * and checks none of them, relying on bind having already rejected every null.
   */
  private DialogUserProfileNewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull RelativeLayout blockLayout,
      @NonNull TextView blockUserTextview, @NonNull ImageView botIcon, @NonNull TextView botText,
      @NonNull RelativeLayout editUsernameButton, @NonNull TextView editUsernameTextview,
      @NonNull Button manageUserButton, @NonNull LinearLayout presenceLayout,
      @NonNull ImageView presenceStatusIcon, @NonNull TextView presenceStatusText,
      @NonNull LinearLayout privateChatButtonLayout, @NonNull RelativeLayout reportLayout,
      @NonNull TextView reportUserTextview, @NonNull ImageView securityVerificationChevron,
      @NonNull ImageView securityVerificationIcon,
      @NonNull ConstraintLayout securityVerificationLayout,
      @NonNull TextView securityVerificationTextview, @NonNull ImageView startConvoChevron,
      @NonNull ImageView startConvoIcon, @NonNull ConstraintLayout startConvoLayout,
      @NonNull TextView startConvoText, @NonNull LinearLayout userDetailsList,
      @NonNull TextView userEmailAlias, @NonNull ImageView userEmailIcon,
      @NonNull ConstraintLayout userEmailLayout, @NonNull SelrofenUserImageView userImageView,
      @NonNull LinearLayout userOptionsList, @NonNull ImageView userPhoneNumberIcon,
      @NonNull ConstraintLayout userPhoneNumberLayout,
      @NonNull TextView userPhoneNumberTextView, @NonNull TextView userProfileAlias,
      @NonNull RelativeLayout userProfileImageContainer, @NonNull TextView userProfileName,
      @NonNull TextView userProfileNetworkTag, @NonNull CoordinatorLayout userProfileRoot,
      @NonNull ImageView verifiedCheckmark, @NonNull TextView verifiedText,
      @NonNull TextView whatIsSelrofenProText) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.blockLayout = blockLayout;
    this.blockUserTextview = blockUserTextview;
    this.botIcon = botIcon;
    this.botText = botText;
    this.editUsernameButton = editUsernameButton;
    this.editUsernameTextview = editUsernameTextview;
    this.manageUserButton = manageUserButton;
    this.presenceLayout = presenceLayout;
    this.presenceStatusIcon = presenceStatusIcon;
    this.presenceStatusText = presenceStatusText;
    this.privateChatButtonLayout = privateChatButtonLayout;
    this.reportLayout = reportLayout;
    this.reportUserTextview = reportUserTextview;
    this.securityVerificationChevron = securityVerificationChevron;
    this.securityVerificationIcon = securityVerificationIcon;
    this.securityVerificationLayout = securityVerificationLayout;
    this.securityVerificationTextview = securityVerificationTextview;
    this.startConvoChevron = startConvoChevron;
    this.startConvoIcon = startConvoIcon;
    this.startConvoLayout = startConvoLayout;
    this.startConvoText = startConvoText;
    this.userDetailsList = userDetailsList;
    this.userEmailAlias = userEmailAlias;
    this.userEmailIcon = userEmailIcon;
    this.userEmailLayout = userEmailLayout;
    this.userImageView = userImageView;
    this.userOptionsList = userOptionsList;
    this.userPhoneNumberIcon = userPhoneNumberIcon;
    this.userPhoneNumberLayout = userPhoneNumberLayout;
    this.userPhoneNumberTextView = userPhoneNumberTextView;
    this.userProfileAlias = userProfileAlias;
    this.userProfileImageContainer = userProfileImageContainer;
    this.userProfileName = userProfileName;
    this.userProfileNetworkTag = userProfileNetworkTag;
    this.userProfileRoot = userProfileRoot;
    this.verifiedCheckmark = verifiedCheckmark;
    this.verifiedText = verifiedText;
    this.whatIsSelrofenProText = whatIsSelrofenProText;
  }

  /**
   * Satisfies ViewBinding by returning the inflated root, which is the view a caller places into
   * its own hierarchy.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserProfileNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no LayoutParams from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserProfileNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attaching is done by hand below. parent still
    // supplies LayoutParams for the root, and bind receives the layout's root, whereas
    // LayoutInflater would return the parent itself when it attaches.
    View root = inflater.inflate(R.layout.dialog_user_profile_new, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; a null parent with true
      // gets past inflation and then throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserProfileNewBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. It is set before each search and left unchanged on a
    // break, so the code after the labeled block can report exactly which view was missing.
    int id;
    missingId: {
      // The IDs are split between com.selrofen.pro.R and com.selrofen.enterprise.R. When adding or
      // moving a view, the lookup has to reference the R class that declares its ID, or the lookup
      // returns null and bind throws.
      id = com.selrofen.pro.R.id.appbar;
      // findChildViewById searches the root's descendants and returns null when none has the ID.
      // Its return type is inferred from the variable, so a view that has the ID but is not an
      // AppBarLayout fails here with ClassCastException instead of the missing-view message. The
      // same holds for each lookup below.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      // The lookups do not depend on one another. Their order decides only which missing view is
      // reported when several are absent, because the first failure breaks out before the rest
      // run.
      id = com.selrofen.pro.R.id.blockLayout;
      RelativeLayout blockLayout = ViewBindings.findChildViewById(rootView, id);
      if (blockLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.blockUserTextview;
      TextView blockUserTextview = ViewBindings.findChildViewById(rootView, id);
      if (blockUserTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.botIcon;
      ImageView botIcon = ViewBindings.findChildViewById(rootView, id);
      if (botIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.botText;
      TextView botText = ViewBindings.findChildViewById(rootView, id);
      if (botText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.editUsernameButton;
      RelativeLayout editUsernameButton = ViewBindings.findChildViewById(rootView, id);
      if (editUsernameButton == null) {
        break missingId;
      }

      id = R.id.editUsernameTextview;
      TextView editUsernameTextview = ViewBindings.findChildViewById(rootView, id);
      if (editUsernameTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.manageUserButton;
      Button manageUserButton = ViewBindings.findChildViewById(rootView, id);
      if (manageUserButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.presenceLayout;
      LinearLayout presenceLayout = ViewBindings.findChildViewById(rootView, id);
      if (presenceLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.presenceStatusIcon;
      ImageView presenceStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (presenceStatusIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.presenceStatusText;
      TextView presenceStatusText = ViewBindings.findChildViewById(rootView, id);
      if (presenceStatusText == null) {
        break missingId;
      }

      id = R.id.privateChatButtonLayout;
      LinearLayout privateChatButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (privateChatButtonLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.reportLayout;
      RelativeLayout reportLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportLayout == null) {
        break missingId;
      }

      id = R.id.reportUserTextview;
      TextView reportUserTextview = ViewBindings.findChildViewById(rootView, id);
      if (reportUserTextview == null) {
        break missingId;
      }

      id = R.id.securityVerificationChevron;
      ImageView securityVerificationChevron = ViewBindings.findChildViewById(rootView, id);
      if (securityVerificationChevron == null) {
        break missingId;
      }

      id = R.id.securityVerificationIcon;
      ImageView securityVerificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (securityVerificationIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.securityVerificationLayout;
      ConstraintLayout securityVerificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (securityVerificationLayout == null) {
        break missingId;
      }

      id = R.id.securityVerificationTextview;
      TextView securityVerificationTextview = ViewBindings.findChildViewById(rootView, id);
      if (securityVerificationTextview == null) {
        break missingId;
      }

      id = R.id.startConvoChevron;
      ImageView startConvoChevron = ViewBindings.findChildViewById(rootView, id);
      if (startConvoChevron == null) {
        break missingId;
      }

      id = R.id.startConvoIcon;
      ImageView startConvoIcon = ViewBindings.findChildViewById(rootView, id);
      if (startConvoIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.startConvoLayout;
      ConstraintLayout startConvoLayout = ViewBindings.findChildViewById(rootView, id);
      if (startConvoLayout == null) {
        break missingId;
      }

      id = R.id.startConvoText;
      TextView startConvoText = ViewBindings.findChildViewById(rootView, id);
      if (startConvoText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userDetailsList;
      LinearLayout userDetailsList = ViewBindings.findChildViewById(rootView, id);
      if (userDetailsList == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userEmailAlias;
      TextView userEmailAlias = ViewBindings.findChildViewById(rootView, id);
      if (userEmailAlias == null) {
        break missingId;
      }

      id = R.id.userEmailIcon;
      ImageView userEmailIcon = ViewBindings.findChildViewById(rootView, id);
      if (userEmailIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userEmailLayout;
      ConstraintLayout userEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (userEmailLayout == null) {
        break missingId;
      }

      // Resolves to the app-defined SelrofenUserImageView, so changing that class's hierarchy can
      // break this assignment even when the ID is present.
      id = com.selrofen.pro.R.id.userImageView;
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      id = R.id.userOptionsList;
      LinearLayout userOptionsList = ViewBindings.findChildViewById(rootView, id);
      if (userOptionsList == null) {
        break missingId;
      }

      id = R.id.userPhoneNumberIcon;
      ImageView userPhoneNumberIcon = ViewBindings.findChildViewById(rootView, id);
      if (userPhoneNumberIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userPhoneNumberLayout;
      ConstraintLayout userPhoneNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (userPhoneNumberLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userPhoneNumberTextView;
      TextView userPhoneNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPhoneNumberTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userProfileAlias;
      TextView userProfileAlias = ViewBindings.findChildViewById(rootView, id);
      if (userProfileAlias == null) {
        break missingId;
      }

      id = R.id.userProfileImageContainer;
      RelativeLayout userProfileImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (userProfileImageContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userProfileName;
      TextView userProfileName = ViewBindings.findChildViewById(rootView, id);
      if (userProfileName == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userProfileNetworkTag;
      TextView userProfileNetworkTag = ViewBindings.findChildViewById(rootView, id);
      if (userProfileNetworkTag == null) {
        break missingId;
      }

      // Cast here rather than looked up, so no null check follows. A root of another type throws
      // ClassCastException only after every lookup above has passed; if a view above is missing,
      // the NullPointerException from the break is thrown first and this line never runs.
      CoordinatorLayout userProfileRoot = (CoordinatorLayout) rootView;

      id = com.selrofen.pro.R.id.verifiedCheckmark;
      ImageView verifiedCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (verifiedCheckmark == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.verifiedText;
      TextView verifiedText = ViewBindings.findChildViewById(rootView, id);
      if (verifiedText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.whatIsSelrofenProText;
      TextView whatIsSelrofenProText = ViewBindings.findChildViewById(rootView, id);
      if (whatIsSelrofenProText == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. Arguments are positional and many
      // share a type, such as the TextView and ImageView fields, so swapping two of them in this
      // call or in the constructor would still compile but would wire a field to the wrong view.
      return new DialogUserProfileNewBinding((CoordinatorLayout) rootView, appbar, blockLayout,
          blockUserTextview, botIcon, botText, editUsernameButton, editUsernameTextview,
          manageUserButton, presenceLayout, presenceStatusIcon, presenceStatusText,
          privateChatButtonLayout, reportLayout, reportUserTextview, securityVerificationChevron,
          securityVerificationIcon, securityVerificationLayout, securityVerificationTextview,
          startConvoChevron, startConvoIcon, startConvoLayout, startConvoText, userDetailsList,
          userEmailAlias, userEmailIcon, userEmailLayout, userImageView, userOptionsList,
          userPhoneNumberIcon, userPhoneNumberLayout, userPhoneNumberTextView, userProfileAlias,
          userProfileImageContainer, userProfileName, userProfileNetworkTag, userProfileRoot,
          verifiedCheckmark, verifiedText, whatIsSelrofenProText);
    }
    // Example: verifiedCheckmark is absent and every earlier view is present. id still holds
    // com.selrofen.pro.R.id.verifiedCheckmark, getResourceName turns it into its
    // package:type/entry name, and the exception message ends with that name instead of a bare
    // integer. verifiedText and whatIsSelrofenProText are never looked up, so a second missing
    // view shows only on a later call once the first is present.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying the resource name, so code that
    // wants to handle a layout without a required view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
