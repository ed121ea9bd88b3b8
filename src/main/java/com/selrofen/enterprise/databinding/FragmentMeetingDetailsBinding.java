/*
 * Abstract data-binding holder for the meeting details layout. It keeps typed references to the
 * join button, the scrolling content, the dial-in number views and spinner, the meeting id, link,
 * time, type and title texts, organizer info, three dividers, and a nested binding for the
 * included toolbar. inflate goes through inflateInternal with this layout's id, and bind goes
 * through the base bind. The component-free overloads supply DataBindingUtil's default component.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.selrofen.enterprise.R;

public abstract class FragmentMeetingDetailsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton buttonJoinMeeting;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final ScrollView contentScrollview;

  @NonNull
  public final TextView dialInNumber;

  @NonNull
  public final TextView dialInNumberLabel;

  @NonNull
  public final TextView dialInNumbersGuideLink;

  @NonNull
  public final Spinner dialInSpinner;

  @NonNull
  public final FrameLayout dialInSpinnerContainer;

  /**
   * A binding, not a View: the toolbar comes from an included layout, so its views are reached
   * through this object's fields and getRoot.
   */
  @NonNull
  public final LayoutToolbarBinding includedToolbar;

  @NonNull
  public final TextView meetingId;

  @NonNull
  public final TextView meetingIdLabel;

  @NonNull
  public final TextView meetingLink;

  @NonNull
  public final TextView meetingLinkLabel;

  @NonNull
  public final TextView meetingTime;

  /**
   * This field and the other two dividers are typed only as View, so anything beyond View methods
   * needs a cast.
   */
  @NonNull
  public final View meetingTimeAndTypeDivider;

  @NonNull
  public final ImageView meetingTimeIcon;

  @NonNull
  public final TextView meetingTitle;

  @NonNull
  public final TextView meetingType;

  @NonNull
  public final TextView organizerInfo;

  @NonNull
  public final View titleAndOrganizerDivider;

  @NonNull
  public final View toolbarDivider;

  /**
   * Arguments follow the fields' alphabetical order, so a caller that swaps two views of the same
   * type compiles but fills the wrong fields. _localFieldCount is the number of observable local
   * fields the base tracks.
   */
  protected FragmentMeetingDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonJoinMeeting, ConstraintLayout container,
      ConstraintLayout contentContainer, ScrollView contentScrollview, TextView dialInNumber,
      TextView dialInNumberLabel, TextView dialInNumbersGuideLink, Spinner dialInSpinner,
      FrameLayout dialInSpinnerContainer, LayoutToolbarBinding includedToolbar, TextView meetingId,
      TextView meetingIdLabel, TextView meetingLink, TextView meetingLinkLabel, TextView meetingTime,
      View meetingTimeAndTypeDivider, ImageView meetingTimeIcon, TextView meetingTitle,
      TextView meetingType, TextView organizerInfo, View titleAndOrganizerDivider,
      View toolbarDivider) {
    // The base stores the component and root and sizes its per-field observer storage from
    // _localFieldCount before the fields below are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonJoinMeeting = buttonJoinMeeting;
    this.container = container;
    this.contentContainer = contentContainer;
    this.contentScrollview = contentScrollview;
    this.dialInNumber = dialInNumber;
    this.dialInNumberLabel = dialInNumberLabel;
    this.dialInNumbersGuideLink = dialInNumbersGuideLink;
    this.dialInSpinner = dialInSpinner;
    this.dialInSpinnerContainer = dialInSpinnerContainer;
    this.includedToolbar = includedToolbar;
    this.meetingId = meetingId;
    this.meetingIdLabel = meetingIdLabel;
    this.meetingLink = meetingLink;
    this.meetingLinkLabel = meetingLinkLabel;
    this.meetingTime = meetingTime;
    this.meetingTimeAndTypeDivider = meetingTimeAndTypeDivider;
    this.meetingTimeIcon = meetingTimeIcon;
    this.meetingTitle = meetingTitle;
    this.meetingType = meetingType;
    this.organizerInfo = organizerInfo;
    this.titleAndOrganizerDivider = titleAndOrganizerDivider;
    this.toolbarDivider = toolbarDivider;
  }

  @NonNull
  public static FragmentMeetingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentMeetingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this layout id under root, honouring attachToRoot, and binds the result with the
    // given component.
    return ViewDataBinding.<FragmentMeetingDetailsBinding>inflateInternal(inflater, R.layout.fragment_meeting_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMeetingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root's layout params are not resolved against any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentMeetingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same path as the four-argument overload, with root fixed to null and attaching turned off.
    return ViewDataBinding.<FragmentMeetingDetailsBinding>inflateInternal(inflater, R.layout.fragment_meeting_details, null, false, component);
  }

  public static FragmentMeetingDetailsBinding bind(@NonNull View view) {
    // For a view already inflated from this layout, bound with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  public static FragmentMeetingDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind is keyed on this layout id and returns a plain ViewDataBinding, hence the
    // cast.
    return (FragmentMeetingDetailsBinding)bind(component, view, R.layout.fragment_meeting_details);
  }
}
