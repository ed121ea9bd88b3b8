/*
 * Binds the decryption error content layout, whose ConstraintLayout root holds a single text view,
 * to a typed field. Both inflate methods end in bind. bind throws a NullPointerException naming
 * the view if that text view is absent.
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

public final class LayoutMessageContentDecryptionErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView errorText;

  private LayoutMessageContentDecryptionErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView errorText) {
    this.rootView = rootView;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageContentDecryptionErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageContentDecryptionErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is this layout's own view. Attaching, which
    // needs a non-null parent, happens separately below.
    View root = inflater.inflate(R.layout.layout_message_content_decryption_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageContentDecryptionErrorBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, id can only ever hold the errorText ID when the exception below runs.
    missingId: {
      // This ID is read from com.selrofen.pro.R, not the enterprise R class.
      id = com.selrofen.pro.R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // Reached only when errorText was found. A root that is not a ConstraintLayout throws
      // ClassCastException in this cast.
      return new LayoutMessageContentDecryptionErrorBinding((ConstraintLayout) rootView, errorText);
    }
    // Turns the ID into its resource name so the message names the missing view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
