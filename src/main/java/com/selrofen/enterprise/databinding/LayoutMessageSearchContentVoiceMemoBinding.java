/*
 * Binds the voice-memo search-result layout, a RelativeLayout root with a duration label and a
 * text label, to two typed fields. inflate creates the view and hands it to bind, which checks for
 * both labels and throws naming the first one that is absent.
 */
package com.selrofen.enterprise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrofen.enterprise.R;

public final class LayoutMessageSearchContentVoiceMemoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView voiceMemoDuration;

  @NonNull
  public final TextView voiceMemoText;

  private LayoutMessageSearchContentVoiceMemoBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView voiceMemoDuration, @NonNull TextView voiceMemoText) {
    this.rootView = rootView;
    this.voiceMemoDuration = voiceMemoDuration;
    this.voiceMemoText = voiceMemoText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageSearchContentVoiceMemoBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root is created without layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageSearchContentVoiceMemoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off keeps the returned view as the new root; a true attachToParent
    // then calls addView, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.layout_message_search_content_voice_memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageSearchContentVoiceMemoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, duration first; if both labels are missing, the error names
    // voice_memo_duration because the first null breaks out at once.
    missingId: {
      id = R.id.voice_memo_duration;
      TextView voiceMemoDuration = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoDuration == null) {
        break missingId;
      }

      id = R.id.voice_memo_text;
      TextView voiceMemoText = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoText == null) {
        break missingId;
      }

      return new LayoutMessageSearchContentVoiceMemoBinding((RelativeLayout) rootView,
          voiceMemoDuration, voiceMemoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
