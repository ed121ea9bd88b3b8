/*
 * Gives typed references to the views of the conversation screen layout, so each view is looked up
 * only once and never found again by ID. The public inflate(LayoutInflater) overload delegates to
 * inflate(inflater, parent, attach), which inflates R.layout.fragment_base_conversation, adds it
 * to the parent only when asked, and passes the root to bind. bind finds each child by ID, wraps
 * the included sub-layouts in their own binding classes and hands everything to the private
 * constructor. All fields are final and set once, so a binding is fixed after bind returns. When a
 * required view is absent, bind throws instead of returning a partly filled binding.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.customviews.MessageInputEditText;
import com.selrofen.enterprise.views.AdvanceFloatingActionButton;

/**
 * getRoot is the one ViewBinding method implemented here, and the private constructor leaves bind,
 * directly or through inflate, as the only way to get an instance.
 */
public final class FragmentBaseConversationBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; bind passes the same object as rootLayout, so both
   * fields point at one CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds a nested binding for an included layout rather than the raw view; reach the banner's own
   * children through this object.
   */
  @NonNull
  public final LayoutAddModeratorsBannerBinding addModeratorsBanner;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView attachmentButton;

  @NonNull
  public final TextView audioDurationText;

  @NonNull
  public final ProgressBar audioProgress;

  @NonNull
  public final ImageView borButton;

  /**
   * Barriers are ConstraintLayout helpers with no drawing of their own, but bind still requires
   * them and fails when one is absent.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final Barrier bottomContentBarrier;

  /**
   * Also a nested binding, built in bind only after the included view's null check passes.
   */
  @NonNull
  public final LayoutCallInProgressBannerBinding callInProgressBanner;

  @NonNull
  public final View chatBlockShadow;

  /**
   * The field type and the lookup ID do not share a name; bind wraps the view found under
   * classificationBanner with LayoutUnclassifiedBannerBinding.
   */
  @NonNull
  public final LayoutUnclassifiedBannerBinding classificationBanner;

  @NonNull
  public final RelativeLayout composeActionButtons;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ImageView deleteButton;

  /**
   * Nested binding for the editing sub-layout, created in bind right after its view is found.
   */
  @NonNull
  public final LayoutMessageEditingBinding editLayout;

  @NonNull
  public final ImageView expirationButton;

  /**
   * Keeps the stub itself: once the stub is inflated it takes itself out of the hierarchy, so this
   * field still points at the detached stub and not at the inflated content.
   */
  @NonNull
  public final ViewStub guardChatBlockStub;

  @NonNull
  public final ViewStub guestChatBlockStub;

  @NonNull
  public final RecyclerView mentionsList;

  @NonNull
  public final MessageInputEditText messageInput;

  @NonNull
  public final View messageInputDivider;

  @NonNull
  public final ConstraintLayout messageTextLayout;

  @NonNull
  public final RelativeLayout midVoiceRecordLayout;

  @NonNull
  public final ImageView optionsButton;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final ImageView playbackButton;

  @NonNull
  public final LinearLayout postVoiceRecordLayout;

  @NonNull
  public final Chronometer recordChronometer;

  @NonNull
  public final AVLoadingIndicatorView recordingIndicator;

  @NonNull
  public final TextView recordingText;

  /**
   * Nested binding for the reply sub-layout, wrapped in bind right after its lookup.
   */
  @NonNull
  public final LayoutMessageReplyTextBinding replyLayout;

  /**
   * Not found by ID in bind: it is the root view cast to CoordinatorLayout, so it is the same
   * instance getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final AdvanceFloatingActionButton scrollDownFloatingButton;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final View typingIndicatorCover;

  @NonNull
  public final TextView typingIndicatorText;

  @NonNull
  public final AdvanceFloatingActionButton unAcknowledgedErrorMessageFloatingButton;

  @NonNull
  public final AdvanceFloatingActionButton unreadMentionFloatingButton;

  @NonNull
  public final ImageView voiceRecordButton;

  /**
   * Assignment only, with no checks; the non-null contract rests on bind, which calls this only
   * after every lookup has succeeded.
   */
  private FragmentBaseConversationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LayoutAddModeratorsBannerBinding addModeratorsBanner, @NonNull AppBarLayout appbar,
      @NonNull ImageView attachmentButton, @NonNull TextView audioDurationText,
      @NonNull ProgressBar audioProgress, @NonNull ImageView borButton,
      @NonNull Barrier bottomBarrier, @NonNull Barrier bottomContentBarrier,
      @NonNull LayoutCallInProgressBannerBinding callInProgressBanner, @NonNull View chatBlockShadow,
      @NonNull LayoutUnclassifiedBannerBinding classificationBanner,
      @NonNull RelativeLayout composeActionButtons, @NonNull ConstraintLayout content,
      @NonNull RelativeLayout contentLayout, @NonNull ImageView deleteButton,
      @NonNull LayoutMessageEditingBinding editLayout, @NonNull ImageView expirationButton,
      @NonNull ViewStub guardChatBlockStub, @NonNull ViewStub guestChatBlockStub,
      @NonNull RecyclerView mentionsList, @NonNull MessageInputEditText messageInput,
      @NonNull View messageInputDivider, @NonNull ConstraintLayout messageTextLayout,
      @NonNull RelativeLayout midVoiceRecordLayout, @NonNull ImageView optionsButton,
      @NonNull LinearLayout optionsLayout, @NonNull ImageView playbackButton,
      @NonNull LinearLayout postVoiceRecordLayout, @NonNull Chronometer recordChronometer,
      @NonNull AVLoadingIndicatorView recordingIndicator, @NonNull TextView recordingText,
      @NonNull LayoutMessageReplyTextBinding replyLayout, @NonNull CoordinatorLayout rootLayout,
      @NonNull AdvanceFloatingActionButton scrollDownFloatingButton,
      @NonNull ImageButton sendButton, @NonNull View typingIndicatorCover,
      @NonNull TextView typingIndicatorText,
      @NonNull AdvanceFloatingActionButton unAcknowledgedErrorMessageFloatingButton,
      @NonNull AdvanceFloatingActionButton unreadMentionFloatingButton,
      @NonNull ImageView voiceRecordButton) {
    // The root is stored first, and each later field takes its matching argument with nothing
    // derived or copied.
    this.rootView = rootView;
    this.addModeratorsBanner = addModeratorsBanner;
    this.appbar = appbar;
    this.attachmentButton = attachmentButton;
    this.audioDurationText = audioDurationText;
    this.audioProgress = audioProgress;
    this.borButton = borButton;
    this.bottomBarrier = bottomBarrier;
    this.bottomContentBarrier = bottomContentBarrier;
    this.callInProgressBanner = callInProgressBanner;
    this.chatBlockShadow = chatBlockShadow;
    this.classificationBanner = classificationBanner;
    this.composeActionButtons = composeActionButtons;
    this.content = content;
    this.contentLayout = contentLayout;
    this.deleteButton = deleteButton;
    this.editLayout = editLayout;
    this.expirationButton = expirationButton;
    this.guardChatBlockStub = guardChatBlockStub;
    this.guestChatBlockStub = guestChatBlockStub;
    this.mentionsList = mentionsList;
    this.messageInput = messageInput;
    this.messageInputDivider = messageInputDivider;
    this.messageTextLayout = messageTextLayout;
    this.midVoiceRecordLayout = midVoiceRecordLayout;
    this.optionsButton = optionsButton;
    this.optionsLayout = optionsLayout;
    this.playbackButton = playbackButton;
    this.postVoiceRecordLayout = postVoiceRecordLayout;
    this.recordChronometer = recordChronometer;
    this.recordingIndicator = recordingIndicator;
    this.recordingText = recordingText;
    this.replyLayout = replyLayout;
    this.rootLayout = rootLayout;
    this.scrollDownFloatingButton = scrollDownFloatingButton;
    this.sendButton = sendButton;
    this.typingIndicatorCover = typingIndicatorCover;
    this.typingIndicatorText = typingIndicatorText;
    this.unAcknowledgedErrorMessageFloatingButton = unAcknowledgedErrorMessageFloatingButton;
    this.unreadMentionFloatingButton = unreadMentionFloatingButton;
    this.voiceRecordButton = voiceRecordButton;
  }

  /**
   * Returns the CoordinatorLayout given to bind, the same object held in rootLayout.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the XML root's layout_* attributes cannot be
   * turned into LayoutParams; the caller must add the returned root to a container itself.
   */
  @NonNull
  public static FragmentBaseConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because the parent is only used in the addView
   * call.
   */
  @NonNull
  public static FragmentBaseConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand: with attach set to true LayoutInflater returns the
    // parent instead of the inflated root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_base_conversation, parent, false);
    if (attachToParent) {
      // Adds the root after inflation with the parent's default layout params, then binds it.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CoordinatorLayout, since it is cast at the end; every required ID is
   * searched among its descendants through ViewBindings.findChildViewById, in the fixed order
   * below.
   */
  @NonNull
  public static FragmentBaseConversationBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first one missing is reported by its ID.
    int id;
    // Every failed check breaks out of this labeled block and leaves id holding the constant that
    // was just searched for; the return inside the block is the only way out on success. Example:
    // if attachmentButton is absent, id was last set to its constant, so the error names that
    // view.
    missingId: {
      id = com.selrofen.pro.R.id.addModeratorsBanner;
      View addModeratorsBanner = ViewBindings.findChildViewById(rootView, id);
      // The first check is inverted and nests everything else; when this banner is absent, control
      // falls off the end of the block with id already set to its constant, the same result as a
      // break.
      if (addModeratorsBanner != null) {
        // Wraps the included banner at once, before id is moved on to the next constant.
        LayoutAddModeratorsBannerBinding binding_addModeratorsBanner = LayoutAddModeratorsBannerBinding.bind(addModeratorsBanner);
        // The order of these lookups decides which ID the error reports when more than one view is
        // absent; reordering them changes the message, not the outcome.
        id = com.selrofen.pro.R.id.appbar;
        AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
        if (appbar == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.attachmentButton;
        ImageView attachmentButton = ViewBindings.findChildViewById(rootView, id);
        if (attachmentButton == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.audio_duration_text;
        TextView audioDurationText = ViewBindings.findChildViewById(rootView, id);
        if (audioDurationText == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.audio_progress;
        ProgressBar audioProgress = ViewBindings.findChildViewById(rootView, id);
        if (audioProgress == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.borButton;
        ImageView borButton = ViewBindings.findChildViewById(rootView, id);
        if (borButton == null) {
          break missingId;
        }

        id = R.id.bottom_barrier;
        Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
        if (bottomBarrier == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.bottom_content_barrier;
        Barrier bottomContentBarrier = ViewBindings.findChildViewById(rootView, id);
        if (bottomContentBarrier == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.callInProgressBanner;
        // Found as a plain View because only its nested binding is stored; the typed wrapper is
        // made after the null check.
        View callInProgressBanner = ViewBindings.findChildViewById(rootView, id);
        if (callInProgressBanner == null) {
          break missingId;
        }
        // Wrapping happens only after the null check, so the nested bind never receives null.
        LayoutCallInProgressBannerBinding binding_callInProgressBanner = LayoutCallInProgressBannerBinding.bind(callInProgressBanner);

        id = com.selrofen.pro.R.id.chatBlockShadow;
        View chatBlockShadow = ViewBindings.findChildViewById(rootView, id);
        if (chatBlockShadow == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.classificationBanner;
        // Same pattern as the other includes: a plain View lookup, a null check, then a nested
        // bind.
        View classificationBanner = ViewBindings.findChildViewById(rootView, id);
        if (classificationBanner == null) {
          break missingId;
        }
        LayoutUnclassifiedBannerBinding binding_classificationBanner = LayoutUnclassifiedBannerBinding.bind(classificationBanner);

        id = com.selrofen.pro.R.id.compose_action_buttons;
        RelativeLayout composeActionButtons = ViewBindings.findChildViewById(rootView, id);
        if (composeActionButtons == null) {
          break missingId;
        }

        id = com.hbb20.R.id.content;
        ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
        if (content == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.contentLayout;
        RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.delete_button;
        ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
        if (deleteButton == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.editLayout;
        // Searched as a plain View because the stored field is its wrapper binding, not this view.
        View editLayout = ViewBindings.findChildViewById(rootView, id);
        if (editLayout == null) {
          break missingId;
        }
        LayoutMessageEditingBinding binding_editLayout = LayoutMessageEditingBinding.bind(editLayout);

        id = com.selrofen.pro.R.id.expirationButton;
        ImageView expirationButton = ViewBindings.findChildViewById(rootView, id);
        if (expirationButton == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.guardChatBlockStub;
        // The lookup uses the stub's own ID, so the stubs must not be inflated before bind: an
        // inflated stub is gone from the hierarchy and the lookup returns null, unless the
        // inflated view carries that same ID.
        ViewStub guardChatBlockStub = ViewBindings.findChildViewById(rootView, id);
        if (guardChatBlockStub == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.guestChatBlockStub;
        ViewStub guestChatBlockStub = ViewBindings.findChildViewById(rootView, id);
        if (guestChatBlockStub == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.mentionsList;
        RecyclerView mentionsList = ViewBindings.findChildViewById(rootView, id);
        if (mentionsList == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.messageInput;
        // The lookup returns the app's own input view type; the result is assigned with no cast
        // written here.
        MessageInputEditText messageInput = ViewBindings.findChildViewById(rootView, id);
        if (messageInput == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.message_input_divider;
        View messageInputDivider = ViewBindings.findChildViewById(rootView, id);
        if (messageInputDivider == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.message_text_layout;
        ConstraintLayout messageTextLayout = ViewBindings.findChildViewById(rootView, id);
        if (messageTextLayout == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.mid_voice_record_layout;
        RelativeLayout midVoiceRecordLayout = ViewBindings.findChildViewById(rootView, id);
        if (midVoiceRecordLayout == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.optionsButton;
        ImageView optionsButton = ViewBindings.findChildViewById(rootView, id);
        if (optionsButton == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.optionsLayout;
        LinearLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
        if (optionsLayout == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.playback_button;
        ImageView playbackButton = ViewBindings.findChildViewById(rootView, id);
        if (playbackButton == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.post_voice_record_layout;
        LinearLayout postVoiceRecordLayout = ViewBindings.findChildViewById(rootView, id);
        if (postVoiceRecordLayout == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.record_chronometer;
        Chronometer recordChronometer = ViewBindings.findChildViewById(rootView, id);
        if (recordChronometer == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.recording_indicator;
        AVLoadingIndicatorView recordingIndicator = ViewBindings.findChildViewById(rootView, id);
        if (recordingIndicator == null) {
          break missingId;
        }

        id = R.id.recording_text;
        TextView recordingText = ViewBindings.findChildViewById(rootView, id);
        if (recordingText == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.replyLayout;
        // Searched as a plain View; only the LayoutMessageReplyTextBinding built from it is
        // stored.
        View replyLayout = ViewBindings.findChildViewById(rootView, id);
        if (replyLayout == null) {
          break missingId;
        }
        LayoutMessageReplyTextBinding binding_replyLayout = LayoutMessageReplyTextBinding.bind(replyLayout);

        // No lookup and no null check: the root itself fills this field, and a root of another
        // type fails here with ClassCastException.
        CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

        id = com.selrofen.pro.R.id.scrollDownFloatingButton;
        // The floating buttons are the app's own view type, found like every other required view.
        AdvanceFloatingActionButton scrollDownFloatingButton = ViewBindings.findChildViewById(rootView, id);
        if (scrollDownFloatingButton == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.sendButton;
        ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
        if (sendButton == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.typingIndicatorCover;
        View typingIndicatorCover = ViewBindings.findChildViewById(rootView, id);
        if (typingIndicatorCover == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.typingIndicatorText;
        TextView typingIndicatorText = ViewBindings.findChildViewById(rootView, id);
        if (typingIndicatorText == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.unAcknowledgedErrorMessageFloatingButton;
        AdvanceFloatingActionButton unAcknowledgedErrorMessageFloatingButton = ViewBindings.findChildViewById(rootView, id);
        if (unAcknowledgedErrorMessageFloatingButton == null) {
          break missingId;
        }

        id = com.selrofen.pro.R.id.unreadMentionFloatingButton;
        AdvanceFloatingActionButton unreadMentionFloatingButton = ViewBindings.findChildViewById(rootView, id);
        if (unreadMentionFloatingButton == null) {
          break missingId;
        }

        // The last check; reaching the constructor call below means every local is non-null.
        id = com.selrofen.pro.R.id.voice_record_button;
        ImageView voiceRecordButton = ViewBindings.findChildViewById(rootView, id);
        if (voiceRecordButton == null) {
          break missingId;
        }

        // rootView is cast again and passed both as the private root and, through rootLayout, as a
        // public field, so the two stay the same object.
        return new FragmentBaseConversationBinding((CoordinatorLayout) rootView,
            binding_addModeratorsBanner, appbar, attachmentButton, audioDurationText, audioProgress,
            borButton, bottomBarrier, bottomContentBarrier, binding_callInProgressBanner,
            chatBlockShadow, binding_classificationBanner, composeActionButtons, content,
            contentLayout, deleteButton, binding_editLayout, expirationButton, guardChatBlockStub,
            guestChatBlockStub, mentionsList, messageInput, messageInputDivider, messageTextLayout,
            midVoiceRecordLayout, optionsButton, optionsLayout, playbackButton,
            postVoiceRecordLayout, recordChronometer, recordingIndicator, recordingText,
            binding_replyLayout, rootLayout, scrollDownFloatingButton, sendButton,
            typingIndicatorCover, typingIndicatorText, unAcknowledgedErrorMessageFloatingButton,
            unreadMentionFloatingButton, voiceRecordButton);
      }
    }
    // Reached only by a break or by the absent first banner. getResourceName turns the numeric ID
    // into its full resource name for the message, and throws Resources.NotFoundException itself
    // if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception reaches callers of bind and inflate without any throws clause, and no
    // binding object is created in this case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
