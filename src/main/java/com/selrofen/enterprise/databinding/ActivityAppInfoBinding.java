/*
 * Wraps the activity_app_info layout. inflate builds the view tree and hands it to bind, which
 * finds eight TextViews by id and stores them, with the LinearLayout root, in final fields. bind
 * checks each id in a fixed order and throws at the first one it cannot find, naming that id's
 * resource name, so a binding exists only when every view was found. Callers use getRoot for the
 * content view and the public fields for the texts.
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

public final class ActivityAppInfoBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind casts the passed view to LinearLayout only
   * after all eight lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appConfigTitle;

  @NonNull
  public final TextView networkConfigContent;

  @NonNull
  public final TextView preferenceConfigContent;

  @NonNull
  public final TextView preferenceConfigTitle;

  @NonNull
  public final TextView serverConfigContent;

  @NonNull
  public final TextView serverConfigTitle;

  @NonNull
  public final TextView sessionInfoContent;

  @NonNull
  public final TextView sessionInfoTitle;

  private ActivityAppInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView appConfigTitle,
      @NonNull TextView networkConfigContent, @NonNull TextView preferenceConfigContent,
      @NonNull TextView preferenceConfigTitle, @NonNull TextView serverConfigContent,
      @NonNull TextView serverConfigTitle, @NonNull TextView sessionInfoContent,
      @NonNull TextView sessionInfoTitle) {
    this.rootView = rootView;
    this.appConfigTitle = appConfigTitle;
    this.networkConfigContent = networkConfigContent;
    this.preferenceConfigContent = preferenceConfigContent;
    this.preferenceConfigTitle = preferenceConfigTitle;
    this.serverConfigContent = serverConfigContent;
    this.serverConfigTitle = serverConfigTitle;
    this.sessionInfoContent = sessionInfoContent;
    this.sessionInfoTitle = sessionInfoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are taken from a container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the attach is done by addView below. The parent
    // is still passed so the inflater can build layout params for the root, and it must be
    // non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_app_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Each failed lookup breaks past the return with id still holding the id just tried. For
    // example, with appConfigTitle found and networkConfigContent missing, the exception names
    // networkConfigContent.
    missingId: {
      id = R.id.appConfigTitle;
      // findChildViewById yields null rather than throwing when no view below rootView has this
      // id.
      TextView appConfigTitle = ViewBindings.findChildViewById(rootView, id);
      if (appConfigTitle == null) {
        break missingId;
      }

      // Some ids come from com.selrofen.pro.R rather than com.selrofen.enterprise.R; both must resolve
      // to ids present in this layout.
      id = com.selrofen.pro.R.id.networkConfigContent;
      TextView networkConfigContent = ViewBindings.findChildViewById(rootView, id);
      if (networkConfigContent == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.preferenceConfigContent;
      TextView preferenceConfigContent = ViewBindings.findChildViewById(rootView, id);
      if (preferenceConfigContent == null) {
        break missingId;
      }

      id = R.id.preferenceConfigTitle;
      TextView preferenceConfigTitle = ViewBindings.findChildViewById(rootView, id);
      if (preferenceConfigTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.serverConfigContent;
      TextView serverConfigContent = ViewBindings.findChildViewById(rootView, id);
      if (serverConfigContent == null) {
        break missingId;
      }

      id = R.id.serverConfigTitle;
      TextView serverConfigTitle = ViewBindings.findChildViewById(rootView, id);
      if (serverConfigTitle == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.sessionInfoContent;
      TextView sessionInfoContent = ViewBindings.findChildViewById(rootView, id);
      if (sessionInfoContent == null) {
        break missingId;
      }

      id = R.id.sessionInfoTitle;
      TextView sessionInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (sessionInfoTitle == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the cast throws ClassCastException if the
      // root view is not a LinearLayout.
      return new ActivityAppInfoBinding((LinearLayout) rootView, appConfigTitle,
          networkConfigContent, preferenceConfigContent, preferenceConfigTitle,
          serverConfigContent, serverConfigTitle, sessionInfoContent, sessionInfoTitle);
    }
    // getResourceName turns the numeric id back into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
