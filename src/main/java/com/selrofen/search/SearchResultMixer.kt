/*
 * Runs one query against several repositories at once and merges their answers into one ranked
 * list. combineLatest waits until every repository has emitted. After that, each new emission
 * calls aggregate with every repository's latest list. convertResults can then map the merged list
 * to any display type.
 */
package com.selrofen.search

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class SearchResultMixer {

    fun search(query: String, vararg repositories: SearchResultRepository): Observable<List<SearchResult>> {
        Timber.d("Searching for query: $query")

        // With no repositories there is nothing to combine, so the stream completes without
        // emitting a list.
        return Observable.combineLatest<List<SearchResult>, List<SearchResult>>(
            repositories.map {
                Timber.d("Searching repository %s", it::class.java.simpleName)
                it.submitQuery(query)
            },
            Function<Array<Any>, List<SearchResult>> { aggregate(it) })
            .subscribeOn(Schedulers.computation())
    }

    private fun aggregate(it: Array<Any>): List<SearchResult> {
        val aggregate = mutableMapOf<String, SearchResult>()
        it.forEach {
            // Each array slot holds one repository's latest list, in the order the repositories
            // were passed.
            val results = it as List<SearchResult>
            results.forEach { next ->
                val current = aggregate[next.serverIDHash]
                when (current) {
                    null -> aggregate[next.serverIDHash] = next
                    else -> {
                        // A duplicate replaces the stored hit only with strictly higher priority.
                        // For example, priorities 2 then 2 keep the first one seen, while 2 then 3
                        // keep the second.
                        val previous = if (next.priority > current.priority) {
                            next
                        } else null

                        previous?.let { aggregate.put(previous.serverIDHash, previous) }
                    }
                }
            }
        }

        // Sorts from highest priority to lowest: priorities 1, 5, 3 become 5, 3, 1.
        return aggregate.values.toList().sortedWith(Comparator{ next, previous -> compareByPriority(next, previous)})
    }

    private fun compareByPriority(a: SearchResult, b: SearchResult) = when {
        a.priority > b.priority -> -1
        a.priority < b.priority -> 1
        else -> 0
    }

    /**
     * Applies the converter to each result and keeps the same order.
     */
    fun <T> convertResults(results: List<SearchResult>, converter: Converter<SearchResult, T>): List<T> {
        return results.map {
            converter.convert(it)
        }.toList()
    }
}
