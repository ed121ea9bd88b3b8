/*
 * Declares an abstract holder for a disclosure screen's title, icon, content text, acceptance
 * button and divider, built on ViewDataBinding rather than the plain ViewBinding used by the other
 * holders. The inflate and bind overloads without a component fill in
 * DataBindingUtil.getDefaultComponent() and forward to deprecated overloads taking the component
 * as Object. Those call ViewDataBinding's inflateInternal or bind with the disclosure layout id,
 * which creates the instance, since this class cannot be constructed directly.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.selrofen.enterprise.R;

public abstract class FragmentChimeLauncherDisclosureBinding extends ViewDataBinding {
  @NonNull
  public final TextView amazonChimeTitle;

  @NonNull
  public final ImageView chimeIcon;

  @NonNull
  public final TextView chimeLauncherDisclosureContent;

  @NonNull
  public final MaterialButton disclosureAcceptanceButton;

  @NonNull
  public final View titleDivider;

  /**
   * Protected, so only subclasses build it; the component, root and local field count go to the
   * ViewDataBinding constructor before the view fields are set.
   */
  protected FragmentChimeLauncherDisclosureBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView amazonChimeTitle, ImageView chimeIcon,
      TextView chimeLauncherDisclosureContent, MaterialButton disclosureAcceptanceButton,
      View titleDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amazonChimeTitle = amazonChimeTitle;
    this.chimeIcon = chimeIcon;
    this.chimeLauncherDisclosureContent = chimeLauncherDisclosureContent;
    this.disclosureAcceptanceButton = disclosureAcceptanceButton;
    this.titleDivider = titleDivider;
  }

  @NonNull
  public static FragmentChimeLauncherDisclosureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component typed as Object.
   */
  @Deprecated
  @NonNull
  public static FragmentChimeLauncherDisclosureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentChimeLauncherDisclosureBinding>inflateInternal(inflater, R.layout.fragment_chime_launcher_disclosure, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChimeLauncherDisclosureBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component is passed on, and the overload it reaches inflates with a null root
    // and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component typed as Object.
   */
  @Deprecated
  @NonNull
  public static FragmentChimeLauncherDisclosureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and false, the inflated view is not added anywhere and gets no parent
    // layout params.
    return ViewDataBinding.<FragmentChimeLauncherDisclosureBinding>inflateInternal(inflater, R.layout.fragment_chime_launcher_disclosure, null, false, component);
  }

  public static FragmentChimeLauncherDisclosureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the binding component typed as Object.
   */
  @Deprecated
  public static FragmentChimeLauncherDisclosureBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind works from the layout id, and its result is cast to this type for the
    // caller.
    return (FragmentChimeLauncherDisclosureBinding)bind(component, view, R.layout.fragment_chime_launcher_disclosure);
  }
}
