/*
 * Runs one registration through native code. It holds the values collected from the user and keeps
 * the most recently constructed context in a static field. Construction first closes any native
 * registration left open, then starts a new one and stores its status. The setters only fill Java
 * fields, so checkForErrors must run before their values reach native code. Request JSON, the
 * processing of server replies, the receipt, the storage keys, the salt and the recovery key are
 * all handled by static natives. The wrappers forward to those natives and report through the
 * inherited status.
 */
package com.lanbetro.selrofen;

import com.lanbetro.util.CoreUtils;

import java.util.Locale;

public class SelrofenRegistrationCtx extends SelrofenManager {

    /**
     * Assigned only at the end of the constructor, so it refers to the latest context built, even
     * if that context's init reported an error.
     */
    private static SelrofenRegistrationCtx activeCtx;

    private String username = null;
    private String password = null;
    private String devType = null;
    private String devTag = null;
    private String atoCode = null;
    private SelrofenRegistrationReceipt receipt = null;

    private boolean isSync;

    /**
     * noTelStore is stored as isSync and also passed to native init. Closing first ends any
     * registration an earlier context left open before the new one starts.
     */
    public SelrofenRegistrationCtx(String inputUsername, boolean getTransientInviteCode, byte[] userData, boolean noTelStore, boolean inbandCheck, SelrofenEnterpriseRegistrationParams regParams) {
        isSync = noTelStore;
        endOrCancelRegistration();
        setStatus(initEnterpriseRegistrationWrapper(inputUsername, getTransientInviteCode, userData, noTelStore, inbandCheck, regParams));
        activeCtx = this;
    }

    public static SelrofenRegistrationCtx getActiveCtx() {
        return activeCtx;
    }

    public boolean setUsername(String inputUsername) {
        // Lower-casing with the English locale keeps the result the same whatever the device
        // locale, so "Alice" becomes "alice" before validation. If validation fails, the previous
        // username stays.
        inputUsername = inputUsername.toLowerCase(Locale.ENGLISH);
        if (CoreUtils.validateUsername(inputUsername)) {
            username = inputUsername;
            return true;
        } else {
            return false;
        }
    }

    public boolean setUsernameForPartner(String inputUsername, String partnerSuffix) {
        // Only the user-entered part is lower-cased and validated; the suffix is added afterwards
        // unchanged, so "Bob" with suffix "@X" is stored as "bob@X".
        inputUsername = inputUsername.toLowerCase(Locale.ENGLISH);
        if (CoreUtils.validateUsername(inputUsername)) {
            username = inputUsername + partnerSuffix;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any password of four or more characters is accepted, and a rejected one leaves the stored
     * password unchanged. A null argument throws NullPointerException from the length check.
     */
    public boolean setPassword(String inputPassword) {
        if (validatePassword(inputPassword)) {
            this.password = inputPassword;
            return true;
        } else {
            return false;
        }
    }

    public void setDevType(String inputDevType) {
        this.devType = inputDevType;
    }

    public void setDevTag(String inputDevTag) {
        this.devTag = inputDevTag;
    }

    /**
     * Sends all collected fields to native code with store_dev_tag false. It replaces the
     * context's status with the result and returns that status.
     */
    public SelrofenStatus checkForErrors() {
        setStatus(updateRegistration(username, password, devType, devTag, atoCode, false));
        return getStatus();
    }

    /**
     * The native call reports through the current status object; if that puts the context in an
     * error state, the JSON is dropped and null is returned.
     */
    public SelrofenRegistrationJson preRegistrationCheckGetSaltString() {
        SelrofenRegistrationJson json = checkRegistrationGetSaltString(getStatus());
        return (isErrorState()) ? null : json;
    }

    public SelrofenAPICode processRegistrationCheckGetSaltResult(byte[] json) {
        return selrofenRegistrationGetSaltProcessResult(json);
    }

    public SelrofenRegistrationJson preRegistrationCheckString() {
        SelrofenRegistrationJson json = checkRegistrationString(getStatus());
        return (isErrorState()) ? null : json;
    }

    private SelrofenRegistrationReceipt toReceipt() {
        return commitRegistrationWrapper(getStatus());
    }

    /**
     * Every call commits again through native code and overwrites the cached receipt.
     */
    public SelrofenRegistrationReceipt getRegistrationInfo() {
        receipt = toReceipt();
        return receipt;
    }

    /**
     * Check results and final results both go to the same native processor,
     * selrofenRegistrationProcessResult.
     */
    public SelrofenAPICode processRegistrationCheckResult(byte[] checkResult) {
        return selrofenRegistrationProcessResult(checkResult);
    }

    public SelrofenAPICode processRegistrationResult(byte[] json) {
        // Send result into RegistrationProcessResult
        return selrofenRegistrationProcessResult(json);
    }

    public byte[] getStorageKeys() {
        return selrofenRegistrationGetStorageKeys();
    }

    public byte[] getDeviceSalt() {
        return selrofenRegistrationGetDeviceSalt();
    }

    public int getInvalidAttemptsRemaining() {
        return selrofenRegistrationGetAttemptsRemaining();
    }

    public byte[] getRecoveryKey() {
        return selrofenRegistrationGetRecoveryKey();
    }

    private boolean validatePassword(String p) {
        if (p.length() >= 4) {
            return true;
        }
        return false;
    }

    //------------------------------JNI methods---------------------------------

    public static native String selrofenGetRegistrationUserIDHash();

    public static native byte[] selrofenGetRegistrationDevId1();

    /**
     * These protected static wrappers let subclasses and the package reach the private natives
     * closeRegistration, initEnterpriseRegistration and commitRegistration.
     */
    protected static void endOrCancelRegistration() {
        closeRegistration();
    }

    protected static SelrofenStatus initEnterpriseRegistrationWrapper(String username, boolean getTransientInviteCode, byte[] userData, boolean noTelStore, boolean inbandCheck, SelrofenEnterpriseRegistrationParams regParams) {
        return initEnterpriseRegistration(username, getTransientInviteCode, userData, noTelStore, inbandCheck, regParams);
    }

    protected static SelrofenRegistrationReceipt commitRegistrationWrapper(SelrofenStatus status) {
        return commitRegistration(status);
    }

    private static native void closeRegistration();

    private static native SelrofenStatus initEnterpriseRegistration(String username, boolean getTransientInviteCode, byte[] userData, boolean noTelStore, boolean inbandCheck, SelrofenEnterpriseRegistrationParams regParams);

    private static native SelrofenRegistrationJson checkRegistrationGetSaltString(SelrofenStatus status);

    private static native SelrofenRegistrationJson checkRegistrationString(SelrofenStatus status);

    private static native SelrofenAPICode selrofenRegistrationGetSaltProcessResult(byte[] saltResultJSON);

    private static native SelrofenRegistrationReceipt commitRegistration(SelrofenStatus status);

    private static native int selrofenRegistrationGetAttemptsRemaining();

    private static native byte[] selrofenRegistrationGetDeviceSalt();

    public static native SelrofenRegistrationJson provisionUserString(SelrofenUserProvisionParams params);

    public static native SelrofenRegistrationJson provisionUserOnPremString(SelrofenUserProvisionOnPremParams params);

    public static native String provisionUserProcessResult(byte[] serverResponse, SelrofenAPICode code, SelrofenStatus status);

    private static native SelrofenAPICode selrofenRegistrationProcessResult(byte[] resultJson);

    private static native byte[] selrofenRegistrationGetStorageKeys();

    private static native byte[] selrofenRegistrationGetRecoveryKey();

    public static native String selrofenRegistrationGetResponseJSON();

    public static native SelrofenStatus setOfflineAttempts(int maxAttempts);

    /**
     * Public and static, so it can be called without a context; checkForErrors uses it with
     * store_dev_tag false.
     */
    public static native SelrofenStatus updateRegistration(String username, String password, String devType, String devTag, String atoCode, boolean store_dev_tag);
}
