/*
 * Holds typed references to the views of the fragment_create_new_room layout so fragment code can
 * use them without doing its own lookups. Both inflate methods end in bind, which can also be
 * called on a root inflated elsewhere. bind resolves sixteen children by id in a fixed order and
 * builds the holder only when every one is found. The first absent view stops it with a
 * NullPointerException naming that id. The root must be a CoordinatorLayout, and that one object
 * is exposed both by getRoot and by rootLayout.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.views.SecureTextInputLayout;

/**
 * Every field is final and set once by the private constructor, and bind is its only caller, so a
 * built instance always has each of its views present.
 */
public final class FragmentCreateNewRoomBinding implements ViewBinding {
  /**
   * The view that inflate created or that bind received, returned unchanged by getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout borEditLayout;

  @NonNull
  public final ImageView borIcon;

  @NonNull
  public final TextView borTextview;

  @NonNull
  public final TextView borValue;

  @NonNull
  public final LinearLayout createRoomButton;

  @NonNull
  public final ConstraintLayout expirationEditLayout;

  @NonNull
  public final ImageView expirationIcon;

  @NonNull
  public final TextView expirationTextview;

  @NonNull
  public final TextView expirationValue;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final AppCompatEditText roomDescriptionEditText;

  @NonNull
  public final SecureTextInputLayout roomDescriptionInputLayout;

  @NonNull
  public final LinearLayout roomSettingsLayout;

  @NonNull
  public final LinearLayout roomTitleEditLayout;

  @NonNull
  public final AppCompatEditText roomTitleEditText;

  @NonNull
  public final SecureTextInputLayout roomTitleInputLayout;

  /**
   * Not looked up by id: bind fills it with the same cast root object it passes as rootView, so
   * the two fields always refer to one view.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  /**
   * Only stores the references; every presence and type check has already happened in bind before
   * this runs.
   */
  private FragmentCreateNewRoomBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout borEditLayout, @NonNull ImageView borIcon,
      @NonNull TextView borTextview, @NonNull TextView borValue,
      @NonNull LinearLayout createRoomButton, @NonNull ConstraintLayout expirationEditLayout,
      @NonNull ImageView expirationIcon, @NonNull TextView expirationTextview,
      @NonNull TextView expirationValue, @NonNull LinearLayout parentLayout,
      @NonNull AppCompatEditText roomDescriptionEditText,
      @NonNull SecureTextInputLayout roomDescriptionInputLayout,
      @NonNull LinearLayout roomSettingsLayout, @NonNull LinearLayout roomTitleEditLayout,
      @NonNull AppCompatEditText roomTitleEditText,
      @NonNull SecureTextInputLayout roomTitleInputLayout,
      @NonNull CoordinatorLayout rootLayout) {
    this.rootView = rootView;
    this.borEditLayout = borEditLayout;
    this.borIcon = borIcon;
    this.borTextview = borTextview;
    this.borValue = borValue;
    this.createRoomButton = createRoomButton;
    this.expirationEditLayout = expirationEditLayout;
    this.expirationIcon = expirationIcon;
    this.expirationTextview = expirationTextview;
    this.expirationValue = expirationValue;
    this.parentLayout = parentLayout;
    this.roomDescriptionEditText = roomDescriptionEditText;
    this.roomDescriptionInputLayout = roomDescriptionInputLayout;
    this.roomSettingsLayout = roomSettingsLayout;
    this.roomTitleEditLayout = roomTitleEditLayout;
    this.roomTitleEditText = roomTitleEditText;
    this.roomTitleInputLayout = roomTitleInputLayout;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so layout_ attributes on the root are not matched to any container, and
   * the caller must add getRoot to a parent itself.
   */
  @NonNull
  public static FragmentCreateNewRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateNewRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, so bind always works on the root created here. The
    // parent, when given, only lets the inflater build layout params that fit that container.
    View root = inflater.inflate(R.layout.fragment_create_new_room, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateNewRoomBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the id that failed,
    // and the lines after the block turn it into the error.
    missingId: {
      // Ids come from both com.selrofen.pro.R and com.selrofen.enterprise.R; each must match the id the
      // inflated layout actually assigns, or the lookup returns null and bind throws.
      id = com.selrofen.pro.R.id.borEditLayout;
      // findChildViewById returns null when no child carries the id. The typed local adds a cast
      // that fails if the view found has another class.
      ConstraintLayout borEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (borEditLayout == null) {
        break missingId;
      }

      id = R.id.borIcon;
      ImageView borIcon = ViewBindings.findChildViewById(rootView, id);
      if (borIcon == null) {
        break missingId;
      }

      id = R.id.borTextview;
      TextView borTextview = ViewBindings.findChildViewById(rootView, id);
      if (borTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.borValue;
      TextView borValue = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in this order, so only the first gap is reported. With both borValue and
      // expirationIcon absent, the break happens here and id still holds the borValue id.
      if (borValue == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.createRoomButton;
      LinearLayout createRoomButton = ViewBindings.findChildViewById(rootView, id);
      if (createRoomButton == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.expirationEditLayout;
      ConstraintLayout expirationEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (expirationEditLayout == null) {
        break missingId;
      }

      id = R.id.expirationIcon;
      ImageView expirationIcon = ViewBindings.findChildViewById(rootView, id);
      if (expirationIcon == null) {
        break missingId;
      }

      id = R.id.expirationTextview;
      TextView expirationTextview = ViewBindings.findChildViewById(rootView, id);
      if (expirationTextview == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.expirationValue;
      TextView expirationValue = ViewBindings.findChildViewById(rootView, id);
      if (expirationValue == null) {
        break missingId;
      }

      id = R.id.parentLayout;
      LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomDescriptionEditText;
      AppCompatEditText roomDescriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (roomDescriptionEditText == null) {
        break missingId;
      }

      id = R.id.roomDescriptionInputLayout;
      SecureTextInputLayout roomDescriptionInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomDescriptionInputLayout == null) {
        break missingId;
      }

      id = R.id.roomSettingsLayout;
      LinearLayout roomSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomSettingsLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomTitleEditLayout;
      LinearLayout roomTitleEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleEditLayout == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.roomTitleEditText;
      AppCompatEditText roomTitleEditText = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleEditText == null) {
        break missingId;
      }

      id = R.id.roomTitleInputLayout;
      SecureTextInputLayout roomTitleInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomTitleInputLayout == null) {
        break missingId;
      }

      // The root is cast, not searched for, so a root of another class throws ClassCastException
      // here rather than the missing-view error.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      return new FragmentCreateNewRoomBinding((CoordinatorLayout) rootView, borEditLayout, borIcon,
          borTextview, borValue, createRoomButton, expirationEditLayout, expirationIcon,
          expirationTextview, expirationValue, parentLayout, roomDescriptionEditText,
          roomDescriptionInputLayout, roomSettingsLayout, roomTitleEditLayout, roomTitleEditText,
          roomTitleInputLayout, rootLayout);
    }
    // Only a break reaches this line, so id is the failing id, and getResourceName expands it to
    // the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
