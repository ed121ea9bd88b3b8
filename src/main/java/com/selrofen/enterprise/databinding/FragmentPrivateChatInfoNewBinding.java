/*
 * Maps the views of one inflated layout to typed, non-null fields, so callers reach each view
 * without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or hand an already inflated root to bind directly. bind looks
 * up every child view by ID in a fixed order and stops at the first one that is absent. Only when
 * all 57 are found does it call the private constructor, which stores them. A missing view ends in
 * a NullPointerException naming the resource of the first absent ID, and getRoot returns the
 * CoordinatorLayout the fields were found under.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

public final class FragmentPrivateChatInfoNewBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, private and exposed only through getRoot, which the
   * ViewBinding interface requires. It is the same object bind received, cast to
   * CoordinatorLayout, so bind fails with a ClassCastException if the layout's top element is
   * another type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public field below is final and set once by the constructor. bind reaches the
   * constructor only after each lookup returned non-null, so callers may read any field without a
   * null check for the life of this object.
   */
  @NonNull
  public final TextView aliasTextView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RelativeLayout blockUserButton;

  @NonNull
  public final TextView blockUserTextview;

  @NonNull
  public final ConstraintLayout borEditLayout;

  @NonNull
  public final ImageView borIcon;

  @NonNull
  public final TextView borTextview;

  @NonNull
  public final TextView borValue;

  @NonNull
  public final ImageView botIcon;

  @NonNull
  public final TextView botText;

  @NonNull
  public final FloatingActionButton callFloatingActionButton;

  @NonNull
  public final LinearLayout convoSettingsLayout;

  @NonNull
  public final RelativeLayout deletePrivateChatButton;

  @NonNull
  public final TextView deleteRoomTextview;

  @NonNull
  public final RelativeLayout editUsernameButton;

  @NonNull
  public final TextView editUsernameTextview;

  @NonNull
  public final ConstraintLayout expirationEditLayout;

  @NonNull
  public final ImageView expirationIcon;

  @NonNull
  public final TextView expirationTextview;

  @NonNull
  public final TextView expirationValue;

  @NonNull
  public final TextView headerAliasTextView;

  @NonNull
  public final TextView headerNameTextview;

  @NonNull
  public final LinearLayout headerStatus;

  @NonNull
  public final ImageView muteUserIcon;

  @NonNull
  public final ConstraintLayout muteUserLayout;

  @NonNull
  public final SwitchCompat muteUserSwitch;

  @NonNull
  public final TextView muteUserText;

  @NonNull
  public final TextView nameTextview;

  @NonNull
  public final LinearLayout presenceLayout;

  @NonNull
  public final ImageView presenceStatusIcon;

  @NonNull
  public final TextView presenceStatusText;

  @NonNull
  public final LinearLayout privateChatButtonLayout;

  @NonNull
  public final RelativeLayout reportUserButton;

  @NonNull
  public final TextView reportUserTextview;

  /**
   * Typed as NestedScrollView although bind reads its ID from a separate library's R class. The
   * view found under that ID must be a NestedScrollView or a subclass, or the assignment in bind
   * fails with a ClassCastException.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ImageView securityVerificationChevron;

  @NonNull
  public final ImageView securityVerificationIcon;

  @NonNull
  public final ConstraintLayout securityVerificationLayout;

  @NonNull
  public final TextView securityVerificationTextview;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout userDetailsList;

  @NonNull
  public final ImageView userEmailIcon;

  @NonNull
  public final ConstraintLayout userEmailLayout;

  @NonNull
  public final TextView userEmailTextView;

  @NonNull
  public final RelativeLayout userImageContainer;

  /**
   * Declared only as View, so callers reach only View methods through it, such as visibility or
   * background, unless they cast.
   */
  @NonNull
  public final View userImageCover;

  @NonNull
  public final SelrofenUserImageView userImageView;

  @NonNull
  public final ImageView userImageViewMain;

  @NonNull
  public final TextView userNetworkTextview;

  @NonNull
  public final ImageView userPhoneNumberIcon;

  @NonNull
  public final ConstraintLayout userPhoneNumberLayout;

  @NonNull
  public final TextView userPhoneNumberTextView;

  @NonNull
  public final ImageView verifiedCheckmark;

  @NonNull
  public final TextView verifiedText;

  @NonNull
  public final TextView whatIsSelrofenProTextview;

  /**
   * Only bind calls this, and bind guarantees every argument is non-null. The parameters follow
   * the same alphabetical order as the fields. Adding a view means inserting it at the matching
   * position in the signature, the assignment list and the call in bind; otherwise values shift
   * into the wrong fields wherever the types happen to match.
   */
  private FragmentPrivateChatInfoNewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView aliasTextView, @NonNull AppBarLayout appbar,
      @NonNull RelativeLayout blockUserButton, @NonNull TextView blockUserTextview,
      @NonNull ConstraintLayout borEditLayout, @NonNull ImageView borIcon,
      @NonNull TextView borTextview, @NonNull TextView borValue, @NonNull ImageView botIcon,
      @NonNull TextView botText, @NonNull FloatingActionButton callFloatingActionButton,
      @NonNull LinearLayout convoSettingsLayout,
      @NonNull RelativeLayout deletePrivateChatButton, @NonNull TextView deleteRoomTextview,
      @NonNull RelativeLayout editUsernameButton, @NonNull TextView editUsernameTextview,
      @NonNull ConstraintLayout expirationEditLayout, @NonNull ImageView expirationIcon,
      @NonNull TextView expirationTextview, @NonNull TextView expirationValue,
      @NonNull TextView headerAliasTextView, @NonNull TextView headerNameTextview,
      @NonNull LinearLayout headerStatus, @NonNull ImageView muteUserIcon,
      @NonNull ConstraintLayout muteUserLayout, @NonNull SwitchCompat muteUserSwitch,
      @NonNull TextView muteUserText, @NonNull TextView nameTextview,
      @NonNull LinearLayout presenceLayout, @NonNull ImageView presenceStatusIcon,
      @NonNull TextView presenceStatusText, @NonNull LinearLayout privateChatButtonLayout,
      @NonNull RelativeLayout reportUserButton, @NonNull TextView reportUserTextview,
      @NonNull NestedScrollView scrollView, @NonNull ImageView securityVerificationChevron,
      @NonNull ImageView securityVerificationIcon,
      @NonNull ConstraintLayout securityVerificationLayout,
      @NonNull TextView securityVerificationTextview, @NonNull ImageView statusIcon,
      @NonNull TextView statusText, @NonNull MaterialToolbar toolbar,
      @NonNull LinearLayout userDetailsList, @NonNull ImageView userEmailIcon,
      @NonNull ConstraintLayout userEmailLayout, @NonNull TextView userEmailTextView,
      @NonNull RelativeLayout userImageContainer, @NonNull View userImageCover,
      @NonNull SelrofenUserImageView userImageView, @NonNull ImageView userImageViewMain,
      @NonNull TextView userNetworkTextview, @NonNull ImageView userPhoneNumberIcon,
      @NonNull ConstraintLayout userPhoneNumberLayout,
      @NonNull TextView userPhoneNumberTextView, @NonNull ImageView verifiedCheckmark,
      @NonNull TextView verifiedText, @NonNull TextView whatIsSelrofenProTextview) {
    // Plain field stores with no lookups or checks of their own, so the non-null guarantee rests
    // entirely on bind.
    this.rootView = rootView;
    this.aliasTextView = aliasTextView;
    this.appbar = appbar;
    this.blockUserButton = blockUserButton;
    this.blockUserTextview = blockUserTextview;
    this.borEditLayout = borEditLayout;
    this.borIcon = borIcon;
    this.borTextview = borTextview;
    this.borValue = borValue;
    this.botIcon = botIcon;
    this.botText = botText;
    this.callFloatingActionButton = callFloatingActionButton;
    this.convoSettingsLayout = convoSettingsLayout;
    this.deletePrivateChatButton = deletePrivateChatButton;
    this.deleteRoomTextview = deleteRoomTextview;
    this.editUsernameButton = editUsernameButton;
    this.editUsernameTextview = editUsernameTextview;
    this.expirationEditLayout = expirationEditLayout;
    this.expirationIcon = expirationIcon;
    this.expirationTextview = expirationTextview;
    this.expirationValue = expirationValue;
    this.headerAliasTextView = headerAliasTextView;
    this.headerNameTextview = headerNameTextview;
    this.headerStatus = headerStatus;
    this.muteUserIcon = muteUserIcon;
    this.muteUserLayout = muteUserLayout;
    this.muteUserSwitch = muteUserSwitch;
    this.muteUserText = muteUserText;
    this.nameTextview = nameTextview;
    this.presenceLayout = presenceLayout;
    this.presenceStatusIcon = presenceStatusIcon;
    this.presenceStatusText = presenceStatusText;
    this.privateChatButtonLayout = privateChatButtonLayout;
    this.reportUserButton = reportUserButton;
    this.reportUserTextview = reportUserTextview;
    this.scrollView = scrollView;
    this.securityVerificationChevron = securityVerificationChevron;
    this.securityVerificationIcon = securityVerificationIcon;
    this.securityVerificationLayout = securityVerificationLayout;
    this.securityVerificationTextview = securityVerificationTextview;
    this.statusIcon = statusIcon;
    this.statusText = statusText;
    this.toolbar = toolbar;
    this.userDetailsList = userDetailsList;
    this.userEmailIcon = userEmailIcon;
    this.userEmailLayout = userEmailLayout;
    this.userEmailTextView = userEmailTextView;
    this.userImageContainer = userImageContainer;
    this.userImageCover = userImageCover;
    this.userImageView = userImageView;
    this.userImageViewMain = userImageViewMain;
    this.userNetworkTextview = userNetworkTextview;
    this.userPhoneNumberIcon = userPhoneNumberIcon;
    this.userPhoneNumberLayout = userPhoneNumberLayout;
    this.userPhoneNumberTextView = userPhoneNumberTextView;
    this.verifiedCheckmark = verifiedCheckmark;
    this.verifiedText = verifiedText;
    this.whatIsSelrofenProTextview = whatIsSelrofenProTextview;
  }

  /**
   * Returns the stored root, which the caller must place in a hierarchy or hand to its host. Every
   * public field refers to a view found below this root.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. Because there is no parent, the root gets no LayoutParams
   * built from one and is attached nowhere; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentPrivateChatInfoNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToRoot is true, parent must be non-null, because the attach step
   * calls parent.addView directly.
   */
  @NonNull
  public static FragmentPrivateChatInfoNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Inflates with attachToRoot false even when the caller asked to attach, so the inflater
    // returns the layout's own root rather than parent. A non-null parent is still used to build
    // that root's LayoutParams. Passing true here would make the returned view the parent, and
    // bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_private_chat_info_new, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout root, and addView
    // applies the LayoutParams produced above.
    if (attachToRoot) {
      parent.addView(root);
    }
    // Both inflate paths end here, so an inflated layout missing a view throws the same
    // NullPointerException as a direct bind call. Because addView runs first, a failing bind
    // leaves the root already attached to parent when attachToRoot is true.
    return bind(root);
  }

  /**
   * rootView must be the layout's CoordinatorLayout root and must contain a view for each of the
   * 57 IDs below it. Lookups run in field order and stop at the first absent view. Later views are
   * never searched, so the exception reports only one missing ID even when several are absent.
   */
  @NonNull
  public static FragmentPrivateChatInfoNewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup just failed; the code after the block reads it to build the message.
    int id;
    // The labeled block gives failures a single exit: each null check breaks out to the throw
    // below, and the success path returns from inside. Control can leave the block only through a
    // break.
    missingId: {
      // Each step assigns id before the lookup, not after. With the order swapped, a break would
      // leave id at the previous view's ID and the message would name the wrong view.
      id = com.selrofen.pro.R.id.aliasTextView;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when nothing carries this ID. The result is cast to the declared variable type, so a view
      // of an unrelated class under this ID fails with a ClassCastException instead of being
      // reported as missing.
      TextView aliasTextView = ViewBindings.findChildViewById(rootView, id);
      if (aliasTextView == null) {
        // Example: if aliasTextView is absent, id still holds the aliasTextView ID here. The break
        // skips every later lookup, and the exception names that resource.
        break missingId;
      }

      // Each remaining view follows the same pattern: set id, look it up, break on null. The final
      // call passes the local variables themselves, so reordering these lookups changes only which
      // missing view is reported first, not which field receives which view.
      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.blockUserButton;
      RelativeLayout blockUserButton = ViewBindings.findChildViewById(rootView, id);
      if (blockUserButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.blockUserTextview;
      TextView blockUserTextview = ViewBindings.findChildViewById(rootView, id);
      if (blockUserTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.borEditLayout;
      ConstraintLayout borEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (borEditLayout == null) {
        break missingId;
      }

      // This lookup and some others use the app package's R class instead of com.selrofen.pro.R. Both
      // must resolve to the IDs actually assigned in the inflated layout.
      id = R.id.borIcon;
      ImageView borIcon = ViewBindings.findChildViewById(rootView, id);
      if (borIcon == null) {
        break missingId;
      }

      id = R.id.borTextview;
      TextView borTextview = ViewBindings.findChildViewById(rootView, id);
      if (borTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.borValue;
      TextView borValue = ViewBindings.findChildViewById(rootView, id);
      if (borValue == null) {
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

      id = com.selrofen.pro.R.id.callFloatingActionButton;
      FloatingActionButton callFloatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (callFloatingActionButton == null) {
        break missingId;
      }

      id = R.id.convoSettingsLayout;
      LinearLayout convoSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (convoSettingsLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.deletePrivateChatButton;
      RelativeLayout deletePrivateChatButton = ViewBindings.findChildViewById(rootView, id);
      if (deletePrivateChatButton == null) {
        break missingId;
      }

      id = R.id.deleteRoomTextview;
      TextView deleteRoomTextview = ViewBindings.findChildViewById(rootView, id);
      if (deleteRoomTextview == null) {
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

      id = com.selrofen.pro.R.id.expirationEditLayout;
      ConstraintLayout expirationEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (expirationEditLayout == null) {
        break missingId;
      }

      id = R.id.expirationIcon;
      ImageView expirationIcon = ViewBindings.findChildViewById(rootView, id);
      if (expirationIcon == null) {
        break missingId;
      }

      id = R.id.expirationTextview;
      TextView expirationTextview = ViewBindings.findChildViewById(rootView, id);
      if (expirationTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.expirationValue;
      TextView expirationValue = ViewBindings.findChildViewById(rootView, id);
      if (expirationValue == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerAliasTextView;
      TextView headerAliasTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerAliasTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerNameTextview;
      TextView headerNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (headerNameTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.headerStatus;
      LinearLayout headerStatus = ViewBindings.findChildViewById(rootView, id);
      if (headerStatus == null) {
        break missingId;
      }

      id = R.id.muteUserIcon;
      ImageView muteUserIcon = ViewBindings.findChildViewById(rootView, id);
      if (muteUserIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.muteUserLayout;
      ConstraintLayout muteUserLayout = ViewBindings.findChildViewById(rootView, id);
      if (muteUserLayout == null) {
        break missingId;
      }

      // SwitchCompat is the AppCompat switch, and the platform Switch does not extend it. A
      // platform Switch under this ID would therefore fail the cast rather than be bound.
      id = com.selrofen.pro.R.id.muteUserSwitch;
      SwitchCompat muteUserSwitch = ViewBindings.findChildViewById(rootView, id);
      if (muteUserSwitch == null) {
        break missingId;
      }

      id = R.id.muteUserText;
      TextView muteUserText = ViewBindings.findChildViewById(rootView, id);
      if (muteUserText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.nameTextview;
      TextView nameTextview = ViewBindings.findChildViewById(rootView, id);
      if (nameTextview == null) {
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

      id = com.selrofen.pro.R.id.reportUserButton;
      RelativeLayout reportUserButton = ViewBindings.findChildViewById(rootView, id);
      if (reportUserButton == null) {
        break missingId;
      }

      id = R.id.reportUserTextview;
      TextView reportUserTextview = ViewBindings.findChildViewById(rootView, id);
      if (reportUserTextview == null) {
        break missingId;
      }

      // This ID comes from a library package's R class rather than from either app R class. The
      // lookup succeeds only if that constant resolves to the same value as the ID on the layout's
      // scroll view.
      id = com.hbb20.R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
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

      id = com.selrofen.pro.R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // MaterialToolbar extends the AppCompat Toolbar, so the layout element must be
      // MaterialToolbar or a subclass of it. A plain Toolbar under this ID would fail the cast.
      id = com.selrofen.pro.R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userDetailsList;
      LinearLayout userDetailsList = ViewBindings.findChildViewById(rootView, id);
      if (userDetailsList == null) {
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

      id = com.selrofen.pro.R.id.userEmailTextView;
      TextView userEmailTextView = ViewBindings.findChildViewById(rootView, id);
      if (userEmailTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageContainer;
      RelativeLayout userImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (userImageContainer == null) {
        break missingId;
      }

      // This is the one lookup here typed as plain View, so any view class satisfies it, and only
      // the view's absence can make it fail.
      id = R.id.userImageCover;
      View userImageCover = ViewBindings.findChildViewById(rootView, id);
      if (userImageCover == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      // SelrofenUserImageView is an app custom view. The layout must declare this ID on that class or
      // a subclass of it, or the cast fails.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageViewMain;
      ImageView userImageViewMain = ViewBindings.findChildViewById(rootView, id);
      if (userImageViewMain == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userNetworkTextview;
      TextView userNetworkTextview = ViewBindings.findChildViewById(rootView, id);
      if (userNetworkTextview == null) {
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

      // The last lookup; reaching the return below means all 57 lookups returned non-null.
      id = com.selrofen.pro.R.id.whatIsSelrofenProTextview;
      TextView whatIsSelrofenProTextview = ViewBindings.findChildViewById(rootView, id);
      if (whatIsSelrofenProTextview == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root of the wrong type therefore fails
      // with a ClassCastException rather than the missing-view NullPointerException, and only when
      // every ID is present.
      return new FragmentPrivateChatInfoNewBinding((CoordinatorLayout) rootView, aliasTextView,
          appbar, blockUserButton, blockUserTextview, borEditLayout, borIcon, borTextview, borValue,
          botIcon, botText, callFloatingActionButton, convoSettingsLayout, deletePrivateChatButton,
          deleteRoomTextview, editUsernameButton, editUsernameTextview, expirationEditLayout,
          expirationIcon, expirationTextview, expirationValue, headerAliasTextView,
          headerNameTextview, headerStatus, muteUserIcon, muteUserLayout, muteUserSwitch,
          muteUserText, nameTextview, presenceLayout, presenceStatusIcon, presenceStatusText,
          privateChatButtonLayout, reportUserButton, reportUserTextview, scrollView,
          securityVerificationChevron, securityVerificationIcon, securityVerificationLayout,
          securityVerificationTextview, statusIcon, statusText, toolbar, userDetailsList,
          userEmailIcon, userEmailLayout, userEmailTextView, userImageContainer, userImageCover,
          userImageView, userImageViewMain, userNetworkTextview, userPhoneNumberIcon,
          userPhoneNumberLayout, userPhoneNumberTextView, verifiedCheckmark, verifiedText,
          whatIsSelrofenProTextview);
    }
    // Reached only through a break. getResourceName turns the integer ID into a name of the form
    // package:type/entry, ending in :id/borIcon for a missing borIcon. It throws
    // Resources.NotFoundException instead if rootView's resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown rather than returned as null, so callers of bind and of both inflate
    // methods never receive a partly bound object; nothing here catches the exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
