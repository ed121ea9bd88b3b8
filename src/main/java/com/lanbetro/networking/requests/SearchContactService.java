/*
 * Resolves a search term to a contact and reports the outcome as an Event posted through
 * SelrofenCore. findContact packs the term and a save flag into an Intent, and onHandleIntent, on
 * the IntentService worker thread, first checks users stored on the device by alias. Otherwise it
 * sends terms matching Android's phone pattern to a Contact Finder request that carries only a
 * hashed phone link, and any other term to a username-alias validation call. A user found on the
 * server can be saved locally, which also sets the active session's needs-contact-backup flag.
 */
package com.lanbetro.networking.requests;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;

import com.lanbetro.R;
import com.lanbetro.SelrofenCore;
import com.lanbetro.interfaces.SelrofenUserInterface;
import com.lanbetro.selrofen.SelrofenAPICode;
import com.lanbetro.selrofen.SelrofenAliasType;
import com.lanbetro.selrofen.SelrofenSession;
import com.lanbetro.selrofen.SelrofenUser;
import com.lanbetro.selrofen.SelrofenUserValidator;
import com.lanbetro.selrofen.SelrofenUserValidatorResult;
import com.selrofen.networking.model.ContactFinderRequest;
import com.selrofen.networking.model.ContactFinderResponse;
import com.selrofen.networking.model.ContactFinderResult;
import com.selrofen.networking.model.ContactFinderTarget;
import com.selrofen.networking.model.ContactFinderTargetLink;
import com.selrofen.networking.model.ContactFinderTargets;
import com.selrofen.networking.model.LinkIDType;
import com.selrofen.sdk.SelrofenCipher;
import com.selrofen.search.SearchResult;
import com.selrofen.util.ExtensionsKt;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Looks up a contact by alias or phone number on a background thread and always ends by posting
 * exactly one Event, success or failure, through SelrofenCore.
 */
public class SearchContactService extends IntentService {

    /**
     * Passed as the priority into SearchResult: PRIORITY_LOCAL when the user is stored on the
     * device or has just been saved, PRIORITY_SERVER when it was only fetched.
     */
    private static final int PRIORITY_SERVER = 0;
    private static final int PRIORITY_LOCAL = 1;
    /**
     * Extra keys shared by findContact, which writes them, and onHandleIntent, which reads them
     * back.
     */
    private static final String EXTRA_SEARCH_TERM = "searchTerm";
    private static final String EXTRA_SAVE_CONTACT = "saveContact";

    public SearchContactService() {
        super("SearchContactService");
    }

    /**
     * Only starts the service, and the search runs later on the worker thread, one intent at a
     * time. The caller learns the outcome only from the Event it posts.
     */
    public static void findContact(@NonNull Context context, @NonNull String searchTerm, boolean saveContact) {
        Intent intent = new Intent(context, SearchContactService.class);
        intent.putExtra(EXTRA_SEARCH_TERM, searchTerm);
        intent.putExtra(EXTRA_SAVE_CONTACT, saveContact);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras this returns without posting any Event, so a listener gets no reply for
        // this intent.
        if (extras == null) return;

        // Defaults to saving when the extra is absent.
        boolean saveContact = extras.getBoolean(EXTRA_SAVE_CONTACT, true);
        String searchTerm = extras.getString(EXTRA_SEARCH_TERM, null);

        // A null or empty term fails at once with an empty error message rather than the not-found
        // text.
        if (TextUtils.isEmpty(searchTerm)) {
            SelrofenCore.postEvent(new Event(false, ""));
            return;
        }

        // The local alias lookup comes first, so a contact already on the device is answered
        // without any network call and always with PRIORITY_LOCAL.
        SelrofenUserInterface user = SelrofenUser.getUserWithAlias(searchTerm);
        if (user != null) {
            SearchResult result = new SearchResult(
                    user.getPrimaryName(),
                    user.getServerIdHash(),
                    user.getUserAlias(),
                    PRIORITY_LOCAL,
                    user.isInNetwork(),
                    user.getNetworkID(),
                    user.getIsStarred(),
                    user.isBlocked(),
                    user.getUserImageRaw(),
                    user.isNew(),
                    user.isRecent(),
                    user.isBot(),
                    user.getVerificationStatus());

            SelrofenCore.postEvent(new Event(true, result));
            return;
        }

        // Patterns.PHONE picks the route. For example, "+1 555 0100" matches and goes to the phone
        // lookup, while "alice" goes to the username lookup.
        if (Patterns.PHONE.matcher(searchTerm).matches()) {
            searchForPhone(searchTerm, saveContact);
        } else {
            searchForUsername(searchTerm, saveContact);
        }
    }

    /**
     * Builds one Contact Finder target labelled "id" that holds a single PHONE link, blocks for
     * the reply and uses only the first result. It returns early with a success Event, and every
     * other path ends in the not-found Event at the bottom.
     */
    private void searchForPhone(String searchTerm, boolean saveContact) {
        // Starts as the raw term and is replaced by the first result's username, or else by its
        // username alias. It then becomes the name passed to createUserFromInfo.
        String resultSearch = searchTerm;
        SelrofenCipher cipher = SelrofenCore.coreContext.getCipher();

        try {
            // Its return value is unused, and an exception from it falls to the catch below and
            // ends in not-found.
            SelrofenSession.getActiveSession();
            ArrayList<ContactFinderTargetLink> links = new ArrayList<>();
            // The request carries the number only as cipher.generateExternalHash of the term,
            // tagged LinkIDType.PHONE.
            links.add(new ContactFinderTargetLink(cipher.generateExternalHash(searchTerm), LinkIDType.PHONE));
            List<ContactFinderTarget> targetArray = new ArrayList<ContactFinderTarget>();
            targetArray.add(new ContactFinderTarget("id", links));
            ContactFinderTargets targets = new ContactFinderTargets(targetArray);
            ContactFinderRequest request = new ContactFinderRequest(targets, true);
            // blockingGet waits on the service's worker thread. A network or API failure thrown
            // here is handled by the catch and reported as not-found.
            ContactFinderResponse response = SelrofenCore.coreContext.getNetworkClient().getSelrofenRestAPI().findContacts(request)
                    .blockingGet();
            // An API code of 0 means success. Any other code is logged in readable form through
            // SelrofenAPICode and then reported as not-found.
            if (response.getApiCode() == 0) {
                if (!response.getResults().isEmpty()) {
                    // Only the first result is used, and any further matches are ignored.
                    ContactFinderResult result = response.getResults().get(0);
                    if (result.getUsername() != null) {
                        resultSearch = result.getUsername();
                    } else if (result.getUsernameAlias() != null) {
                        resultSearch = result.getUsernameAlias();
                    }
                    Timber.d("Found user: %s", resultSearch);

                    //Check to see if user already exists on device
                    SelrofenUser deviceUser = SelrofenUser.getUserWithServerIDHash(result.getIdHash());

                    // A user already on the device is returned as stored with PRIORITY_LOCAL and
                    // is not saved again, even when saveContact is true.
                    if (deviceUser != null) {
                        SearchResult searchResult = new SearchResult(
                                deviceUser.getPrimaryName(),
                                deviceUser.getServerIdHash(),
                                deviceUser.getUserAlias(),
                                PRIORITY_LOCAL,
                                deviceUser.isInNetwork(),
                                deviceUser.getNetworkID(),
                                deviceUser.getIsStarred(),
                                deviceUser.isBlocked(),
                                deviceUser.getUserImageRaw(),
                                deviceUser.isNew(),
                                deviceUser.isRecent(),
                                deviceUser.isBot(),
                                deviceUser.getVerificationStatus());
                        SelrofenCore.postEvent(new Event(true, searchResult));
                        return;
                    } else {
                        // Creates a user from the result's id hash and the resolved name. A null
                        // result is logged and falls through to not-found.
                        SelrofenUser foundUser = SelrofenUser.createUserFromInfo(result.getIdHash(), resultSearch);
                        if (foundUser != null) {
                            // The user is saved before the SearchResult is built, so the
                            // PRIORITY_LOCAL chosen below matches what is now on the device.
                            if (saveContact) saveFoundUser(foundUser);
                            SearchResult searchResult = new SearchResult(
                                    foundUser.getPrimaryName(),
                                    foundUser.getServerIdHash(),
                                    foundUser.getUserAlias(),
                                    (saveContact) ? PRIORITY_LOCAL : PRIORITY_SERVER,
                                    foundUser.isInNetwork(),
                                    foundUser.getNetworkID(),
                                    foundUser.getIsStarred(),
                                    foundUser.isBlocked(),
                                    foundUser.getUserImageRaw(),
                                    foundUser.isNew(),
                                    foundUser.isRecent(),
                                    foundUser.isBot(),
                                    foundUser.getVerificationStatus());
                            SelrofenCore.postEvent(new Event(true, searchResult));
                            return;
                        }
                        Timber.d("Unable to create user from Contact Finder result: %s", result.toString());
                        Timber.e("Unable to create user from Contact Finder result");
                    }
                } else {
                    Timber.e("Unable to find user for phone number");
                }
            } else {
                Timber.e("Server returned an error: %s", new SelrofenAPICode(response.getApiCode()).toString(this));
            }
        } catch (Exception e) {
            ExtensionsKt.logNetworkError(e);
        }
        // Shared failure exit for an empty result list, a non-zero API code, a user that could not
        // be created, and any exception. The message embeds the original search term.
        SelrofenCore.postEvent(new Event(false, getString(R.string.api_search_user_not_found, searchTerm)));
    }

    /**
     * Validates the term as a username alias with one server call and parses the body into
     * validator results, using only the first one. Success returns early, and all other paths
     * reach the not-found Event.
     */
    private void searchForUsername(String searchTerm, boolean saveContact) {
        try {
            SelrofenUserValidator userClient = new SelrofenUserValidator(searchTerm, SelrofenAliasType.SELROFEN_USERNAME_ALIAS);
            Response response = userClient.makeServerCall(0);
            ResponseBody body = response.body();

            // The body is read only for a successful response; bytes() reads all of it. An
            // unsuccessful response closes a non-null body without reading it.
            if (response.isSuccessful()) {
                SelrofenUserValidatorResult[] userInfo = userClient.processServerResponse(
                        body.bytes());
                if (userInfo != null && userInfo.length > 0) {
                    SelrofenUserValidatorResult result = userInfo[0];
                    // The legacy-not-migrated code is checked before the generic error test, so it
                    // gets its own message instead of not-found.
                    if (result.getAPICode().getValue() == SelrofenAPICode.LEGACY_USER_NOT_MIGRATED) {
                        SelrofenCore.postEvent(new Event(false, getString(
                                R.string.api_search_legacy_user_not_migrated, searchTerm)));
                        return;
                    }

                    // A result that is not an error but has a null user falls through to
                    // not-found, just like an error code.
                    if (!result.getAPICode().isError()) {
                        SelrofenUserInterface foundUser = result.getUser();
                        if (foundUser != null) {
                            if (saveContact) saveFoundUser(foundUser);
                            SearchResult searchResult = new SearchResult(
                                    foundUser.getPrimaryName(),
                                    foundUser.getServerIdHash(),
                                    foundUser.getUserAlias(),
                                    (saveContact) ? PRIORITY_LOCAL : PRIORITY_SERVER,
                                    foundUser.isInNetwork(),
                                    foundUser.getNetworkID(),
                                    foundUser.getIsStarred(),
                                    foundUser.isBlocked(),
                                    foundUser.getUserImageRaw(),
                                    foundUser.isNew(),
                                    foundUser.isRecent(),
                                    foundUser.isBot(),
                                    foundUser.getVerificationStatus());
                            SelrofenCore.postEvent(new Event(true, searchResult));
                            return;
                        }
                    }
                }
            } else if (body != null) {
                body.close();
            }
        } catch (Exception e) {
            ExtensionsKt.logNetworkError(e);
        }
        SelrofenCore.postEvent(new Event(false, getString(R.string.api_search_user_not_found, searchTerm)));
    }

    /**
     * Persists the user and then sets the needs-contact-backup flag on the active session's
     * settings. It is called only when saveContact is true.
     */
    private void saveFoundUser(SelrofenUserInterface foundUser) {
        foundUser.save();
        SelrofenSession.getActiveSession().getSettings().setNeedsContactBackup(true);
    }

    /**
     * A success Event carries a SearchResult and keeps the default empty errorMessage. A failure
     * Event has a null result, so listeners must check success before reading result.
     */
    public static class Event {
        public boolean success;
        public String errorMessage = "";
        public SearchResult result;

        public Event(boolean success, SearchResult result) {
            this.success = success;
            this.result = result;
        }

        public Event(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }
    }
}
