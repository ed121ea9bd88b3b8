/*
 * A function object that returns a SearchQuery's query text, for use wherever a (SearchQuery) ->
 * String is expected.
 */
package com.selrofen.enterprise.search

internal object SearchQueryTextFunction : kotlin.Function1 <com.selrofen.search.SearchQuery, kotlin.String> {
  override fun invoke(query: com.selrofen.search.SearchQuery) : kotlin.String {
    return query.query

  }
}
