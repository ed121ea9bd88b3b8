/*
 * Provides typed fields for a layout rooted in a ConstraintLayout with an app bar, a RecyclerView
 * list, a TextView and a mute-all Button. The inflate overloads create the view tree and pass it
 * to bind, which finds each of the four children in turn and returns the holder only if all exist.
 * The first lookup that fails stops the search and is reported by resource name in a
 * NullPointerException.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.selrofen.enterprise.R;

public final class FragmentCallerListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final RecyclerView callerList;

  @NonNull
  public final TextView inCallTextView;

  @NonNull
  public final Button muteAllButton;

  private FragmentCallerListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull RecyclerView callerList,
      @NonNull TextView inCallTextView, @NonNull Button muteAllButton) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.callerList = callerList;
    this.inCallTextView = inCallTextView;
    this.muteAllButton = muteAllButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallerListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, giving a detached root with no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by the inflater itself; the optional addView below does that,
    // so attaching with a null parent throws there.
    View root = inflater.inflate(R.layout.fragment_caller_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallerListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order app bar, list, text view, button; for example, if both the list
      // and the button are missing, bind stops at the list and the exception names the list alone.
      id = com.selrofen.pro.R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.callerList;
      RecyclerView callerList = ViewBindings.findChildViewById(rootView, id);
      if (callerList == null) {
        break missingId;
      }

      id = R.id.inCallTextView;
      TextView inCallTextView = ViewBindings.findChildViewById(rootView, id);
      if (inCallTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.muteAllButton;
      Button muteAllButton = ViewBindings.findChildViewById(rootView, id);
      if (muteAllButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a different root type throws
      // ClassCastException even after all four children were found.
      return new FragmentCallerListBinding((ConstraintLayout) rootView, appbar, callerList,
          inCallTextView, muteAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
