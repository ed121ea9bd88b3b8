// Stand-in for ebson's BsonDocuments (ebson is not served by any registry here): builds, sizes,
// writes and reads BSON documents through org.mongodb:bson, converting between its BsonValue types
// and the plain Java values held by BsonDocument.
package com.github.kohanyirobert.ebson;

import org.bson.BsonArray;
import org.bson.BsonBinary;
import org.bson.BsonBinaryWriter;
import org.bson.BsonBoolean;
import org.bson.BsonDateTime;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonNull;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BsonDocuments {

    private BsonDocuments() {
    }

    public static BsonDocument.Builder builder() {
        return new BsonDocument.Builder();
    }

    /** The number of bytes {@link #writeTo} puts for the document. */
    public static int binarySize(BsonDocument document) {
        return encode(document).length;
    }

    /** Puts the encoded document at the buffer's position and advances it. */
    public static void writeTo(ByteBuffer buffer, BsonDocument document) {
        buffer.put(encode(document));
    }

    /**
     * Reads one document from the buffer's position (its first four bytes are the little-endian
     * total length) and advances past it. Malformed or truncated input throws.
     */
    public static BsonDocument readFrom(ByteBuffer buffer) {
        if (buffer.remaining() < 5) {
            throw new BufferUnderflowException();
        }
        int size = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (size < 5 || size > buffer.remaining()) {
            throw new IllegalArgumentException("Invalid BSON document size " + size + " with "
                    + buffer.remaining() + " bytes remaining");
        }
        byte[] bytes = new byte[size];
        buffer.get(bytes);
        return fromBson(new RawBsonDocument(bytes));
    }

    private static byte[] encode(BsonDocument document) {
        BasicOutputBuffer output = new BasicOutputBuffer();
        try (BsonBinaryWriter writer = new BsonBinaryWriter(output)) {
            new BsonDocumentCodec().encode(writer, toBson(document), EncoderContext.builder().build());
        }
        return output.toByteArray();
    }

    private static BsonDocument fromBson(org.bson.BsonDocument document) {
        Map<String, Object> entries = new LinkedHashMap<>();
        for (Map.Entry<String, BsonValue> entry : document.entrySet()) {
            entries.put(entry.getKey(), fromBson(entry.getValue()));
        }
        return new BsonDocument(entries);
    }

    private static Object fromBson(BsonValue value) {
        switch (value.getBsonType()) {
            case NULL:
            case UNDEFINED:
                return null;
            case STRING:
                return value.asString().getValue();
            case INT32:
                return value.asInt32().getValue();
            case INT64:
                return value.asInt64().getValue();
            case DOUBLE:
                return value.asDouble().getValue();
            case BOOLEAN:
                return value.asBoolean().getValue();
            case BINARY:
                return value.asBinary().getData();
            case DATE_TIME:
                return new Date(value.asDateTime().getValue());
            case DOCUMENT:
                return fromBson(value.asDocument());
            case ARRAY:
                List<Object> list = new ArrayList<>();
                for (BsonValue item : value.asArray()) {
                    list.add(fromBson(item));
                }
                return list;
            default:
                throw new IllegalArgumentException("Unsupported BSON type " + value.getBsonType());
        }
    }

    private static org.bson.BsonDocument toBson(Map<?, ?> map) {
        org.bson.BsonDocument document = new org.bson.BsonDocument();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            document.put(String.valueOf(entry.getKey()), toBson(entry.getValue()));
        }
        return document;
    }

    private static BsonValue toBson(Object value) {
        if (value == null) {
            return BsonNull.VALUE;
        } else if (value instanceof String) {
            return new BsonString((String) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return new BsonInt32(((Number) value).intValue());
        } else if (value instanceof Long) {
            return new BsonInt64((Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            return new BsonDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            return BsonBoolean.valueOf((Boolean) value);
        } else if (value instanceof byte[]) {
            return new BsonBinary((byte[]) value);
        } else if (value instanceof Date) {
            return new BsonDateTime(((Date) value).getTime());
        } else if (value instanceof Map) {
            return toBson((Map<?, ?>) value);
        } else if (value instanceof Iterable) {
            BsonArray array = new BsonArray();
            for (Object item : (Iterable<?>) value) {
                array.add(toBson(item));
            }
            return array;
        }
        throw new IllegalArgumentException("Unsupported BSON value type " + value.getClass().getName());
    }
}
