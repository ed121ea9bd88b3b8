package com.lanbetro.networking.requests;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbetro.SelrofenCore;
import com.lanbetro.selrofen.SelrofenDeviceManager;
import com.lanbetro.selrofen.SelrofenHashHelper;
import com.lanbetro.selrofen.SelrofenIDConnection;
import com.lanbetro.selrofen.SelrofenIDConnectionType;
import com.lanbetro.selrofen.SelrofenSession;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.model.ConfirmIDConnectionRequest;
import com.selrofen.networking.model.ConfirmIDConnectionResponse;
import com.selrofen.networking.model.IDConnectOptOutRequest;
import com.selrofen.networking.model.IDConnectOptOutResponse;
import com.selrofen.networking.model.ManageIDConnectionRequest;
import com.selrofen.networking.model.ManageIDConnectionResponse;
import com.selrofen.session.Session;
import com.selrofen.util.ExtensionsKt;
import com.selrofen.utils.Base64Utils;

import timber.log.Timber;

/**
 * {@link IntentService} that sends add/delete/confirm requests for email and phone number ID
 * connections to the SelrofenIO server. It will also post an {@link Event} reporting whether or not
 * the action was successful.
 */
public class IDConnectionService extends IntentService {

    private static final String EXTRA_ID_TYPE = "type";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_LINK_ID = "linkID";
    private static final String EXTRA_CONFIRMATION_CODE = "confirmationCode";

    private NetworkClient networkClient;

    public IDConnectionService() {
        super("IDConnectionService");

        networkClient = SelrofenCore.coreContext.getNetworkClient();
    }

    /**
     * Add an email or phone number ID connection for the current user. A confirmation code will be
     * sent to the linkID that will need to be entered by the user to verify they own it.
     *
     * @param context the {@link Context} used to communicate with SelrofenIO
     * @param linkID the email or phone number we wanted linked to the current user's account
     * @param idType the type of ID connection that should be created
     */
    public static void addConnection(@NonNull final Context context, @NonNull final String linkID, @NonNull final SelrofenIDConnectionType idType) {
        Timber.i("Scheduling IDConnectionService to add a new %s", idType.name());

        Intent intent = new Intent(context, IDConnectionService.class);
        intent.putExtra(EXTRA_ACTION, Action.ADD);
        intent.putExtra(EXTRA_LINK_ID, linkID);
        intent.putExtra(EXTRA_ID_TYPE, idType.getValue());
        context.startService(intent);
    }

    /**
     * Delete an email or phone number ID connection for the current user. The linkID will no longer
     * be linked to the user's account.
     *
     * @param context the {@link Context} used to communicate with SelrofenIO
     * @param url the {@link SelrofenIDConnection} representing the ID we wanted unlinked from the
     *            current user's account
     */
    public static void removeConnection(@NonNull final Context context, @NonNull final SelrofenIDConnection url) {
        Timber.i("Scheduling IDConnectionService to delete a %s", url.getType().name());

        Intent intent = new Intent(context, IDConnectionService.class);
        intent.putExtra(EXTRA_ACTION, Action.REMOVE);
        intent.putExtra(EXTRA_LINK_ID, url.getValue());
        intent.putExtra(EXTRA_ID_TYPE, url.getType().getValue());
        context.startService(intent);
    }

    /**
     * Send the confirmation code that was generated after adding the ID connection to Selrofen for verification.
     *
     * @param context the {@link Context} used to communicate with SelrofenIO
     * @param linkID the email or phone number we are trying to verify
     * @param confirmationCode the code created by Selrofen and sent to the user's external ID
     * @param idType the type of ID connection that should be confirmed
     */
    public static void confirmConnection(@NonNull final Context context, @NonNull final String linkID, @NonNull final String confirmationCode, @NonNull final SelrofenIDConnectionType idType) {
        Timber.i("Scheduling IDConnectionService to confirm a %s", idType.name());

        Intent intent = new Intent(context, IDConnectionService.class);
        intent.putExtra(EXTRA_ACTION, Action.CONFIRM);
        intent.putExtra(EXTRA_LINK_ID, linkID);
        intent.putExtra(EXTRA_ID_TYPE, idType.getValue());
        intent.putExtra(EXTRA_CONFIRMATION_CODE, confirmationCode);
        context.startService(intent);
    }

    /**
     * Opt the current user out of ID connect.
     *
     * @param context the {@link Context} used to communicate with SelrofenIO
     */
    public static void optOut(@NonNull Context context) {
        Timber.i("Scheduling IDConnectionService to opt out");

        Intent intent = new Intent(context, IDConnectionService.class);
        intent.putExtra(EXTRA_ACTION, Action.OPT_OUT);
        context.startService(intent);
    }

    /**
     * Every path ends by posting an Event so the UI always gets a result; early failures post it
     * without an action or linkID.
     */
    @Override protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            Timber.e("Intent is missing");
            SelrofenCore.postEvent(new Event(false));
            return;
        }

        Session activeSession = SelrofenCore.coreContext.getSessionManager().getActiveSession();
        if (activeSession == null) {
            Timber.e("Session is logged out");
            SelrofenCore.postEvent(new Event(false));
            return;
        }

        // The action is stored as a Serializable enum, so a missing extra reads back as null.
        Action action = (Action) intent.getSerializableExtra(EXTRA_ACTION);
        if (action == null) {
            Timber.e("Missing action");
            SelrofenCore.postEvent(new Event(false));
            return;
        }

        final String linkID = intent.getStringExtra(EXTRA_LINK_ID);
        final String confirmationCode = intent.getStringExtra(EXTRA_CONFIRMATION_CODE);
        // A missing type reads as -1 and is passed to fromValue; a null result is rejected below,
        // but only for actions other than opt-out.
        final SelrofenIDConnectionType idType = SelrofenIDConnectionType.fromValue(intent.getIntExtra(EXTRA_ID_TYPE, -1));

        // Opt-out needs no linkID or type, so it is handled before those are checked, and it never
        // logs network errors.
        if (action == Action.OPT_OUT) {
            IDConnectOptOutRequest request = new IDConnectOptOutRequest();
            try {
                IDConnectOptOutResponse response = networkClient.getSelrofenRestAPI()
                    .optOutIDConnect(request)
                    .blockingGet();

                SelrofenCore.postEvent(new Event(response.getApiCode() == 0, action));
            } catch (Exception e) {
                SelrofenCore.postEvent(new Event(false, action));
            }

            return;
        }

        Timber.i("Performing action %s", action.name());

        if (TextUtils.isEmpty(linkID) || idType == null) {
            Timber.e("Missing linkID or type");
            // The event still carries linkID, which may be null or empty here, so listeners can
            // tell which ID failed.
            SelrofenCore.postEvent(new Event(false, linkID, action));
            return;
        }

        try {
            // Encrypt the ID
            byte[] encryptedLinkID = activeSession.getCryptoContext().cipherRemote(linkID.getBytes()).serialize();
            String encryptedLinkIDBase64 = Base64Utils.toBase64String(encryptedLinkID);

            switch (action) {
                case ADD: {
                    // The last argument selects delete; false here adds the connection, and REMOVE
                    // passes true.
                    ManageIDConnectionRequest request = new ManageIDConnectionRequest(idType.getValue(), linkID, encryptedLinkIDBase64, false);

                    ManageIDConnectionResponse response = networkClient.getSelrofenRestAPI()
                        .manageIDConnection(request)
                        .blockingGet();

                    // Only API code 0 counts as success; any other code breaks out to the shared
                    // failure event at the end.
                    if (response.getApiCode() == 0) {
                        Timber.i("Successfully finished action: %s", action.name());
                        SelrofenCore.postEvent(new Event(true, linkID, action));
                        return;
                    }
                }
                break;
                case REMOVE: {
                    ManageIDConnectionRequest request = new ManageIDConnectionRequest(idType.getValue(), linkID, encryptedLinkIDBase64, true);

                    ManageIDConnectionResponse response = networkClient.getSelrofenRestAPI()
                        .manageIDConnection(request)
                        .blockingGet();

                    if (response.getApiCode() == 0) {
                        Timber.i("Successfully finished action: %s", action.name());

                        // The local copy is removed only after the server confirms, so local state
                        // never runs ahead of the server.
                        SelrofenSession.getActiveSession().getDeviceManager().removeConnection(linkID);

                        SelrofenCore.postEvent(new Event(true, linkID, action));
                        return;
                    }
                }
                break;
                case CONFIRM: {
                    final String serverExternalIDHash = SelrofenHashHelper.getServerExternalIDHash(linkID);

                    // A null confirmation code is not checked here and is passed to the request as
                    // is.
                    ConfirmIDConnectionRequest request = new ConfirmIDConnectionRequest(serverExternalIDHash, confirmationCode);

                    ConfirmIDConnectionResponse response = networkClient.getSelrofenRestAPI()
                        .confirmIDConnection(request)
                        .blockingGet();

                    if (response.getApiCode() == 0) {
                        Timber.i("Successfully finished action: %s", action.name());

                        SelrofenDeviceManager deviceManager = SelrofenSession.getActiveSession().getDeviceManager();
                        // The connection is stored locally as confirmed only after the server
                        // accepts the code.
                        SelrofenIDConnection url = new SelrofenIDConnection(idType.getValue(), linkID, true);
                        deviceManager.addConnection(url);

                        SelrofenCore.postEvent(new Event(true, linkID, action));
                        return;
                    }
                }
                break;
            }
        } catch (Exception e) {
            ExtensionsKt.logNetworkError(e);
        }

        // This one failure event covers non-zero API codes and thrown errors alike.
        SelrofenCore.postEvent(new Event(false, linkID, action));
    }

    /**
     * Enum representing the different types of actions that users can perform
     */
    public enum Action {
        ADD, REMOVE, CONFIRM, OPT_OUT
    }

    public static final class Event {
        public boolean success;
        /**
         * Defaults to empty so events built without a linkID never carry null.
         */
        public String linkID = "";
        public Action action;

        public Event(boolean success) {
            this.success = success;
        }

        public Event(boolean success, Action action) {
            this(success, "", action);
        }

        public Event(boolean success, String linkID, Action action) {
            this.success = success;
            this.linkID = linkID;
            this.action = action;
        }
    }
}
