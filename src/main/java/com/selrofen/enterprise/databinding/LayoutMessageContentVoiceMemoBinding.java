/*
 * Binds the voice memo layout: a ConstraintLayout root with six required children. They are a
 * circular ProgressBar, a RelativeLayout playback area, a duration TextView, an error ImageView,
 * an AVLoadingIndicatorView and a playback ImageView. inflate builds
 * layout_message_content_voice_memo and passes the root to bind, which resolves the children in
 * that order and throws on the first one missing. The result is a holder of final references with
 * no behaviour beyond getRoot.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;
import com.selrofen.enterprise.R;

public final class LayoutMessageContentVoiceMemoBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar circularProgressBar;

    @NonNull
    public final RelativeLayout playbackLayout;

    @NonNull
    public final TextView voiceMemoDuration;

    @NonNull
    public final ImageView voiceMemoErrorIndicator;

    /**
     * Typed as AVLoadingIndicatorView, so the layout must use that class or a subclass under this
     * id for the assignment in bind to pass.
     */
    @NonNull
    public final AVLoadingIndicatorView voiceMemoLoadingIndicator;

    @NonNull
    public final ImageView voiceMemoPlaybackButton;

    private LayoutMessageContentVoiceMemoBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBar circularProgressBar, @NonNull RelativeLayout playbackLayout,
            @NonNull TextView voiceMemoDuration, @NonNull ImageView voiceMemoErrorIndicator,
            @NonNull AVLoadingIndicatorView voiceMemoLoadingIndicator,
            @NonNull ImageView voiceMemoPlaybackButton) {
        this.rootView = rootView;
        this.circularProgressBar = circularProgressBar;
        this.playbackLayout = playbackLayout;
        this.voiceMemoDuration = voiceMemoDuration;
        this.voiceMemoErrorIndicator = voiceMemoErrorIndicator;
        this.voiceMemoLoadingIndicator = voiceMemoLoadingIndicator;
        this.voiceMemoPlaybackButton = voiceMemoPlaybackButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMessageContentVoiceMemoBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent: the root stays detached and gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMessageContentVoiceMemoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so root is the layout's own root, then attaches by hand if
        // asked; attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.layout_message_content_voice_memo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMessageContentVoiceMemoBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one is reported.
        int id;
        // Each break exits with id naming the child just missed; apart from the throw, the only
        // way out is the return at the end.
        missingId: {
            // The resource ids use snake_case names while the fields are camelCase, so when
            // editing the layout, search for circular_progress_bar and the like, not the field
            // names.
            id = R.id.circular_progress_bar;
            ProgressBar circularProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (circularProgressBar == null) {
                break missingId;
            }

            id = R.id.playback_layout;
            RelativeLayout playbackLayout = ViewBindings.findChildViewById(rootView, id);
            if (playbackLayout == null) {
                break missingId;
            }

            id = R.id.voice_memo_duration;
            TextView voiceMemoDuration = ViewBindings.findChildViewById(rootView, id);
            if (voiceMemoDuration == null) {
                break missingId;
            }

            id = R.id.voice_memo_error_indicator;
            ImageView voiceMemoErrorIndicator = ViewBindings.findChildViewById(rootView, id);
            if (voiceMemoErrorIndicator == null) {
                break missingId;
            }

            id = R.id.voice_memo_loading_indicator;
            AVLoadingIndicatorView voiceMemoLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (voiceMemoLoadingIndicator == null) {
                break missingId;
            }

            id = R.id.voice_memo_playback_button;
            ImageView voiceMemoPlaybackButton = ViewBindings.findChildViewById(rootView, id);
            if (voiceMemoPlaybackButton == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; all six children have passed their checks by
            // this point.
            return new LayoutMessageContentVoiceMemoBinding((ConstraintLayout) rootView,
                    circularProgressBar, playbackLayout, voiceMemoDuration, voiceMemoErrorIndicator,
                    voiceMemoLoadingIndicator, voiceMemoPlaybackButton);
        }
        // For a missing duration view, for example, this yields a name ending in
        // :id/voice_memo_duration.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
