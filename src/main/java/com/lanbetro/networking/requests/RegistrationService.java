/*
 * Registers a user account on this device from a background IntentService. The static
 * registerUser(Context, details) only starts the service. onHandleIntent runs the full flow on the
 * worker thread and posts the resulting Event through SelrofenCore.postEvent. The flow builds or
 * reuses a registration context, may fetch the existing account salt, and sends a check request.
 * It then branches into account termination, password change or standard registration, and a
 * standard registration finishes in processRegisteredUser. Most failures come back as an Event
 * with success false and a localized message or API code, not as an exception.
 */
package com.lanbetro.networking.requests;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanbetro.R;
import com.lanbetro.SelrofenCore;
import com.lanbetro.helpers.SharedPreferencesHelper;
import com.lanbetro.registration.RegistrationDetails;
import com.lanbetro.util.LockoutUtil;
import com.lanbetro.selrofen.SelrofenAPICode;
import com.lanbetro.selrofen.SelrofenCryptoIface;
import com.lanbetro.selrofen.SelrofenDBAdapter;
import com.lanbetro.selrofen.SelrofenDBKey;
import com.lanbetro.selrofen.SelrofenEnterpriseRegistrationParams;
import com.lanbetro.selrofen.SelrofenFileCache;
import com.lanbetro.selrofen.SelrofenPasswordChanger;
import com.lanbetro.selrofen.SelrofenRegistrationCtx;
import com.lanbetro.selrofen.SelrofenRegistrationJson;
import com.lanbetro.selrofen.SelrofenRegistrationReceipt;
import com.lanbetro.selrofen.SelrofenSession;
import com.lanbetro.selrofen.SelrofenStatus;
import com.selrofen.crypto.CryptoEngine;
import com.selrofen.crypto.Digest;
import com.selrofen.crypto.KDFMeta;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.model.TerminateAccountRequest;
import com.selrofen.networking.model.TerminateAccountResponse;
import com.selrofen.repository.SelrofenKeyPairRepositoryImpl;
import com.selrofen.sdk.RegistrationCipherData;
import com.selrofen.sdk.SelrofenDevice;
import com.selrofen.session.Session;
import com.selrofen.util.ExtensionsKt;
import com.selrofen.utils.Base64Utils;
import com.selrofen.utils.HexUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import kotlin.text.StringsKt;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RegistrationService extends IntentService {
    /**
     * Intent extra key shared by the static starter and onHandleIntent; both sides must use the
     * same key for the Parcelable details to arrive.
     */
    private static final String EXTRA_REGISTRATION_DETAILS = "registrationDetails";
    /**
     * Preference key under which processRegisteredUser stores the username after a successful
     * registration; it is public so other code can read the stored value.
     */
    public static final String PREF_ACCOUNT_USERNAME = "accountUsername";

    /**
     * The name passed to IntentService labels the worker thread that runs onHandleIntent.
     */
    public RegistrationService() {
        super("RegistrationService");
    }

    /**
     * Fire and forget: the caller gets nothing back here, and the outcome arrives later as an
     * Event posted from onHandleIntent.
     */
    public static void registerUser(Context context, RegistrationDetails details) {
        Intent intent = new Intent(context, RegistrationService.class);
        intent.putExtra(EXTRA_REGISTRATION_DETAILS, details);
        context.startService(intent);
    }

    /**
     * Result object posted to event listeners. errorMessage holds a localized string, apiCode
     * holds the server or context code, and attemptsRemaining is only filled when a check fails.
     */
    public static class Event {
        public boolean success;
        public String errorMessage;
        public SelrofenAPICode apiCode;
        /**
         * Stays -1 unless a failure path passes ctx.getInvalidAttemptsRemaining().
         */
        public int attemptsRemaining = -1;
        /**
         * Only filled for REQUIRES_ATO_VERIFICATION results, with the platform names built by
         * getDeviceStrings.
         */
        public ArrayList<String> deviceStrings;
        public RegistrationDetails details;
        /**
         * Set only after processRegisteredUser succeeds far enough to build its final event; every
         * other result leaves it null.
         */
        public byte[] recoveryKey;

        /**
         * Success and plain failure events get an empty message rather than null.
         */
        public Event(boolean success, RegistrationDetails details) {
            this(success, details, "", null);
        }

        public Event(boolean success, RegistrationDetails details, String errorMessage) {
            this(success, details, errorMessage, null);
        }

        public Event(boolean success, RegistrationDetails details, SelrofenAPICode apiCode) {
            this(success, details, "", apiCode);
        }

        public Event(boolean success, RegistrationDetails details, String errorMessage, SelrofenAPICode apiCode) {
            this(success, details, errorMessage, apiCode, -1);
        }

        /**
         * Every constructor above chains here, so they all get a non-null message and an
         * attemptsRemaining of -1 unless one is given.
         */
        public Event(boolean success, RegistrationDetails details, String errorMessage, SelrofenAPICode apiCode, int attemptsRemaining) {
            this.success = success;
            this.details = details;
            this.errorMessage = errorMessage;
            this.apiCode = apiCode;
            this.attemptsRemaining = attemptsRemaining;
        }

        /**
         * This constructor does not chain, so errorMessage stays null and attemptsRemaining keeps
         * its field default of -1.
         */
        public Event(boolean success, RegistrationDetails details, SelrofenAPICode apiCode,
                     ArrayList<String> deviceStrings) {
            this.success = success;
            this.details = details;
            this.apiCode = apiCode;
            this.deviceStrings = deviceStrings;
        }
    }

    /**
     * Runs on the IntentService worker thread, so the blocking network calls inside registerUser
     * are allowed here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.i("Registering user");
        // May be null if the service was started without the extra; registerUser posts a failure
        // event for that case and then throws.
        RegistrationDetails details = intent.getParcelableExtra(EXTRA_REGISTRATION_DETAILS);

        // Uses the shared network client from the core context; the overload below takes it as a
        // parameter so it can be called synchronously with another client.
        Event event = registerUser(getApplicationContext(), details, SelrofenCore.coreContext.getNetworkClient());
        SelrofenCore.postEvent(event);
    }

    /**
     * Synchronous registration that returns its Event instead of posting it. The only exception is
     * the missing-details case, which posts an event itself and then throws. The username is
     * lowercased in every call that passes it on.
     */
    public static Event registerUser(Context context, RegistrationDetails details, NetworkClient networkClient) {
        if (details == null) {
            // The failure event is posted before throwing so listeners still hear about the failed
            // attempt even though no Event is returned.
            SelrofenCore.postEvent(new Event(false, null, context.getString(R.string.api_registration_error_missing_details)));
            throw new IllegalArgumentException("Must provide EXTRA_REGISTRATION_DETAILS");
        }

        String platform = "Android";

        // When a saved device configuration exists, its registration keys are handed to the crypto
        // layer before any registration context is built.
        if (SelrofenCore.getDeviceConfig().exists()) {
            Timber.i("Server configuration exists, updating registration keys");
            SelrofenCryptoIface.cryptoSetServerKeys(SelrofenCore.getDeviceConfig().getRegistrationKeys());
        }

        SelrofenDevice device = SelrofenCore.coreContext.getDevice();
        byte[] deviceId = device.getSalt();
        String deviceName = device.getDescription();

        // Debug registrations get a suffix on the device name sent to the server.
        if (details.useDebugTag()) {
            deviceName += " - debug";
        }

        String uuid = device.getUuid();
        SelrofenRegistrationCtx ctx;
        SelrofenStatus status;
        SelrofenEnterpriseRegistrationParams selrofenEnterpriseRegistrationParams;

        // An empty ATO code means a fresh attempt: a new context is built from the device uuid,
        // salt and enterprise parameters. A non-empty code resumes on the context returned by
        // getActiveCtx, so an earlier attempt must have left one active.
        if (details.getAtoCode().isEmpty()) {
            selrofenEnterpriseRegistrationParams = new SelrofenEnterpriseRegistrationParams(details.getUsername().toLowerCase(), details.getTransactionID(), details.getChallenge());
            ctx = new SelrofenRegistrationCtx(uuid, details.isNewUser(), deviceId, details.isSync(), details.isReKey(), selrofenEnterpriseRegistrationParams);
            status = SelrofenRegistrationCtx.updateRegistration(details.getUsername().toLowerCase(), details.getPassword(), platform, deviceName, details.getAtoCode(), details.isChangePassword());
        } else {
            ctx = SelrofenRegistrationCtx.getActiveCtx();
            status = SelrofenRegistrationCtx.updateRegistration(details.getUsername().toLowerCase(), details.getPassword(), platform, deviceName, details.getAtoCode(), details.isChangePassword());
            ctx.preRegistrationCheckString();
        }

        // A bad status from updateRegistration aborts before any network traffic.
        if (status.isError()) {
            Timber.e("Error generating registration context: %s", status.getValue());
            return new Event(false, details, context.getString(R.string.api_registration_invalid_context));
        }

        // Copies the locally tracked offline attempt count into the registration context, narrowed
        // to int.
        status = SelrofenRegistrationCtx.setOfflineAttempts((int)LockoutUtil.getOfflineAttempts());

        if (status.isError()) {
            Timber.e("Error setting offline attempts: %s", status.getValue());
            return new Event(false, details, context.getString(R.string.api_registration_invalid_context));
        }

        // One Response variable is reused for each request in turn; every non-successful response
        // is closed before returning.
        Response response;

        try {
            if (details.getAtoCode().isEmpty()) {
                // Stays empty unless the salt fetch below succeeds and deciphers. Only the
                // terminate branch reads it, and it fails there when the salt is blank.
                String accountSalt = "";

                // The salt is only fetched for an existing account being synced, not for new
                // users.
                if (!details.isNewUser() && details.isSync()) {
                    Timber.i("Fetching existing account salt from the server");

                    SelrofenRegistrationJson json = ctx.preRegistrationCheckGetSaltString();
                    // Uses the same check endpoint as the main check, but with the salt-request
                    // JSON from the context.
                    response = networkClient.performRequest("registerUserCheck.php", json.jsonID, json.jsonSecure, null);

                    if (!response.isSuccessful()) {
                        Timber.e("Account salt network call failed: %d", response.code());
                        try {
                            response.close();
                        } catch (Exception e) {
                        }

                        return new Event(false, details, context.getString(R.string.api_error_network));
                    }

                    Timber.i("Processing account salt response");

                    // The body is read once into bytes because an OkHttp body can be consumed only
                    // once, and the bytes are needed both for the context and for the manual
                    // decipher below.
                    byte[] responseBody = response.body().bytes();
                    SelrofenAPICode apiCode = ctx.processRegistrationCheckGetSaltResult(responseBody);

                    // A salt error carries the remaining invalid-attempt count so the caller can
                    // show how many tries are left.
                    if (apiCode.isError()) {
                        Timber.e("Error fetching account salt: %s", apiCode.getValue());
                        return new Event(false, details, context.getString(R.string.api_registration_unable_to_fetch_account), apiCode, ctx.getInvalidAttemptsRemaining());
                    }


                    /*
                     * Attempt to manually decipher the RUC response to extract the user's account salt
                     */
                    try {
                        // Uses the request's jsonID and key to decipher the same response bytes.
                        // The server JSON is expected to hold the salt as a Base64 string under
                        // "salt".
                        RegistrationCipherData registrationCipherData = new RegistrationCipherData(json.jsonID, "", "", json.key);
                        byte[] decipheredPayload = SelrofenCore.coreContext.getCipher().decipherRegistrationData(responseBody, registrationCipherData);
                        String jsonStr = new String(decipheredPayload);
                        JSONObject serverJson = new JSONObject(jsonStr);
                        accountSalt = serverJson.getString("salt");
                    } catch (Exception e) {
                        // A decipher failure is only logged, so the flow continues with an empty
                        // salt; only a later terminate request is affected.
                        Timber.e("Unable to manually decrypt RUC response");
                        Timber.e(e);
                    }
                }

                Timber.i("Generating registration json");

                // The main check JSON is built after the optional salt step, on the same context.
                SelrofenRegistrationJson json = ctx.preRegistrationCheckString();
                response = networkClient.performRequest("registerUserCheck.php", json.jsonID, json.jsonSecure, null);

                if (response.isSuccessful()) {
                    Timber.i("Processing registration server response");

                    SelrofenAPICode apiCode = ctx.processRegistrationCheckResult(response.body().bytes());

                    // An error stops the flow unless it is USERNAME_TAKEN during a re-key. A
                    // re-key that gets USERNAME_TAKEN continues, while a normal registration with
                    // the same code fails here.
                    if (apiCode.isError() && (apiCode.getValue() != SelrofenAPICode.USERNAME_TAKEN || !details.isReKey())) {
                        // An ATO verification request returns the platforms of the account's
                        // active devices instead of an error message.
                        if (apiCode.getValue() == SelrofenAPICode.REQUIRES_ATO_VERIFICATION) {
                            ArrayList<String> deviceStrings = getDeviceStrings();
                            return new Event(false, details, apiCode, deviceStrings);
                        }

                        Timber.e("Error registering user: %s", apiCode.getValue());
                        return new Event(false, details, context.getString(R.string.api_registration_unable_to_process_response), apiCode, ctx.getInvalidAttemptsRemaining());
                    }

                    Timber.i("Successfully processed registration response");
                } else {
                    Timber.e("Network error while registering use: %d", response.code());

                    try {
                        response.close();
                    } catch (Exception e) {
                    }

                    return new Event(false, details, context.getString(R.string.api_error_network));
                }

                SelrofenRegistrationReceipt receipt = ctx.getRegistrationInfo();

                // Terminate branch: it derives a server auth key from the session's username hash,
                // the password and the fetched salt, then calls the REST terminate endpoint.
                if (details.isTerminateAccount()) {
                    Timber.i("Handling terminate account registration");

                    // Any exception in this block, including from the session lookup or the
                    // blocking REST call, is reported as a network error by the catch below.
                    try {
                        // A blank salt means the fetch was skipped (new user or not syncing) or
                        // the decipher failed.
                        if (accountSalt == null || StringsKt.isBlank(accountSalt)) {
                            return new Event(false, details, context.getString(R.string.api_error_unknown));
                        } else {
                            Session session = SelrofenSession.getActiveSession();
                            byte[] saltBytes = Base64Utils.fromBase64(accountSalt);
                            byte[] authKey = generateServerAuthKey(session.getUsernameHash(), details.getPassword(), saltBytes);

                            // generateServerAuthKey returns null on bad input or failure, which is
                            // treated here as an unknown error.
                            if (authKey != null && authKey.length != 0) {
                                TerminateAccountRequest request = new TerminateAccountRequest(Base64Utils.toBase64String(authKey),
                                        null, null, null);

                                // blockingGet waits on the worker thread for the REST result; an
                                // API code of 0 counts as success.
                                TerminateAccountResponse terminateAccountResponse = networkClient
                                        .getSelrofenRestAPI()
                                        .terminateAccount(request)
                                        .blockingGet();

                                Timber.i("Terminate account response code: %d", terminateAccountResponse.getApiCode());

                                if (terminateAccountResponse.getApiCode() == 0) {
                                    Timber.i("Successfully terminated account");
                                    return new Event(true, details);
                                } else {
                                    Timber.e("Unable to terminate account");
                                    return new Event(false, details, context.getString(R.string.api_terminate_account_failure));
                                }
                            } else {
                                Timber.e("Unable to generate auth key");
                                return new Event(false, details, context.getString(R.string.api_error_unknown));
                            }
                        }
                    } catch (Exception e) {
                        ExtensionsKt.logNetworkError(e);
                        return new Event(false, details, context.getString(R.string.api_error_network));
                    }
                } else if (details.isChangePassword()) {
                    Timber.i("Handling change password registration");

                    if (!TextUtils.isEmpty(details.getNewPassword())) {
                        String jsonStr = SelrofenPasswordChanger.activeSessionInitPasswordChangeString(details.getPassword(), details.getNewPassword());

                        // An empty init string gives a plain failure event with an empty message.
                        if (TextUtils.isEmpty(jsonStr)) {
                            return new Event(false, details);
                        }

                        try {
                            // Sent under the active session's app ID rather than the registration
                            // context's JSON ID.
                            response = networkClient.performRequest("doChangePw.php", SelrofenSession.getActiveSession().getAppID(), jsonStr, null);

                            if (response.isSuccessful()) {
                                String string = new String(response.body().bytes());
                                // The body is expected to be a bare decimal API code; a
                                // non-numeric body throws NumberFormatException, which the catch
                                // below reports as a network error.
                                SelrofenAPICode apiCode = new SelrofenAPICode(Integer.valueOf(string));

                                if (apiCode.isError()) {
                                    Timber.e("Error changing password: %s", apiCode.getValue());
                                    return new Event(false, details, apiCode);
                                }

                                // The storage keys are exported under the new password and
                                // persisted only after the server accepts the change, so a
                                // rejected change leaves the stored keys untouched.
                                boolean success = SelrofenFileCache.saveStorageKeys(context, SelrofenFileCache.exportAccountStorageKeys(details.getNewPassword()));

                                if (!success) {
                                    Timber.e("Unable to persist updated storage keys");
                                    return new Event(false, details, new SelrofenAPICode(SelrofenAPICode.UNKNOWN_ERROR));
                                }

                                Timber.i("Finished processing change password registration. Success: %s", success);

                                // success is always true by this point because the false case
                                // returned just above.
                                return new Event(success, details, apiCode);
                            } else {
                                try {
                                    response.close();
                                } catch (Exception e) {
                                    // Do nothing
                                }
                            }
                        } catch (Exception e) {
                            ExtensionsKt.logNetworkError(e);
                            return new Event(false, details, context.getString(R.string.api_error_network));
                        }

                        // Reached only after a non-successful HTTP response.
                        return new Event(false, details, context.getString(R.string.api_error_network));
                    } else {
                        boolean success = SelrofenFileCache.saveStorageKeys(context, ctx.getStorageKeys());

                        Timber.i("Finished processing change password registration. Success: %s", success);

                        return new Event(success, details);
                    }
                } else {
                    // Standard registration: the receipt's JSON goes to registerUser.php, and an
                    // accepted result continues into local device setup.
                    Timber.i("Processing standard registration");

                    SelrofenRegistrationJson registrationJson = receipt.getJson();

                    response = networkClient.performRequest("registerUser.php", registrationJson.jsonID, registrationJson.jsonSecure, null);

                    if (response.isSuccessful()) {
                        Timber.i("Network call succeeded, processing response");
                        SelrofenAPICode apiCode = ctx.processRegistrationResult(response.body().bytes());

                        if (apiCode.isError()) {
                            if (apiCode.getValue() == SelrofenAPICode.REQUIRES_ATO_VERIFICATION) {
                                ArrayList<String> deviceStrings = getDeviceStrings();
                                return new Event(false, details, apiCode, deviceStrings);
                            }

                            Timber.e("Error registering user: %s", apiCode.getValue());
                            return new Event(false, details, context.getString(R.string.api_registration_unable_to_process_response), apiCode, ctx.getInvalidAttemptsRemaining());
                        }

                        Timber.i("Successfully registered user, preparing device");
                        return processRegisteredUser(context, ctx, receipt, details);
                    } else {
                        Timber.e("Network error while registering user: %d", response.code());

                        try {
                            response.close();
                        } catch (Exception e) {
                            // Do nothing
                        }

                        return new Event(false, details, context.getString(R.string.api_error_network));
                    }
                }
            } else {
                Timber.i("Processing standard registration");

                // Resumed ATO path: the check request is skipped and the receipt goes straight to
                // registerUser.php. Any error code here, REQUIRES_ATO_VERIFICATION included, gets
                // the generic processing message.
                SelrofenRegistrationReceipt receipt = ctx.getRegistrationInfo();
                SelrofenRegistrationJson registrationJson = receipt.getJson();

                response = networkClient.performRequest("registerUser.php", registrationJson.jsonID, registrationJson.jsonSecure, null);

                if (response.isSuccessful()) {
                    Timber.i("Network call succeeded, processing response");
                    SelrofenAPICode apiCode = ctx.processRegistrationResult(response.body().bytes());

                    if (apiCode.isError()) {
                        Timber.e("Error registering user: %s", apiCode.getValue());
                        return new Event(false, details, context.getString(R.string.api_registration_unable_to_process_response), apiCode, ctx.getInvalidAttemptsRemaining());
                    }

                    Timber.i("Successfully registered user, preparing device");
                    return processRegisteredUser(context, ctx, receipt, details);
                } else {
                    Timber.e("Network error while registering user: %d", response.code());

                    try {
                        response.close();
                    } catch (Exception e) {
                        // Do nothing
                    }

                    return new Event(false, details, context.getString(R.string.api_error_network));
                }
            }
        } catch (SocketTimeoutException e) {
            Timber.e("Network timed out while registering user: %s", e.getMessage());
            ExtensionsKt.logNetworkError(e);
            return new Event(false, details, context.getString(R.string.api_error_network_timed_out));
        } catch (SSLException | UnknownHostException e) {
            Timber.e("Network error while registering user: %s", e.getMessage());
            ExtensionsKt.logNetworkError(e);
            return new Event(false, details, context.getString(R.string.api_error_network));
        } catch (Exception e) {
            ExtensionsKt.logNetworkError(e);
            Timber.e("Unknown error while registering user");
            return new Event(false, details, context.getString(R.string.api_registration_error_generic));
        }
    }

    /**
     * Reads the last registration response JSON from the context and turns its "active_devices"
     * array into display platform names. A missing array gives an empty list. A JSONException is
     * only printed, and since entries are added after the loop, the list is empty if parsing fails
     * partway.
     */
    private static ArrayList<String> getDeviceStrings() {
        String responseJSON = SelrofenRegistrationCtx.selrofenRegistrationGetResponseJSON();
        ArrayList<String> deviceStrings = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseJSON);
            if (!jsonObject.has("active_devices"))
                return deviceStrings;

            JSONArray devices = jsonObject.getJSONArray("active_devices");

            String firstPlatform = "";
            String secondPlatform = "";

            // Only the first two entries are looked at
            for (int i = 0; i < devices.length() && i != 2; i++) {
                JSONObject device = devices.getJSONObject(i);
                int deviceCount;
                int expectedCount;
                // Entries without "deviceCount" count as 0 for both values.
                if (device.has("deviceCount")) {
                    deviceCount = device.getInt("deviceCount");
                    expectedCount = deviceCount + 0;
                } else {
                    deviceCount = 0;
                    expectedCount = 0;
                }

                if (device.has("platform"))
                {
                    String jsonPlatform = device.getString("platform");
                    String platform;
                    // Only these exact lowercase keys map to display names; anything else,
                    // including other casing, becomes an empty string.
                    switch (jsonPlatform) {
                        case "iphone":
                            platform = "iPhone";
                            break;
                        case "android":
                            platform = "Android";
                            break;
                        case "mac":
                            platform = "macOS";
                            break;
                        case "linux":
                            platform = "Linux";
                            break;
                        case "windows":
                            platform = "Windows";
                            break;
                        default:
                            platform = "";
                            break;
                    }
                    if (expectedCount == deviceCount) {
                        firstPlatform = platform;
                    } else {
                        secondPlatform = platform;
                    }
                }
            }
            // The result has one entry when only firstPlatform is set, and two otherwise. For
            // example, if no entry has a "platform" field, both names stay "" and the list is ["",
            // ""].
            if (!firstPlatform.isEmpty() && secondPlatform.isEmpty()) {
                deviceStrings.add(firstPlatform);
            } else {
                deviceStrings.add(firstPlatform);
                deviceStrings.add(secondPlatform);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceStrings;
    }

    /**
     * Local setup after the server accepts the registration. The storage keys must be saved first,
     * because the database key is derived from the password and those keys. The database must be
     * initialized before the account is saved and the key pair repository opens it through
     * SelrofenDBAdapter.getDatabase(). Each failed step returns its own message and skips the
     * rest.
     */
    private static Event processRegisteredUser(Context context, SelrofenRegistrationCtx ctx, SelrofenRegistrationReceipt receipt, RegistrationDetails details) {
        byte[] storageKeys = ctx.getStorageKeys();

        boolean success = SelrofenFileCache.saveStorageKeys(context, storageKeys);

        if (!success) {
            return new Event(false, details, context.getString(R.string.api_registration_writing_keys));
        }

        String password = details.getPassword();
        String key = SelrofenDBKey.getKeyUsingPassword(password, storageKeys);

        // An empty derived key stops setup before any database is created.
        if (TextUtils.isEmpty(key)) {
            return new Event(false, details, context.getString(R.string.api_registration_generate_db_key));
        }

        boolean createOk = SelrofenCore.coreContext.getDatabaseAdapter().initializeDB(key);

        if (!createOk) {
            return new Event(false, details, context.getString(R.string.api_registration_unable_to_create_database));
        }

        receipt.getAccount().save();

        SelrofenKeyPairRepositoryImpl repository = new SelrofenKeyPairRepositoryImpl(SelrofenDBAdapter.getDatabase());
        repository.saveKeyPair(receipt.getStartingKeyPair());

        SharedPreferences preferences = SharedPreferencesHelper.getDefaultSharedPreferences(context);
        // apply writes the username asynchronously, so the returned event does not wait for the
        // preference to reach disk.
        preferences.edit().putString(PREF_ACCOUNT_USERNAME, details.getUsername()).apply();

        // The server URL is saved only when no device configuration exists yet. Its result decides
        // the final success flag, while an existing configuration counts as success.
        if (!SelrofenCore.getDeviceConfig().exists()) {
            Timber.i("Saving server url");
            success = SelrofenCore.saveServerUrl();
        } else {
            success = true;
        }

        Event event = new Event(success, details);
        // The recovery key is attached even if saving the server URL failed and success is false.
        event.recoveryKey = ctx.getRecoveryKey();
        return event;
    }

    /**
     * Derives the key sent to the terminate endpoint, returning null on blank input or any
     * exception. The KDF parameters come from the fetched salt buffer. A new salt is taken from a
     * SHA-256 digest over the KDF salt and the username hash bytes. The KDF then runs over the
     * password bytes followed by the username hash bytes.
     */
    private static byte[] generateServerAuthKey(String usernameHash, String password, byte[] salt) {
        try {
            if (usernameHash == null || StringsKt.isBlank(usernameHash)) {
                Timber.e("UsernameHash cannot be null or blank");
                return null;
            } else if (password == null || StringsKt.isBlank(password)) {
                Timber.e("Password cannot be null or blank");
                return null;
            } else if (salt == null || salt.length == 0) {
                Timber.e("Salt cannot be null or blank");
                return null;
            }

            Timber.i("Generating server auth key from username hash and password");

            KDFMeta kdfMeta = KDFMeta.createWithBuffer(salt);
            // The username hash is hex text; for example, 64 hex characters give 32 bytes.
            byte[] usernameHashBytes = HexUtils.fromHex(usernameHash);
            byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);

            byte[] derivedKeyBytes = CryptoEngine.digest(kdfMeta.getSalt(), usernameHashBytes, Digest.sha256());
            // Only the first saltSize bytes of the digest become the new salt; a salt size longer
            // than the digest would make arraycopy throw, and the catch returns null.
            short saltSize = kdfMeta.getAlgo().getSaltSize();
            byte[] saltBytes = new byte[saltSize];
            System.arraycopy(derivedKeyBytes, 0, saltBytes, 0, saltSize);

            // For example, password "abc" (3 UTF-8 bytes) and a 32-byte hash give a 35-byte input
            // with the hash at offsets 3 to 34.
            byte[] inputMaterial = new byte[passwordBytes.length + usernameHashBytes.length];
            System.arraycopy(passwordBytes, 0, inputMaterial, 0, passwordBytes.length);
            System.arraycopy(usernameHashBytes, 0, inputMaterial, passwordBytes.length, usernameHashBytes.length);

            // The algorithm and info are kept from the parsed KDF metadata; only the salt is
            // replaced with the digest-derived one.
            return CryptoEngine.kdfSalt(KDFMeta.fromComponents(kdfMeta.getAlgo(), saltBytes, kdfMeta.getInfo()), inputMaterial);
        } catch (Exception e) {
            Timber.e(e);
            Timber.e("Unable to generate registration server auth key for salt");
            return null;
        }
    }
}
