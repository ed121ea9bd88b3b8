// Stand-in for ebson's BsonDocument (ebson is not served by any registry here): an ordered,
// read-only map of a BSON document's keys to plain Java values. Encoding and decoding are done by
// org.mongodb:bson, see BsonDocuments.
package com.github.kohanyirobert.ebson;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values are String, Integer, Long, Double, Boolean, byte[] (binary), java.util.Date, null, a
 * nested BsonDocument, or a java.util.List for a BSON array. Keys keep the document's order.
 */
public final class BsonDocument extends AbstractMap<String, Object> {

    private final Map<String, Object> entries;

    BsonDocument(Map<String, Object> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return entries.entrySet();
    }

    @Override
    public Object get(Object key) {
        return entries.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    public static final class Builder {
        private final Map<String, Object> entries = new LinkedHashMap<>();

        Builder() {
        }

        public Builder putAll(Map<String, ?> map) {
            entries.putAll(map);
            return this;
        }

        public BsonDocument build() {
            return new BsonDocument(entries);
        }
    }
}
