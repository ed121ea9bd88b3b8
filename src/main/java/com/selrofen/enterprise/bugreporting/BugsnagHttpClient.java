/*
 * Sends error reports and session payloads to Bugsnag over HttpURLConnection, serving as both of
 * the library's delivery clients. Both public methods go through makeRequest. It refuses to start
 * without an active network, then opens a connection, through the app's SOCKS proxy when the
 * network client has one. It streams the payload as JSON and returns the HTTP status. Each caller
 * then checks that status under its own rule and throws BadResponseException on a mismatch, while
 * IO failures surface as NetworkException.
 */
package com.selrofen.enterprise.bugreporting;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bugsnag.android.BadResponseException;
import com.bugsnag.android.ErrorReportApiClient;
import com.bugsnag.android.JsonStream;
import com.bugsnag.android.NetworkException;
import com.bugsnag.android.Report;
import com.bugsnag.android.SessionTrackingApiClient;
import com.bugsnag.android.SessionTrackingPayload;
import com.selrofen.enterprise.App;
import com.selrofen.networking.proxy.SelrofenProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import timber.log.Timber;

class BugsnagHttpClient implements ErrorReportApiClient, SessionTrackingApiClient {
    /**
     * Used only to check for an active network before each request.
     */
    private final ConnectivityManager connectivityManager;

    BugsnagHttpClient(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void postReport(String urlString, Report report, Map<String, String> headers) throws NetworkException, BadResponseException {
        int responseCode = makeRequest(urlString, report, headers);
        // Any 2xx status passes: 204 / 100 is 2 and is accepted, while 301 / 100 is 3 and throws.
        if (responseCode / 100 != 2) {
            throw new BadResponseException(urlString, responseCode);
        } else {
            Timber.i("Completed error API request");
        }
    }

    @Override
    public void postSessionTrackingPayload(String urlString, SessionTrackingPayload payload, Map<String, String> headers) throws NetworkException, BadResponseException {
        int responseCode = makeRequest(urlString, payload, headers);
        // Session delivery accepts only 202, so even a 200 here throws.
        if (responseCode != 202) {
            throw new BadResponseException(urlString, responseCode);
        } else {
            Timber.i("Completed session tracking request");
        }
    }

    private int makeRequest(String urlString, JsonStream.Streamable streamable, Map<String, String> headers) throws NetworkException {
        // Runs before any connection is opened, so with no network the caller gets
        // NetworkException without a request being attempted.
        checkHasNetworkConnection(urlString);
        HttpURLConnection conn = null;

        try {
            // Looked up on every request, so a proxy set or cleared later applies to the next
            // report.
            SelrofenProxy selrofenProxy = App.getAppContext().getNetworkClient().getProxy();
            URL url = new URL(urlString);

            if (selrofenProxy != null) {
                conn = (HttpURLConnection) url.openConnection(selrofenProxy.getSocksProxy());
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setDoOutput(true);
            // A chunk length of 0 picks the default chunk size, so the JSON body can be streamed
            // without knowing its length first.
            conn.setChunkedStreamingMode(0);
            // addRequestProperty appends, so a caller header with the same name is sent alongside
            // this one rather than replacing it.
            conn.addRequestProperty("Content-Type", "application/json");
            Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator();

            while (headerIterator.hasNext()) {
                Entry<String, String> header = headerIterator.next();
                conn.addRequestProperty(header.getKey(), header.getValue());
            }

            OutputStream outputStream = null;

            try {
                outputStream = conn.getOutputStream();
                JsonStream stream = new JsonStream(new OutputStreamWriter(outputStream));
                streamable.toStream(stream);
                stream.close();
            } finally {
                // Close failures are only logged, so the response code is still read after a body
                // was written.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception closeException) {
                    Timber.e(closeException);
                }

            }

            // Read before the outer finally disconnects the connection.
            return conn.getResponseCode();
        } catch (IOException ioException) {
            Timber.e(ioException);
            // Wraps any IO failure, including a malformed URL or a failed response read, so
            // callers see a single exception type.
            throw new NetworkException(urlString, ioException);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception disconnectException) {
                    Timber.e(disconnectException);
                }
            }

        }
    }

    private void checkHasNetworkConnection(String urlString) throws NetworkException {
        NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting is also true while a network is still connecting, so a request
        // can pass this check and still fail later with NetworkException.
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            throw new NetworkException(urlString, new RuntimeException("No network connection available"));
        }
    }
}
