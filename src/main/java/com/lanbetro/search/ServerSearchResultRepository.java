/*
 * Runs user directory searches against the server through the REST API and turns each returned
 * user into a SearchResult with server priority. A query is sent only while logged in, only when
 * it is non-empty, and only when it is longer than two characters or not purely alphanumeric. The
 * request blocks the calling thread. An optional, weakly held callback hears when a sent search
 * starts and ends. submitQuery makes every subscription emit an empty list before the real
 * results.
 */
package com.lanbetro.search;

import android.text.TextUtils;

import com.lanbetro.selrofen.SelrofenUserVerificationStatus;
import com.selrofen.networking.NetworkClient;
import com.selrofen.networking.model.DirectorySearchRequest;
import com.selrofen.networking.model.DirectorySearchResponse;
import com.selrofen.networking.model.DirectoryUser;
import com.selrofen.search.SearchResult;
import com.selrofen.search.SearchResultRepository;
import com.selrofen.session.SessionManager;
import com.selrofen.util.ExtensionsKt;

import io.reactivex.rxjava3.core.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

import timber.log.Timber;

public class ServerSearchResultRepository extends SearchResultRepository {
    private NetworkClient networkClient;
    private SessionManager sessionManager;
    private WeakReference<Callback> callback;
    /**
     * Matches strings made only of ASCII letters and digits, at least one of them.
     */
    private static final String ENGLISH_PATTERN = "^[A-Za-z0-9]+$";

    public ServerSearchResultRepository(NetworkClient networkClient, SessionManager sessionManager) {
        super();
        Timber.i("Initializing server search repository");
        this.networkClient = networkClient;
        this.sessionManager = sessionManager;
        // Starting with an empty reference lets callback.get() be tested for null without checking
        // the field itself.
        this.callback = new WeakReference<>(null);
    }

    @Override
    public Observable<List<SearchResult>> submitQuery(String query) {
        // A subscriber first receives an empty list, then whatever the parent class emits for the
        // query.
        return super.submitQuery(query).startWith(Observable.just(new ArrayList<>()));
    }

    protected List<SearchResult> performSearch(String query) {
        List<SearchResult> results = new ArrayList<>();

        Pattern pattern = Pattern.compile(ENGLISH_PATTERN);
        Matcher matcher = pattern.matcher(query);

        // Plain alphanumeric queries need more than two characters; any other non-empty query is sent as is
        if (sessionManager.isLoggedIn() && (!TextUtils.isEmpty(query)) && (!matcher.matches() || query.length() > 2)) {
            if (this.callback.get() != null) this.callback.get().onSearchStarted();
            try {
                sessionManager.getActiveSession();
                DirectorySearchRequest request = new DirectorySearchRequest(query);

                // blockingGet waits on this thread for the response, and any exception it raises
                // lands in the catch below.
                DirectorySearchResponse response = networkClient.getSelrofenRestAPI().directorySearch(request).blockingGet();

                for (DirectoryUser user : response.getUsers()) {
                    Timber.i("Processing response for user %s", user.getIdHash());

                    // Blank or missing full names become null rather than an empty string.
                    String userName = ((user.getFullName() != null && !StringsKt.isBlank(user.getFullName())) ? user.getFullName() : null);

                    // Values the directory user does not supply here are fixed: not starred, not
                    // blocked, no image, not new, not recent, and unverified.
                    results.add(new SearchResult(
                            userName,
                            user.getIdHash(),
                            user.getAlias(),
                            Priority.PRIORITY_SERVER,
                            user.isInNetwork(),
                            user.getNetworkID(),
                            false,
                            false,
                            null,
                            false,
                            false,
                            user.isBot(),
                            SelrofenUserVerificationStatus.UNVERIFIED.getValue()
                    ));
                }

            } catch (Exception ex) {
                // Failures are logged and swallowed, so the caller gets whatever results were
                // added before the error, possibly none.
                ExtensionsKt.logNetworkError(ex);
            }
            // Reached both after the try completes and after a caught exception, so it pairs with
            // onSearchStarted for each query that is sent.
            if (this.callback.get() != null)  this.callback.get().onSearchEnded();
        }

        return results;
    }

    /**
     * Held weakly, so the caller must keep its own reference or the callbacks silently stop.
     */
    public void setCallback(Callback callback){
        this.callback = new WeakReference<>(callback);
    }

    public void removeCallback(){
        this.callback.clear();
    }

    public interface Callback{
        void onSearchStarted();
        void onSearchEnded();
    }
}
