package com.lanbetro.selrofen;

import android.content.Context;

import com.lanbetro.R;
import com.selrofen.networking.SelrofenAPIException;

/**
 * Holds one server or client API result code. Negative codes come from the client side, such as a
 * network failure; zero means success; positive codes come from the server.
 */
public class SelrofenAPICode {

    /**
     * Client-side codes are negative so they never clash with server codes, which are zero or
     * above.
     */
    public final static int AUTOMATIC_VERIFICATION_FAILED = -500;

    public final static int NETWORK_ERROR = -3;
    public final static int UNKNOWN_ERROR = -1;

    public final static int NO_VALID_DEVICES = -34;

    /**
     * No error
     */
    public final static int NO_ERROR = 0;
    /**
     * Server database error
     */
    public final static int SERVER_DATABASE_ERROR = 1;
    /**
     * User not found
     */
    public final static int USER_NOT_FOUND = 2;
    /**
     * User suspended
     */
    public final static int USER_SUSPENDED = 3;
    /**
     * Device suspended
     */
    public final static int DEVICE_SUSPENDED = 4;

    public final static int USERNAME_TAKEN = 6;
    /**
     * Request failed validation
     */
    public final static int VALIDATION_ERROR = 9;
    /**
     * Privacy setting should block the network request
     */
    public final static int PRIVACY_SETTING_BLOCKED = 10;
    /**
     * User not active
     */
    public final static int USER_NOT_ACTIVE = 11;
    /**
     * Sync is disabled
     */
    public final static int SYNC_DISABLED = 12;
    /**
     * Bad username or password
     */
    public final static int BAD_USERNAME_PASSWORD = 13;
    /**
     * Max registration attempts
     */
    public final static int MAX_REGISTRATION_ATTEMPTS = 14;
    /**
     * Duplicate device tag
     */
    public final static int DUPLICATE_DEVICE_TAG = 15;
    /**
     * Message not found
     */
    public final static int MESSAGE_NOT_FOUND = 16;
    /**
     * Decryption error
     */
    public final static int DECRYPTION_ERROR = 17;
    /**
     * Message rate limit
     */
    public final static int MESSAGE_RATE_LIMIT = 18;
    /**
     * Cache is valid according to change_id
     */
    public final static int CACHE_VALID = 20;
    /**
     * Cache should be updated based on new change_id
     */
    public final static int CACHE_NEEDS_UPDATE = 21;
    /**
     * Self networks cannot be searched
     */
    public final static int CANNOT_SEARCH_SELF = 22;
    /**
     * Target user suspended
     */
    public final static int TARGET_USER_SUSPENDED = 24;
    /**
     * Does not allow destruction or other devices
     */
    public final static int SELF_NO_OTHER_APPS = 27;
    /**
     * Registration timed out
     */
    public final static int REGISTRATION_TIMED_OUT = 28;
    /**
     * Invalid email address
     */
    public final static int INVALID_EMAIL_ADDRESS = 29;
    /**
     * An invalid invite code was entered
     */
    public final static int INVALID_INVITE_CODE = 31;
    /**
     * An invalid registration token was entered
     */
    public final static int INVALID_REGISTRATION_TOKEN = 33;
    /**
     * SCIF product required
     */
    public final static int PRODUCT_SCIF_REQUIRED = 34;
    /**
     * PRO product required
     */
    public final static int PRODUCT_PRO_REQUIRED = 35;
    /**
     * Invalid user name and password used for SCIF organization
     */
    public final static int BAD_USERNAME_PASSWORD2 = 50;

    public final static int LEGACY_USER_NOT_MIGRATED = 51;
    /**
     * SSO provisioning failed
     */
    public final static int SSO_FAILED_PROVISIONING = 55;
    /**
     * SSO token expired
     */
    public final static int SSO_TOKEN_EXPIRED = 56;
    /**
     * SSO tokens invalid
     */
    public final static int SSO_TOKENS_INVALID = 57;
    /**
     * Requires SSO to log in
     */
    public final static int PRODUCT_SSO_REQUIRED = 58;
    /**
     * User was registered in another network
     */
    public final static int USER_REGISTERED_IN_OTHER_NETWORK = 59;

    public final static int REQUIRES_SECONDARY_ADMIN = 61;

    public final static int INVALID_ATO_CODE = 62;

    public final static int USER_WAS_DELETED = 63;
    /**
     * Initial sharing of SSO org db to wickrdb failed, try again later
     */
    public final static int SSO_DB_SHARE_ERROR = 64;
    /**
     * Server not available, please try again later
     */
    public final static int SERVER_UNAVAILABLE = 65;
    /**
     * Federation attempt with another organization timed out
     */
    public final static int FEDERATION_USER_TIMEOUT = 66;
    /**
     * Federation attempt with another organization was denied
     */
    public final static int FEDERATION_USER_ACCESS_DENIED = 67;
    /**
     * This admin is the only admin, and there is another primary, so they can't be terminated
     */
    public final static int TERMINATE_REJECTED_SINGLE_ADMIN = 68;
    /**
     * This admin cannot be terminated via the API, a user ticket is needed
     */
    public final static int TERMINATE_REJECTED_BILLING = 69;
    /**
     * Guest users have federation disabled for them via admin settings
     */
    public final static int GUEST_USER_FEDERATION_DISABLED = 72;
    /**
     * Guest users have been blocked by org admins
     */
    public final static int GUEST_USER_BLOCKED = 73;
    /**
     * Sender has a secondary guest/org user association
     * that expired and needs to be reactivated
     */
    public final static int GUEST_SENDER_ASSOCIATION_EXPIRED = 74;
    /**
     * Receiver has a secondary guest/org user association that
     * expired and needs to be reactivated
     */
    public final static int GUEST_RECEIVER_ASSOCIATION_EXPIRED = 75;
    /**
     * User needs to re-authenticate with Authentication Ticket Oracle
     */
    public final static int REQUIRES_ATO_VERIFICATION = 1063;

    /**
     * Starts as NO_ERROR, so a default-built instance reports no error.
     */
    private int value = NO_ERROR;

    public SelrofenAPICode(int value) {
        this.value = value;
    }

    public SelrofenAPICode() {
        this.value = NO_ERROR;
    }

    /**
     * Takes the code straight from the exception, with no range check.
     */
    public SelrofenAPICode(SelrofenAPIException apiException) {
        this.value = apiException.getApiCode();
    }

    /**
     * Only 0 counts as success. Any other value is an error, including codes such as CACHE_VALID
     * (20) that carry information rather than failure.
     */
    public boolean isError() {
        return this.value != NO_ERROR;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Lets one instance be reused for a later result. Instances are mutable, so shared references
     * will all see the change.
     */
    public void updateValue(final int value) {
        this.value = value;
    }

    /**
     * Gives a localized message for the current code. Codes with no case here, such as
     * UNKNOWN_ERROR, SSO_DB_SHARE_ERROR, the federation timeouts, REQUIRES_ATO_VERIFICATION and
     * NO_ERROR itself, get the generic apicode_default text.
     */
    public String toString(final Context context) {
        int resId = R.string.apicode_default;
        switch (value) {
            case AUTOMATIC_VERIFICATION_FAILED:
                resId = R.string.apicode_neg500;
                break;
            case NO_VALID_DEVICES:
                resId = R.string.apicode_neg34;
                break;
            case NETWORK_ERROR:
                resId = R.string.apicode_neg3;
                break;
            case SERVER_DATABASE_ERROR:
                resId = R.string.apicode_1;
                break;
            case USER_NOT_FOUND:
                resId = R.string.apicode_2;
                break;
            case USER_SUSPENDED:
                resId = R.string.apicode_3;
                break;
            case DEVICE_SUSPENDED:
                resId = R.string.apicode_4;
                break;
            case USERNAME_TAKEN:
                resId = R.string.apicode_6;
                break;
            case VALIDATION_ERROR:
                resId = R.string.apicode_9;
                break;
            case PRIVACY_SETTING_BLOCKED:
                resId = R.string.apicode_10;
                break;
            case USER_NOT_ACTIVE:
                resId = R.string.apicode_11;
                break;
            case SYNC_DISABLED:
                resId = R.string.apicode_12;
                break;
            case BAD_USERNAME_PASSWORD:
                resId = R.string.apicode_13;
                break;
            case MAX_REGISTRATION_ATTEMPTS:
                resId = R.string.apicode_14;
                break;
            case DUPLICATE_DEVICE_TAG:
                resId = R.string.apicode_15;
                break;
            case MESSAGE_NOT_FOUND:
                resId = R.string.apicode_16;
                break;
            case DECRYPTION_ERROR:
                resId = R.string.apicode_17;
                break;
            case MESSAGE_RATE_LIMIT:
                resId = R.string.apicode_18;
                break;
            case CACHE_VALID:
                resId = R.string.apicode_20;
                break;
            case CACHE_NEEDS_UPDATE:
                resId = R.string.apicode_21;
                break;
            case CANNOT_SEARCH_SELF:
                resId = R.string.apicode_22;
                break;
            case TARGET_USER_SUSPENDED:
                resId = R.string.apicode_24;
                break;
            case SELF_NO_OTHER_APPS:
                resId = R.string.apicode_27;
                break;
            case REGISTRATION_TIMED_OUT:
                resId = R.string.apicode_28;
                break;
            case INVALID_EMAIL_ADDRESS:
                resId = R.string.apicode_29;
                break;
            case INVALID_INVITE_CODE:
                resId = R.string.apicode_31;
                break;
            case INVALID_REGISTRATION_TOKEN:
                resId = R.string.apicode_33;
                break;
            case PRODUCT_SCIF_REQUIRED:
                resId = R.string.apicode_34;
                break;
            case PRODUCT_PRO_REQUIRED:
                resId = R.string.apicode_35;
                break;
            case BAD_USERNAME_PASSWORD2:
                resId = R.string.apicode_50;
                break;
            case LEGACY_USER_NOT_MIGRATED:
                resId = R.string.apicode_51;
                break;
            case SSO_FAILED_PROVISIONING:
                resId = R.string.apicode_55;
                break;
            case SSO_TOKEN_EXPIRED:
                resId = R.string.apicode_56;
                break;
            case SSO_TOKENS_INVALID:
                resId = R.string.apicode_57;
                break;
            case PRODUCT_SSO_REQUIRED:
                resId = R.string.apicode_58;
                break;
            case USER_REGISTERED_IN_OTHER_NETWORK:
                resId = R.string.apicode_59;
                break;
            case REQUIRES_SECONDARY_ADMIN:
                resId = R.string.apicode_61;
                break;
            case INVALID_ATO_CODE:
                resId = R.string.apicode_62;
                break;
            case USER_WAS_DELETED:
                resId = R.string.apicode_63;
                break;
            case SERVER_UNAVAILABLE:
                resId = R.string.apicode_65;
                break;
            // Both termination refusals share one message resource.
            case TERMINATE_REJECTED_SINGLE_ADMIN:
            case TERMINATE_REJECTED_BILLING:
                resId = R.string.apicode_68_and_69;
                break;
            case GUEST_USER_FEDERATION_DISABLED:
                resId = R.string.apicode_72;
                break;
            case GUEST_USER_BLOCKED:
                resId = R.string.apicode_73;
                break;
            case GUEST_SENDER_ASSOCIATION_EXPIRED:
                resId = R.string.apicode_74;
                break;
            case GUEST_RECEIVER_ASSOCIATION_EXPIRED:
                resId = R.string.apicode_75;
                break;
            default:
                break;
        }

        return context.getString(resId);
    }

}
