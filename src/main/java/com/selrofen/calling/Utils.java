/*
 * Small static helpers for a calling feature: take the last segment of a slash-separated stream
 * ID, read the active network's type name, turn a "host:port" string into an unresolved socket
 * address, and parse a leading integer. Failures are logged through Timber and turned into
 * fallback values ("", null or -1) rather than thrown, except where noted.
 */
package com.selrofen.calling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import timber.log.Timber;

public class Utils {

    /**
     * Returns the last non-empty "/" token, e.g. "hub/room/abc" gives "abc" and "hub/room/" gives
     * "room". An input with no tokens (empty or only slashes) returns null. A null input fails in
     * the tokenizer and returns "".
     */
    public static String stripHubAddress(final String streamID) {
        try {
            StringTokenizer tokenizer = new StringTokenizer(streamID, "/");
            String address = null;
            while (tokenizer.hasMoreElements()) {
                address = tokenizer.nextToken();
            }
            return address;
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return "";
    }

    /**
     * Returns null when there is no connectivity service, no active network, or the lookup throws.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (conMgr != null) {
            try {
                info = conMgr.getActiveNetworkInfo();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
        String sNetworkType = null;
        if (info != null) {
            try {
                sNetworkType = info.getTypeName();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
        return sNetworkType;
    }

    public static InetSocketAddress parseInetSocketAddress(String stun) {
        String host = null;
        int port = 0;
        try {
            // The dummy scheme makes URI treat the whole input as an authority, so
            // "host.test:3478" yields host "host.test" and port 3478.
            URI uri = new URI("my://" + stun);
            host = uri.getHost();
            port = uri.getPort();

            // On this error the catch logs it, and the method goes on with whatever host and port
            // were read.
            if (uri.getHost() == null || uri.getPort() == -1) {
                throw new URISyntaxException(uri.toString(), "URI must have host and port parts");
            }
        } catch (URISyntaxException ex) {
            // Invalid syntax
            Timber.e(ex);
        }
        return InetSocketAddress.createUnresolved(host, port);
    }

    /**
     * Keeps only the text before the first "-", so "12-3" parses as 12. A leading "-" leaves an
     * empty string, so "-5" gives -1. Any parse failure also gives -1. v must not be null, because
     * contains runs outside the try.
     */
    public static int safeParseInt(String v) {
        String temp = v;
        if (v.contains("-")) {
            temp = v.substring(0, v.indexOf("-"));
        }
        int val;
        try {
            val = Integer.parseInt(temp);
        } catch (Exception ex) {
            Timber.e(ex);
            val = -1;
        }
        return val;
    }
}
