/*
 * Integer tags marking whether a search result came from the server or the cache.
 */
package com.lanbetro.search;

public class Priority {
    public static final int PRIORITY_SERVER = 0;
    public static final int PRIORITY_CACHE = 1;
}
