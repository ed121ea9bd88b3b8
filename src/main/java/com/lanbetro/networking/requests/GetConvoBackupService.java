/*
 * Downloads the account's convo backups with a blocking REST call on the IntentService worker
 * thread, turns the response into backup objects, and restores them. When SelrofenCore.enableCRS
 * is set the whole list goes to the room state manager; otherwise each backup is restored here and
 * added to the convo repository. fetchConvoBackups only starts the service, and onHandleIntent
 * does all the work, returning quietly when no session is logged in. Failures are only logged, and
 * no result is reported back to callers.
 */
package com.lanbetro.networking.requests;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.messaging.SecureRoomManager;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.selrofen.SelrofenConvo;
import com.lanbetro.selrofen.SelrofenConvoBackup;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.SelrofenAPIException;
import com.selrofen.networking.model.GetConvoBackupRequest;
import com.selrofen.networking.model.GetConvoBackupResponse;
import com.selrofen.session.Session;
import com.selrofen.util.ExtensionsKt;

import java.util.List;

import timber.log.Timber;

/**
 * {@link IntentService} that fetches encrypted convo backups from the SelrofenIO server and saves
 * them into the app database.
 */
public class GetConvoBackupService extends IntentService {

    private NetworkClient networkClient;
    private ConvoRepository convoRepository;

    public GetConvoBackupService() {
        super("GetConvoBackupService");

        // Both dependencies are read once in the constructor, so SelrofenCore.coreContext must be
        // set up before the system creates this service.
        networkClient = SelrofenCore.coreContext.getNetworkClient();
        convoRepository = SelrofenCore.coreContext.getConvoRepository();
    }

    public static void fetchConvoBackups(@NonNull Context context) {
        Timber.i("Scheduling GetConvoBackupService");

        Intent intent = new Intent(context, GetConvoBackupService.class);
        context.startService(intent);
    }

    /**
     * The intent carries no extras and is never read, so a null intent still runs a full fetch.
     */
    @Override protected void onHandleIntent(@Nullable Intent intent) {
        // Perform the request
        try {
            Timber.i("Fetching convo backup");

            Session activeSession = SelrofenCore.coreContext.getSessionManager().getActiveSession();
            if (activeSession == null) {
                Timber.e("Unable to download convo backup, user is not logged in");
                return;
            }

            GetConvoBackupRequest request = new GetConvoBackupRequest();
            // A network or API error thrown here skips straight to the catch below, so nothing is
            // restored from a failed request.
            GetConvoBackupResponse response = networkClient.getSelrofenRestAPI()
                .getConvoBackup(request)
                .blockingGet();

            List<SelrofenConvoBackup> convoBackups = SelrofenConvo.processConvoDownloadResponse(activeSession, response.getData());
            // A null result takes the else branch and is only logged, so nothing is restored.
            if (convoBackups != null) {
                Timber.i("Downloaded %d convo backups", convoBackups.size());

                if (SelrofenCore.enableCRS) {
                    Timber.i("Restoring convo backups using CRS manager");

                    // With CRS on, the room state manager validates and restores the whole list,
                    // and the convo repository is not touched here.
                    activeSession.getRoomStateManager().validateAndRestoreConvoBackups(convoBackups);
                } else {
                    for (SelrofenConvoBackup convoBackup : convoBackups) {
                        SelrofenConvoInterface convo = SelrofenConvo.restoreFromBackup(convoBackup, false);
                        // A backup that fails to restore is logged and skipped, so the loop still
                        // restores the rest of the list.
                        if (convo != null) {
                            convoRepository.add(convo);

                            // Only secure rooms and group conversations also get a SYNC_REQUEST
                            // room operation; other convos are just added to the repository.
                            if (convo.isSecureRoom() || convo.isGroupConversation()) {
                                Timber.i("Sending room recovery request for room %s", convoBackup.getVgroupid());
                                Timber.d("Sending room recovery request for room %s", convoBackup.getTitle());
                                activeSession.getRoomStateManager().processRoomOperationEvent(
                                    new SecureRoomManager.RoomOperation.Builder()
                                        .setvGroupID(convo.getVGroupID())
                                        .setOperation(SecureRoomManager.Operation.SYNC_REQUEST)
                                        .build()
                                );
                            }
                        } else {
                            Timber.e("Unable to restore convo: %s", convoBackup.getVgroupid());
                        }
                    }
                }
            } else {
                Timber.e("Convo backups are null");
            }
        } catch (Exception e) {
            // The API code is logged only when the thrown exception's cause is a
            // SelrofenAPIException; any other failure goes straight to logNetworkError.
            if (e.getCause() instanceof SelrofenAPIException) {
                SelrofenAPIException apiException = (SelrofenAPIException) e.getCause();
                Timber.e("Server returned API code: %d", apiException.getApiCode());
            }

            ExtensionsKt.logNetworkError(e);
        }
    }
}
