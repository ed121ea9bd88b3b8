/*
 * Answers search queries from the locally cached user list rather than the network, tagging each
 * result with cache priority. performSearch sorts that list with the user comparator and drops the
 * current user. It then keeps each user whose custom name, user name or alias contains the query,
 * either as typed or with both sides lowercased, and an empty query keeps every other user.
 * refreshSearchResult rebuilds a result from the current cached data by server ID hash.
 */
package com.lanbetro.search;

import android.text.TextUtils;

import com.lanbetro.selrofen.SelrofenUser;
import com.selrofen.search.SearchResult;
import com.selrofen.search.SearchResultRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CacheSearchResultRepository extends SearchResultRepository {
    public CacheSearchResultRepository() {
        super();
        Timber.i("Initializing cache");
    }

    protected List<SearchResult> performSearch(String query) {
        ArrayList<SelrofenUser> users = SelrofenUser.getUserCacheList();
        List<SearchResult> results = new ArrayList<>();

        // Sorts the list SelrofenUser returns in place before filtering.
        Collections.sort(users, SelrofenUser.selrofenUserInterfaceComparator);

        for (SelrofenUser user : users) {
            if (user.isSelf()) {
                continue;
            }

            boolean matchedIt = false;
            String customName = user.getCustomName();
            if (customName != null) {
                // The second test makes the match case-insensitive: the query "Ann" matches the
                // name "joanna" through "ann".
                if (customName.contains(query) || customName.toLowerCase().contains(query.toLowerCase())) {
                    matchedIt = true;
                }
            }

            String userName = user.getUserName();
            if (userName != null) {
                if (userName.contains(query) || userName.toLowerCase().contains(query.toLowerCase())) {
                    matchedIt = true;
                }
            }

            String userAlias = user.getUserAlias();
            if (userAlias.contains(query) || userAlias.toLowerCase().contains(query.toLowerCase())) {
                matchedIt = true;
            }

            // If we're running a query and we didn't match anything, bail before
            // adding the match to the result set.
            if (!TextUtils.isEmpty(query) && !matchedIt) {
                continue;
            }

            // Create the search result.
            results.add(searchResultForUser(user));
        }

        return results;
    }

    public SearchResult refreshSearchResult(SearchResult result) {
        SelrofenUser user = SelrofenUser.getUserWithServerIDHash(result.getServerIDHash());

        // Falls back to the result passed in when no cached user has that server ID hash.
        return (user != null) ? searchResultForUser(user) : result;
    }

    private SearchResult searchResultForUser(SelrofenUser user) {
        return new SearchResult(
            user.getPrimaryName(),
            user.getServerIdHash(),
            user.getUserAlias(),
            Priority.PRIORITY_CACHE,
            user.isInNetwork(),
            user.getNetworkID(),
            user.getIsStarred(),
            user.isBlocked(),
            user.getUserImageRaw(),
            user.isNew(),
            user.isRecent(),
            user.isBot(),
            user.getVerificationStatus()
        );
    }
}
