/*
 * Stateless static helpers used around calls. They take the last path segment of a hub URL, name
 * the active network type, and parse "host:port" into an unresolved socket address. They also read
 * a leading integer before a dash and check for a built-in earpiece or speaker output. Each method
 * works alone, with no shared state or required call order.
 */
package com.selrofen.calling;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import timber.log.Timber;

public class CallUtils {

    /**
     * Keeps only the last "/"-separated token, so "a/b/c" and "a/b/c/" both give "c", because
     * empty tokens are skipped. Input with no tokens, such as "" or "///", gives null. A null
     * input makes the tokenizer throw, which is logged and turned into "".
     */
    public static String stripHubAddress(String hubUrl) {
        try {
            StringTokenizer st = new StringTokenizer(hubUrl, "/");
            String call_id = null;
            while (st.hasMoreElements()) {
                call_id = st.nextToken();
            }
            hubUrl = call_id;
        } catch (Exception e) {
            Timber.e(e);
            hubUrl = "";
        }
        return hubUrl;
    }

    /**
     * Returns the active network's type name, or null when there is no connectivity service, no
     * active network, or either lookup throws; failures are only logged.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        String networkType = null;
        if (networkInfo != null) {
            try {
                networkType = networkInfo.getTypeName();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return networkType;
    }

    public static InetSocketAddress parseInetSocketAddress(String socketAddress) {
        String hostName = null;
        int port = 0;
        try {
            URI myUri = new URI("my://" + socketAddress);
            hostName = myUri.getHost();
            port = myUri.getPort();
            if (myUri.getHost() == null || myUri.getPort() == -1) {
                throw new URISyntaxException(myUri.toString(), "URI must have host and port parts");
            }
        } catch (URISyntaxException e) {
            Timber.e(e);
        }
        return InetSocketAddress.createUnresolved(hostName, port);
    }

    // Remove the '-X' suffix of a string and parse the integer value
    public static int safeParseInt(String valueWithResource) {
        // Cuts at the first dash, so "42-3" parses as 42. A leading dash leaves an empty string,
        // so "-5" returns -1, as does any unparsable text. A null argument throws here, outside
        // the try.
        String value = valueWithResource.contains("-") ? valueWithResource.substring(0, valueWithResource.indexOf("-")) : valueWithResource;
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Timber.e(e);
            return -1;
        }
    }

    /**
     * Returns true on the first output device reported as a built-in earpiece, and false if none
     * is found.
     */
    public static boolean hasEarpieceSupport(Context ctx) {
        AudioManager audioManager = ctx.getSystemService(AudioManager.class);
        AudioDeviceInfo[] output = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : output) {
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasEarpieceSupport, but matching a built-in speaker output.
     */
    public static boolean hasSpeakerPhoneSupport(Context ctx) {
        AudioManager audioManager = ctx.getSystemService(AudioManager.class);
        AudioDeviceInfo[] output = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : output) {
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                return true;
            }
        }
        return false;
    }
}
