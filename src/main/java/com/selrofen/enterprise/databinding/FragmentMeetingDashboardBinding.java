/*
 * Abstract data-binding holder for the meeting dashboard layout. It keeps typed references to the
 * two buttons, the text views, the icon, the list and the containers, plus a nested binding for
 * the included account-conflict layout. Every factory method goes through ViewDataBinding by this
 * layout's id, and the returned object is cast to this type. The overloads without a component
 * fill in DataBindingUtil's default component.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.selrofen.enterprise.R;

public abstract class FragmentMeetingDashboardBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton buttonJoinWithId;

  @NonNull
  public final MaterialButton buttonMeetNow;

  /**
   * A binding object for an included layout rather than a View, so its views are reached through
   * its own fields and getRoot.
   */
  @NonNull
  public final LayoutChimeAccountConflictBinding chimeAccountConflictContainer;

  @NonNull
  public final ImageView chimeIcon;

  @NonNull
  public final TextView chimeMeetingsDescription;

  @NonNull
  public final TextView chimeMeetingsSecurityDescription;

  @NonNull
  public final TextView chimeMeetingsTitle;

  @NonNull
  public final ScrollView emptyMeetingInfoContainer;

  @NonNull
  public final ConstraintLayout meetingJoinActionsContainer;

  @NonNull
  public final RecyclerView meetingList;

  /**
   * Protected, so only a subclass can construct it. _localFieldCount tells the base how many
   * observable local fields to track; the dashboard's implementation passes one, for the included
   * binding.
   */
  protected FragmentMeetingDashboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonJoinWithId, MaterialButton buttonMeetNow,
      LayoutChimeAccountConflictBinding chimeAccountConflictContainer, ImageView chimeIcon,
      TextView chimeMeetingsDescription, TextView chimeMeetingsSecurityDescription,
      TextView chimeMeetingsTitle, ScrollView emptyMeetingInfoContainer,
      ConstraintLayout meetingJoinActionsContainer, RecyclerView meetingList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonJoinWithId = buttonJoinWithId;
    this.buttonMeetNow = buttonMeetNow;
    this.chimeAccountConflictContainer = chimeAccountConflictContainer;
    this.chimeIcon = chimeIcon;
    this.chimeMeetingsDescription = chimeMeetingsDescription;
    this.chimeMeetingsSecurityDescription = chimeMeetingsSecurityDescription;
    this.chimeMeetingsTitle = chimeMeetingsTitle;
    this.emptyMeetingInfoContainer = emptyMeetingInfoContainer;
    this.meetingJoinActionsContainer = meetingJoinActionsContainer;
    this.meetingList = meetingList;
  }

  @NonNull
  public static FragmentMeetingDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Resolves the default component here, so the component-taking overload does the actual
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentMeetingDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id with the given root and attach flag, then binds the
    // resulting view with the component.
    return ViewDataBinding.<FragmentMeetingDashboardBinding>inflateInternal(inflater, R.layout.fragment_meeting_dashboard, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMeetingDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is involved, so nothing is attached and the root's layout params are not resolved
    // against a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentMeetingDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same inflation as the four-argument overload, with root fixed to null and attaching turned
    // off.
    return ViewDataBinding.<FragmentMeetingDashboardBinding>inflateInternal(inflater, R.layout.fragment_meeting_dashboard, null, false, component);
  }

  public static FragmentMeetingDashboardBinding bind(@NonNull View view) {
    // Meant for a view already inflated from this layout; the base bind below is keyed on this
    // layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  public static FragmentMeetingDashboardBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because the base bind returns a plain ViewDataBinding.
    return (FragmentMeetingDashboardBinding)bind(component, view, R.layout.fragment_meeting_dashboard);
  }
}
