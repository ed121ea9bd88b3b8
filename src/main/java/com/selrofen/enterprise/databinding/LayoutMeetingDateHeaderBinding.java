/*
 * Binds the layout_meeting_date_header layout, a ConstraintLayout with two divider views and a
 * date text view. inflate creates the tree, optionally adds it to the parent and calls bind. bind
 * looks up the three children in order and reuses the root as messageDateContainer. Any missing
 * child stops binding with a NullPointerException naming it.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMeetingDateHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class in the layout with this id satisfies the lookup.
   */
  @NonNull
  public final View dateDividerEnd;

  @NonNull
  public final View dateDividerStart;

  @NonNull
  public final TextView meetingDateText;

  /**
   * Same object as rootView, set from the cast in bind.
   */
  @NonNull
  public final ConstraintLayout messageDateContainer;

  private LayoutMeetingDateHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dateDividerEnd, @NonNull View dateDividerStart,
      @NonNull TextView meetingDateText, @NonNull ConstraintLayout messageDateContainer) {
    this.rootView = rootView;
    this.dateDividerEnd = dateDividerEnd;
    this.dateDividerStart = dateDividerStart;
    this.meetingDateText = meetingDateText;
    this.messageDateContainer = messageDateContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMeetingDateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMeetingDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, not by the inflater, so a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_meeting_date_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMeetingDateHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run end divider, start divider, then date text, and id keeps the one being tried. If
    // both dividers are absent, the message names dateDividerEnd because that check comes first.
    missingId: {
      id = R.id.dateDividerEnd;
      View dateDividerEnd = ViewBindings.findChildViewById(rootView, id);
      if (dateDividerEnd == null) {
        break missingId;
      }

      id = R.id.dateDividerStart;
      View dateDividerStart = ViewBindings.findChildViewById(rootView, id);
      if (dateDividerStart == null) {
        break missingId;
      }

      id = R.id.meetingDateText;
      TextView meetingDateText = ViewBindings.findChildViewById(rootView, id);
      if (meetingDateText == null) {
        break missingId;
      }

      // The container is the root itself, so a non-ConstraintLayout root throws ClassCastException
      // here.
      ConstraintLayout messageDateContainer = (ConstraintLayout) rootView;

      return new LayoutMeetingDateHeaderBinding((ConstraintLayout) rootView, dateDividerEnd,
          dateDividerStart, meetingDateText, messageDateContainer);
    }
    // The stored id becomes its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
