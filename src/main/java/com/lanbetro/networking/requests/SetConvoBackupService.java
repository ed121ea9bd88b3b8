/*
 * Builds an encrypted backup of the cached conversations and uploads it as a JobIntentService job.
 * uploadConvoBackup enqueues the work, and onHandleWork requires an active session. It gathers
 * each cached convo's backup, packs them with one app-clock timestamp, encrypts the result through
 * the session's crypto context and sends it with a SHA-256 hex hash of the serialized ciphertext.
 * Failures are only logged; no Event is posted.
 */
package com.lanbetro.networking.requests;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.selrofen.SelrofenConvo;
import com.lanbetro.selrofen.SelrofenConvoBackup;
import com.selrofen.crypto.CipherResult;
import com.selrofen.di.SelrofenCoreContext;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.SelrofenAPIException;
import com.selrofen.networking.model.SetConvoBackupRequest;
import com.selrofen.networking.model.SetConvoBackupResponse;
import com.selrofen.session.Session;
import com.selrofen.util.ExtensionsKt;
import com.selrofen.util.SelrofenAppClock;
import com.selrofen.utils.HexUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class SetConvoBackupService extends JobIntentService {

    /**
     * JobIntentService requires each job ID to be used by only one service class, so this value
     * must not be shared with another service.
     */
    private static final int JOB_ID = 1030;
    private final SelrofenCoreContext coreContext = SelrofenCore.coreContext;
    /**
     * These fields are read from SelrofenCore.coreContext when the service is constructed, so the
     * core must already be set up by then.
     */
    private final SelrofenAppClock appClock = coreContext.getAppClock();
    private final NetworkClient networkClient = coreContext.getNetworkClient();
    private final ConvoRepository convoRepository = coreContext.getConvoRepository();

    public static void uploadConvoBackup(Context context) {
        Intent intent = new Intent(context, SetConvoBackupService.class);
        JobIntentService.enqueueWork(context, SetConvoBackupService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            Timber.i("Uploading new convo backup");
            Session session = coreContext.getSessionManager().getActiveSession();
            if (session == null) {
                Timber.e("User is not logged in, cannot upload convo backup");
                return;
            }

            // An empty cache is not treated as a failure, so a backup with zero entries is still
            // packed and uploaded.
            SelrofenConvoBackup[] convoBackups = getConvoBackups();
            Timber.i("Convo backup size: %s", convoBackups.length);
            // This single timestamp is written into the packed backup and also sent in the
            // request, so the two always match.
            long timestamp = appClock.getCurrentTime();
            byte[] convoBackupBytes = SelrofenConvo.selrofenConvoBackupCreate(convoBackups, timestamp);

            CipherResult cipherResult = session.getCryptoContext().cipherRemote(convoBackupBytes);
            // A null cipher result stops the upload before anything is sent.
            if (cipherResult == null) {
                Timber.e("Unable to encrypt convo backup");
                return;
            }

            byte[] cipherBytes = cipherResult.serialize();
            // The hash is computed over the serialized ciphertext that is uploaded, not over the
            // plaintext backup bytes.
            String hash = HexUtils.toHexString(session.getCipher().generateSHA256(cipherBytes));
            SetConvoBackupRequest request = new SetConvoBackupRequest(hash, timestamp, cipherBytes);
            SetConvoBackupResponse response = networkClient.getSelrofenRestAPI().setConvoBackup(request)
                    .blockingGet();

            if (response.getApiCode() == 0) {
                Timber.i("Successfully uploaded %d convo backups", convoBackups.length);
            } else {
                Timber.e("Unable to upload convo backup, server returned API code: %d", response.getApiCode());
            }
        } catch (Exception e) {
            // An API failure from blockingGet arrives wrapped, so the cause is unwrapped to log
            // its API code. logNetworkError then runs for every exception.
            if (e.getCause() instanceof SelrofenAPIException) {
                Timber.e("Server returned API code: %d", ((SelrofenAPIException) e.getCause()).getApiCode());
            }
            ExtensionsKt.logNetworkError(e);
        }
    }

    /**
     * Reads the repository's in-memory cache and skips any convo whose getConvoBackup returns
     * null.
     */
    private SelrofenConvoBackup[] getConvoBackups() {
        Collection<SelrofenConvoInterface> convos = convoRepository.getCache();

        List<SelrofenConvoBackup> backups = new ArrayList<>();
        for (SelrofenConvoInterface convo : convos) {
            SelrofenConvoBackup backup = convo.getConvoBackup();
            if (backup == null) {
                continue;
            }
            Timber.i("Adding %s to backup", backup.getVgroupid());
            backups.add(backup);
        }

        return backups.toArray(new SelrofenConvoBackup[backups.size()]);
    }
}
