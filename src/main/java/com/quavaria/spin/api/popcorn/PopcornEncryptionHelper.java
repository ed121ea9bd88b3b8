/*
 * Callbacks taking a user id when own streams publish or remote streams are subscribed.
 */
package com.quavaria.spin.api.popcorn;

public interface PopcornEncryptionHelper {

  void onSelfVideoPublished(String userId);

  void onSelfAudioPublished(String userId);

  void onUserVideoSubscribed(String userId);

  void onUserAudioSubscribed(String userId);

}
