/*
 * Keeps the local contact list and a server-side encrypted contact backup in sync. A download is
 * deciphered through the session crypto context, parsed as a ContactBackup protobuf and written
 * into user records; the stored backup version then advances and the pending-backup flag clears.
 * Uploads go through SetContactBackupService and are confirmed by a one-byte '0' response.
 * getBackupUsers, generateContactBackup and convertUsersToBackup turn cached users into an encoded
 * backup payload.
 */
package com.lanbetro.selrofen;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.selrofen.crypto.CipherResult;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.requests.SetContactBackupService;
import com.selrofen.proto.ContactBackupProto;
import com.selrofen.session.Session;
import com.selrofen.util.SelrofenAppClock;
import com.selrofen.utils.HexUtils;

import java.util.ArrayList;
import java.util.Collection;

import timber.log.Timber;

public class SelrofenContactMan {

    /**
     * Empty marker posted through SelrofenCore after a downloaded backup has been applied.
     */
    public final static class ContactBackupEvent {}

    /**
     * Stores the last applied backup version and whether an upload is pending; the download and
     * upload-response paths update both.
     */
    public interface SelrofenContactBackupStorage {
        void setLastContactBackupTimestamp(long timestamp);
        long getLastContactBackupTimestamp();

        void setNeedsContactBackup(boolean value);
        boolean needsContactBackup();
    }

    private Context context;
    private SelrofenAppClock appClock;
    private NetworkClient networkClient;
    private Session session;
    public SelrofenContactBackupStorage storage;

    private SetContactBackupService setContactBackupService;

    public SelrofenContactMan(Context context,
                           SelrofenContactBackupStorage storage,
                           SelrofenAppClock appClock,
                           NetworkClient networkClient,
                           Session session) {
        Timber.i("Initializing SelrofenContactMan");
        this.context = context;
        this.storage = storage;
        this.appClock = appClock;
        this.networkClient = networkClient;
        this.session = session;
        // One upload service is built here and reused by every upload path.
        this.setContactBackupService = new SetContactBackupService(context, appClock, networkClient, session);
    }

    /**
     * Uploads only when storage marks a backup as pending; the flag is cleared by the persist or
     * upload-response paths, not here.
     */
    public void postBackupIfNeeded() {
        if (storage.needsContactBackup()) {
            Timber.i("Starting new contact backup upload");
            setContactBackupService.uploadContactBackup();
        }
    }

    /**
     * True only when the server's version is newer than the last applied one; e.g. stored 5 and
     * latest 7 gives true, while equal values give false.
     */
    public boolean needsContactBackupDownload(long latestVersion) {
        return storage.getLastContactBackupTimestamp() < latestVersion;
    }

    /**
     * Returns false without throwing on a null session, empty response, invalid cipher result,
     * failed or empty decryption, or any exception; it uses the session argument, not the field.
     */
    public boolean processContactBackupDownload(Session session, byte[] response) {
        try {
            if (session == null) {
                Timber.e("User is not logged in");
                return false;
            }

            if (response == null || response.length == 0) {
                Timber.e( "Server returned an empty response");
                return false;
            }

            final CipherResult cipherResult = CipherResult.fromBuffer(response);
            if (cipherResult == null || !cipherResult.isValid()) {
                Timber.e("Invalid contact backup cipher result");
                return false;
            }

            byte[] decipherRemote = session.getCryptoContext().decipherRemote(cipherResult);

            if (decipherRemote == null || decipherRemote.length == 0) {
                Timber.e( "Unable to decrypt contact backup");
                return false;
            }

            final ContactBackupProto.ContactBackup contactBackupProto =
                    ContactBackupProto.ContactBackup.parseFrom(decipherRemote);

            if (contactBackupProto == null) {
                Timber.e("Unable to parse contact backup data");
                return false;
            }

            Timber.i("Processing contact backup from platform %s (%s) with version %d",
                    contactBackupProto.getPlatformName(),
                    contactBackupProto.getPlatformVersion(),
                    contactBackupProto.getVersion());

            // Verification status and signing keys are restored only when the stored value is -1;
            // otherwise local security data is kept.
            boolean restoreSecurityData = storage.getLastContactBackupTimestamp() == -1;
            persistContactBackup(contactBackupProto, contactBackupProto.getVersion(), restoreSecurityData);

            // post a new backup if some user data has been updated
            if (fixUserData()) {
                Timber.i("Uploading contacts backup since some user data has been updated");
                setContactBackupService.uploadContactBackup();
            }

            // signal that we updated the contact backup
            SelrofenCore.postEvent(new ContactBackupEvent());
            return true;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Unblocks and saves every cached user that is both a bot and blocked; returns true if at
     * least one changed.
     */
    public boolean fixUserData() {
        Boolean update = false;

        // unblock all blocked bots
        for (SelrofenUserInterface selrofenUser : SelrofenUser.getUserCacheList()) {
            if (selrofenUser.isBot() && selrofenUser.isBlocked()) {
                selrofenUser.setBlocked(false);
                selrofenUser.save();
                update = true;
            }
        }

        return update;
    }

    /**
     * For each contact it finds the user by ID hash or creates one from the alias, overwrites the
     * hidden, blocked and starred flags, sets names only when present and non-empty, and saves.
     * Version and pending flag are stored only after all contacts succeed; an exception mid-list
     * leaves earlier users saved, storage unchanged, and returns false.
     */
    public boolean persistContactBackup(ContactBackupProto.ContactBackup contactBackup,
                                        long version,
                                        boolean restoreSecurityData) {
        try {
            for (ContactBackupProto.ContactBackup.Contact contact : contactBackup.getContactsList()) {
                Timber.i("Processing contact backup user: %s", contact.getIdHash());

                SelrofenUserInterface selrofenUser = SelrofenUser.getUserWithServerIDHash(contact.getIdHash());
                if (selrofenUser == null) {
                    Timber.i("Creating new user from backup");
                    Timber.d("New user alias: %s", contact.getId());
                    selrofenUser = SelrofenUser.createNewUserWithAlias(contact.getId());
                }

                selrofenUser.setIsHidden(contact.getInactive());
                selrofenUser.setBlocked(contact.getBlocked());
                selrofenUser.setIsStarred(contact.getStarred());

                // Optional fields
                if (contact.hasName() && !TextUtils.isEmpty(contact.getName())) {
                    selrofenUser.setUserName(contact.getName());
                }

                if (contact.hasCustomName() && !TextUtils.isEmpty(contact.getCustomName())) {
                    selrofenUser.setCustomName(contact.getCustomName());
                }

                if (restoreSecurityData) {
                    if (contact.hasVerificationStatus()) {
                        selrofenUser.setUserVerificationStatus(SelrofenUserVerificationStatus
                                .fromVerificationStatus(contact.getVerificationStatus()));
                    }

                    if (contact.hasSigningKey()) {
                        selrofenUser.setUserSigningKey(contact.getSigningKey().toByteArray());
                    }
                }

                // Room version is applied whenever present, regardless of restoreSecurityData.
                if (contact.hasRoomVersion()) {
                    Timber.d("Restoring room version from contact backup: %d", contact.getRoomVersion());
                    selrofenUser.setCRSVersion(contact.getRoomVersion());
                }

                // update user in the db
                selrofenUser.save();
            }

            Timber.i("Updating last contact backup timestamp to %d", version);
            storage.setLastContactBackupTimestamp(version);
            storage.setNeedsContactBackup(false);
            return true;

        } catch(Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Success is exactly one byte equal to ASCII '0'; any other response is logged as hex and
     * leaves the stored version and pending flag unchanged.
     */
    public boolean processContactBackupUploadResponse(long latestVersion, byte[] response) {
        if (response == null) {
            Timber.e("Unable to process contact backup upload because response is null");
            return false;
        }

        if (SelrofenSession.getActiveSession() == null) {
            Timber.e("Unable to process contact backup upload because session is null");
            return false;
        }

        // if we recieved a valid responds
        if (response.length == 1 && response[0] == '0') {
            Timber.i("Updating last contact backup timestamp to %d", latestVersion);
            storage.setLastContactBackupTimestamp(latestVersion);
            storage.setNeedsContactBackup(false);
            return true;
        } else {
            Timber.e( "Received unexpected response from contact backup upload: %s", HexUtils.toHex(response));
        }
        return false;
    }

    /**
     * Collects cached users with a non-empty alias, skipping the self user and, when the device
     * config enables it, the compliance bot. An exception ends collection early and returns what
     * was gathered so far.
     */
    public ArrayList<SelrofenUserInterface> getBackupUsers() {
        ArrayList<SelrofenUserInterface> backupUsers = new ArrayList<>();
        try {
            // get local user
            SelrofenUser selfUser = SelrofenUser.getSelfUser();

            // get all users in the local cache list
            for (SelrofenUser dbUser : SelrofenUser.getUserCacheList(true)) {
                // skip ourselves
                if (dbUser.getServerIdHash().equals(selfUser.getServerIdHash()))
                    continue;

                // add users aliased too the backup users list
                if (dbUser.getUserAlias() != null && !dbUser.getUserAlias().isEmpty()) {
                    // do not backup compliance bot users
                    if (SelrofenCore.getDeviceConfig().exists() &&
                            SelrofenCore.getDeviceConfig().isComplianceBotEnabled() &&
                            dbUser.getServerIdHash().equals(SelrofenCore.getDeviceConfig().getComplianceBotServerIDHash()))
                        continue;

                    backupUsers.add(dbUser);
                }
            }

            // log all backup users alias'
            Timber.i("Backing up %d selrofen users", backupUsers.size());
            for (SelrofenUserInterface selrofenUser : backupUsers) {
                Timber.d("Backing up %s", selrofenUser.getUserAlias());
            }

        } catch (Exception e) {
            Timber.e(e);
        }
        return  backupUsers;
    }

    /**
     * A null collection yields a backup with only platform and version fields.
     */
    public ContactBackupProto.ContactBackup generateContactBackup(Collection<SelrofenUserInterface> backupusers, long version) {

        ContactBackupProto.ContactBackup.Builder contactBackup = ContactBackupProto.ContactBackup.newBuilder()
                .setPlatformName("Android")
                .setPlatformVersion(Long.toString(SelrofenCore.getApplicationVersion()))
                .setVersion(version);

        if (backupusers == null) {
            return contactBackup.build();
        }

        for (SelrofenUserInterface selrofenUser : backupusers) {
            // get backup value
            ContactBackupProto.ContactBackup.Contact.Builder backupUser = ContactBackupProto.ContactBackup.Contact.newBuilder()
                    .setId(selrofenUser.getUserAlias())
                    .setIdHash(selrofenUser.getServerIdHash())
                    .setInactive(selrofenUser.isHidden())
                    .setBlocked(selrofenUser.isBlocked())
                    .setStarred(selrofenUser.getIsStarred())
                    .setRoomVersion(selrofenUser.getCRSVersion());

            // set any optional values
            SelrofenUserVerificationStatus verificationStatus =
                    SelrofenUserVerificationStatus.fromValue(selrofenUser.getVerificationStatus());
            // VERIFIED maps to VERIFIED, and both UNVERIFIED and FAILED map to UNVERIFIED; any
            // other status leaves the field unset.
            switch (verificationStatus) {
                case VERIFIED:
                    backupUser.setVerificationStatus(ContactBackupProto.ContactBackup.Contact
                            .VerificationStatus.VERIFIED);
                    break;
                case UNVERIFIED:
                case FAILED:
                    backupUser.setVerificationStatus(ContactBackupProto.ContactBackup.Contact
                            .VerificationStatus.UNVERIFIED);
                    break;
            }


            if (selrofenUser.getUserSigningKey() != null) {
                // The signing key is included whenever present; only restore applies it
                // conditionally.
                backupUser.setSigningKey(ByteString.copyFrom(selrofenUser.getUserSigningKey()));
            }

            if (!TextUtils.isEmpty(selrofenUser.getUserName())) {
                backupUser.setName(selrofenUser.getUserName());
            }

            if (!TextUtils.isEmpty(selrofenUser.getCustomName())) {
                backupUser.setCustomName(selrofenUser.getCustomName());
            }

            // add user
            contactBackup.addContacts(backupUser);
        }

        return contactBackup.build();
    }

    /**
     * Returns null for a null collection; otherwise the protobuf bytes are encoded by the active
     * session.
     */
    public byte[] convertUsersToBackup(Collection<SelrofenUserInterface> backupUsers, long version, SelrofenStatus statusOut) {
        if (backupUsers == null) {
            return null;
        }

        ContactBackupProto.ContactBackup contactBackup = generateContactBackup(backupUsers, version);
        if (contactBackup != null) {
            return SelrofenSession.activeSessionEncodeUserBackup(contactBackup.toByteArray());
        }

        return null;
    }
}
