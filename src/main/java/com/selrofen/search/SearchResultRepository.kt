/*
 * Wraps a subclass's blocking performSearch so that it runs on the io scheduler and emits exactly
 * one result list per subscription.
 */
package com.selrofen.search

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

abstract class SearchResultRepository {
    protected abstract fun performSearch(query: String): List<SearchResult>

    open fun submitQuery(query: String): Observable<List<SearchResult>> {
        return Observable.just(query)
            .subscribeOn(Schedulers.io())
            .map{ performSearch(query) }
    }
}
