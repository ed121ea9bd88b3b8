/*
 * Declares the data-binding class for the layout_meeting layout: public fields for the join
 * button, the card container and three text views, filled by the subclass constructor. Each
 * inflate and bind overload either passes an explicit binding component or uses
 * DataBindingUtil.getDefaultComponent(). They end in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.layout_meeting, which create the concrete binding.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.selrofen.enterprise.R;

public abstract class LayoutMeetingBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton buttonJoinMeeting;

  @NonNull
  public final MaterialCardView meetingCardViewContainer;

  @NonNull
  public final TextView meetingTime;

  @NonNull
  public final TextView meetingTitle;

  @NonNull
  public final TextView organizerInfo;

  protected LayoutMeetingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonJoinMeeting, MaterialCardView meetingCardViewContainer,
      TextView meetingTime, TextView meetingTitle, TextView organizerInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonJoinMeeting = buttonJoinMeeting;
    this.meetingCardViewContainer = meetingCardViewContainer;
    this.meetingTime = meetingTime;
    this.meetingTitle = meetingTitle;
    this.organizerInfo = organizerInfo;
  }

  /**
   * Passes the call on with the default component, so most callers need not supply one.
   */
  @NonNull
  public static LayoutMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout under root, attaching only when attachToRoot is true,
    // and returns the binding created for that layout id.
    return ViewDataBinding.<LayoutMeetingBinding>inflateInternal(inflater, R.layout.layout_meeting, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form fills in the default component and goes through the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add getRoot() to a view tree
    // itself.
    return ViewDataBinding.<LayoutMeetingBinding>inflateInternal(inflater, R.layout.layout_meeting, null, false, component);
  }

  public static LayoutMeetingBinding bind(@NonNull View view) {
    // Binds an already inflated view, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutMeetingBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind creates the binding for an existing view; the view must come from
    // layout_meeting, because the layout id selects which binding is built.
    return (LayoutMeetingBinding)bind(component, view, R.layout.layout_meeting);
  }
}
