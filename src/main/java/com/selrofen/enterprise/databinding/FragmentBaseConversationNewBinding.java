/*
 * Holds typed references to the views of one conversation screen layout, whose root is a
 * CoordinatorLayout. The inflate methods turn the layout resource into a view tree and pass its
 * root to bind. bind looks up each required child by id in a fixed order and hands five of the
 * found views to other binding classes' bind methods. If every lookup succeeds, it builds the
 * object through the private constructor; otherwise it throws, naming the first id not found. All
 * fields are final and set once, so an instance keeps pointing at the tree it was bound to.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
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
 * Implements ViewBinding so that code working with any binding can call getRoot. Instances come
 * only from bind, directly or through inflate, because the constructor is private.
 */
public final class FragmentBaseConversationNewBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot. It is the same object as the public rootLayout
   * field, because bind passes that one cast view to both parameters.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * A ConstraintLayout Barrier has no content of its own. Its position follows the views it
   * references, so moving or hiding those views moves the barrier too.
   */
  @NonNull
  public final Barrier MessageBarBarrier;

  @NonNull
  public final ImageView addButton;

  /**
   * Typed as another binding class, not a View. Views inside this banner are reached through that
   * object's fields, and the banner's root through its getRoot.
   */
  @NonNull
  public final LayoutAddModeratorsBannerBinding addModeratorsBanner;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextView audioDurationText;

  @NonNull
  public final ProgressBar audioProgress;

  @NonNull
  public final View background1;

  @NonNull
  public final ImageView boldButton;

  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final Barrier bottomContentBarrier;

  @NonNull
  public final LayoutCallInProgressBannerBinding callInProgressBanner;

  @NonNull
  public final View chatBlockShadow;

  @NonNull
  public final LayoutUnclassifiedBannerBinding classificationBanner;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final LayoutMessageEditingBinding editLayout;

  @NonNull
  public final ImageView formattingButton;

  /**
   * A ConstraintLayout Group applies its visibility and elevation to every view it references.
   * Changing the visibility of a member directly can be overridden by the group on the next layout
   * pass.
   */
  @NonNull
  public final Group formattingOptionsGroup;

  @NonNull
  public final Group group1;

  /**
   * Points at the stub itself, not at what it inflates. After inflate() the stub leaves the
   * hierarchy, so later work must use the view returned by inflate(), and a second inflate() fails
   * because the stub no longer has a parent.
   */
  @NonNull
  public final ViewStub guardChatBlockStub;

  @NonNull
  public final ViewStub guestChatBlockStub;

  @NonNull
  public final ImageView indentListButton;

  @NonNull
  public final ImageView italicButton;

  @NonNull
  public final ImageView mentionsButton;

  @NonNull
  public final RecyclerView mentionsList;

  @NonNull
  public final MessageInputEditText messageInput;

  @NonNull
  public final Barrier messageInputBarBarrier;

  @NonNull
  public final View messageInputDivider;

  @NonNull
  public final ConstraintLayout messageTextLayout1;

  @NonNull
  public final ImageView orderedListButton;

  @NonNull
  public final ImageView outdentListButton;

  @NonNull
  public final ImageView overflowMarkdownButton;

  @NonNull
  public final ImageView overflowTimerButton;

  @NonNull
  public final ImageView playbackButton;

  @NonNull
  public final Group postVoiceGroup;

  /**
   * Chronometer counts from a base given in SystemClock.elapsedRealtime time, so callers set the
   * base before start() to control the starting value shown.
   */
  @NonNull
  public final Chronometer recordChronometer;

  @NonNull
  public final Group recordGroup;

  @NonNull
  public final AVLoadingIndicatorView recordingIndicator;

  @NonNull
  public final TextView recordingText;

  @NonNull
  public final LayoutMessageReplyTextBinding replyLayout;

  /**
   * Refers to the same CoordinatorLayout as rootView and getRoot(), not to a separate child found
   * by id.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final AdvanceFloatingActionButton scrollDownFloatingButton;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final ImageView strikethroughButton;

  @NonNull
  public final View typingIndicatorCover1;

  @NonNull
  public final TextView typingIndicatorText1;

  @NonNull
  public final AdvanceFloatingActionButton unAcknowledgedErrorMessageFloatingButton;

  @NonNull
  public final ImageView unorderedListButton;

  @NonNull
  public final AdvanceFloatingActionButton unreadMentionFloatingButton;

  @NonNull
  public final View verticalDivider1;

  @NonNull
  public final View verticalDivider2;

  @NonNull
  public final View verticalDivider3;

  @NonNull
  public final ImageView voiceRecordButton;

  /**
   * Every parameter is marked NonNull, and bind calls this only after each lookup has returned a
   * view. As a result no field of a constructed binding is null.
   */
  private FragmentBaseConversationNewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Barrier MessageBarBarrier, @NonNull ImageView addButton,
      @NonNull LayoutAddModeratorsBannerBinding addModeratorsBanner,
      @NonNull AppBarLayout appbar, @NonNull TextView audioDurationText,
      @NonNull ProgressBar audioProgress, @NonNull View background1, @NonNull ImageView boldButton,
      @NonNull Barrier bottomBarrier, @NonNull Barrier bottomContentBarrier,
      @NonNull LayoutCallInProgressBannerBinding callInProgressBanner, @NonNull View chatBlockShadow,
      @NonNull LayoutUnclassifiedBannerBinding classificationBanner,
      @NonNull ConstraintLayout content, @NonNull ImageView deleteButton,
      @NonNull LayoutMessageEditingBinding editLayout, @NonNull ImageView formattingButton,
      @NonNull Group formattingOptionsGroup, @NonNull Group group1,
      @NonNull ViewStub guardChatBlockStub, @NonNull ViewStub guestChatBlockStub,
      @NonNull ImageView indentListButton, @NonNull ImageView italicButton,
      @NonNull ImageView mentionsButton, @NonNull RecyclerView mentionsList,
      @NonNull MessageInputEditText messageInput, @NonNull Barrier messageInputBarBarrier,
      @NonNull View messageInputDivider, @NonNull ConstraintLayout messageTextLayout1,
      @NonNull ImageView orderedListButton, @NonNull ImageView outdentListButton,
      @NonNull ImageView overflowMarkdownButton, @NonNull ImageView overflowTimerButton,
      @NonNull ImageView playbackButton, @NonNull Group postVoiceGroup,
      @NonNull Chronometer recordChronometer, @NonNull Group recordGroup,
      @NonNull AVLoadingIndicatorView recordingIndicator, @NonNull TextView recordingText,
      @NonNull LayoutMessageReplyTextBinding replyLayout, @NonNull CoordinatorLayout rootLayout,
      @NonNull AdvanceFloatingActionButton scrollDownFloatingButton,
      @NonNull ImageButton sendButton, @NonNull ImageView strikethroughButton,
      @NonNull View typingIndicatorCover1, @NonNull TextView typingIndicatorText1,
      @NonNull AdvanceFloatingActionButton unAcknowledgedErrorMessageFloatingButton,
      @NonNull ImageView unorderedListButton,
      @NonNull AdvanceFloatingActionButton unreadMentionFloatingButton,
      @NonNull View verticalDivider1, @NonNull View verticalDivider2,
      @NonNull View verticalDivider3, @NonNull ImageView voiceRecordButton) {
    // Each field takes its parameter of the same name, and the fields are independent, so the
    // order of these assignments has no effect.
    this.rootView = rootView;
    this.MessageBarBarrier = MessageBarBarrier;
    this.addButton = addButton;
    this.addModeratorsBanner = addModeratorsBanner;
    this.appbar = appbar;
    this.audioDurationText = audioDurationText;
    this.audioProgress = audioProgress;
    this.background1 = background1;
    this.boldButton = boldButton;
    this.bottomBarrier = bottomBarrier;
    this.bottomContentBarrier = bottomContentBarrier;
    this.callInProgressBanner = callInProgressBanner;
    this.chatBlockShadow = chatBlockShadow;
    this.classificationBanner = classificationBanner;
    this.content = content;
    this.deleteButton = deleteButton;
    this.editLayout = editLayout;
    this.formattingButton = formattingButton;
    this.formattingOptionsGroup = formattingOptionsGroup;
    this.group1 = group1;
    this.guardChatBlockStub = guardChatBlockStub;
    this.guestChatBlockStub = guestChatBlockStub;
    this.indentListButton = indentListButton;
    this.italicButton = italicButton;
    this.mentionsButton = mentionsButton;
    this.mentionsList = mentionsList;
    this.messageInput = messageInput;
    this.messageInputBarBarrier = messageInputBarBarrier;
    this.messageInputDivider = messageInputDivider;
    this.messageTextLayout1 = messageTextLayout1;
    this.orderedListButton = orderedListButton;
    this.outdentListButton = outdentListButton;
    this.overflowMarkdownButton = overflowMarkdownButton;
    this.overflowTimerButton = overflowTimerButton;
    this.playbackButton = playbackButton;
    this.postVoiceGroup = postVoiceGroup;
    this.recordChronometer = recordChronometer;
    this.recordGroup = recordGroup;
    this.recordingIndicator = recordingIndicator;
    this.recordingText = recordingText;
    this.replyLayout = replyLayout;
    this.rootLayout = rootLayout;
    this.scrollDownFloatingButton = scrollDownFloatingButton;
    this.sendButton = sendButton;
    this.strikethroughButton = strikethroughButton;
    this.typingIndicatorCover1 = typingIndicatorCover1;
    this.typingIndicatorText1 = typingIndicatorText1;
    this.unAcknowledgedErrorMessageFloatingButton = unAcknowledgedErrorMessageFloatingButton;
    this.unorderedListButton = unorderedListButton;
    this.unreadMentionFloatingButton = unreadMentionFloatingButton;
    this.verticalDivider1 = verticalDivider1;
    this.verticalDivider2 = verticalDivider2;
    this.verticalDivider3 = verticalDivider3;
    this.voiceRecordButton = voiceRecordButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the exact view that was passed to bind, cast to CoordinatorLayout.
    return rootView;
  }

  /**
   * Uses no parent, so the root is not attached anywhere. Its layout parameters are also not
   * resolved against a container, so the caller must attach it, for example as a fragment's
   * returned view.
   */
  @NonNull
  public static FragmentBaseConversationNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseConversationNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand afterwards. With true,
    // LayoutInflater would return the parent rather than the new root, and bind needs the root.
    // Passing the parent still lets the root's XML layout attributes be turned into parameters
    // that suit that parent.
    View root = inflater.inflate(R.layout.fragment_base_conversation_new, parent, false);
    // attachToParent true with a null parent reaches addView on null and throws a
    // NullPointerException before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attaching, so a failure in bind can leave the root already added
    // to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentBaseConversationNewBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it still holds the id that returned null. The
    // throw after the block uses it to name that view.
    int id;
    // Any break leaves this labeled block and skips the return at its end. Control then falls
    // through to the code that throws, so bind either returns a complete binding or none.
    missingId: {
      // Lookups run in this fixed order, and the first null one stops the search. For example, if
      // both addButton and sendButton were absent, the exception would name addButton, because
      // that lookup runs first.
      id = R.id.MessageBarBarrier;
      // findChildViewById searches the descendants of rootView for the id. The generic result is
      // cast to the declared type, so a view that exists but has a different class throws
      // ClassCastException here rather than taking the missing-id path.
      Barrier MessageBarBarrier = ViewBindings.findChildViewById(rootView, id);
      if (MessageBarBarrier == null) {
        break missingId;
      }

      id = R.id.addButton;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.addModeratorsBanner;
      View addModeratorsBanner = ViewBindings.findChildViewById(rootView, id);
      if (addModeratorsBanner == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives a real view. The
      // local holding the nested binding, not the raw view, is what reaches the constructor.
      LayoutAddModeratorsBannerBinding binding__addModeratorsBanner = LayoutAddModeratorsBannerBinding.bind(addModeratorsBanner);

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.audio_duration_text;
      TextView audioDurationText = ViewBindings.findChildViewById(rootView, id);
      if (audioDurationText == null) {
        break missingId;
      }

      id = R.id.audio_progress;
      ProgressBar audioProgress = ViewBindings.findChildViewById(rootView, id);
      if (audioProgress == null) {
        break missingId;
      }

      id = R.id.background1;
      View background1 = ViewBindings.findChildViewById(rootView, id);
      if (background1 == null) {
        break missingId;
      }

      id = R.id.boldButton;
      ImageView boldButton = ViewBindings.findChildViewById(rootView, id);
      if (boldButton == null) {
        break missingId;
      }

      id = R.id.bottom_barrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.bottom_content_barrier;
      Barrier bottomContentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomContentBarrier == null) {
        break missingId;
      }

      id = R.id.callInProgressBanner;
      View callInProgressBanner = ViewBindings.findChildViewById(rootView, id);
      if (callInProgressBanner == null) {
        break missingId;
      }
      // Same pattern as the moderators banner: find the view, stop if absent, then wrap it in its
      // own binding type before passing it on.
      LayoutCallInProgressBannerBinding binding__callInProgressBanner = LayoutCallInProgressBannerBinding.bind(callInProgressBanner);

      id = R.id.chatBlockShadow;
      View chatBlockShadow = ViewBindings.findChildViewById(rootView, id);
      if (chatBlockShadow == null) {
        break missingId;
      }

      id = R.id.classificationBanner;
      View classificationBanner = ViewBindings.findChildViewById(rootView, id);
      if (classificationBanner == null) {
        break missingId;
      }
      LayoutUnclassifiedBannerBinding binding__classificationBanner = LayoutUnclassifiedBannerBinding.bind(classificationBanner);

      id = R.id.content;
      // This is a child found by id and is distinct from the root CoordinatorLayout, even though
      // both are layouts.
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editLayout;
      View editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }
      // The editing layout is also wrapped, so callers reach its inner views as editLayout's
      // fields rather than through findViewById.
      LayoutMessageEditingBinding binding__editLayout = LayoutMessageEditingBinding.bind(editLayout);

      id = R.id.formattingButton;
      ImageView formattingButton = ViewBindings.findChildViewById(rootView, id);
      if (formattingButton == null) {
        break missingId;
      }

      id = R.id.formattingOptionsGroup;
      Group formattingOptionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (formattingOptionsGroup == null) {
        break missingId;
      }

      id = R.id.group1;
      Group group1 = ViewBindings.findChildViewById(rootView, id);
      if (group1 == null) {
        break missingId;
      }

      id = R.id.guardChatBlockStub;
      // Found like any other view, so the stub must still be uninflated when bind runs. Once
      // inflated, the stub is gone from the tree and this lookup would return null.
      ViewStub guardChatBlockStub = ViewBindings.findChildViewById(rootView, id);
      if (guardChatBlockStub == null) {
        break missingId;
      }

      id = R.id.guestChatBlockStub;
      ViewStub guestChatBlockStub = ViewBindings.findChildViewById(rootView, id);
      if (guestChatBlockStub == null) {
        break missingId;
      }

      id = R.id.indentListButton;
      ImageView indentListButton = ViewBindings.findChildViewById(rootView, id);
      if (indentListButton == null) {
        break missingId;
      }

      id = R.id.italicButton;
      ImageView italicButton = ViewBindings.findChildViewById(rootView, id);
      if (italicButton == null) {
        break missingId;
      }

      id = R.id.mentionsButton;
      ImageView mentionsButton = ViewBindings.findChildViewById(rootView, id);
      if (mentionsButton == null) {
        break missingId;
      }

      id = R.id.mentionsList;
      RecyclerView mentionsList = ViewBindings.findChildViewById(rootView, id);
      if (mentionsList == null) {
        break missingId;
      }

      id = R.id.messageInput;
      // Typed as the project's MessageInputEditText subclass. A plain EditText with this id would
      // fail the cast instead of being reported as missing.
      MessageInputEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messageInputBarBarrier;
      Barrier messageInputBarBarrier = ViewBindings.findChildViewById(rootView, id);
      if (messageInputBarBarrier == null) {
        break missingId;
      }

      id = R.id.message_input_divider;
      View messageInputDivider = ViewBindings.findChildViewById(rootView, id);
      if (messageInputDivider == null) {
        break missingId;
      }

      id = R.id.message_text_layout1;
      ConstraintLayout messageTextLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (messageTextLayout1 == null) {
        break missingId;
      }

      id = R.id.orderedListButton;
      ImageView orderedListButton = ViewBindings.findChildViewById(rootView, id);
      if (orderedListButton == null) {
        break missingId;
      }

      id = R.id.outdentListButton;
      ImageView outdentListButton = ViewBindings.findChildViewById(rootView, id);
      if (outdentListButton == null) {
        break missingId;
      }

      id = R.id.overflowMarkdownButton;
      ImageView overflowMarkdownButton = ViewBindings.findChildViewById(rootView, id);
      if (overflowMarkdownButton == null) {
        break missingId;
      }

      id = R.id.overflowTimerButton;
      ImageView overflowTimerButton = ViewBindings.findChildViewById(rootView, id);
      if (overflowTimerButton == null) {
        break missingId;
      }

      id = R.id.playback_button;
      ImageView playbackButton = ViewBindings.findChildViewById(rootView, id);
      if (playbackButton == null) {
        break missingId;
      }

      id = R.id.postVoiceGroup;
      Group postVoiceGroup = ViewBindings.findChildViewById(rootView, id);
      if (postVoiceGroup == null) {
        break missingId;
      }

      id = R.id.record_chronometer;
      Chronometer recordChronometer = ViewBindings.findChildViewById(rootView, id);
      if (recordChronometer == null) {
        break missingId;
      }

      id = R.id.recordGroup;
      Group recordGroup = ViewBindings.findChildViewById(rootView, id);
      if (recordGroup == null) {
        break missingId;
      }

      id = R.id.recording_indicator;
      // A view from the com.wang.avi library, checked the same way. The layout must declare that
      // exact class under this id for the cast to pass.
      AVLoadingIndicatorView recordingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recordingIndicator == null) {
        break missingId;
      }

      id = R.id.recording_text;
      TextView recordingText = ViewBindings.findChildViewById(rootView, id);
      if (recordingText == null) {
        break missingId;
      }

      id = R.id.replyLayout;
      View replyLayout = ViewBindings.findChildViewById(rootView, id);
      if (replyLayout == null) {
        break missingId;
      }
      // The last nested binding to be built. The binding objects created earlier are kept only in
      // locals until the constructor call at the end.
      LayoutMessageReplyTextBinding binding__replyLayout = LayoutMessageReplyTextBinding.bind(replyLayout);

      // The root is cast, not looked up, so no null check or break applies. A root that is not a
      // CoordinatorLayout throws ClassCastException here, after the earlier lookups have already
      // succeeded.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.scrollDownFloatingButton;
      // This is the first of three AdvanceFloatingActionButton lookups. Each is cast to that
      // project class, so a standard FloatingActionButton with one of these ids would fail the
      // cast.
      AdvanceFloatingActionButton scrollDownFloatingButton = ViewBindings.findChildViewById(rootView, id);
      if (scrollDownFloatingButton == null) {
        break missingId;
      }

      id = R.id.sendButton;
      // Declared as ImageButton, while most other controls here are ImageView. The cast follows
      // the declared type, so changing one of these widget classes in the layout means changing
      // the matching field type too.
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.strikethroughButton;
      ImageView strikethroughButton = ViewBindings.findChildViewById(rootView, id);
      if (strikethroughButton == null) {
        break missingId;
      }

      id = R.id.typingIndicatorCover1;
      View typingIndicatorCover1 = ViewBindings.findChildViewById(rootView, id);
      if (typingIndicatorCover1 == null) {
        break missingId;
      }

      id = R.id.typingIndicatorText1;
      TextView typingIndicatorText1 = ViewBindings.findChildViewById(rootView, id);
      if (typingIndicatorText1 == null) {
        break missingId;
      }

      id = R.id.unAcknowledgedErrorMessageFloatingButton;
      AdvanceFloatingActionButton unAcknowledgedErrorMessageFloatingButton = ViewBindings.findChildViewById(rootView, id);
      if (unAcknowledgedErrorMessageFloatingButton == null) {
        break missingId;
      }

      id = R.id.unorderedListButton;
      ImageView unorderedListButton = ViewBindings.findChildViewById(rootView, id);
      if (unorderedListButton == null) {
        break missingId;
      }

      id = R.id.unreadMentionFloatingButton;
      AdvanceFloatingActionButton unreadMentionFloatingButton = ViewBindings.findChildViewById(rootView, id);
      if (unreadMentionFloatingButton == null) {
        break missingId;
      }

      // The three divider lookups are separate checks, so any one missing stops binding on its
      // own.
      id = R.id.verticalDivider1;
      View verticalDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider1 == null) {
        break missingId;
      }

      id = R.id.verticalDivider2;
      View verticalDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider2 == null) {
        break missingId;
      }

      id = R.id.verticalDivider3;
      View verticalDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider3 == null) {
        break missingId;
      }

      id = R.id.voice_record_button;
      // The final lookup; a null here, like any other, breaks to the throw below with id still set
      // to this view's id.
      ImageView voiceRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceRecordButton == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. rootView is cast to CoordinatorLayout again for the
      // private field, the same object that was already passed as rootLayout.
      return new FragmentBaseConversationNewBinding((CoordinatorLayout) rootView, MessageBarBarrier,
          addButton, binding__addModeratorsBanner, appbar, audioDurationText, audioProgress,
          background1, boldButton, bottomBarrier, bottomContentBarrier, binding__callInProgressBanner,
          chatBlockShadow, binding__classificationBanner, content, deleteButton, binding__editLayout,
          formattingButton, formattingOptionsGroup, group1, guardChatBlockStub, guestChatBlockStub,
          indentListButton, italicButton, mentionsButton, mentionsList, messageInput,
          messageInputBarBarrier, messageInputDivider, messageTextLayout1, orderedListButton,
          outdentListButton, overflowMarkdownButton, overflowTimerButton, playbackButton,
          postVoiceGroup, recordChronometer, recordGroup, recordingIndicator, recordingText,
          binding__replyLayout, rootLayout, scrollDownFloatingButton, sendButton, strikethroughButton,
          typingIndicatorCover1, typingIndicatorText1, unAcknowledgedErrorMessageFloatingButton,
          unorderedListButton, unreadMentionFloatingButton, verticalDivider1, verticalDivider2,
          verticalDivider3, voiceRecordButton);
    }
    // getResourceName returns the full resource name, in the form package:type/entry. A missing
    // send button, for example, gives a message ending in id/sendButton. An id unknown to these
    // resources makes this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException with the resource name in the message, and no partial
    // binding is returned, so callers cannot get an object with some views missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
