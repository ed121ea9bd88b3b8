/*
 * Wraps the room welcome header layout, a LinearLayout root holding title, description and edit
 * button text views. Both inflate overloads build the view tree and pass it to bind. bind finds
 * each required child by id, then either returns a holder of final references or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutRoomWelcomeHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout welcomeContainer;

  @NonNull
  public final TextView welcomeDescription;

  @NonNull
  public final TextView welcomeEditButton;

  @NonNull
  public final TextView welcomeTitle;

  private LayoutRoomWelcomeHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout welcomeContainer, @NonNull TextView welcomeDescription,
      @NonNull TextView welcomeEditButton, @NonNull TextView welcomeTitle) {
    this.rootView = rootView;
    this.welcomeContainer = welcomeContainer;
    this.welcomeDescription = welcomeDescription;
    this.welcomeEditButton = welcomeEditButton;
    this.welcomeTitle = welcomeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRoomWelcomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRoomWelcomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root and uses parent only to build
    // its layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.layout_room_welcome_header, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRoomWelcomeHeaderBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The container is the root itself, so it is cast rather than looked up, and the same object
      // is kept in both rootView and welcomeContainer; a root of any other type throws
      // ClassCastException here.
      LinearLayout welcomeContainer = (LinearLayout) rootView;

      id = R.id.welcomeDescription;
      TextView welcomeDescription = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDescription == null) {
        break missingId;
      }

      id = R.id.welcomeEditButton;
      TextView welcomeEditButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeEditButton == null) {
        break missingId;
      }

      id = R.id.welcomeTitle;
      TextView welcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitle == null) {
        break missingId;
      }

      return new LayoutRoomWelcomeHeaderBinding((LinearLayout) rootView, welcomeContainer,
          welcomeDescription, welcomeEditButton, welcomeTitle);
    }
    // If only welcomeTitle is absent, id was last set to R.id.welcomeTitle, so the message carries
    // that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
