/*
 * Watches the device's default network and restarts the tunnel through the sdk when connectivity
 * comes back or drops, and also lists local IPv4 interface addresses. connectionHandler registers
 * a callback whose onAvailable and onLost both call restartIfNecessary, which decides from
 * lastRestartAt, lostInternet and the JSON Code returned by sdk.restart whether to restart and
 * whether to retry. lastRestartAt is shared state: finishedStarting and the restart loop set it,
 * and manuallyStopped clears it. setContext and setSdk must be called before connectionHandler or
 * restartIfNecessary run.
 */
package syvador;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkInterfaceManager {
    /**
     * Time in ms of the last start or restart; zero means stopped by hand or never started, and
     * then regaining internet does not trigger a restart.
     */
    private long lastRestartAt = 0;
    /**
     * True when the last restart returned Code LOST_INTERNET; only then does a regained connection
     * take the first branch of restartIfNecessary.
     */
    private boolean lostInternet = false;
    private Context context = null;
    public VtcSyvaDor sdk = null;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSdk(VtcSyvaDor sdk) {
        this.sdk = sdk;
    }

    private final static String CODE = "Code";
    private static final String CONNECTED = "Connected";

    private static final int SESSION_NOT_ACTIVATED = 10;
    private static final int LOST_INTERNET = 12;

    private static final int MAX_RESTART_ATTEMPTS = 5;
    private static final long RESTART_RETRY_DELAY_MS = 1000;

    // 1 = wifi, 2 = mobile, 3 = other connected network, 4 = not connected
    private int activeNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Type names are compared case-insensitively; a null active network, or any type that is
        // not connected, ends at 4.
        if (ni != null) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    return 1;
                } else {
                    return 4;
                }
            } else if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    return 2;
                } else {
                    return 4;
                }
            } else {
                if (ni.isConnected()) {
                    return 3;
                }
            }
        }
        return 4;
    }

    /**
     * Clearing lastRestartAt keeps a regained connection from restarting a tunnel that was stopped
     * on purpose.
     */
    public void manuallyStopped() {
        lastRestartAt = 0;
    }

    public void finishedStarting() {
        lastRestartAt = System.currentTimeMillis();
    }

    public String getInterfaces() {
        boolean firstAdded = false;
        StringBuilder ret = new StringBuilder();

        try {
            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();

            if (nics == null) {
                return ret.toString();
            }

            for (NetworkInterface nic : Collections.list(nics)) {
                List<InterfaceAddress> addrs = nic.getInterfaceAddresses();

                if (nic.isUp() && !addrs.isEmpty()) {
                    for (InterfaceAddress facing : addrs) {
                        if (facing.getAddress().getAddress().length == 4) {

                            if (!Objects.equals(facing.getAddress().getHostAddress(), "127.0.0.1")) {
                                // firstAdded puts a comma before every pair except the first.
                                if (firstAdded) {
                                    ret.append(",");
                                }

                                ret.append(nic.getName());
                                ret.append(":");
                                ret.append(facing.getAddress().getHostAddress());
                                firstAdded = true;
                            }
                        }
                    }
                }
            }
        } catch(Exception ignored){
        }

        return ret.toString();
    }

    public void _log(int level, String msg) {
        if (sdk != null) {
            sdk.logMessage(level, msg);
        }
    }

    public void restartIfNecessary(boolean gotConnection) throws JSONException {
        boolean shouldAttemptStart = false;

        // Taken only when internet was lost on an earlier restart and a network has now come up.
        if (lostInternet && gotConnection) {


            // lastRestartAt will only be set if tunnel was previously started
            // do not restart if not started before we lost internet
            // or if we never lost internet
            if (lastRestartAt != 0) {
                String response = this.sdk.restart();
                finishedStarting();

                JSONObject json = new JSONObject(response);
                //if tunnel cannot be started (no connectivity), try again later
                lostInternet = json.getInt(CODE) == LOST_INTERNET;

                // Any Code other than SESSION_NOT_ACTIVATED ends here; that Code falls through to
                // the loop with shouldAttemptStart set, forcing retries.
                if (json.getInt(CODE) != SESSION_NOT_ACTIVATED) {
                    return;
                }

                shouldAttemptStart = true;
            } else {
                _log(LogCallback.DEBUG, "Tunnel was never in stopped state when we lost internet");
            }
        } else if (System.currentTimeMillis() - lastRestartAt < 1000) {
            _log(LogCallback.DEBUG, "too soon for restart");
            return;
        }

        // Status is read once, so every pass of the loop checks the same snapshot and later passes
        // continue only through shouldAttemptStart.
        String socks5StatusRaw = this.sdk.getSocks5Status();
        JSONObject socks5Status = new JSONObject(socks5StatusRaw);

        // Repeats restart while the response code is SESSION_NOT_ACTIVATED, up to
        // MAX_RESTART_ATTEMPTS times with a delay between attempts.
        int attempts = 0;
        while (true) {
            if (!socks5Status.getBoolean(CONNECTED) && !shouldAttemptStart) {
                _log(LogCallback.DEBUG, "will not restart tunnel, not started");
                break;
            }

            _log(LogCallback.WARNING, "will restart tunnel");
            String response = this.sdk.restart();

            // this is an active connection within our control
            lastRestartAt = System.currentTimeMillis();

            JSONObject json = new JSONObject(response);
            lostInternet = json.getInt(CODE) == LOST_INTERNET;

            _log(LogCallback.INFO, response);

            // attempts grows only on SESSION_NOT_ACTIVATED, because of the short circuit. Calls
            // one to four return that Code and sleep; the fifth makes attempts 5, which is not
            // below 5, so the loop makes at most five restart calls.
            if (json.getInt(CODE) == SESSION_NOT_ACTIVATED && ++attempts < MAX_RESTART_ATTEMPTS) {
                _log(LogCallback.DEBUG, "Session not activated after network switch, attempting a retry");
                shouldAttemptStart = true;
                try {
                    Thread.sleep(RESTART_RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller and abandons further retries.
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Needs context set first; a JSON parse failure inside either callback is rethrown as an
     * unchecked RuntimeException.
     */
    public void connectionHandler() {
        _log(LogCallback.DEBUG, "called connectionHandler()");

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                _log(LogCallback.DEBUG, "Called onAvailable");
                try {
                    restartIfNecessary(true);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void onLost(Network network) {
                _log(LogCallback.DEBUG, "Called onLost");
                try {
                    restartIfNecessary(false);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        };

        ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }
}
