/*
 * Queues network-membership operations (fetch invites, join or leave, refuse, refresh info) as
 * intents under one JobIntentService job ID, and onHandleWork runs each one on the service's
 * background thread after checking for a logged-in session. Each handler makes a blocking REST
 * call through the shared static NetworkClient and reports the outcome by posting an Event through
 * SelrofenCore. The static availableNetworkInvites map carries state between calls:
 * getNetworkInvites fills it, and handleJoinNetwork and handleRefuseNetwork read it to pick invite
 * IDs to refuse and the name to store, then clear it. Invites must therefore be fetched before a
 * join or refuse for those steps to see any IDs.
 */
package com.lanbetro.networking.requests;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.lanbetro.selrofen.SelrofenAPICode;
import com.lanbetro.selrofen.SelrofenSettings;
import com.lanbetro.selrofen.SelrofenUser;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.SelrofenAPIException;
import com.selrofen.networking.model.AcceptNetworkInviteRequest;
import com.selrofen.networking.model.AcceptNetworkInviteResponse;
import com.selrofen.networking.model.GetNetworkInfoRequest;
import com.selrofen.networking.model.GetNetworkInfoResponse;
import com.selrofen.networking.model.GetNetworkInvitesRequest;
import com.selrofen.networking.model.GetNetworkInvitesResponse;
import com.selrofen.networking.model.NetworkInvite;
import com.selrofen.networking.model.RefuseNetworkInviteRequest;
import com.selrofen.networking.model.RefuseNetworkInviteResponse;
import com.selrofen.registration.LoginDetails;
import com.selrofen.session.Session;
import com.selrofen.session.SessionManager;
import com.selrofen.util.ExtensionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Network management API interface
 * Do not attempt to join a new network without asking the user first
 * <p>
 * The main workflow of joining a new network is:
 * 1) Fetch network invites with {@link #fetchInvites}
 * 2) If there ARE network invites, then get user approval to join the next network
 * 3a) If the user denies using the new network, use {@link #refuseNetworks} to refuse the pending invites.
 * 3b) If the user approves joining one of the available networks, then use {@link #joinNetwork} to handle joining the new network.
 */
public class NetworkManagementService extends JobIntentService {
    /**
     * Intent extra holding the ordinal of an OpTypes value, not its name; onHandleWork maps it
     * back through OpTypes.values(), so the enum order must stay fixed.
     */
    public static final String EXTRA_NETWORK_OPTYPE = "networkOpType";
    public static final String EXTRA_NETWORK_ID = "networkID";

    /**
     * Every enqueue uses this one ID, so all operations go to the same JobIntentService and are
     * handled one after another.
     */
    private static final int JOB_ID = 1200;
    /**
     * Target ID used for network 0; handleJoinNetwork also maps a null or empty target to it.
     */
    private final static String NETWORK_ID_0 = "0";

    /**
     * Queued intents carry these values by ordinal, so adding or reordering constants changes
     * which handler an already queued intent reaches.
     */
    public enum OpTypes {
        GOT_INVITE,
        JOIN_NETWORK,
        REFUSE_NETWORK,
        GET_NETWORK_INFO
    }

    /**
     * Static, so it is read from SelrofenCore.coreContext when this class is first loaded;
     * coreContext must already be set by then.
     */
    private final static NetworkClient networkClient = SelrofenCore.coreContext.getNetworkClient();
    /**
     * Maps invite network ID to network name; written only by getNetworkInvites and cleared after
     * a join or refuse request succeeds.
     */
    private static final HashMap<String, String> availableNetworkInvites = new HashMap<>();

    /**
     * Fetch network invites
     *
     * @param context calling context
     */
    public static void fetchInvites(Context context) {
        Timber.d("Fetching network invites");
        final Intent intent = new Intent(context, NetworkManagementService.class);
        intent.putExtra(EXTRA_NETWORK_OPTYPE, OpTypes.GOT_INVITE.ordinal());
        enqueueWork(context, NetworkManagementService.class, JOB_ID, intent);
    }

    /**
     * Join a new network, networkID of 0 is used to join network 0
     *
     * @param networkID ID of the network to join
     */
    public static void joinNetwork(Context context, String networkID) {
        Timber.d("Joining network ID %s", networkID);
        final Intent intent = new Intent(context, NetworkManagementService.class);
        intent.putExtra(EXTRA_NETWORK_OPTYPE, OpTypes.JOIN_NETWORK.ordinal());
        // An empty or null ID is accepted here; handleJoinNetwork turns it into network 0.
        intent.putExtra(EXTRA_NETWORK_ID, networkID);
        enqueueWork(context, NetworkManagementService.class, JOB_ID, intent);
    }

    /**
     * Leave the currently joined network
     */
    public static void leaveNetwork(Context context) {
        Timber.d("Leaving current network");
        // Leaving is sent as a join with an empty ID, which handleJoinNetwork turns into a join of
        // network 0.
        joinNetwork(context, "");
    }

    /**
     * Refresh the network information
     */
    public static void refreshNetworkInfo(Context context) {
        Timber.d("Refreshing network info");
        final Intent intent = new Intent(context, NetworkManagementService.class);
        intent.putExtra(EXTRA_NETWORK_OPTYPE, OpTypes.GET_NETWORK_INFO.ordinal());
        enqueueWork(context, NetworkManagementService.class, JOB_ID, intent);
    }

    /**
     * Refuse all network invites if the user declines their offer
     */
    public static void refuseNetworks(Context context) {
        Timber.d("Refusing network invites");
        final Intent intent = new Intent(context, NetworkManagementService.class);
        intent.putExtra(EXTRA_NETWORK_OPTYPE, OpTypes.REFUSE_NETWORK.ordinal());
        enqueueWork(context, NetworkManagementService.class, JOB_ID, intent);
    }

    /**
     * Handle an intent
     *
     * @param intent {@link Intent} extras should contain opType and an optional networkID
     */
    @Override
    protected void onHandleWork(Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Intents without extras are dropped and no Event is posted.
        if (bundle == null) return;

        final SessionManager sessionManager = SelrofenCore.coreContext.getSessionManager();
        final Session session = sessionManager.getActiveSession();
        // This path posts no Event either, so listeners waiting on a result get nothing.
        if (!sessionManager.isLoggedIn() || session == null) {
            Timber.d("User is not logged in");
            return;
        }
        // getInt returns 0 when the extra is missing, which selects GOT_INVITE; an ordinal outside
        // the enum throws at the array lookup below.
        final int opTypeOrd = bundle.getInt(EXTRA_NETWORK_OPTYPE);
        final OpTypes opType = OpTypes.values()[opTypeOrd];
        switch (opType) {
            case GOT_INVITE:
                getNetworkInvites(session);
                break;
            case JOIN_NETWORK:
                final String networkID = bundle.getString(EXTRA_NETWORK_ID);
                handleJoinNetwork(session, networkID);
                break;
            case REFUSE_NETWORK:
                handleRefuseNetwork(session);
                break;
            case GET_NETWORK_INFO:
                // Passes the stored ID back in, so a refresh keeps the same ID and mainly updates
                // name and timestamp. With a non-null stored ID, the change check in
                // getNetworkInfo finds no change and flags no users.
                getNetworkInfo(session, session.getSettings().getNetworkID());
                break;

        }
    }

    /**
     * Get network info from the server
     *
     * @param session   Active session
     * @param networkID Current network ID
     * @return false if there is no session or the request failed
     */
    public static boolean getNetworkInfo(Session session, String networkID) {
        try {
            if (session == null) {
                Timber.e("User is not logged in");
                return false;
            }
            Timber.i("Refreshing network info");

            boolean updateSuccess = false;
            final GetNetworkInfoRequest request = new GetNetworkInfoRequest();
            // blockingGet blocks the calling thread, and failures arrive as exceptions handled by
            // the catch below.
            final GetNetworkInfoResponse response = networkClient.getSelrofenRestAPI().getNetworkInfo(request).blockingGet();
            // A response with no name stores nothing and posts no event, but the method still
            // returns true.
            if (!TextUtils.isEmpty(response.getNetworkName())) {
                Timber.d("Updating network name with %s and ID %s", response.getNetworkName(), networkID);
                final SelrofenSettings settings = session.getSettings();
                final String previousNetworkID = settings.getNetworkID();
                // The ID written comes from the caller, not from the response; only the name and
                // timestamp come from the server.
                settings.setNetworkID(networkID);
                settings.setNetworkName(response.getNetworkName());
                settings.setNetworkInfoTimestamp(response.getLastModified());
                settings.save();
                session.getUser().setNetworkID(networkID);
                session.getUser().save();

                // Flag cached users with a network for a profile update if the network has changed
                if (previousNetworkID == null || !previousNetworkID.equals(settings.getNetworkID())) {
                    for (SelrofenUserInterface user : SelrofenUser.getUserCacheList()) {
                        if (user.getNetworkID() != null && !user.getNetworkID().isEmpty()) {
                            user.setNeedsProfileUpdate(true);
                            user.save();
                        }
                    }
                }
                updateSuccess = true;
            } else {
                Timber.e("Server did not return any network info");
            }
            if (updateSuccess) {
                Timber.i("Successfully updated network info, posting event");
                SelrofenCore.postEvent(new Event(true, OpTypes.GET_NETWORK_INFO));
            }
            return true;
        } catch (Exception e) {
            // API error codes arrive as the cause of the thrown exception, so the cause is checked
            // before the generic logging; no failure event is posted here.
            if (e.getCause() instanceof SelrofenAPIException) {
                Timber.e("Server returned an api code: %d", ((SelrofenAPIException) e.getCause()).getApiCode());
            }
            ExtensionsKt.logNetworkError(e);
        }
        return false;
    }

    // Fetch the currently available invites from the server
    private void getNetworkInvites(Session session) {
        try {
            if (session == null) {
                Timber.e("User is not logged in");
                return;
            }
            Timber.i("Fetching network invites");
            // Cleared before the request, so a failed fetch leaves the map empty and a later join
            // or refuse finds no invites to refuse.
            availableNetworkInvites.clear();
            final GetNetworkInvitesRequest request = new GetNetworkInvitesRequest();
            final GetNetworkInvitesResponse response = networkClient.getSelrofenRestAPI().getNetworkInvites(request).blockingGet();
            Timber.i("Received %d network invites", response.getInvites().size());
            if (!response.getInvites().isEmpty()) {
                for (NetworkInvite invite : response.getInvites()) {
                    Timber.i("Parsing network invite: %s (%s)", invite.getNetworkName(), invite.getNetworkID());
                    // Invites with an empty ID or name are skipped, and a repeated ID keeps the
                    // last name seen.
                    if (!invite.getNetworkID().isEmpty() && !invite.getNetworkName().isEmpty()) {
                        Timber.d("Adding available invite: %s (%s)", invite.getNetworkName(), invite.getNetworkID());
                        availableNetworkInvites.put(invite.getNetworkID(), invite.getNetworkName());
                    }
                }
                Timber.i("Posting network invite event with %d available invites", availableNetworkInvites.size());
                // The Event holds this same map instance, so the clear() calls in the join and
                // refuse handlers also empty the map a listener received.
                SelrofenCore.postEvent(new Event(true, OpTypes.GOT_INVITE, session.getSettings().getNetworkID(), availableNetworkInvites));
            } else {
                // No Event is posted when the server returns no invites.
                Timber.e("No pending invites are available");
            }
        } catch (Exception e) {
            if (e.getCause() instanceof SelrofenAPIException) {
                Timber.e("Server returned an api code: %d", ((SelrofenAPIException) e.getCause()).getApiCode());
            }
            ExtensionsKt.logNetworkError(e);
        }
    }

    // Accept a network invite and update the user cache
    private void handleJoinNetwork(Session session, String networkID) {
        try {
            if (session == null) {
                Timber.e("User is not logged in");
                return;
            }

            if (networkID == null || networkID.isEmpty()) {
                Timber.e("Resetting empty network ID to network 0");
                networkID = NETWORK_ID_0;
            }
            final String currentNetworkID = session.getSettings().getNetworkID();
            // Example: stored ID null or "0" and target "0" gives a success event with no server
            // request.
            if ((currentNetworkID == null || currentNetworkID.equals(NETWORK_ID_0)) && (networkID.equals(NETWORK_ID_0))) {
                Timber.e("Currently not in a network or in network 0 and joining network 0, no action to take");
                SelrofenCore.postEvent(new Event(true, OpTypes.JOIN_NETWORK));
                return;
            }

            final ArrayList<String> networksToRefuse = new ArrayList<>();
            // Joining network 0 refuses nothing; any other target lists every cached invite ID in
            // the refuse list.
            if (!networkID.equals("0")) {
                for (Map.Entry<String, String> network : availableNetworkInvites.entrySet()) {
                    networksToRefuse.add(network.getKey());
                }
            }

            final SelrofenSettings settings = session.getSettings();
            final AcceptNetworkInviteRequest request = new AcceptNetworkInviteRequest(networkID, networksToRefuse);
            final AcceptNetworkInviteResponse response = networkClient.getSelrofenRestAPI().acceptNetworkInvite(request).blockingGet();
            // The name is read before the map is cleared; for "0" or an ID that was never fetched
            // it is null.
            final String networkName = availableNetworkInvites.get(networkID);
            availableNetworkInvites.clear();
            settings.setNetworkID(networkID);
            settings.setNetworkName(networkName);

            Timber.i("Refreshing user list in-network status after joining new network");
            for (SelrofenUser contact : SelrofenUser.getUserCacheList()) {
                contact.setNetworkID(contact.getNetworkID());
            }
            if (!networkID.equals("0")) {
                Timber.d("Logging in after joining network %s (%s)", networkName, networkID);
                // The login runs only after joining a network other than 0, and its result is not
                // observed here.
                SelrofenCore.coreContext.getLoginManager().login(new LoginDetails()).subscribe();
            }
            SelrofenCore.postEvent(new Event(true, OpTypes.JOIN_NETWORK));
        } catch (Exception e) {
            if (e.getCause() instanceof SelrofenAPIException) {
                Timber.e("Server returned an api code: %d", ((SelrofenAPIException) e.getCause()).getApiCode());
            }
            ExtensionsKt.logNetworkError(e);
            // Join failures post a failure event; the cached invites and settings are left as they
            // were.
            SelrofenCore.postEvent(new Event(false, OpTypes.JOIN_NETWORK));
        }
    }

    // Refuses all available network requests
    private void handleRefuseNetwork(Session session) {
        try {
            if (session == null) {
                Timber.e("User is not logged in");
                return;
            }
            final ArrayList<String> invitesToRefuse = new ArrayList<>();
            // Every cached invite is refused; with an empty map the request carries an empty list.
            for (Map.Entry<String, String> network : availableNetworkInvites.entrySet()) {
                Timber.d("Refusing network %s (%s)", network.getKey(), network.getValue());
                invitesToRefuse.add(network.getKey());
            }
            Timber.i("Refusing %d available network invites", invitesToRefuse.size());
            final RefuseNetworkInviteRequest request = new RefuseNetworkInviteRequest(invitesToRefuse);
            final RefuseNetworkInviteResponse response = networkClient.getSelrofenRestAPI().refuseNetworkInvites(request).blockingGet();
            // The cache and network name are cleared only after the refuse request returns without
            // throwing.
            availableNetworkInvites.clear();
            session.getSettings().setNetworkName(null);
            SelrofenCore.postEvent(new Event(true, OpTypes.REFUSE_NETWORK));
        } catch (Exception e) {
            if (e.getCause() instanceof SelrofenAPIException) {
                Timber.e("Server returned an api code: %d", ((SelrofenAPIException) e.getCause()).getApiCode());
            }
            ExtensionsKt.logNetworkError(e);
            SelrofenCore.postEvent(new Event(false, OpTypes.REFUSE_NETWORK));
        }
    }

    /**
     * Result posted for each operation. Only invite events fill currentNetworkID and
     * availableNetworks; the other constructors keep the defaults of an empty string, an empty map
     * and API code 0.
     */
    public static class Event {
        public Event(boolean success, OpTypes opType) {
            this.success = success;
            this.opType = opType;
        }

        public Event(boolean success, OpTypes opType, String currentNetworkID, HashMap<String, String> availableNetworks) {
            this.success = success;
            this.opType = opType;
            this.currentNetworkID = currentNetworkID;
            this.availableNetworks = availableNetworks;
        }

        public Event(boolean success, OpTypes opType, SelrofenAPICode apiCode) {
            this(success, opType);
            this.apiCode = apiCode;
        }

        public String currentNetworkID = "";
        public HashMap<String, String> availableNetworks = new HashMap<>();
        public OpTypes opType;
        public SelrofenAPICode apiCode = new SelrofenAPICode(0);
        public boolean success;
    }
}
