/*
 * Stand-in for the native libraries (SelrofenCrypto and the session code): this registry stands
 * for native memory. Every native object of the stand-in is a plain Java object; the "pointer" the
 * Java side holds (swigCPtr, getContextPtr) is a handle into this table. delete_X drops the handle.
 */
package com.selrofen.nativestub;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class Handles {
    private static final Map<Long, Object> byHandle = new HashMap<>();
    private static final Map<Object, Long> byObject = new IdentityHashMap<>();
    private static long next = 0x1000;

    private Handles() {}

    /** Returns the handle of obj, registering it first; null maps to 0. */
    public static synchronized long put(Object obj) {
        if (obj == null) return 0;
        Long h = byObject.get(obj);
        if (h != null) return h;
        long id = next;
        next += 8;
        byHandle.put(id, obj);
        byObject.put(obj, id);
        return id;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(long handle) {
        if (handle == 0) return null;
        return (T) byHandle.get(handle);
    }

    public static synchronized void delete(long handle) {
        Object o = byHandle.remove(handle);
        if (o != null) byObject.remove(o);
    }
}
