/*
 * Gives typed access to the item_selrofen_keypair layout: three TextViews and a Guideline, all
 * found under a ConstraintLayout root. Callers either inflate, which creates the view tree and
 * then hands it to bind, or call bind on a tree they already hold. Either path returns a binding
 * with all four children set, or it throws.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

/**
 * Binds item_selrofen_keypair; the Guideline is required too, so removing it from the layout makes
 * bind throw.
 */
public final class ItemSelrofenKeypairBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView expirationText;

  @NonNull
  public final TextView fallbackText;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView idText;

  /**
   * Private, so bind is the only way to create an instance, and it calls this only after every
   * lookup has returned a view.
   */
  private ItemSelrofenKeypairBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView expirationText, @NonNull TextView fallbackText,
      @NonNull Guideline guideline, @NonNull TextView idText) {
    this.rootView = rootView;
    this.expirationText = expirationText;
    this.fallbackText = fallbackText;
    this.guideline = guideline;
    this.idText = idText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelrofenKeypairBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching; the returned root is
    // then not in any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelrofenKeypairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; addView below does that when asked. The parent
    // argument only shapes the root's layout params. attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.item_selrofen_keypair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelrofenKeypairBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order expirationText, fallbackText, guideline, idText, and the first null
    // one stops the rest. For example, if the layout has both text views but no guideline, id is
    // set to R.id.guideline, that lookup returns null, and control jumps straight past the
    // constructor call.
    missingId: {
      id = R.id.expirationText;
      TextView expirationText = ViewBindings.findChildViewById(rootView, id);
      if (expirationText == null) {
        break missingId;
      }

      id = R.id.fallbackText;
      TextView fallbackText = ViewBindings.findChildViewById(rootView, id);
      if (fallbackText == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.idText;
      TextView idText = ViewBindings.findChildViewById(rootView, id);
      if (idText == null) {
        break missingId;
      }

      return new ItemSelrofenKeypairBinding((ConstraintLayout) rootView, expirationText, fallbackText,
          guideline, idText);
    }
    // Continuing that example, getResourceName gives the name in package:type/entry form, so the
    // message ends with the layout package followed by id/guideline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
