/*
 * Binds the views of the read-receipt user row layout to typed fields, so callers reach each child
 * directly instead of searching by id. Both inflate overloads build the view tree from the layout
 * resource and hand its root to bind. bind looks up all eighteen child views, requires every one
 * to exist, and passes them to the private constructor. After construction the object holds only
 * final references and does no further work.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

/**
 * Every public field is non-null once an instance exists, because bind will not build the object
 * if any lookup fails.
 */
public final class ItemMessageReadReceiptUserBinding implements ViewBinding {
  /**
   * The root of the inflated layout, exposed through getRoot. bind casts the root to
   * ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView attemptedSendDate;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references in the
   * layout, so those views can be shown or hidden together through this one field.
   */
  @NonNull
  public final Group attemptedSendGroup;

  @NonNull
  public final TextView attemptedSendText;

  @NonNull
  public final TextView attemptedSendTimestamp;

  /**
   * A Guideline is an invisible positioning reference for constraints; it draws nothing and holds
   * no content.
   */
  @NonNull
  public final Guideline labelEndGuideline;

  @NonNull
  public final Guideline labelStartGuideLine;

  @NonNull
  public final Group messageSentGroup;

  @NonNull
  public final TextView readReceiptDate;

  @NonNull
  public final Group readReceiptGroup;

  @NonNull
  public final TextView readReceiptText;

  @NonNull
  public final TextView readReceiptTimestamp;

  @NonNull
  public final TextView sentDate;

  @NonNull
  public final TextView sentText;

  @NonNull
  public final TextView sentTimestamp;

  @NonNull
  public final TextView userAliasTextView;

  @NonNull
  public final SelrofenUserImageView userImageView;

  @NonNull
  public final Group userInfoGroup;

  @NonNull
  public final TextView userPrimaryNameTextView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * It only stores the references.
   */
  private ItemMessageReadReceiptUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView attemptedSendDate, @NonNull Group attemptedSendGroup,
      @NonNull TextView attemptedSendText, @NonNull TextView attemptedSendTimestamp,
      @NonNull Guideline labelEndGuideline, @NonNull Guideline labelStartGuideLine,
      @NonNull Group messageSentGroup, @NonNull TextView readReceiptDate,
      @NonNull Group readReceiptGroup, @NonNull TextView readReceiptText,
      @NonNull TextView readReceiptTimestamp, @NonNull TextView sentDate, @NonNull TextView sentText,
      @NonNull TextView sentTimestamp, @NonNull TextView userAliasTextView,
      @NonNull SelrofenUserImageView userImageView, @NonNull Group userInfoGroup,
      @NonNull TextView userPrimaryNameTextView) {
    this.rootView = rootView;
    this.attemptedSendDate = attemptedSendDate;
    this.attemptedSendGroup = attemptedSendGroup;
    this.attemptedSendText = attemptedSendText;
    this.attemptedSendTimestamp = attemptedSendTimestamp;
    this.labelEndGuideline = labelEndGuideline;
    this.labelStartGuideLine = labelStartGuideLine;
    this.messageSentGroup = messageSentGroup;
    this.readReceiptDate = readReceiptDate;
    this.readReceiptGroup = readReceiptGroup;
    this.readReceiptText = readReceiptText;
    this.readReceiptTimestamp = readReceiptTimestamp;
    this.sentDate = sentDate;
    this.sentText = sentText;
    this.sentTimestamp = sentTimestamp;
    this.userAliasTextView = userAliasTextView;
    this.userImageView = userImageView;
    this.userInfoGroup = userInfoGroup;
    this.userPrimaryNameTextView = userPrimaryNameTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageReadReceiptUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageReadReceiptUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message_read_receipt_user, parent, false);
    if (attachToParent) {
      // The root is attached before bind runs, but lookups only search below the root, so
      // attaching does not change which views are found.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageReadReceiptUserBinding bind(@NonNull View rootView) {
    // Holds the id being searched for. It is assigned before each lookup, so after a failed lookup
    // it still names the missing view for the error message.
    int id;
    // In this labeled block, break missingId skips the return and falls through to the error path
    // below; a binding is returned only after every lookup succeeds.
    missingId: {
      // Some ids come from com.selrofen.pro.R and others from com.selrofen.enterprise.R. Both have to
      // resolve to ids present in this layout.
      id = com.selrofen.pro.R.id.attemptedSendDate;
      // For example, if attemptedSendDate is found but attemptedSendGroup is not, id still holds
      // the group's id when the break happens, and the message names that view. Any later missing
      // view goes unreported.
      TextView attemptedSendDate = ViewBindings.findChildViewById(rootView, id);
      if (attemptedSendDate == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.attemptedSendGroup;
      Group attemptedSendGroup = ViewBindings.findChildViewById(rootView, id);
      if (attemptedSendGroup == null) {
        break missingId;
      }

      id = R.id.attemptedSendText;
      TextView attemptedSendText = ViewBindings.findChildViewById(rootView, id);
      if (attemptedSendText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.attemptedSendTimestamp;
      TextView attemptedSendTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (attemptedSendTimestamp == null) {
        break missingId;
      }

      // Guidelines are looked up like any other view, so a layout without them fails binding even
      // though they display nothing.
      id = R.id.labelEndGuideline;
      Guideline labelEndGuideline = ViewBindings.findChildViewById(rootView, id);
      if (labelEndGuideline == null) {
        break missingId;
      }

      id = R.id.labelStartGuideLine;
      Guideline labelStartGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (labelStartGuideLine == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.messageSentGroup;
      Group messageSentGroup = ViewBindings.findChildViewById(rootView, id);
      if (messageSentGroup == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.readReceiptDate;
      TextView readReceiptDate = ViewBindings.findChildViewById(rootView, id);
      if (readReceiptDate == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.readReceiptGroup;
      Group readReceiptGroup = ViewBindings.findChildViewById(rootView, id);
      if (readReceiptGroup == null) {
        break missingId;
      }

      id = R.id.readReceiptText;
      TextView readReceiptText = ViewBindings.findChildViewById(rootView, id);
      if (readReceiptText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.readReceiptTimestamp;
      TextView readReceiptTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (readReceiptTimestamp == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.sentDate;
      TextView sentDate = ViewBindings.findChildViewById(rootView, id);
      if (sentDate == null) {
        break missingId;
      }

      id = R.id.sentText;
      TextView sentText = ViewBindings.findChildViewById(rootView, id);
      if (sentText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.sentTimestamp;
      TextView sentTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (sentTimestamp == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userAliasTextView;
      TextView userAliasTextView = ViewBindings.findChildViewById(rootView, id);
      if (userAliasTextView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userImageView;
      // The lookup's return type follows the variable's type. A view with this id that is not the
      // expected custom image view class therefore throws ClassCastException at this assignment,
      // not the missing-view error.
      SelrofenUserImageView userImageView = ViewBindings.findChildViewById(rootView, id);
      if (userImageView == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userInfoGroup;
      Group userInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (userInfoGroup == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.userPrimaryNameTextView;
      TextView userPrimaryNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (userPrimaryNameTextView == null) {
        break missingId;
      }

      return new ItemMessageReadReceiptUserBinding((ConstraintLayout) rootView, attemptedSendDate,
          attemptedSendGroup, attemptedSendText, attemptedSendTimestamp, labelEndGuideline,
          labelStartGuideLine, messageSentGroup, readReceiptDate, readReceiptGroup, readReceiptText,
          readReceiptTimestamp, sentDate, sentText, sentTimestamp, userAliasTextView, userImageView,
          userInfoGroup, userPrimaryNameTextView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message is
    // readable. It throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an unchecked NullPointerException, so callers need no try
    // block, but a layout mismatch crashes at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
