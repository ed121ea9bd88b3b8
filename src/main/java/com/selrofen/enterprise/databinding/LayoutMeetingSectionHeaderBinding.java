/*
 * Binds the layout_meeting_section_header layout, whose ConstraintLayout root holds a single
 * required text view. inflate creates the tree, adds it to the parent only on request and calls
 * bind. bind finds the text view under the snake_case id meeting_section and reuses the root as
 * meetingSectionContainer.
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

public final class LayoutMeetingSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView meetingSection;

  @NonNull
  public final ConstraintLayout meetingSectionContainer;

  private LayoutMeetingSectionHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView meetingSection, @NonNull ConstraintLayout meetingSectionContainer) {
    this.rootView = rootView;
    this.meetingSection = meetingSection;
    this.meetingSectionContainer = meetingSectionContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMeetingSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMeetingSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; addView below does so only when attachToParent is true, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_meeting_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMeetingSectionHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The label block lets a failed lookup skip building the binding and fall through to the error
    // path, with id still holding meeting_section.
    missingId: {
      id = R.id.meeting_section;
      TextView meetingSection = ViewBindings.findChildViewById(rootView, id);
      if (meetingSection == null) {
        break missingId;
      }

      // The root is cast rather than found by id, so the layout's root must be a ConstraintLayout
      // or ClassCastException is thrown.
      ConstraintLayout meetingSectionContainer = (ConstraintLayout) rootView;

      return new LayoutMeetingSectionHeaderBinding((ConstraintLayout) rootView, meetingSection,
          meetingSectionContainer);
    }
    // The missing id is reported by resource name, and the NullPointerException means no binding
    // with a null field is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
