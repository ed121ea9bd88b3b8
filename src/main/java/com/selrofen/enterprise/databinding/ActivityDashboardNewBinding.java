/*
 * Wraps the activity_dashboard_new layout so callers reach its views through typed fields instead
 * of repeated lookups. Either inflate overload builds the view tree and hands its root to bind.
 * bind finds each child by id, stops at the first required view that is absent and reports it by
 * resource name. Otherwise it passes every view to the private constructor. The root must be a
 * DrawerLayout, and three of the views may be absent without failing.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.selrofen.enterprise.R;

public final class ActivityDashboardNewBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Holds the same object as rootView, because bind fills both from one cast of the root view.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * May be null: bind stores the lookup result without the check the required views get, so
   * callers test it before use. The same holds for themeToggle and versionTextView.
   */
  @Nullable
  public final Button logoutButton;

  @NonNull
  public final ConstraintLayout mainContent;

  @NonNull
  public final NavigationView navigationView;

  @Nullable
  public final ImageView themeToggle;

  @Nullable
  public final TextView versionTextView;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityDashboardNewBinding(@NonNull DrawerLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull BottomNavigationView bottomNavigation, @NonNull DrawerLayout drawerLayout,
      @Nullable Button logoutButton, @NonNull ConstraintLayout mainContent,
      @NonNull NavigationView navigationView, @Nullable ImageView themeToggle,
      @Nullable TextView versionTextView, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.drawerLayout = drawerLayout;
    this.logoutButton = logoutButton;
    this.mainContent = mainContent;
    this.navigationView = navigationView;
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
  public static ActivityDashboardNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so inflation can build matching layout params. Attaching is done
    // by hand below, and when attachToParent is true the parent must not be null.
    View root = inflater.inflate(R.layout.activity_dashboard_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardNewBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing required view.
    int id;
    missingId: {
      // All ids here are read from com.selrofen.pro.R, even though the layout resource comes from
      // the imported enterprise R.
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

      // The root is the drawer itself, and findChildViewById only searches the root's children, so
      // a cast is used instead of a lookup. A root of any other type throws ClassCastException
      // here rather than the missing-view error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = com.selrofen.pro.R.id.logoutButton;
      // id is still updated for optional views, but no break follows them and the next required
      // lookup overwrites id before any break, so the reported id always names a required view.
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);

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

      id = com.selrofen.pro.R.id.themeToggle;
      ImageView themeToggle = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);

      id = com.selrofen.pro.R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      return new ActivityDashboardNewBinding((DrawerLayout) rootView, appbar, bottomNavigation,
          drawerLayout, logoutButton, mainContent, navigationView, themeToggle, versionTextView,
          viewpager);
    }
    // Reached only by a break, so id holds the last required id assigned. For example, if appbar
    // is present but bottomNavigation is not, the message names the bottomNavigation id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
