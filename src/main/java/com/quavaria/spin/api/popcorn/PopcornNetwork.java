package com.quavaria.spin.api.popcorn;

import com.quavaria.spin.api.popcorn.interfaces.PopcornAudioInterface;
import com.quavaria.spin.api.popcorn.interfaces.PopcornConnectionInterface;
import com.quavaria.spin.api.popcorn.interfaces.PopcornDataInterface;
import com.quavaria.spin.api.popcorn.interfaces.PopcornEncryptionInterface;
import com.quavaria.spin.api.popcorn.interfaces.PopcornVideoInterface;
import com.quavaria.spin.api.popcorn.listeners.PopcornAudioListener;
import com.quavaria.spin.api.popcorn.listeners.PopcornConnectionListener;
import com.quavaria.spin.api.popcorn.listeners.PopcornMonitorEventListener;
import com.quavaria.spin.api.popcorn.listeners.PopcornPacketListener;
import com.quavaria.spin.api.popcorn.listeners.PopcornVideoListener;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Java side of the native library: native methods run in the library loaded by initialize, and
 * abstract methods are callbacks the subclass implements for the native side to call.
 */
public abstract class PopcornNetwork implements PopcornEncryptionInterface, PopcornConnectionInterface, PopcornDataInterface, PopcornAudioInterface, PopcornVideoInterface {

  public static final String PROPERTY_NON_PRODUCTION_LOGGING = "nonProduction";

  public static final String PROPERTY_DISABLE_SCRAMBLING = "disable-scrambling";

  public static final String PROPERTY_VIDEO_OVERLAY_STATS = "videoOverlayStat";

  public static final String PROPERTY_BANDWIDTH_LOGGING = "bw-log";

  public static final String PROPERTY_ENABLE_AECM = "enableAecm";

  public static final String PROPERTY_ENABLE_AEC = "enableAec";

  public static final String PROPERTY_USE_FALLBACK_ONLY = "useFallbackOnly";

  public static final String PROPERTY_FALLBACK_PROXY_PORT = "fallbackProxyPort";
  public static final String PROPERTY_FALLBACK_PORT = "fallbackPort";
  public static final String PROPERTY_FALLBACK_PROTOCOL = "fallbackProtocol";

  /**
   * These reason strings equal the keys ApiError translates, so the two sets must stay in step.
   */
  public static final String REASON_NONPAIRED = "devices_cannot_be_paired";
  public static final String REASON_MAXCAPACITY = "maximum_users_in_room";
  public static final String REASON_MAXDEVICE = "maximum_device_per_user";

  /**
   * Listener lists are plain ArrayLists with no locking, and adding the same listener twice
   * registers it twice.
   */
  protected ArrayList<PopcornConnectionListener> connectionListeners = new ArrayList<>();

  protected ArrayList<PopcornPacketListener> packetListeners = new ArrayList<>();

  protected ArrayList<PopcornAudioListener> audioListeners = new ArrayList<>();

  protected ArrayList<PopcornVideoListener> videoListeners = new ArrayList<>();

  protected ArrayList<PopcornMonitorEventListener> monitorEventListeners = new ArrayList<>();

  /**
   * Null until setEncryptionHelper is called and again after clearEncryptionHelper or
   * clearListeners.
   */
  protected PopcornEncryptionHelper encryptionHelper = null;

  /**
   * Try to open all the popcorn library
   */

  public static boolean initialize() {

    // Load ssl lib
    try {
      // Failure here is logged but not fatal, so a missing ssl library does not stop the core from
      // loading.
      System.loadLibrary("ssl");
    } catch (UnsatisfiedLinkError exception) {
      Timber.e("Unable to load NPL SSL library, must be running in FIPS mode");
    }

    // Load core
    try {
      // This load must come after the ssl attempt; only its outcome decides the return value, and
      // native methods cannot be called if it returns false.
      System.loadLibrary("npl");
      return true;
    } catch (UnsatisfiedLinkError exception) {
      Timber.e("Unable to load NPL core library, calling will not be supported");
      return false;
    }
  }

  /**
   * Connection override
   */

  @Override
  public native boolean establishConnection(String userId, String roomId, String[] servers);

  /**
   * Overload that also passes whether the connection is anonymous.
   */
  @Override
  public native boolean establishConnection(
      String userId,
      String roomId,
      String[] servers,
      boolean isAnonymous
  );

  @Override
  public abstract void connectionEstablished(String userId);

  @Override
  public native void closeConnection(String userId);

  @Override
  public native void closeAllConnections();

  @Override
  public abstract void connectionClosed(String userId, boolean isError);

  @Override
  public abstract void isConnected(String userId);

  @Override
  public abstract void isCongested(String userId);

  /**
   * Listeners on social behaviour
   */

  @Override
  public abstract void onVideoPauseEvent(String userId, boolean isPaused);

  @Override
  public abstract void onMonitorEvent(String userId, int type, boolean active);

  /**
   * Add connection listener, get call back
   * when the network is connecting, disconnecting, or when it has an error
   * this listener can be used for both audio and video
   */

  public void addConnectionListener(final PopcornConnectionListener connectionListener) {
    this.connectionListeners.add(connectionListener);
  }

  public void removeConnectionListener(final PopcornConnectionListener connectionListener) {
    // Removes only the first matching entry; a listener added twice stays registered once.
    this.connectionListeners.remove(connectionListener);
  }

  public void clearConnectionListeners() {
    this.connectionListeners.clear();
  }


  /**
   * Add packet listener, get call back
   * when a packet has been receiver on the network
   * You need to register this to receive data
   */

  public void addPacketListener(final PopcornPacketListener packetListener) {
    this.packetListeners.add(packetListener);
  }

  public void removePacketListener(final PopcornPacketListener packetListener) {
    this.packetListeners.remove(packetListener);
  }

  public void clearPacketListeners() {
    this.packetListeners.clear();
  }


  /**
   * Add audio listener, get call back
   * when there is audio packets on the received on the network
   * You need to register this to receive audio
   */

  public void addAudioListener(final PopcornAudioListener audioListener) {
    this.audioListeners.add(audioListener);
  }

  public void removeAudioListener(final PopcornAudioListener audioListener) {
    this.audioListeners.remove(audioListener);
  }

  public void clearAudioListeners() {
    this.audioListeners.clear();
  }

  /**
   * Add video listener, get call back
   * when there is video packets on the received on the network
   * You need to register this to receive video
   */

  public void addVideoListener(final PopcornVideoListener videoListener) {
    this.videoListeners.add(videoListener);
  }

  public void removeVideoListener(final PopcornVideoListener videoListener) {
    this.videoListeners.remove(videoListener);
  }

  public void clearVideoListeners() {
    this.videoListeners.clear();
  }

  /**
   * Add monitor event listener, get call back
   * when a monitor event is raised on the network
   */

  public void addMonitorEventListener(final PopcornMonitorEventListener monitorEventListener) {
    this.monitorEventListeners.add(monitorEventListener);
  }

  public void removeMonitorEventListener(final PopcornMonitorEventListener monitorEventListener) {
    this.monitorEventListeners.remove(monitorEventListener);
  }

  public void clearMonitorEventListeners() {
    this.monitorEventListeners.clear();
  }

  /**
   * Clear all registered listeners
   */

  public void clearListeners() {
    this.clearConnectionListeners();
    this.clearPacketListeners();
    this.clearAudioListeners();
    this.clearVideoListeners();
    this.clearMonitorEventListeners();
    // The encryption helper is reset here as well, so clearListeners also detaches encryption
    // callbacks.
    this.clearEncryptionHelper();
  }

  /**
   * Encryption
   */

  public void setEncryptionHelper(PopcornEncryptionHelper encryptionHelper) {
    this.encryptionHelper = encryptionHelper;
  }

  public void clearEncryptionHelper() {
    this.encryptionHelper = null;
  }

  @Override
  public native void hubEnableEncryption(boolean isEnabled);

  @Override
  public native void hubSetEncryptionRefs(long encryptionRefPtr, long decryptionRefPtr);

  /**
   * Defines the user id associated with
   * this popcorn instance
   */

  public native void setUserId(String userId);

  /**
   * Sets a named property on the native core
   */

  public native boolean setCommandLineProperty(String propertyName, String propertyValue);

  /**
   * The native setter takes the port as text; the int overload below converts with
   * Integer.toString.
   */
  public native boolean setPortProperty(String propertyName, String portValue);

  public boolean setPortProperty(String propertyName, int portValue) {
    // For example 443 is passed as "443".
    return setPortProperty(propertyName, Integer.toString(portValue));
  }

  /**
   * Sends a packet to a designated peer on the indicated channel
   */

  protected native boolean sendTo(
      String userId,
      int channel,
      int messageId,
      byte[] buffer
  );

  /**
   * Called when an incoming packet is received
   */

  @Override
  public abstract void packetReceived(
      String userId,
      int channel,
      byte[] buffer
  );

  /**
   * PUSH OVERRIDES
   */

  /**
   * Push an audio data into the network
   */

  @Override
  public native boolean pushAudioData(byte[] buffer);

  /**
   * Gives other device access to an audio-only stream
   */

  @Override
  public native String publishAudioStream(String userId, String deviceName, boolean forceMono);

  /**
   * Pause the audio stream
   */

  @Override
  public native void pauseAudioStream(boolean isPause);

  /**
   * Pause or Unpause an audio remote stream
   */

  @Override
  public native boolean pauseRemoteAudioStream(String userId, boolean isPause);

  /**
   * Subscribe to another audio stream
   */

  @Override
  public native String subscribeAudioStream(String userId, String deviceName);

  /**
   * Revoke access to the audio-only stream previously published
   */

  @Override
  public native boolean unpublishAudioStream(String userId);

  /**
   * Revoke access to the audio-only stream previously subscribed
   */

  @Override
  public native boolean unsubscribeFromAudioStream(String userId);

  /**
   * Gives access to a video-only stream
   */

  @Override
  public native String publishVideoStream(String deviceName);

  /**
   * Pause or Unpause the local video stream
   */

  @Override
  public native void pauseVideoStream(boolean isPause);

  /**
   * Pause or Unpause a remote video stream
   */

  @Override
  public native boolean pauseRemoteVideoStream(String userId, boolean isPause);

  /**
   * Push a video buffer into the network
   */

  @Override
  public native boolean pushVideoData(byte[] buffer);

  /**
   * Subscribe to another video stream
   */

  @Override
  public native String subscribeVideoStream(String userId, String deviceName);

  /**
   * Revoke access to the video stream previously
   * added from {@link #publishVideoStream}
   */

  @Override
  public native boolean unpublishVideoStream(String userId);

  /**
   * Revoke access to the video stream previously subscribed
   */

  @Override
  public native boolean unsubscribeFromVideoStream(String userId);

  /**
   * Defines the capture resolution
   */

  @Override
  public void setCaptureResolution(int width, int height) {
    // Public Java name that forwards to the private native method of the same name but
    // capitalised; the two must keep matching signatures.
    this.SetCaptureResolution(width, height);
  }

  /**
   * Defines the outgoing stream resolution
   */

  @Override
  public void setTargetResolution(int width, int height) {
    this.SetTargetResolution(width, height);
  }

  /**
   * Defines the rotation angle
   */

  @Override
  public boolean setRotationAngle(int angle) {
    // Returns whatever the native call reports, the accepted flag for that angle.
    return this.SetRotationAngle(angle);
  }

  /**
   * Destroy the context
   */

  public native void destroy();

  /**
   * Enable or disable logs
   */

  public native void enableLog(boolean isLog);

  /**
   * CORE VERSIONS
   */

  public native int getLibNplMajorVersion();

  /**
   * Together with major, build number and revision, these describe the loaded native core; all
   * need the library to have loaded.
   */
  public native int getLibNplMinorVersion();

  public native int getLibNplBuildNumber();

  public native String getLibNplRevision();

  /**
   * LOGS
   */

  public abstract void onLogMessage(int level, String message);

  /**
   * Receive video / audio and other resources
   */

  @Override
  public abstract void audioReceived(byte[] buffer);

  /**
   * Unlike audioReceived, video callbacks carry the sending user's id.
   */
  @Override
  public abstract void videoReceived(String userId, byte[] buffer);

  /**
   * Raised when a remote stream's size or rotation changes, so renderers can be reconfigured
   * before the next frame.
   */
  @Override
  public abstract void videoFormatChanged(String userId, int width, int height, int angle);

  /**
   * Defines the capture resolution
   */

  private native void SetCaptureResolution(int width, int height);

  /**
   * Defines the outgoing stream resolution
   */

  private native void SetTargetResolution(int width, int height);

  /**
   * Defines the rotation angle
   */

  private native boolean SetRotationAngle(int angle);
}
