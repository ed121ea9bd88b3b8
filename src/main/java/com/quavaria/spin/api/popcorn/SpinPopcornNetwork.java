/*
 * Wraps the base network so that calls and native callbacks are written to the app log, each line
 * prefixed with the microseconds since the previous logged line, and are then passed to the base
 * class or fanned out to listeners. Outgoing calls such as connect, publish and subscribe log
 * first and then delegate. Incoming callbacks loop over the listener lists inherited from the base
 * class. When the inherited encryptionHelper is set, publish and subscribe also hand it the last
 * slash-separated segment of the stream ID. Every log() call shares one timer, so each logged call
 * changes the gap shown on the next line.
 */
package com.quavaria.spin.api.popcorn;

import com.quavaria.spin.LogDog;
import com.quavaria.spin.api.popcorn.listeners.PopcornAudioListener;
import com.quavaria.spin.api.popcorn.listeners.PopcornConnectionListener;
import com.quavaria.spin.api.popcorn.listeners.PopcornMonitorEventListener;
import com.quavaria.spin.api.popcorn.listeners.PopcornPacketListener;
import com.quavaria.spin.api.popcorn.listeners.PopcornVideoListener;

import java.util.Locale;
import java.util.StringTokenizer;

import timber.log.Timber;

/**
 * The SpinPopcornNetwork is a Spin-specific subclass of {@link PopcornNetwork} extended for additional functionality
 * and user customization.
 *
 * <p>In addition to the main functionality provided by {@link PopcornNetwork}, {@link SpinPopcornNetwork}
 * supports logging to a user-defined log system, through a boolean switch ({@link #enableLog(boolean)}) and
 * callback method ({@link #onLogMessage(int, String)}), hub-level end-to-end encryption plugin
 * ({@link #hubEnableEncryption(boolean)}), as well as
 * many aspects of audio & video stream configuration.</p>
 */
@SuppressWarnings({"JniMissingFunction", "WeakerAccess", "SameParameterValue", "unused"})
public class SpinPopcornNetwork extends PopcornNetwork {

	/**
	 * TAG used in Android log messages.
	 */
	private static final String TAG = "SpinPopcornNetwork";

	/**
	 * Timestamp of last message logged. Used to measure time since last log.
	 */
	private long lastLogTime;

	/**
	 * Switch to enable audio/video frame timeline logs to logcat.
	 */
	public static boolean ENABLE_AV_FRAME_LOGS = false;

	// Each listener method below writes its log line before delegating, so the listener's toString
	// appears even if the base call then throws. The clear variants log no count.
	@Override
	public void addConnectionListener(PopcornConnectionListener listener) {
		log("addConnectionListener", "Adding connection listener: " + listener);
		super.addConnectionListener(listener);
	}

	@Override
	public void removeConnectionListener(PopcornConnectionListener listener) {
		log("removeConnectionListener", "Removing connection listener: " + listener);
		super.removeConnectionListener(listener);
	}

	@Override
	public void clearConnectionListeners() {
		log("clearConnectionListeners", "Clearing all connection listeners");
		super.clearConnectionListeners();
	}

	@Override
	public void addPacketListener(PopcornPacketListener listener) {
		log("addPacketListener", "Adding packet listener: " + listener);
		super.addPacketListener(listener);
	}

	@Override
	public void removePacketListener(PopcornPacketListener listener) {
		log("removePacketListener", "Removing packet listener: " + listener);
		super.removePacketListener(listener);
	}

	@Override
	public void clearPacketListeners() {
		log("clearPacketListeners", "Clearing all packet listeners");
		super.clearPacketListeners();
	}

	@Override
	public void addAudioListener(PopcornAudioListener listener) {
		log("addAudioListener", "Adding audio listener: " + listener);
		super.addAudioListener(listener);
	}

	@Override
	public void removeAudioListener(PopcornAudioListener listener) {
		log("removeAudioListener", "Removing audio listener: " + listener);
		super.removeAudioListener(listener);
	}

	@Override
	public void clearAudioListeners() {
		log("clearAudioListeners", "Clearing all audio listeners");
		super.clearAudioListeners();
	}

	@Override
	public void addVideoListener(PopcornVideoListener listener) {
		log("addVideoListener", "Adding video listener: " + listener);
		super.addVideoListener(listener);
	}

	@Override
	public void removeVideoListener(PopcornVideoListener listener) {
		log("removeVideoListener", "Removing video listener: " + listener);
		super.removeVideoListener(listener);
	}

	@Override
	public void clearVideoListeners() {
		log("clearVideoListeners", "Clearing all video listeners");
		super.clearVideoListeners();
	}

	@Override
	public void addMonitorEventListener(PopcornMonitorEventListener listener) {
		log("addMonitorEventListener", "Adding monitor event listener: " + listener);
		super.addMonitorEventListener(listener);
	}

	@Override
	public void removeMonitorEventListener(PopcornMonitorEventListener listener) {
		log("removeMonitorEventListener", "Removing monitor event listener: " + listener);
		super.removeMonitorEventListener(listener);
	}

	@Override
	public void clearMonitorEventListeners() {
		log("clearMonitorEventListeners", "Clearing all monitor event listeners");
		super.clearMonitorEventListeners();
	}

	@Override
	public void enableLog(boolean enabled) {
		log("enableLog", "Enabling logs: " + enabled);
		super.enableLog(enabled);
	}

	// Native log output goes through the same level mapping as this class's own lines and is not
	// passed to the base class. Levels outside 1 to 5 are dropped, but they still reset the log
	// timer.
	@Override
	public void onLogMessage(int logLevel, String logMessage) {
		log(logLevel, "onLogMessage", logMessage);
	}

	@Override
	public void setUserId(String userId) {
		log("setUserId", "Setting user ID to " + userId);
		super.setUserId(userId);
	}

	@Override
	public boolean setPortProperty(String key, String value) {
		log("setPortProperty", "Setting port property " + key + " to " + value);
		return super.setPortProperty(key, value);
	}

	@Override
	public boolean setCommandLineProperty(String key, String value) {
		log("setCommandLineProperty", "Setting command property " + key + " to " + value);
		return super.setCommandLineProperty(key, value);
	}

	// Listeners are cleared only after the base teardown has returned. Any callback delivered
	// during that teardown still reaches the registered listeners.
	@Override
	public void destroy() {
		Timber.d("Destroying instance");
		super.destroy();

		clearListeners();
	}

	// Calls the base four-argument overload directly with FIPS off, so no establishConnection line
	// is logged for this form.
	@Override
	public boolean establishConnection(String hostAddress, String participantId, String certs[]) {
		return super.establishConnection(hostAddress, participantId, certs, false);
	}

	// certs must be non-null, because its length is read for the log line before the call is
	// delegated.
	@Override
	public boolean establishConnection(String hostAddress, String participantId, String certs[], boolean ensureFIPS140) {
		log("establishConnection", "Establishing connection to " + hostAddress + " and " + participantId +
				" with " + certs.length + " certs. EnsureFIPS: " + ensureFIPS140);
		return super.establishConnection(hostAddress, participantId, certs, ensureFIPS140);
	}

	@Override
	public void closeConnection(String participantId) {
		log("closeConnection", "Closing connection to " + participantId);
		super.closeConnection(participantId);
	}

	@Override
	public void closeAllConnections() {
		log("closeAllConnections", "Closing all active connections");
		super.closeAllConnections();
	}

	// Only logs. Connection listeners are not notified here, and they hear about new links through
	// connectionEstablished.
	@Override
	public void isConnected(String id) {
		log("isConnected", "Connected to " + id);
	}

	@Override
	public void isCongested(String participantId) {
		log("isCongested", participantId + " is congested");

		for (PopcornConnectionListener l : this.connectionListeners) {
			l.onConnectionCongested(participantId);
		}
	}

	@Override
	public void connectionEstablished(String participantId) {
		log("connectionEstablished", "Connection established to " + participantId);

		for (PopcornConnectionListener l : this.connectionListeners) {
			l.onConnectionEstablished(participantId);
		}
	}

	// This logs through Timber, not the log method, so it does not reset the log timer. The loop
	// runs over a copy: a closed call clears the listeners from its own callback.
	@Override
	public void connectionClosed(String peerId, boolean isReconnecting) {
		Timber.d("Connection to %s was closed. Reconnecting: %b", peerId, isReconnecting);

		for (PopcornConnectionListener l : this.connectionListeners.toArray(new PopcornConnectionListener[0])) {
			l.onConnectionClosed(peerId, isReconnecting);
		}
	}

	// Logs through Timber rather than log(), so this call and hubSetEncryptionRefs leave the log
	// timer untouched.
	@Override
	public void hubEnableEncryption(boolean enabled) {
		Timber.d("Enabling hub encryption: %b", enabled);
		super.hubEnableEncryption(enabled);
	}

	@Override
	public void hubSetEncryptionRefs(long streamingRef, long dataRef) {
		Timber.d("Setting hub encryption pointers: %d, %d", streamingRef, dataRef);
		super.hubSetEncryptionRefs(streamingRef, dataRef);
	}

	// Nothing is logged on this per-packet path. Each listener receives the same data array
	// reference.
	@Override
	public void packetReceived(String fromId, int channel, byte[] data) {
		for (PopcornPacketListener listener : this.packetListeners) {
			listener.onPacketReceived(fromId, channel, data);
		}
	}

	@Override
	public void onMonitorEvent(String fromId, int eventId, boolean isVideo) {
		log("onMonitorEvent", "Received monitor event " + eventId + " from " + fromId +
				". isAudio: " + isVideo);

		for (PopcornMonitorEventListener l : this.monitorEventListeners) {
			l.onMonitorEvent(fromId, eventId, isVideo);
		}
	}

	// Delegates to the base sendTo rather than to the base sendPacket, and skips logging so the
	// per-packet send path stays short.
	@Override
	public boolean sendPacket(String toId, int channel, int option, byte[] data) {
		return super.sendTo(toId, channel, option, data);
	}

	// ## AUDIO ##

	@Override
	public String publishAudioStream(String streamHost, String newStreamName, boolean providesFlexFEC) {
		log("publishAudioStream", "Publishing " + newStreamName + " audio stream to " + streamHost +
				". User is host: " + providesFlexFEC);

		// The helper is told only after the base publish returns, and it receives the parsed last
		// segment of the returned ID. For example, "host/room/abc" becomes "abc".
		String streamId = super.publishAudioStream(streamHost, newStreamName, providesFlexFEC);

		if (encryptionHelper != null) {
			String parsed = parseStreamID(streamId);
			Timber.d("Adding %s self audio stream to encryption helper", parsed);
			encryptionHelper.onSelfAudioPublished(parsed);
		}

		return streamId;
	}

	@Override
	public boolean unpublishAudioStream(String streamId) {
		log("unpublishAudioStream", "Unpublishing " + streamId);
		return super.unpublishAudioStream(streamId);
	}

	@Override
	public void pauseAudioStream(boolean pause) {
		log("pauseAudioStream", "Pausing audio stream: " + pause);
		super.pauseAudioStream(pause);
	}

	// Passes each audio chunk straight through with no logging, keeping the capture path free of
	// string building.
	@Override
	public boolean pushAudioData(byte[] data) {
		return super.pushAudioData(data);
	}

	@Override
	public String subscribeAudioStream(String streamId, String listenerId) {
		log("subscribeAudioStream", "Subscribing to audio stream from " + listenerId + ": " + streamId);
		// The base subscribe runs first. The helper then receives the last segment of the
		// requested streamId, not of the ID the base call returned.
		String id = super.subscribeAudioStream(streamId, listenerId);

		if (encryptionHelper != null) {
			String parsed = parseStreamID(streamId);
			Timber.d("Adding %s user audio stream to encryption helper", parsed);
			encryptionHelper.onUserAudioSubscribed(parsed);
		}

		return id;
	}

	@Override
	public boolean unsubscribeFromAudioStream(String streamId) {
		log("unsubscribeFromVideoStream", "Unsubscribing from audio stream " + streamId);
		return super.unsubscribeFromAudioStream(streamId);
	}

	// The flag only chooses the wording of the log line. The result is the base call's boolean,
	// returned unchanged.
	@Override
	public boolean pauseRemoteAudioStream(String id, boolean pause) {
		if (pause) {
			log("pauseRemoteAudioStream", "Pausing audio stream " + id);
		} else {
			log("pauseRemoteAudioStream", "Unpausing audio stream " + id);
		}

		return super.pauseRemoteAudioStream(id, pause);
	}

	// data is read for its length only when frame logging is on. Otherwise it goes straight to
	// each listener.
	@Override
	public void audioReceived(byte[] data) {
		if (ENABLE_AV_FRAME_LOGS) {
			log("audioReceived", "Received audio packet with length " + data.length);
		}

		for (PopcornAudioListener l : this.audioListeners) {
			l.onAudioReceived(data);
		}
	}

	// ## VIDEO ##

	@Override
	public String publishVideoStream(String streamHost) {
		log("publishVideoStream", "Publishing video stream to " + streamHost);

		// The encryption helper is informed after the base publish, using the parsed last segment
		// of the returned ID. Unlike the audio path, no extra Timber line is written.
		String publishedStreamId = super.publishVideoStream(streamHost);

		if (encryptionHelper != null) {
			String parsed = parseStreamID(publishedStreamId);
			encryptionHelper.onSelfVideoPublished(parsed);
		}

		return publishedStreamId;
	}

	@Override
	public boolean unpublishVideoStream(String streamId) {
		log("unpublishVideoStream", "Unpublishing video stream " + streamId);
		return super.unpublishVideoStream(streamId);
	}

	// This method, setTargetResolution and setRotationAngle log through Timber at info level, so
	// they do not reset the log timer.
	@Override
	public void setCaptureResolution(int width, int height) {
		Timber.i("Setting new capture resolution to %dx%d", width, height);
		super.setCaptureResolution(width, height);
	}

	@Override
	public void setTargetResolution(int width, int height) {
		Timber.i("Setting new target resolution to %dx%d", width, height);
		super.setTargetResolution(width, height);
	}

	@Override
	public boolean setRotationAngle(int angle) {
		Timber.i("Setting new rotation angle to %d", angle);
		return super.setRotationAngle(angle);
	}

	@Override
	public void pauseVideoStream(boolean pause) {
		log("pauseVideoStream", "Pausing video stream: " + pause);
		super.pauseVideoStream(pause);
	}

	@Override
	public String subscribeVideoStream(String streamId, String listenerId) {
		log("subscribeVideoStream", "Subscribing to video stream from " + listenerId + ": " + streamId);
		// The base subscribe runs before the helper is told. The helper's line goes through log(),
		// so unlike the audio path it advances the log timer.
		String id = super.subscribeVideoStream(streamId, listenerId);

		if (encryptionHelper != null) {
			String parsed = parseStreamID(streamId);
			log("subscribeVideoStream", "Adding " + parsed + " user video stream to encryption helper");
			encryptionHelper.onUserVideoSubscribed(parsed);
		}

		return id;
	}

	@Override
	public boolean unsubscribeFromVideoStream(String streamId) {
		log("unsubscribeFromVideoStream", "Unsubscribing from video stream " + streamId);
		return super.unsubscribeFromVideoStream(streamId);
	}

	@Override
	public boolean pauseRemoteVideoStream(String id, boolean pause) {
		if (pause) {
			log("pauseRemoteVideoStream", "Pausing video stream " + id);
		} else {
			log("pauseRemoteVideoStream", "Unpausing video stream " + id);
		}

		return super.pauseRemoteVideoStream(id, pause);
	}

	// Same gating as audioReceived. The sender ID is passed to every listener along with the
	// frame.
	@Override
	public void videoReceived(String senderId, byte[] data) {
		if (ENABLE_AV_FRAME_LOGS) {
			log("videoReceived", "Received video packet from " + senderId +
					" with length " + data.length);
		}

		for (PopcornVideoListener l : this.videoListeners) {
			l.onVideoReceived(senderId, data);
		}
	}

	// fourcc is printed as a decimal int, not as characters, in the log line.
	@Override
	public void videoFormatChanged(String sender, int fourcc, int fps, int angle) {
		log("videoFormatChanged", sender + " changed their video: " + fourcc + "x" + fps + "@" + angle);

		for (PopcornVideoListener l : this.videoListeners) {
			l.onVideoFormatChanged(sender, fourcc, fps, angle);
		}
	}

	@Override
	public void onVideoPauseEvent(String streamId, boolean paused) {
		log("onVideoPauseEvent", streamId + " paused their video: " + paused);

		for (PopcornVideoListener l : this.videoListeners) {
			l.onVideoPauseEvent(streamId, paused);
		}
	}

	// parsing a popcorn stream id to return the relevant field
	private String parseStreamID(String streamId) {
		try {
			log("parseStreamID", "Parsing streamID: " + streamId);
			String parsedStreamId = null;

			StringTokenizer justSplit = new StringTokenizer(streamId, "/");
			while (justSplit.hasMoreElements()) {
				parsedStreamId = justSplit.nextToken();
			}

			log("parseStreamID", "Parsed streamID: " + parsedStreamId);
			return parsedStreamId;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	// ## LOG ##

	/**
	 * Used to determine the time spent since the last log.
	 *
	 * Value measured is in microseconds.
	 *
	 * Useful to determine when methods are called, how long they take, etc.
	 */
	private long getLogTimeDiff() {
		// On the very first call the timer starts now, so the first logged line shows about zero.
		if (lastLogTime == 0) {
			// if first time logging
			lastLogTime = System.nanoTime();
		}

		// Integer division truncates nanoseconds to microseconds, so 1,999 ns shows as 1. The
		// timer is reset by a second nanoTime() read, so the moments between the two reads are not
		// counted.
		long result = (System.nanoTime() - lastLogTime) / 1000;
		lastLogTime = System.nanoTime();

		return result;
	}

	/**
	 * Log a message at the 'debug' log level.
	 *
	 * @param method Method to log.
	 * @param msg Log contents.
	 */
	private void log(String method, String msg) {
		// Level 1 maps to debug in the switch of the three-argument log.
		log(1, method, msg);
	}

	/**
	 * Log a message to the current logging system with a specific log level.
	 *
	 * @param logLevel Level of the log: 1 and 2 debug, 3 info, 4 and 5 error; others are dropped.
	 * @param method Method being logged.
	 * @param msg Log contents.
	 */
	private void log(int logLevel, String method, String msg) {

		// The time diff is computed before the level is checked. A message at an unmapped level,
		// such as 0 or 6, still resets the timer even though nothing is printed. A printed line
		// looks like "[250 micro] enableLog: Enabling logs: true".
		String message = String.format(Locale.US, "[%d micro] %s: %s", getLogTimeDiff(), method, msg);

		// The switch has no default branch, so unmapped levels fall through silently. Levels 1 and
		// 2 share debug, and 4 and 5 share error.
		switch (logLevel) {

			case 1:
			case 2:
				LogDog.d(TAG, message);
				break;

			case 3:
				LogDog.i(TAG, message);
				break;

			case 4:
			case 5:
				LogDog.e(TAG, message);
				break;
		}
	}
}
