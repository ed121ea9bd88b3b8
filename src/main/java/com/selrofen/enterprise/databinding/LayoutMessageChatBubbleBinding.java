/*
 * Binds the views of the chat bubble layout to typed fields, so callers reach each child without
 * their own lookups. Callers either inflate the layout through one of the two inflate methods,
 * both of which end in bind, or pass an already inflated root straight to bind. bind looks up
 * every required child by ID in a fixed order. Only when all of them are present does it call the
 * private constructor, so a binding object never holds a null view. A missing child stops the
 * lookups at once, and bind throws a NullPointerException that names that view's resource.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.SelrofenUserImageView;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Instances come only from bind, because the constructor is private. Every public field refers to
 * a view inside the one tree that getRoot returns.
 */
public final class LayoutMessageChatBubbleBinding implements ViewBinding {
  /**
   * The top of the inflated tree. It is the same object as messageRootLayout, because bind passes
   * the one cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView botIcon;

  @NonNull
  public final TextView botLabel;

  @NonNull
  public final TextView deviceSourceText;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final TextView lockedText;

  @NonNull
  public final RelativeLayout lockedView;

  @NonNull
  public final ChipGroup messageButtonGroup;

  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final RelativeLayout messageContent;

  /**
   * Holds a nested binding rather than a plain view. bind builds it by handing the included header
   * view to LayoutMessageDateHeaderBinding.bind.
   */
  @NonNull
  public final LayoutMessageDateHeaderBinding messageDateContainer;

  @NonNull
  public final RelativeLayout messageDetailsContainer;

  @NonNull
  public final ImageView messageErrorImage;

  @NonNull
  public final TextView messageErrorText;

  @NonNull
  public final TextView messageExpirationText;

  @NonNull
  public final LinearLayout messageReactionContainer;

  /**
   * Not found by ID. bind fills it with the root itself, so this field and getRoot always return
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout messageRootLayout;

  @NonNull
  public final RelativeLayout messageSenderContainer;

  @NonNull
  public final LinearLayout messageSenderIcons;

  @NonNull
  public final TextView messageSenderText;

  @NonNull
  public final ConstraintLayout messageSenderTextContainer;

  @NonNull
  public final ImageView messageSendingProgressImage;

  @NonNull
  public final ImageView messageSentStateImage;

  @NonNull
  public final ImageView messageStarIcon;

  @NonNull
  public final LinearLayout messageStatusContainer;

  @NonNull
  public final TextView messageTimeText;

  @NonNull
  public final ImageView presenceStatusIcon;

  @NonNull
  public final FlowLayout reactionsLayout;

  @NonNull
  public final SelrofenUserImageView senderImageView;

  @NonNull
  public final ImageView verifiedStatusIcon;

  /**
   * Only stores the references it receives. bind has already checked that each of them is present,
   * and the constructor is not called when any is missing.
   */
  private LayoutMessageChatBubbleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView botIcon,
      @NonNull TextView botLabel, @NonNull TextView deviceSourceText, @NonNull LinearLayout errorLayout,
      @NonNull TextView lockedText, @NonNull RelativeLayout lockedView,
      @NonNull ChipGroup messageButtonGroup, @NonNull LinearLayout messageContainer,
      @NonNull RelativeLayout messageContent,
      @NonNull LayoutMessageDateHeaderBinding messageDateContainer,
      @NonNull RelativeLayout messageDetailsContainer, @NonNull ImageView messageErrorImage,
      @NonNull TextView messageErrorText, @NonNull TextView messageExpirationText,
      @NonNull LinearLayout messageReactionContainer,
      @NonNull ConstraintLayout messageRootLayout,
      @NonNull RelativeLayout messageSenderContainer, @NonNull LinearLayout messageSenderIcons,
      @NonNull TextView messageSenderText,
      @NonNull ConstraintLayout messageSenderTextContainer,
      @NonNull ImageView messageSendingProgressImage, @NonNull ImageView messageSentStateImage,
      @NonNull ImageView messageStarIcon, @NonNull LinearLayout messageStatusContainer,
      @NonNull TextView messageTimeText, @NonNull ImageView presenceStatusIcon,
      @NonNull FlowLayout reactionsLayout, @NonNull SelrofenUserImageView senderImageView,
      @NonNull ImageView verifiedStatusIcon) {
    this.rootView = rootView;
    this.botIcon = botIcon;
    this.botLabel = botLabel;
    this.deviceSourceText = deviceSourceText;
    this.errorLayout = errorLayout;
    this.lockedText = lockedText;
    this.lockedView = lockedView;
    this.messageButtonGroup = messageButtonGroup;
    this.messageContainer = messageContainer;
    this.messageContent = messageContent;
    this.messageDateContainer = messageDateContainer;
    this.messageDetailsContainer = messageDetailsContainer;
    this.messageErrorImage = messageErrorImage;
    this.messageErrorText = messageErrorText;
    this.messageExpirationText = messageExpirationText;
    this.messageReactionContainer = messageReactionContainer;
    this.messageRootLayout = messageRootLayout;
    this.messageSenderContainer = messageSenderContainer;
    this.messageSenderIcons = messageSenderIcons;
    this.messageSenderText = messageSenderText;
    this.messageSenderTextContainer = messageSenderTextContainer;
    this.messageSendingProgressImage = messageSendingProgressImage;
    this.messageSentStateImage = messageSentStateImage;
    this.messageStarIcon = messageStarIcon;
    this.messageStatusContainer = messageStatusContainer;
    this.messageTimeText = messageTimeText;
    this.presenceStatusIcon = presenceStatusIcon;
    this.reactionsLayout = reactionsLayout;
    this.senderImageView = senderImageView;
    this.verifiedStatusIcon = verifiedStatusIcon;
  }

  /**
   * Returns the root that bind received and cast. After inflating without attaching, callers must
   * add this view to a parent themselves.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a parent
   * until a caller adds it somewhere.
   */
  @NonNull
  public static LayoutMessageChatBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because the code then
   * calls parent.addView on it.
   */
  @NonNull
  public static LayoutMessageChatBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false, so the inflater returns the layout's own root and not the
    // parent. A non-null parent still supplies the layout params the root is created with.
    View root = inflater.inflate(R.layout.layout_message_chat_bubble, parent, false);
    // Adding the view by hand after inflation keeps root pointing at the bubble itself, which bind
    // needs both for its child lookups and for the ConstraintLayout cast.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in the order below, so when several are missing, the exception names the
   * first one in that order. A root that is not a ConstraintLayout throws ClassCastException, but
   * only if every lookup before the cast has succeeded.
   */
  @NonNull
  public static LayoutMessageChatBubbleBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names exactly the view that came
    // back null.
    int id;
    // A break out of this labeled block skips the return and falls through to the exception. The
    // return at the end of the block is the only way out when every view is found.
    missingId: {
      // This ID and a few others below come from com.selrofen.pro.R rather than
      // com.selrofen.enterprise.R. Moving a view between the two sets means changing which class each
      // lookup reads from.
      id = com.selrofen.pro.R.id.botIcon;
      // findChildViewById searches the views under rootView, not rootView itself. It returns null
      // rather than throwing when no view has the ID.
      ImageView botIcon = ViewBindings.findChildViewById(rootView, id);
      if (botIcon == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.botLabel;
      TextView botLabel = ViewBindings.findChildViewById(rootView, id);
      if (botLabel == null) {
        // Example: if botIcon is found but botLabel is not, id still holds the botLabel ID when
        // this break runs. The message then names that view, and no later lookup is attempted.
        break missingId;
      }

      id = R.id.deviceSourceText;
      TextView deviceSourceText = ViewBindings.findChildViewById(rootView, id);
      if (deviceSourceText == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.lockedText;
      TextView lockedText = ViewBindings.findChildViewById(rootView, id);
      if (lockedText == null) {
        break missingId;
      }

      id = R.id.lockedView;
      RelativeLayout lockedView = ViewBindings.findChildViewById(rootView, id);
      if (lockedView == null) {
        break missingId;
      }

      id = R.id.messageButtonGroup;
      ChipGroup messageButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (messageButtonGroup == null) {
        break missingId;
      }

      id = R.id.messageContainer;
      LinearLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.messageContent;
      RelativeLayout messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.messageDateContainer;
      View messageDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageDateContainer == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind never receives null. Its result
      // is what the messageDateContainer field stores.
      LayoutMessageDateHeaderBinding binding_messageDateContainer = LayoutMessageDateHeaderBinding.bind(messageDateContainer);

      id = R.id.messageDetailsContainer;
      RelativeLayout messageDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageDetailsContainer == null) {
        break missingId;
      }

      id = R.id.messageErrorImage;
      ImageView messageErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (messageErrorImage == null) {
        break missingId;
      }

      id = R.id.messageErrorText;
      TextView messageErrorText = ViewBindings.findChildViewById(rootView, id);
      if (messageErrorText == null) {
        break missingId;
      }

      id = R.id.messageExpirationText;
      TextView messageExpirationText = ViewBindings.findChildViewById(rootView, id);
      if (messageExpirationText == null) {
        break missingId;
      }

      id = R.id.messageReactionContainer;
      LinearLayout messageReactionContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageReactionContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById would never match
      // rootView's own ID. A root of another type throws ClassCastException here, after the
      // fifteen lookups above have succeeded.
      ConstraintLayout messageRootLayout = (ConstraintLayout) rootView;

      id = R.id.messageSenderContainer;
      RelativeLayout messageSenderContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageSenderContainer == null) {
        break missingId;
      }

      id = R.id.messageSenderIcons;
      LinearLayout messageSenderIcons = ViewBindings.findChildViewById(rootView, id);
      if (messageSenderIcons == null) {
        break missingId;
      }

      id = R.id.messageSenderText;
      TextView messageSenderText = ViewBindings.findChildViewById(rootView, id);
      if (messageSenderText == null) {
        break missingId;
      }

      id = R.id.messageSenderTextContainer;
      ConstraintLayout messageSenderTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageSenderTextContainer == null) {
        break missingId;
      }

      id = R.id.messageSendingProgressImage;
      ImageView messageSendingProgressImage = ViewBindings.findChildViewById(rootView, id);
      if (messageSendingProgressImage == null) {
        break missingId;
      }

      id = R.id.messageSentStateImage;
      ImageView messageSentStateImage = ViewBindings.findChildViewById(rootView, id);
      if (messageSentStateImage == null) {
        break missingId;
      }

      id = R.id.messageStarIcon;
      ImageView messageStarIcon = ViewBindings.findChildViewById(rootView, id);
      if (messageStarIcon == null) {
        break missingId;
      }

      id = R.id.messageStatusContainer;
      LinearLayout messageStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageStatusContainer == null) {
        break missingId;
      }

      id = R.id.messageTimeText;
      TextView messageTimeText = ViewBindings.findChildViewById(rootView, id);
      if (messageTimeText == null) {
        break missingId;
      }

      id = com.selrofen.pro.R.id.presenceStatusIcon;
      ImageView presenceStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (presenceStatusIcon == null) {
        break missingId;
      }

      id = R.id.reactionsLayout;
      FlowLayout reactionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (reactionsLayout == null) {
        break missingId;
      }

      id = R.id.senderImageView;
      SelrofenUserImageView senderImageView = ViewBindings.findChildViewById(rootView, id);
      if (senderImageView == null) {
        break missingId;
      }

      id = R.id.verifiedStatusIcon;
      ImageView verifiedStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (verifiedStatusIcon == null) {
        // This is the last lookup. Getting past it means every required view was found, so the
        // constructor call below is the only outcome left.
        break missingId;
      }

      // rootView goes in twice in effect: once as the private root and once, through the
      // messageRootLayout cast, as a public field.
      return new LayoutMessageChatBubbleBinding((ConstraintLayout) rootView, botIcon, botLabel,
          deviceSourceText, errorLayout, lockedText, lockedView, messageButtonGroup,
          messageContainer, messageContent, binding_messageDateContainer, messageDetailsContainer,
          messageErrorImage, messageErrorText, messageExpirationText, messageReactionContainer,
          messageRootLayout, messageSenderContainer, messageSenderIcons, messageSenderText,
          messageSenderTextContainer, messageSendingProgressImage, messageSentStateImage,
          messageStarIcon, messageStatusContainer, messageTimeText, presenceStatusIcon,
          reactionsLayout, senderImageView, verifiedStatusIcon);
    }
    // getResourceName turns the numeric ID back into its package:type/name form, so the message
    // identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that resource name. No binding is returned on
    // this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
