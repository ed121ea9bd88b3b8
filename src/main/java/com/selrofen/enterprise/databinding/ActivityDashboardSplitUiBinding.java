/*
 * Binds the activity_dashboard_split_ui layout, which adds a details pane, a right sidebar and a
 * divider beside the drawer, app bar, bottom navigation and pager. inflate builds the tree and
 * calls bind. bind resolves fifteen child views in a fixed order, breaks at the first one not
 * found and throws with its resource name. If all are found, it passes them with the root to the
 * private constructor. Every view is required here, so no field is null after a successful bind.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.selrofen.enterprise.R;

/**
 * The fields are final and mirror the constructor's parameters one to one, so the argument order
 * at the single construction site in bind must match the parameter order.
 */
public final class ActivityDashboardSplitUiBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout detailsContainer;

  @NonNull
  public final TextView detailsEmptyMessageTextview;

  /**
   * Any widget bound under this id must be an ExtendedFloatingActionButton, since the generic
   * lookup's result is cast to the declared type and a mismatch throws ClassCastException at the
   * assignment.
   */
  @NonNull
  public final ExtendedFloatingActionButton detailsEmptyShareButton;

  @NonNull
  public final TextView detailsEmptyTitleTextview;

  @NonNull
  public final ConstraintLayout detailsLayout;

  /**
   * Same object as rootView; both come from casting the root in bind.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final FrameLayout rightSideBar;

  /**
   * Typed as plain View, so whatever widget type the layout puts under split_divider satisfies the
   * lookup.
   */
  @NonNull
  public final View splitDivider;

  @NonNull
  public final ImageView themeToggle;

  @NonNull
  public final TextView versionTextView;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityDashboardSplitUiBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull BottomNavigationView bottomNavigation,
      @NonNull FrameLayout detailsContainer, @NonNull TextView detailsEmptyMessageTextview,
      @NonNull ExtendedFloatingActionButton detailsEmptyShareButton,
      @NonNull TextView detailsEmptyTitleTextview, @NonNull ConstraintLayout detailsLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull Button logoutButton,
      @NonNull ConstraintLayout mainContent, @NonNull NavigationView navigationView,
      @NonNull FrameLayout rightSideBar, @NonNull View splitDivider,
      @NonNull ImageView themeToggle, @NonNull TextView versionTextView,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.detailsContainer = detailsContainer;
    this.detailsEmptyMessageTextview = detailsEmptyMessageTextview;
    this.detailsEmptyShareButton = detailsEmptyShareButton;
    this.detailsEmptyTitleTextview = detailsEmptyTitleTextview;
    this.detailsLayout = detailsLayout;
    this.drawerLayout = drawerLayout;
    this.logoutButton = logoutButton;
    this.mainContent = mainContent;
    this.navigationView = navigationView;
    this.rightSideBar = rightSideBar;
    this.splitDivider = splitDivider;
    this.themeToggle = themeToggle;
    this.versionTextView = versionTextView;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardSplitUiBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached; the caller adds it, for instance through setContentView with
    // getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardSplitUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only shapes layout params; a true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_dashboard_split_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardSplitUiBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing required view.
    int id;
    missingId: {
      // Lookups run in field order, which decides which id an error names when several views are
      // absent; reordering them changes that report.
      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      // Some ids come from com.selrofen.enterprise.R and others from com.selrofen.pro.R; the lookup only
      // succeeds if the id in the inflated layout matches the class used here.
      id = R.id.details_container;
      FrameLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.details_empty_message_textview;
      TextView detailsEmptyMessageTextview = ViewBindings.findChildViewById(rootView, id);
      if (detailsEmptyMessageTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.details_empty_share_button;
      ExtendedFloatingActionButton detailsEmptyShareButton = ViewBindings.findChildViewById(rootView, id);
      if (detailsEmptyShareButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.details_empty_title_textview;
      TextView detailsEmptyTitleTextview = ViewBindings.findChildViewById(rootView, id);
      if (detailsEmptyTitleTextview == null) {
        break missingId;
      }

      id = R.id.details_layout;
      ConstraintLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      // The drawer is the root itself, so it is cast, not looked up. A root of another type throws
      // ClassCastException before the remaining views are checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = com.selrofen.pro.R.id.logoutButton;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      // Unlike the activity_dashboard_new binding, a missing logout button ends the bind here, as
      // do a missing theme toggle and version text below.
      if (logoutButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.main_content;
      ConstraintLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.rightSideBar;
      FrameLayout rightSideBar = ViewBindings.findChildViewById(rootView, id);
      if (rightSideBar == null) {
        break missingId;
      }

      id = R.id.split_divider;
      View splitDivider = ViewBindings.findChildViewById(rootView, id);
      if (splitDivider == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.themeToggle;
      ImageView themeToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeToggle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed, so every argument is non-null as the
      // @NonNull fields declare.
      return new ActivityDashboardSplitUiBinding((DrawerLayout) rootView, appbar, bottomNavigation,
          detailsContainer, detailsEmptyMessageTextview, detailsEmptyShareButton,
          detailsEmptyTitleTextview, detailsLayout, drawerLayout, logoutButton, mainContent,
          navigationView, rightSideBar, splitDivider, themeToggle, versionTextView, viewpager);
    }
    // id holds the lookup that failed. For example, with appbar and bottomNavigation found but no
    // details_container, id is R.id.details_container and the message ends with its full name in
    // package:id/details_container form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
