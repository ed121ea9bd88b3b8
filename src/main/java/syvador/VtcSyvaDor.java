package syvador;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * class to setup and manage callbacks and tunnel interactions
 *
 */
public class VtcSyvaDor {

    private String mGroupKey;
    private String mRegServer;
    private String mDataRootDirectory;
    private int    mMsTimeout;
    private LogCallback logCallback;
    private NetworkInterfaceManager nim;
    /**
     * Created in Init; restart fails with a null lock if Init was not called first.
     */
    private Lock lock;

    /**
     * init callbacks and locks
     * @param context Android application context
     */
    public void Init(Context context) {
       this.lock = new ReentrantLock();

        nim = new NetworkInterfaceManager();
        nim.setContext(context);
        nim.setSdk(this);
        // Registering here means network changes may call restart as soon as Init returns.
        nim.connectionHandler();
    }

    /**
     * set log callback
     * default is to use ALogs
     * @param logCallback the log callback object
     */
    public void setLogCallback(LogCallback logCallback) {
        this.logCallback = logCallback;
    }

    /**
     * start SOCKS5 sdk
     * @param groupKey collect key that you have been assigned
     * @param regServer registration server address
     * @param dataRootDirectory writeable data directory for SDK to use, e.g. context.getExternalFilesDir(null).getAbsolutePath()
     * @param msTimeout time before handshake times out, in ms
     * @return returns response from SDK
     */
    public String startSocks5 (String groupKey, String regServer, String dataRootDirectory, int msTimeout) {
        // Kept so restart can start again with the same arguments; restart before any start passes
        // nulls and zero.
        mGroupKey = groupKey;
        mRegServer = regServer;
        mDataRootDirectory = dataRootDirectory;
        mMsTimeout = msTimeout;

        String ret = startSocks5Internal(mGroupKey, mRegServer, mDataRootDirectory, mMsTimeout);
        // Records the start time so the network callback waits at least 1000 ms before restarting.
        nim.finishedStarting();
        return ret;
    }

    /**
     * Restart the SOCKS5 Client
     * @return returns response from SDK
     */
    public String restart() {
        // stop/start and network handling locks to prevent
        // network changes from causing weirdness
        this.lock.lock();
        // false keeps lastRestartAt set, so later network changes may still restart the tunnel.
        this._stopSocks5(false);
        this.logMessage(LogCallback.DEBUG, "stopped mid-restart");

        String ret = startSocks5Internal(mGroupKey, mRegServer, mDataRootDirectory, mMsTimeout);
        this.lock.unlock();

        return ret;
    }

    private int _stopSocks5(boolean manuallyStopped) {
        if (manuallyStopped) {
            // Zeroing lastRestartAt stops a regained connection from restarting a deliberately
            // stopped tunnel.
            this.nim.manuallyStopped();
        }

        return stopSocks5Internal();
    }

    /**
     * stop tunnel
     * @return returns result code from SDK
     */
    public int stopSocks5() {
        return this._stopSocks5(true);
    }

    /**
     * get network interfaces for reporting to SDK
     * @return string with each nic separated by "," and followed by ":address", e.g. "eth1:203.0.113.3,rmnet:203.0.113.4"
     */
    public String getInterfaces() {
        return this.nim.getInterfaces();
    }

    /**
     * function to send logs to our logging function or
     * whatever is specified by setLogCallback
     * @param logLevel the log level, higher number is more verbose
     * @param logMessage the log message
     */
    public void logMessage(int logLevel, String logMessage) {
        // A set callback receives every level; logcat fallback drops EMERGENCY, ALERT, CRITICAL
        // and unknown levels.
        if (logCallback != null) {
            this.logCallback.LogMessage(logLevel, logMessage);
        } else if (logLevel == LogCallback.ERROR) {
            Log.e("logMessage", logMessage);
        } else if (logLevel == LogCallback.WARNING) {
            Log.w("logMessage", logMessage);
        } else if (logLevel == LogCallback.NOTICE) {
            Log.i("logMessage notice", logMessage);
        } else if (logLevel == LogCallback.INFO) {
            Log.i("logMessage info", logMessage);
        } else if (logLevel == LogCallback.DEBUG) {
            Log.d("logMessage", logMessage);
        }
    }

    /**
     * Internal function to start SDK, called by startSocks5 and restart
     * @param groupKey key from collect
     * @param regServer  registration server address
     * @param dataRootDirectory writeable data directory for SDK to use, e.g. context.getExternalFilesDir(null).getAbsolutePath()
     * @param msTimeout time before handshake times out, in ms
     * @return returns response from SDK
     */
    private native String startSocks5Internal(String groupKey, String regServer, String dataRootDirectory, int msTimeout);

    private native int stopSocks5Internal();

    /**
     * get SOCKS5 status
     * @return returns response from SDK
     */
    public native String getSocks5Status();

    static {
        // Native methods fail until this library loads, so it loads with the class.
        System.loadLibrary("vdn-vtcapp");
    }
}
