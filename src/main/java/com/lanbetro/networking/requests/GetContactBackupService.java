package com.lanbetro.networking.requests;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.lanbetro.SelrofenCore;
import com.lanbetro.selrofen.SelrofenContactMan;
import com.lanbetro.selrofen.SelrofenUser;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.SelrofenAPIException;
import com.selrofen.networking.model.GetContactBackupRequest;
import com.selrofen.networking.model.GetContactBackupResponse;
import com.selrofen.session.Session;
import com.selrofen.util.ExtensionsKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

import timber.log.Timber;

/**
 * Service responsible for fetching the encrypted contact backup from the server.
 */
public class GetContactBackupService extends JobIntentService {

    /**
     * JobIntentService ties all work for this service to this ID; other services must not reuse
     * it.
     */
    private static final int JOB_ID = 1000;

    private static final String EXTRA_TIMESTAMP = "timestamp";

    private final NetworkClient networkClient;

    public GetContactBackupService() {
        networkClient = SelrofenCore.coreContext.getNetworkClient();
    }

    /**
     * Fetch the latest contact backup from the SelrofenIO server and process the response.
     *
     * @param context {@link Context} used to communicate with SelrofenIO
     * @param expectedTimestamp the contact backup timestamp used to decide whether a download is needed
     * @param async boolean whether to run the request with a JobIntentService or just run it in place
     * @param forceFullNetworkSync boolean whether to fetch even if the timestamp check says no download is needed
     */
    public static void getContactBackup(@NonNull final Context context, final long expectedTimestamp, final boolean async, final boolean forceFullNetworkSync) {
        // Both checks below run before queuing, so no work is queued when logged out or already up
        // to date.
        Session activeSession = SelrofenCore.coreContext.getSessionManager().getActiveSession();
        if (activeSession == null) {
            Timber.e("Ignoring contact backup, session is logged out");
            return;
        }

        SelrofenContactMan contactMan = activeSession.getContactManager();
        // A forced sync skips this check here, but the worker repeats it unless the timestamp is
        // -1; pass -1 to truly force a download.
        if (!forceFullNetworkSync && !contactMan.needsContactBackupDownload(expectedTimestamp)) {
            Timber.e("Ignoring contact backup, timestamp is too old");
            return;
        }

        if (forceFullNetworkSync) {
            Timber.i("Forcing refresh of contact backup");
        }

        Timber.i("Fetching new contact backup. async: %b", async);

        if (async) {
            Intent intent = new Intent(context, GetContactBackupService.class);
            intent.putExtra(EXTRA_TIMESTAMP, expectedTimestamp);
            // Only the timestamp travels in the intent; the worker looks up the active session
            // again when it runs.
            JobIntentService.enqueueWork(context, GetContactBackupService.class, JOB_ID, intent);
        } else {
            // The synchronous path builds the service by hand and blocks the calling thread on the
            // network request, so it must not run on the main thread.
            GetContactBackupService getContactBackupService = new GetContactBackupService();
            getContactBackupService.fetchContactBackup(activeSession, expectedTimestamp);
        }
    }

    @Override protected void onHandleWork(Intent intent) {
        if (intent == null) {
            Timber.d("Unable to download contact backup, intent is missing");
            return;
        }

        Session activeSession = SelrofenCore.coreContext.getSessionManager().getActiveSession();
        // The session can log out between queuing and running, so it is checked again here.
        if (activeSession == null) {
            Timber.e("Ignoring contact backup, session is logged out");
            return;
        }

        // A missing extra reads as 0, which still goes through the timestamp check rather than
        // skipping it.
        fetchContactBackup(activeSession, intent.getLongExtra(EXTRA_TIMESTAMP, 0));
    }

    /**
     * Perform the actual request to fetch and process the contact backup
     *
     * @param activeSession {@link Session} object
     * @param expectedTimestamp the contact backup timestamp used to decide whether a download is needed; -1 skips the check
     */
    private void fetchContactBackup(@NonNull Session activeSession, long expectedTimestamp) {
        try {
            SelrofenContactMan contactManager = activeSession.getContactManager();
            if (expectedTimestamp > -1 && !contactManager.needsContactBackupDownload(expectedTimestamp)) {
                Timber.e("Timestamp is too old. given: %s local: %d", expectedTimestamp, activeSession.getSettings().getLastContactBackupTimestamp());
                return;
            }

            GetContactBackupRequest request = new GetContactBackupRequest();

            GetContactBackupResponse response = networkClient.getSelrofenRestAPI()
                .getContactBackup(request)
                .blockingGet();

            // This is read before processing stores the new version; a value of 0 or less, such as
            // on a first restore, triggers the status refresh below.
            long oldTimestamp = contactManager.storage.getLastContactBackupTimestamp();
            boolean processed = contactManager.processContactBackupDownload(activeSession, response.getData());
            if (processed) {
                Timber.i("Successfully processed contact backup response");

                // Only refresh status of contacts if no contact backup timestamp is stored
                if (oldTimestamp <= 0) {
                    Timber.i("Refreshing status of backed up users");

                    // We don't want to overload the server with so many requests at once so we break it up
                    // into smaller chunks
                    List<List<SelrofenUser>> partitionedUsers = CollectionsKt.chunked(SelrofenUser.getUserCacheList(), 100);
                    for (int i = 0; i < partitionedUsers.size(); i++) {
                        List<SelrofenUser> users = partitionedUsers.get(i);
                        // The lambda needs an effectively final copy of the loop counter to log
                        // which chunk finished.
                        final int index = i;
                        Timber.i("Refreshing status of users in chunk %d", index);
                        // The refreshes finish asynchronously, so chunks may complete out of order
                        // and after this method returns.
                        activeSession.getUserStatusManager().refreshUsers(users, true, true, true, false, nothing -> {
                            Timber.i("Finished refreshing users in chunk %d after contact backup download", index);
                            return null;
                        });
                    }
                }
            } else {
                Timber.e("Unable to restore convo backup");
            }
        } catch (Exception e) {
            // Errors from blockingGet arrive wrapped, so the API code is read from the cause.
            if (e.getCause() instanceof SelrofenAPIException) {
                SelrofenAPIException apiException = (SelrofenAPIException) e.getCause();
                Timber.e("Server returned API code: %d", apiException.getApiCode());
            }
            ExtensionsKt.logNetworkError(e);
        }
    }
}
