/*
 * Stand-in for the app's backend server: a small BSON document writer (little-endian, the types
 * the app's SelrofenBsonResponseConverter reads: string, int64, int32, boolean, binary, document)
 * for the responses the app decodes with ebson (getUserProfile, getNetworkInfo, getNetworkInvites).
 */
package com.selrofen.stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.bson.BsonBinarySubType;
import org.bson.BsonType;

final class Bson {
    private Bson() {}

    static byte[] document(Map<String, ?> values) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                element(body, BsonType.NULL.getValue(), e.getKey(), new byte[0]);
            } else if (v instanceof String) {
                byte[] s = ((String) v).getBytes(StandardCharsets.UTF_8);
                element(body, BsonType.STRING.getValue(), e.getKey(), cat(le(s.length + 1, 4), s, new byte[]{0}));
            } else if (v instanceof Long) {
                element(body, BsonType.INT64.getValue(), e.getKey(), le((Long) v, 8));
            } else if (v instanceof Integer) {
                element(body, BsonType.INT32.getValue(), e.getKey(), le((Integer) v, 4));
            } else if (v instanceof Boolean) {
                element(body, BsonType.BOOLEAN.getValue(), e.getKey(), new byte[]{(byte) (((Boolean) v) ? 1 : 0)});
            } else if (v instanceof byte[]) {
                byte[] b = (byte[]) v;
                element(body, BsonType.BINARY.getValue(), e.getKey(), cat(le(b.length, 4), new byte[]{BsonBinarySubType.BINARY.getValue()}, b));
            } else if (v instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, ?> m = (Map<String, ?>) v;
                element(body, BsonType.DOCUMENT.getValue(), e.getKey(), document(m));
            } else {
                // Only null, string, 64-bit and 32-bit integers, boolean, generic binary and
                // nested maps are written here; other values, such as doubles, lists or arrays
                // other than byte[], throw, although the BSON format also defines double and array
                // types.
                throw new IllegalArgumentException("Unsupported BSON value " + v.getClass());
            }
        }
        byte[] b = body.toByteArray();
        return cat(le(b.length + 5, 4), b, new byte[]{0});
    }

    private static void element(ByteArrayOutputStream out, int type, String key, byte[] value) {
        out.write(type);
        out.writeBytes(key.getBytes(StandardCharsets.UTF_8));
        out.write(0);
        out.writeBytes(value);
    }

    private static byte[] le(long v, int n) {
        ByteBuffer bb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v);
        byte[] out = new byte[n];
        System.arraycopy(bb.array(), 0, out, 0, n);
        return out;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }
}
