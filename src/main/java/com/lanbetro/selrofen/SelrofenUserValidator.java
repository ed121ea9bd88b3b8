/*
 * Builds an encrypted getUserInfo request, sends it with retries and hands the reply to
 * SelrofenUserValidatorMultiThread for parsing. The request either searches for one alias given as
 * a search term, or checks a set of known users keyed by server id hash. makeServerCall builds and
 * sends the request and returns the raw response. The caller then passes the response body to
 * processServerResponse on the same instance, so the parsed results line up with the search term
 * and user map that built the request. The static helpers refreshUsers and
 * refreshPublicKeysIfNeeded run that whole sequence. The static RETRY_COUNT is shared by every
 * validator.
 */
package com.lanbetro.selrofen;

import android.text.TextUtils;
import android.util.Patterns;

import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.selrofen.di.SelrofenCoreContext;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.model.GetUserInfoApp;
import com.selrofen.networking.model.GetUserInfoApps;
import com.selrofen.networking.model.GetUserInfoRequest;
import com.selrofen.networking.model.GetUserInfoTarget;
import com.selrofen.sdk.SelrofenCipher;
import com.selrofen.session.Session;
import com.selrofen.util.ExtensionsKt;
import com.selrofen.utils.Base64Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLException;

import kotlin.text.StringsKt;

import okhttp3.Response;

import timber.log.Timber;

public class SelrofenUserValidator {
    /**
     * Retries after the first attempt, so the default of 3 allows up to four requests, and 0
     * allows a single request.
     */
    private static int RETRY_COUNT = 3;

    /**
     * Keyed by server id hash, so two users with the same hash leave only the later one in the
     * map.
     */
    protected HashMap<String, ValidatorUser> users = new HashMap<>();
    /**
     * Only the search constructor sets this, and a non-empty value switches generateRequestObject
     * into search mode.
     */
    private String searchTerm = null;
    private SelrofenAliasType searchTermType = null;
    /**
     * Sent to the server as the 1/0 refresh flag of the request.
     */
    private boolean refresh;
    /**
     * When true, every user target asks the server for a signing key, whatever key the user
     * already holds.
     */
    private boolean getUserSigningKey;

    // Constructors

    public SelrofenUserValidator(String userSearch, SelrofenAliasType userSearchType){
        Timber.d("Creating new user validator for searching %s", userSearchType.name());
        searchTerm = userSearch;
        searchTermType = userSearchType;
    }

    /**
     * memberKeys is read in parallel with users, so when it is non-null and non-empty it needs at
     * least as many entries as users, with memberKeys[i] paired to users[i]; allowKeySwap is only
     * logged.
     */
    public SelrofenUserValidator(SelrofenUser[] users, SelrofenMemberKeys[] memberKeys, boolean refresh, boolean getUserSigningKey, boolean allowKeySwap) {
        Timber.d("Creating new user validator with args: refresh: %b, getSigningKey: %b, allowKeySwap: %b", refresh, getUserSigningKey, allowKeySwap);
        this.refresh = refresh;
        this.getUserSigningKey = getUserSigningKey;
        for (int i = 0; i < users.length; i++) {

            SelrofenUser user = users[i];
            ValidatorUser u;

            if (memberKeys != null && memberKeys.length > 0) {
                u = new ValidatorUser(user, memberKeys[i].getUserSigningKey());
            } else {
                u = new ValidatorUser(user, null);
            }

            this.users.put(user.getServerIdHash(), u);
        }
    }

    /**
     * Negative values are ignored and the previous count is kept; the new count applies to every
     * later makeServerCall on any instance.
     */
    public static void setGlobalRetryCount(int retries) {
        if (retries < 0) return;
        RETRY_COUNT = retries;
        Timber.i("Updated UserValidator retry count to %d", retries);
    }

    public static SelrofenUserValidator forUserRefresh(SelrofenUserInterface user) {
        List<SelrofenUserInterface> users = new ArrayList<>();
        users.add(user);
        return SelrofenUserValidator.forUserRefresh(users);
    }

    /**
     * Uses refresh and signing-key retrieval with no member keys, so every user in the request
     * asks for a signing key.
     */
    public static SelrofenUserValidator forUserRefresh(List<SelrofenUserInterface> users) {
        SelrofenUserInterface[] userInterfaces = users.toArray(new SelrofenUserInterface[0]);
        // Every element must be a SelrofenUser at runtime, or Arrays.copyOf throws
        // ArrayStoreException.
        SelrofenUser[] selrofenUsers = Arrays.copyOf(userInterfaces, userInterfaces.length, SelrofenUser[].class);
        return new SelrofenUserValidator(selrofenUsers, null, true, true, true);
    }

    /**
     * Never throws: a null response, a non-2xx status or any exception leaves the map empty, and
     * results are keyed by server id hash.
     */
    public static HashMap<String, SelrofenUserValidatorResult> refreshUsers(List<SelrofenUserInterface> users) {
        SelrofenUserValidator validator = forUserRefresh(users);

        HashMap<String, SelrofenUserValidatorResult> results = new HashMap<>();

        try {
            Response response = validator.makeServerCall();

            if (response != null) {
                if (response.isSuccessful()) {
                    // The body is read once here and parsed into one result per user the reply
                    // covers.
                    for (SelrofenUserValidatorResult v : validator.processServerResponse(response.body().bytes())) {
                        results.put(v.getUser().getServerIdHash(), v);
                    }

                    Timber.d("Refreshed %d users", results.size());
                } else {
                    Timber.e("Response is unsuccessful: %d", response.code());
                }

                // Closes the response once its body has been read or its status logged.
                response.close();
            } else {
                Timber.e("Response is null");
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return results;
    }

    /**
     * Refreshes from the server the users that hold no signing key yet; the others are left as
     * they are. The result names the users the server's answer gave a signing key.
     */
    public static PublicKeyRefreshResult refreshPublicKeysIfNeeded(List<SelrofenUserInterface> users) {
        // Only users whose signing key is null or zero-length go to the server.
        List<SelrofenUserInterface> toRefresh = new ArrayList<>();
        for (SelrofenUserInterface user : users) {
            byte[] signingKey = user.getUserSigningKey();
            if (signingKey == null || signingKey.length == 0) {
                toRefresh.add(user);
            }
        }
        PublicKeyRefreshResult result = new PublicKeyRefreshResult();
        // When every user already holds a key, no network call is made and the result is empty.
        if (toRefresh.isEmpty()) {
            return result;
        }
        for (SelrofenUserValidatorResult validated : refreshUsers(toRefresh).values()) {
            byte[] signingKey = validated.getUser().getUserSigningKey();
            // A user counts as updated only when its result code is not an error and the refreshed
            // user now holds a non-empty signing key.
            if (!validated.getAPICode().isError() && signingKey != null && signingKey.length > 0) {
                result.updatedUsers.add(validated.getUser());
            }
        }
        return result;
    }

    /**
     * Collects the users that refreshPublicKeysIfNeeded found to have gained a signing key.
     */
    public static final class PublicKeyRefreshResult {
        private final List<SelrofenUserInterface> updatedUsers = new ArrayList<>();

        public List<SelrofenUserInterface> getUpdatedUsers() {
            return updatedUsers;
        }
    }

    public Response makeServerCall() {
        // The current time becomes the start point for the query-build timing log.
        return makeServerCall(System.currentTimeMillis());
    }
    
    /**
     * tQuery is used only to log how long building the request took.
     */
    public Response makeServerCall(long tQuery) {
        try {
            Timber.d("Generating getUserInfo json");

            SelrofenCoreContext ctx = SelrofenCore.coreContext;
            SelrofenCipher cipher = ctx.getCipher();
            NetworkClient client = ctx.getNetworkClient();
            Session session = ctx.getSessionManager().getActiveSession();

            // Asks the server to include the active user when that session's username hash is one
            // of the map keys.
            boolean includeActiveUser = users.containsKey(session.getUsernameHash());
            boolean searchByUser = !TextUtils.isEmpty(searchTerm);

            GetUserInfoRequest request = generateRequestObject(cipher, includeActiveUser, searchByUser);
            String getUserInfoJSON = client.convertRequestToJson(request, GetUserInfoRequest.class, true);
            // The JSON is encrypted with the active session key and then Base64-encoded before
            // sending.
            String base64JSON = Base64Utils.toBase64String(ctx.getCipher().cipherSessionData(getUserInfoJSON, session.getSessionKey()));

            Timber.d("Created getUserInfo JSON: %s", getUserInfoJSON);
            Timber.d("Benchmark getUserInfo.php Query Build total time:%s", System.currentTimeMillis() - tQuery);

            Response response;
            // tries runs from 0 to RETRY_COUNT inclusive, so RETRY_COUNT 3 gives attempts numbered
            // 1 to 4.
            for (int tries = 0; tries <= RETRY_COUNT; tries++) {
                try {
                    Timber.i("Refreshing users attempt %d", tries + 1);

                    // The session's getUserInfo version chooses the v2 endpoint for versions 2 and
                    // above, and the original endpoint otherwise.
                    if (session.getGetUserInfoVersion() >= 2) {
                        response = client.performRequest("v2/getUserInfo.php", session.getAppID(), base64JSON, null);
                    } else {
                        response = client.performRequest("getUserInfo.php", session.getAppID(), base64JSON, null);
                    }

                    int code = response.code();

                    // Any success and any failure other than 500, such as a 404, goes straight
                    // back to the caller; only a 500 is closed and retried.
                    if (response.isSuccessful() || code != 500) return response;

                    Timber.e("Retrying because the server returned a 500");
                    response.close();
                } catch (Exception e) {
                    ExtensionsKt.logNetworkError(e);

                    // An SSLException ends all retries at once with null, while other exceptions
                    // move on to the next attempt.
                    if (e instanceof SSLException) {
                        Timber.e("Skipping retries");
                        return null;
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        // Reached when every attempt got a 500 or an exception, or when building the request
        // threw.
        return null;
    }

    private GetUserInfoRequest generateRequestObject(SelrofenCipher cipher, boolean includeActiveUser, boolean searchByUser) {
        Timber.d("Generating getUserInfo json");

        ArrayList<GetUserInfoTarget> requestUsers = new ArrayList<>();

        if (searchByUser) {

            int searchType = searchTermType.getValue();
            // Username aliases are hashed with the username hash and every other alias type with
            // the external hash.
            String hash = searchTermType == SelrofenAliasType.SELROFEN_USERNAME_ALIAS ? cipher.generateUsernameHash(searchTerm) : cipher.generateExternalHash(searchTerm);

            // For an email-shaped search term, the text after the first @ is sent as the domain;
            // other terms send an empty domain.
            if (Patterns.EMAIL_ADDRESS.matcher(searchTerm).matches()) {
                // Search targets always send 1 in both integer positions, where user targets send
                // the signing-key flag and 0.
                requestUsers.add(new GetUserInfoTarget(hash,
                        searchType,
                        1,
                        1,
                        new GetUserInfoApps(),
                        searchTerm.split("@")[1]));
            } else {
                requestUsers.add(new GetUserInfoTarget(hash,
                        searchType,
                        1,
                        1,
                        new GetUserInfoApps(),
                        ""));
            }
        } else {
            for (ValidatorUser u : users.values()) {
                SelrofenUserInterface userToValidate = u.user;

                // 0 only when signing keys aren't forced and the user holds a non-empty key with a
                // status other than FAILED; for example, a stored key with VERIFIED gives 0, and
                // the same key with FAILED gives 1.
                int getSigningKey = !getUserSigningKey &&
                        (userToValidate.getUserSigningKey() != null &&
                                userToValidate.getUserSigningKey().length != 0 &&
                                userToValidate.getUserVerificationStatus() != SelrofenUserVerificationStatus.FAILED) ? 0 : 1;

                int searchType = SelrofenAliasType.SELROFEN_USERNAME_ALIAS.getValue();

                ArrayList<GetUserInfoApp> trackedApps = new ArrayList<>();

                for (SelrofenApp app : userToValidate.getApps()) {
                    // An app is marked for migration when its signing-key signature or its
                    // publicKey2Secure is null or empty.
                    boolean migrate = app.getUserSigningKeySig() == null ||
                            (app.getUserSigningKeySig() != null && app.getUserSigningKeySig().length == 0) ||
                            app.getPublicKey2Secure() == null ||
                            (app.getPublicKey2Secure() != null && app.getPublicKey2Secure().length == 0);
                    trackedApps.add(new GetUserInfoApp(app.getServerAppID(), migrate));
                }

                GetUserInfoApps apps = new GetUserInfoApps(trackedApps);
                String userAlias = userToValidate.getUserAlias();

                // Users whose alias is exactly "Unknown" are sent with a null domain.
                if (userAlias.equals("Unknown")) {
                    requestUsers.add(new GetUserInfoTarget(userToValidate.getServerIdHash(),
                            searchType,
                            getSigningKey,
                            0,
                            apps,
                            null));
                } else {
                    // For an email alias, a non-blank stored domain is kept, and only a null or
                    // blank one is replaced by one parsed from the user.
                    if (Patterns.EMAIL_ADDRESS.matcher(userAlias).matches()) {
                        // if the user already has a domain, we shouldn't overwrite it
                        String domain = userToValidate.getDomain() == null || StringsKt.isBlank(userToValidate.getDomain())
                                ? ExtensionsKt.parseDomain(userToValidate)
                                : userToValidate.getDomain();

                        requestUsers.add(new GetUserInfoTarget(userToValidate.getServerIdHash(),
                                searchType,
                                getSigningKey,
                                0,
                                apps,
                                domain));
                    } else {
                        // Aliases that are neither "Unknown" nor email-shaped get an empty domain.
                        requestUsers.add(new GetUserInfoTarget(userToValidate.getServerIdHash(),
                                searchType,
                                getSigningKey,
                                0,
                                apps,
                                ""));
                    }
                }
            }
        }

        // Booleans go to the server as 1 or 0.
        return new GetUserInfoRequest(requestUsers, includeActiveUser ? 1 : 0, refresh ? 1 : 0);
    }

    /**
     * The parser receives this instance's search term and user map, which lets it match the reply
     * against the request this instance built.
     */
    public SelrofenUserValidatorResult[] processServerResponse(byte[] response) {
        SelrofenUserValidatorMultiThread validator = new SelrofenUserValidatorMultiThread(searchTerm, users);
        return validator.parseServerResponse(response);
    }

    /**
     * Per-user outcomes keyed by server id hash, with setters that return this so calls can be
     * chained.
     */
    public static final class UserValidatorResult {
        private boolean success = false;
        private HashMap<String, SelrofenUserInterface> users = new HashMap<>();
        private HashMap<String, SelrofenAPICode> errorCodes = new HashMap<>();

        public UserValidatorResult setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        /**
         * The user and its code go into both maps under the same hash, so adding a second result
         * for that hash replaces the first in both.
         */
        public UserValidatorResult addResult(SelrofenUserInterface user, SelrofenAPICode errorCode) {
            this.users.put(user.getServerIdHash(), user);
            this.errorCodes.put(user.getServerIdHash(), errorCode);
            return this;
        }

        public boolean isSuccess() {
            return success;
        }

        public HashMap<String, SelrofenUserInterface> getUsers() {
            return users;
        }

        public HashMap<String, SelrofenAPICode> getErrorCodes() {
            return errorCodes;
        }
    }

    /**
     * Pairs a user with the signing key taken from its member keys, or with null when the
     * constructor got none.
     */
    public static class ValidatorUser {
        public SelrofenUserInterface user;
        public byte[] memberKey;

        public ValidatorUser(SelrofenUserInterface user, byte[] memberKey) {
            this.user = user;
            this.memberKey = memberKey;
        }
    }
}
