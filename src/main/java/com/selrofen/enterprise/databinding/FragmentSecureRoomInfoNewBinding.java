/*
 * Gives typed references to the views of one inflated room-info layout, so callers can reach each
 * view without their own ID lookups. Both inflate overloads end in bind, and bind is the only
 * place the private constructor is called. inflate turns R.layout.fragment_secure_room_info_new
 * into a view tree; bind walks that tree, finds each required descendant by ID and checks it
 * before handing them all to the constructor. If any lookup comes back null, bind stops there and
 * throws a NullPointerException that names the ID, so a binding that exists has every field set.
 * The root of the tree must be a CoordinatorLayout, and it serves as both getRoot's result and the
 * rootLayout field.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.SecureTextInputLayout;

/**
 * Implements ViewBinding so code that only knows that interface can still reach the root through
 * getRoot; besides that accessor the object only holds references and runs no logic after
 * construction.
 */
public final class FragmentSecureRoomInfoNewBinding implements ViewBinding {
  /**
   * Top of the inflated tree as passed to bind; it is kept private and exposed through getRoot,
   * and it is the same object stored in rootLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public field is assigned once in the constructor. Because bind breaks out before
   * construction on any null lookup, none of them is ever null on a binding that was returned.
   */
  @NonNull
  public final ImageView addMembersIcon;

  @NonNull
  public final ImageView addModeratorsIcon;

  @NonNull
  public final ImageView allMembersChevron;

  @NonNull
  public final TextView allMembersTextview;

  @NonNull
  public final ImageView allModeratorsChevron;

  @NonNull
  public final TextView allModeratorsTextview;

  @NonNull
  public final ConstraintLayout borEditLayout;

  @NonNull
  public final ImageView borIcon;

  @NonNull
  public final TextView borTextview;

  @NonNull
  public final TextView borValue;

  @NonNull
  public final TextView botLabelTextview;

  @NonNull
  public final ImageView botMembersChevron;

  /**
   * bind only checks that this container exists; it adds no children to it, so its contents are up
   * to whoever uses the binding.
   */
  @NonNull
  public final FrameLayout botMembersFragmentContainer;

  @NonNull
  public final ConstraintLayout botMembersLayout;

  @NonNull
  public final TextView botMembersTextview;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout crsLayout;

  @NonNull
  public final TextView crsText;

  @NonNull
  public final RelativeLayout deleteRoomButton;

  @NonNull
  public final TextView deleteRoomTextview;

  @NonNull
  public final LinearLayout expirationBorEditLayout;

  @NonNull
  public final TextView expirationBorTextView;

  @NonNull
  public final ConstraintLayout expirationEditLayout;

  @NonNull
  public final ImageView expirationIcon;

  @NonNull
  public final TextView expirationTextview;

  @NonNull
  public final TextView expirationValue;

  @NonNull
  public final LinearLayout leaveDeleteLayout;

  @NonNull
  public final RelativeLayout leaveRoomButton;

  @NonNull
  public final TextView leaveRoomTextview;

  @NonNull
  public final ImageView legacyConvoIcon;

  @NonNull
  public final RelativeLayout legacyConvoLabel;

  @NonNull
  public final TextView legacyConvoTextview;

  @NonNull
  public final LinearLayout mediaLinksFilesLayout;

  @NonNull
  public final FrameLayout moderatorsFragmentContainer;

  @NonNull
  public final ConstraintLayout moderatorsLayout;

  @NonNull
  public final TextView moderatorsTextview;

  @NonNull
  public final TextView notificationsCurrentMode;

  @NonNull
  public final ImageView notificationsIcon;

  @NonNull
  public final ConstraintLayout notificationsLayout;

  @NonNull
  public final TextView notificationsTextView;

  @NonNull
  public final LinearLayout parentLayout;

  /**
   * The declared type sets the cast bind performs, so the view with this ID in the layout must be
   * an AppCompatEditText or a subclass of it.
   */
  @NonNull
  public final AppCompatEditText roomDescriptionEditText;

  /**
   * SecureTextInputLayout is an app view class; bind treats it like any other view and only checks
   * that it is present and of that type.
   */
  @NonNull
  public final SecureTextInputLayout roomDescriptionInputLayout;

  @NonNull
  public final TextView roomDescriptionTextview;

  @NonNull
  public final ImageView roomHistoryChevron;

  @NonNull
  public final ImageView roomHistoryIcon;

  @NonNull
  public final ConstraintLayout roomHistoryLayout;

  @NonNull
  public final TextView roomHistoryTextview;

  @NonNull
  public final TextView roomMembersDescription;

  @NonNull
  public final FrameLayout roomMembersFragmentContainer;

  @NonNull
  public final ConstraintLayout roomMembersLayout;

  @NonNull
  public final TextView roomMembersTextview;

  @NonNull
  public final TextView roomNameTextview;

  @NonNull
  public final LinearLayout roomTitleEditLayout;

  @NonNull
  public final AppCompatEditText roomTitleEditText;

  @NonNull
  public final SecureTextInputLayout roomTitleInputLayout;

  @NonNull
  public final LinearLayout roomTitleLayout;

  /**
   * Unlike the other fields, this is not found by ID: bind casts the root itself, so rootLayout
   * and getRoot() return the same instance.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final LinearLayout saveRoomInfoButton;

  @NonNull
  public final ImageView savedItemsChevron;

  @NonNull
  public final ImageView savedItemsIcon;

  @NonNull
  public final ConstraintLayout savedItemsLayout;

  @NonNull
  public final TextView savedItemsTextview;

  @NonNull
  public final ConstraintLayout secureRoomConstraintLayout;

  @NonNull
  public final ConstraintLayout viewAllBotsLayout;

  @NonNull
  public final ConstraintLayout viewAllMembersLayout;

  @NonNull
  public final ConstraintLayout viewAllModeratorsLayout;

  /**
   * Private, so instances come only from bind, which passes only non-null views. The parameters
   * must stay in the same order as the call in bind; many share a type such as ImageView or
   * TextView, so a swapped pair would still compile and quietly wire the wrong view to a field.
   */
  private FragmentSecureRoomInfoNewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView addMembersIcon, @NonNull ImageView addModeratorsIcon,
      @NonNull ImageView allMembersChevron, @NonNull TextView allMembersTextview,
      @NonNull ImageView allModeratorsChevron, @NonNull TextView allModeratorsTextview,
      @NonNull ConstraintLayout borEditLayout, @NonNull ImageView borIcon,
      @NonNull TextView borTextview, @NonNull TextView borValue, @NonNull TextView botLabelTextview,
      @NonNull ImageView botMembersChevron, @NonNull FrameLayout botMembersFragmentContainer,
      @NonNull ConstraintLayout botMembersLayout, @NonNull TextView botMembersTextview,
      @NonNull ImageView closeButton, @NonNull LinearLayout crsLayout, @NonNull TextView crsText,
      @NonNull RelativeLayout deleteRoomButton, @NonNull TextView deleteRoomTextview,
      @NonNull LinearLayout expirationBorEditLayout, @NonNull TextView expirationBorTextView,
      @NonNull ConstraintLayout expirationEditLayout, @NonNull ImageView expirationIcon,
      @NonNull TextView expirationTextview, @NonNull TextView expirationValue,
      @NonNull LinearLayout leaveDeleteLayout, @NonNull RelativeLayout leaveRoomButton,
      @NonNull TextView leaveRoomTextview, @NonNull ImageView legacyConvoIcon,
      @NonNull RelativeLayout legacyConvoLabel, @NonNull TextView legacyConvoTextview,
      @NonNull LinearLayout mediaLinksFilesLayout,
      @NonNull FrameLayout moderatorsFragmentContainer, @NonNull ConstraintLayout moderatorsLayout,
      @NonNull TextView moderatorsTextview, @NonNull TextView notificationsCurrentMode,
      @NonNull ImageView notificationsIcon, @NonNull ConstraintLayout notificationsLayout,
      @NonNull TextView notificationsTextView, @NonNull LinearLayout parentLayout,
      @NonNull AppCompatEditText roomDescriptionEditText,
      @NonNull SecureTextInputLayout roomDescriptionInputLayout,
      @NonNull TextView roomDescriptionTextview, @NonNull ImageView roomHistoryChevron,
      @NonNull ImageView roomHistoryIcon, @NonNull ConstraintLayout roomHistoryLayout,
      @NonNull TextView roomHistoryTextview, @NonNull TextView roomMembersDescription,
      @NonNull FrameLayout roomMembersFragmentContainer,
      @NonNull ConstraintLayout roomMembersLayout, @NonNull TextView roomMembersTextview,
      @NonNull TextView roomNameTextview, @NonNull LinearLayout roomTitleEditLayout,
      @NonNull AppCompatEditText roomTitleEditText,
      @NonNull SecureTextInputLayout roomTitleInputLayout, @NonNull LinearLayout roomTitleLayout,
      @NonNull CoordinatorLayout rootLayout, @NonNull LinearLayout saveRoomInfoButton,
      @NonNull ImageView savedItemsChevron, @NonNull ImageView savedItemsIcon,
      @NonNull ConstraintLayout savedItemsLayout, @NonNull TextView savedItemsTextview,
      @NonNull ConstraintLayout secureRoomConstraintLayout,
      @NonNull ConstraintLayout viewAllBotsLayout, @NonNull ConstraintLayout viewAllMembersLayout,
      @NonNull ConstraintLayout viewAllModeratorsLayout) {
    // Plain assignments with no checks; the NonNull promise on every field rests entirely on the
    // null tests in bind.
    this.rootView = rootView;
    this.addMembersIcon = addMembersIcon;
    this.addModeratorsIcon = addModeratorsIcon;
    this.allMembersChevron = allMembersChevron;
    this.allMembersTextview = allMembersTextview;
    this.allModeratorsChevron = allModeratorsChevron;
    this.allModeratorsTextview = allModeratorsTextview;
    this.borEditLayout = borEditLayout;
    this.borIcon = borIcon;
    this.borTextview = borTextview;
    this.borValue = borValue;
    this.botLabelTextview = botLabelTextview;
    this.botMembersChevron = botMembersChevron;
    this.botMembersFragmentContainer = botMembersFragmentContainer;
    this.botMembersLayout = botMembersLayout;
    this.botMembersTextview = botMembersTextview;
    this.closeButton = closeButton;
    this.crsLayout = crsLayout;
    this.crsText = crsText;
    this.deleteRoomButton = deleteRoomButton;
    this.deleteRoomTextview = deleteRoomTextview;
    this.expirationBorEditLayout = expirationBorEditLayout;
    this.expirationBorTextView = expirationBorTextView;
    this.expirationEditLayout = expirationEditLayout;
    this.expirationIcon = expirationIcon;
    this.expirationTextview = expirationTextview;
    this.expirationValue = expirationValue;
    this.leaveDeleteLayout = leaveDeleteLayout;
    this.leaveRoomButton = leaveRoomButton;
    this.leaveRoomTextview = leaveRoomTextview;
    this.legacyConvoIcon = legacyConvoIcon;
    this.legacyConvoLabel = legacyConvoLabel;
    this.legacyConvoTextview = legacyConvoTextview;
    this.mediaLinksFilesLayout = mediaLinksFilesLayout;
    this.moderatorsFragmentContainer = moderatorsFragmentContainer;
    this.moderatorsLayout = moderatorsLayout;
    this.moderatorsTextview = moderatorsTextview;
    this.notificationsCurrentMode = notificationsCurrentMode;
    this.notificationsIcon = notificationsIcon;
    this.notificationsLayout = notificationsLayout;
    this.notificationsTextView = notificationsTextView;
    this.parentLayout = parentLayout;
    this.roomDescriptionEditText = roomDescriptionEditText;
    this.roomDescriptionInputLayout = roomDescriptionInputLayout;
    this.roomDescriptionTextview = roomDescriptionTextview;
    this.roomHistoryChevron = roomHistoryChevron;
    this.roomHistoryIcon = roomHistoryIcon;
    this.roomHistoryLayout = roomHistoryLayout;
    this.roomHistoryTextview = roomHistoryTextview;
    this.roomMembersDescription = roomMembersDescription;
    this.roomMembersFragmentContainer = roomMembersFragmentContainer;
    this.roomMembersLayout = roomMembersLayout;
    this.roomMembersTextview = roomMembersTextview;
    this.roomNameTextview = roomNameTextview;
    this.roomTitleEditLayout = roomTitleEditLayout;
    this.roomTitleEditText = roomTitleEditText;
    this.roomTitleInputLayout = roomTitleInputLayout;
    this.roomTitleLayout = roomTitleLayout;
    this.rootLayout = rootLayout;
    this.saveRoomInfoButton = saveRoomInfoButton;
    this.savedItemsChevron = savedItemsChevron;
    this.savedItemsIcon = savedItemsIcon;
    this.savedItemsLayout = savedItemsLayout;
    this.savedItemsTextview = savedItemsTextview;
    this.secureRoomConstraintLayout = secureRoomConstraintLayout;
    this.viewAllBotsLayout = viewAllBotsLayout;
    this.viewAllMembersLayout = viewAllMembersLayout;
    this.viewAllModeratorsLayout = viewAllModeratorsLayout;
  }

  /**
   * Meets the ViewBinding contract by returning the stored root rather than looking anything up
   * again.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not added
   * to any hierarchy; the caller has to attach it.
   */
  @NonNull
  public static FragmentSecureRoomInfoNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the three-argument overload with a null parent and attachToParent false, which
    // keeps both paths going through the same inflate-then-bind steps.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the attach step calls addView on
   * it directly.
   */
  @NonNull
  public static FragmentSecureRoomInfoNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always giving false lets LayoutInflater build layout params that suit
    // the parent's type without attaching yet; the attach, if requested, happens in the next step
    // instead.
    View root = inflater.inflate(R.layout.fragment_secure_room_info_new, parent, false);
    // addView with no index puts the root after any existing children of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached; if it throws, a root already added to parent
    // stays there.
    return bind(root);
  }

  /**
   * Looks up every required descendant in a fixed order, each under the R class that declares its
   * ID, and returns a fully populated binding, or throws when the first required view is not
   * found.
   */
  @NonNull
  public static FragmentSecureRoomInfoNewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID that failed,
    // which the code after the block needs for its message.
    int id;
    // Labeled block: every break missingId jumps past the whole block to the error path. The
    // success path returns from inside, so the lines after the block run only when a lookup fails.
    missingId: {
      // IDs come from two R classes, com.selrofen.pro.R and com.selrofen.enterprise.R; each view must be
      // looked up under the class that declares its ID or the search will not match.
      id = com.selrofen.pro.R.id.addMembersIcon;
      // ViewBindings.findChildViewById searches the children of rootView and their descendants,
      // not rootView itself. Its generic result is cast to the declared variable type, so a view
      // that has the right ID but an unrelated class throws ClassCastException here instead of
      // giving null.
      ImageView addMembersIcon = ViewBindings.findChildViewById(rootView, id);
      // Null means no descendant carries this ID; breaking here leaves id set to the value just
      // assigned.
      if (addMembersIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.addModeratorsIcon;
      ImageView addModeratorsIcon = ViewBindings.findChildViewById(rootView, id);
      if (addModeratorsIcon == null) {
        break missingId;
      }

      // Plain R refers to the imported com.selrofen.enterprise.R, so this ID comes from that class
      // and not from com.selrofen.pro.R.
      id = R.id.allMembersChevron;
      ImageView allMembersChevron = ViewBindings.findChildViewById(rootView, id);
      if (allMembersChevron == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.allMembersTextview;
      TextView allMembersTextview = ViewBindings.findChildViewById(rootView, id);
      if (allMembersTextview == null) {
        break missingId;
      }

      id = R.id.allModeratorsChevron;
      ImageView allModeratorsChevron = ViewBindings.findChildViewById(rootView, id);
      if (allModeratorsChevron == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.allModeratorsTextview;
      TextView allModeratorsTextview = ViewBindings.findChildViewById(rootView, id);
      if (allModeratorsTextview == null) {
        break missingId;
      }

      // Each lookup is independent of the others. The order matters only for reporting: when
      // several views are missing, the error names the first one in this sequence.
      id = com.selrofen.pro.R.id.borEditLayout;
      ConstraintLayout borEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (borEditLayout == null) {
        break missingId;
      }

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

      id = R.id.botLabelTextview;
      TextView botLabelTextview = ViewBindings.findChildViewById(rootView, id);
      if (botLabelTextview == null) {
        break missingId;
      }

      id = R.id.botMembersChevron;
      ImageView botMembersChevron = ViewBindings.findChildViewById(rootView, id);
      if (botMembersChevron == null) {
        break missingId;
      }

      // Another FrameLayout container, looked up under com.selrofen.pro.R; bind requires it to
      // exist but puts nothing in it.
      id = com.selrofen.pro.R.id.botMembersFragmentContainer;
      FrameLayout botMembersFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (botMembersFragmentContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.botMembersLayout;
      ConstraintLayout botMembersLayout = ViewBindings.findChildViewById(rootView, id);
      if (botMembersLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.botMembersTextview;
      TextView botMembersTextview = ViewBindings.findChildViewById(rootView, id);
      if (botMembersTextview == null) {
        break missingId;
      }

      // The resource name is close_button while the field is closeButton, so a failure here
      // reports close_button in the exception message.
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.crsLayout;
      LinearLayout crsLayout = ViewBindings.findChildViewById(rootView, id);
      if (crsLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.crsText;
      TextView crsText = ViewBindings.findChildViewById(rootView, id);
      if (crsText == null) {
        break missingId;
      }

      // The check accepts any view whose class is RelativeLayout or a subclass of it; declaring a
      // different layout class for this ID in the XML would break the cast here.
      id = com.selrofen.pro.R.id.deleteRoomButton;
      RelativeLayout deleteRoomButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteRoomButton == null) {
        break missingId;
      }

      id = R.id.deleteRoomTextview;
      TextView deleteRoomTextview = ViewBindings.findChildViewById(rootView, id);
      if (deleteRoomTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.expirationBorEditLayout;
      LinearLayout expirationBorEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (expirationBorEditLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.expirationBorTextView;
      TextView expirationBorTextView = ViewBindings.findChildViewById(rootView, id);
      if (expirationBorTextView == null) {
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

      id = com.selrofen.pro.R.id.leaveDeleteLayout;
      LinearLayout leaveDeleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (leaveDeleteLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.leaveRoomButton;
      RelativeLayout leaveRoomButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveRoomButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.leaveRoomTextview;
      TextView leaveRoomTextview = ViewBindings.findChildViewById(rootView, id);
      if (leaveRoomTextview == null) {
        break missingId;
      }

      // The legacy conversation icon, label and text view are all required, so a layout variant
      // that left them out would make bind throw rather than bind with nulls.
      id = com.selrofen.pro.R.id.legacyConvoIcon;
      ImageView legacyConvoIcon = ViewBindings.findChildViewById(rootView, id);
      if (legacyConvoIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.legacyConvoLabel;
      RelativeLayout legacyConvoLabel = ViewBindings.findChildViewById(rootView, id);
      if (legacyConvoLabel == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.legacyConvoTextview;
      TextView legacyConvoTextview = ViewBindings.findChildViewById(rootView, id);
      if (legacyConvoTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.mediaLinksFilesLayout;
      LinearLayout mediaLinksFilesLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaLinksFilesLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.moderatorsFragmentContainer;
      FrameLayout moderatorsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (moderatorsFragmentContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.moderatorsLayout;
      ConstraintLayout moderatorsLayout = ViewBindings.findChildViewById(rootView, id);
      if (moderatorsLayout == null) {
        break missingId;
      }

      // The lookups switch back to the enterprise R class here, even though moderatorsLayout just
      // before it used com.selrofen.pro.R.
      id = R.id.moderatorsTextview;
      TextView moderatorsTextview = ViewBindings.findChildViewById(rootView, id);
      if (moderatorsTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.notificationsCurrentMode;
      TextView notificationsCurrentMode = ViewBindings.findChildViewById(rootView, id);
      if (notificationsCurrentMode == null) {
        break missingId;
      }

      id = R.id.notificationsIcon;
      ImageView notificationsIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationsIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.notificationsLayout;
      ConstraintLayout notificationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationsLayout == null) {
        break missingId;
      }

      id = R.id.notificationsTextView;
      TextView notificationsTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationsTextView == null) {
        break missingId;
      }

      // Despite its name, parentLayout is an ordinary descendant found by ID, not the root; the
      // root is handled separately below.
      id = R.id.parentLayout;
      LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      // The edit text and the input layout that follows are looked up under different R classes,
      // and both must be present for bind to succeed.
      id = com.selrofen.pro.R.id.roomDescriptionEditText;
      AppCompatEditText roomDescriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (roomDescriptionEditText == null) {
        break missingId;
      }

      id = R.id.roomDescriptionInputLayout;
      SecureTextInputLayout roomDescriptionInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomDescriptionInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomDescriptionTextview;
      TextView roomDescriptionTextview = ViewBindings.findChildViewById(rootView, id);
      if (roomDescriptionTextview == null) {
        break missingId;
      }

      id = R.id.roomHistoryChevron;
      ImageView roomHistoryChevron = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryChevron == null) {
        break missingId;
      }

      id = R.id.roomHistoryIcon;
      ImageView roomHistoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomHistoryLayout;
      ConstraintLayout roomHistoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomHistoryTextview;
      TextView roomHistoryTextview = ViewBindings.findChildViewById(rootView, id);
      if (roomHistoryTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomMembersDescription;
      TextView roomMembersDescription = ViewBindings.findChildViewById(rootView, id);
      if (roomMembersDescription == null) {
        break missingId;
      }

      // This container comes from the enterprise R class, while botMembersFragmentContainer and
      // moderatorsFragmentContainer come from com.selrofen.pro.R.
      id = R.id.roomMembersFragmentContainer;
      FrameLayout roomMembersFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (roomMembersFragmentContainer == null) {
        break missingId;
      }

      id = R.id.roomMembersLayout;
      ConstraintLayout roomMembersLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomMembersLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomMembersTextview;
      TextView roomMembersTextview = ViewBindings.findChildViewById(rootView, id);
      if (roomMembersTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomNameTextview;
      TextView roomNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (roomNameTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomTitleEditLayout;
      LinearLayout roomTitleEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleEditLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomTitleEditText;
      AppCompatEditText roomTitleEditText = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleEditText == null) {
        break missingId;
      }

      id = R.id.roomTitleInputLayout;
      SecureTextInputLayout roomTitleInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleInputLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomTitleLayout;
      LinearLayout roomTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleLayout == null) {
        break missingId;
      }

      // No ID lookup, because findChildViewById never matches the root itself. If the root is not
      // a CoordinatorLayout this cast throws ClassCastException rather than taking the missingId
      // path. It is reached only after every earlier lookup has succeeded.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      // Lookups resume after the root cast; id still holds roomTitleLayout's ID until this
      // assignment, but that value only matters on a break.
      id = com.selrofen.pro.R.id.saveRoomInfoButton;
      LinearLayout saveRoomInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (saveRoomInfoButton == null) {
        break missingId;
      }

      id = R.id.savedItemsChevron;
      ImageView savedItemsChevron = ViewBindings.findChildViewById(rootView, id);
      if (savedItemsChevron == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.savedItemsIcon;
      ImageView savedItemsIcon = ViewBindings.findChildViewById(rootView, id);
      if (savedItemsIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.savedItemsLayout;
      ConstraintLayout savedItemsLayout = ViewBindings.findChildViewById(rootView, id);
      if (savedItemsLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.savedItemsTextview;
      TextView savedItemsTextview = ViewBindings.findChildViewById(rootView, id);
      if (savedItemsTextview == null) {
        break missingId;
      }

      // A ConstraintLayout nested inside the CoordinatorLayout root; it is found by ID like any
      // other descendant.
      id = com.selrofen.pro.R.id.secureRoomConstraintLayout;
      ConstraintLayout secureRoomConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (secureRoomConstraintLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.viewAllBotsLayout;
      ConstraintLayout viewAllBotsLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewAllBotsLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.viewAllMembersLayout;
      ConstraintLayout viewAllMembersLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewAllMembersLayout == null) {
        break missingId;
      }

      // Last required lookup; once this check passes, every local is non-null and the constructor
      // can be called.
      id = com.selrofen.pro.R.id.viewAllModeratorsLayout;
      ConstraintLayout viewAllModeratorsLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewAllModeratorsLayout == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so rootView and rootLayout refer to the
      // same object. The arguments follow the constructor's parameter order exactly.
      return new FragmentSecureRoomInfoNewBinding((CoordinatorLayout) rootView, addMembersIcon,
          addModeratorsIcon, allMembersChevron, allMembersTextview, allModeratorsChevron,
          allModeratorsTextview, borEditLayout, borIcon, borTextview, borValue, botLabelTextview,
          botMembersChevron, botMembersFragmentContainer, botMembersLayout, botMembersTextview,
          closeButton, crsLayout, crsText, deleteRoomButton, deleteRoomTextview,
          expirationBorEditLayout, expirationBorTextView, expirationEditLayout, expirationIcon,
          expirationTextview, expirationValue, leaveDeleteLayout, leaveRoomButton,
          leaveRoomTextview, legacyConvoIcon, legacyConvoLabel, legacyConvoTextview,
          mediaLinksFilesLayout, moderatorsFragmentContainer, moderatorsLayout, moderatorsTextview,
          notificationsCurrentMode, notificationsIcon, notificationsLayout, notificationsTextView,
          parentLayout, roomDescriptionEditText, roomDescriptionInputLayout,
          roomDescriptionTextview, roomHistoryChevron, roomHistoryIcon, roomHistoryLayout,
          roomHistoryTextview, roomMembersDescription, roomMembersFragmentContainer,
          roomMembersLayout, roomMembersTextview, roomNameTextview, roomTitleEditLayout,
          roomTitleEditText, roomTitleInputLayout, roomTitleLayout, rootLayout, saveRoomInfoButton,
          savedItemsChevron, savedItemsIcon, savedItemsLayout, savedItemsTextview,
          secureRoomConstraintLayout, viewAllBotsLayout, viewAllMembersLayout,
          viewAllModeratorsLayout);
    }
    // Reached only by a break, with id set to the ID that failed. getResourceName gives the full
    // name in package:type/entry form; for example, a missing allMembersChevron gives the
    // enterprise package, then id, then allMembersChevron.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null or a partial binding means callers either get every view
    // or an exception that names the first one missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
