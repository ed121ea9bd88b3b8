/*
 * Stand-in for the native libraries: the byte layout every serialize()/fromBuffer of the stand-in
 * uses. A "record" is a sequence of fields, each a 4-byte big-endian length followed by that many
 * bytes (length -1 = absent/null). Numbers inside records are 8-byte big-endian fields.
 */
package com.selrofen.nativestub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class Wire {
    private Wire() {}

    public static byte[] record(byte[]... fields) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            for (byte[] f : fields) {
                if (f == null) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(f.length);
                    out.write(f);
                }
            }
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a record into its fields; null when the bytes are not a well-formed record. */
    public static byte[][] fields(byte[] data) {
        if (data == null) return null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            List<byte[]> list = new ArrayList<>();
            int remaining = data.length;
            while (remaining > 0) {
                if (remaining < 4) return null;
                int len = in.readInt();
                remaining -= 4;
                if (len == -1) {
                    list.add(null);
                    continue;
                }
                if (len < 0 || len > remaining) return null;
                byte[] f = new byte[len];
                in.readFully(f);
                remaining -= len;
                list.add(f);
            }
            return list.toArray(new byte[0][]);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] num(long v) {
        return ByteBuffer.allocate(8).putLong(v).array();
    }

    public static long num(byte[] b) {
        return ByteBuffer.wrap(b).getLong();
    }

    public static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String str(byte[] b) {
        return b == null ? null : new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (byte[] p : parts) if (p != null) bos.write(p, 0, p.length);
        return bos.toByteArray();
    }

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(HEX[(x >> 4) & 0xF]).append(HEX[x & 0xF]);
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
