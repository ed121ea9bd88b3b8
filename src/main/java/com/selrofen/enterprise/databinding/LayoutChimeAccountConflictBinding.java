/*
 * Declares the data-binding type for the account conflict layout and exposes its body text,
 * content container and error icon as final fields; a subclass supplies the binding behaviour.
 * Each inflate and bind overload that takes no component passes
 * DataBindingUtil.getDefaultComponent() to its deprecated counterpart. That counterpart hands the
 * layout id to ViewDataBinding.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selrofen.enterprise.R;

public abstract class LayoutChimeAccountConflictBinding extends ViewDataBinding {
  @NonNull
  public final TextView chimeAccountConflictBody;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView errorIcon;

  /**
   * Passes the component, root and local field count straight to ViewDataBinding; the subclass
   * shown passes 0 for the count.
   */
  protected LayoutChimeAccountConflictBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView chimeAccountConflictBody, ConstraintLayout content,
      ImageView errorIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chimeAccountConflictBody = chimeAccountConflictBody;
    this.content = content;
    this.errorIcon = errorIcon;
  }

  @NonNull
  public static LayoutChimeAccountConflictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead
   */
  @Deprecated
  @NonNull
  public static LayoutChimeAccountConflictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Attaching is left to inflateInternal, which receives attachToRoot as given, unlike the
    // manual addView in this package's ViewBinding classes.
    return ViewDataBinding.<LayoutChimeAccountConflictBinding>inflateInternal(inflater, R.layout.layout_chime_account_conflict, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutChimeAccountConflictBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)} instead
   */
  @Deprecated
  @NonNull
  public static LayoutChimeAccountConflictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutChimeAccountConflictBinding>inflateInternal(inflater, R.layout.layout_chime_account_conflict, null, false, component);
  }

  @NonNull
  public static LayoutChimeAccountConflictBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)} instead
   */
  @Deprecated
  @NonNull
  public static LayoutChimeAccountConflictBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind resolves the binding for this layout id and returns it as the base
    // type, so it is cast here.
    return (LayoutChimeAccountConflictBinding)bind(component, view, R.layout.layout_chime_account_conflict);
  }
}
