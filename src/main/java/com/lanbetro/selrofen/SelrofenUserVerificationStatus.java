/*
 * Maps a user's verification state to stored integers (-1, 0, 2) and to and from the
 * contact-backup protobuf status. Unknown integers and unmapped protobuf values become UNVERIFIED.
 * In both directions FAILED and PENDING collapse to UNVERIFIED, so a round trip through the backup
 * format keeps only VERIFIED and UNVERIFIED.
 */
package com.lanbetro.selrofen;

import com.selrofen.proto.ContactBackupProto;

public enum SelrofenUserVerificationStatus {
    FAILED(-1),
    UNVERIFIED(0),
    VERIFIED(2);

    private int value;
    private SelrofenUserVerificationStatus(int _value)
    {
        value = _value;
    }

    public int getValue()
    {
        return value;
    }

    public static SelrofenUserVerificationStatus fromValue(int v)
    {
        // Any integer that matches no constant, such as 1, falls through to UNVERIFIED instead of
        // throwing.
        for(SelrofenUserVerificationStatus status : values())
        {
            if(status.getValue() == v)
            {
                return status;
            }
        }
        return UNVERIFIED;
    }

    public ContactBackupProto.ContactBackup.Contact.VerificationStatus toVerificationStatus() {
        switch (this) {
            case FAILED:
                // FAILED is written to backups as UNVERIFIED, so a restored contact comes back as
                // UNVERIFIED, not FAILED.
                return UNVERIFIED.toVerificationStatus();
            case UNVERIFIED:
                return ContactBackupProto.ContactBackup.Contact.VerificationStatus.UNVERIFIED;
            case VERIFIED:
                return ContactBackupProto.ContactBackup.Contact.VerificationStatus.VERIFIED;
            default:
                return UNVERIFIED.toVerificationStatus();
        }
    }

    public static com.lanbetro.selrofen.SelrofenUserVerificationStatus fromVerificationStatus(ContactBackupProto.ContactBackup.Contact.VerificationStatus s) {
        // A null argument throws NullPointerException, since a Java switch on a null enum does
        // that.
        switch (s) {
            case UNVERIFIED:
                return UNVERIFIED;
            case PENDING:
                return UNVERIFIED;
            case VERIFIED:
                return VERIFIED;
            default:
                return UNVERIFIED;
        }
    }
}
