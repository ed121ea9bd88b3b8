/*
 * Connects a BaseDashboardListFragment's view fields and its FAB click handler to views found by
 * id in a layout, and undoes that on unbind. The constructor fills the target's fields and keeps
 * the FAB view so that unbind can detach its listener. unbind clears every field and may run only
 * once per binding.
 */
package com.selrofen.enterprise.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.infinum.mjolnirrecyclerview.MjolnirRecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrofen.pro.R;

/**
 * Layout binding controller for A {@link BaseDashboardListFragment}.
 */
public class BaseDashboardListFragment_ViewBinding implements Unbinder {
  private BaseDashboardListFragment target;

  /**
   * FAB view holding the click listener.
   */
  private View fabView;

  public BaseDashboardListFragment_ViewBinding(final BaseDashboardListFragment target,
      View view) {
    this.target = target;

    // Fails when the id is missing or has the wrong type, and the quoted text names the field in
    // the error.
    target.roomList = Utils.findRequiredViewAsType(view, R.id.roomList, "field 'roomList'", MjolnirRecyclerView.class);
    target.emptyLayout = Utils.findRequiredView(view, R.id.emptyLayout, "field 'emptyLayout'");
    target.welcomeText = Utils.findRequiredViewAsType(view, R.id.welcomeText, "field 'welcomeText'", TextView.class);
    target.emptyMessage = Utils.findRequiredViewAsType(view, R.id.emptyMessage, "field 'emptyMessage'", TextView.class);
    // The view parameter is reused to hold the FAB, so the lookups after this line no longer
    // search the whole layout.
    view = Utils.findRequiredView(view, R.id.fab, "field 'floatingActionButton' and method 'onFABClicked'");
    target.floatingActionButton = Utils.castView(view, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
    // Kept here because target.floatingActionButton is nulled in unbind, and the listener still
    // has to be removed.
    fabView = view;
    // The debouncing listener filters rapid repeat clicks, so onFABClicked is not run several
    // times in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFABClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BaseDashboardListFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomList = null;
    target.emptyLayout = null;
    target.welcomeText = null;
    target.emptyMessage = null;
    target.floatingActionButton = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
