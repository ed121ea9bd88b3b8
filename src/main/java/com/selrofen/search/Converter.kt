/*
 * Maps one search result to a caller-chosen type, one item at a time.
 */
package com.selrofen.search

interface Converter<in SearchResult, out T> {
    fun convert(searchResult: SearchResult): T
}
