/* Stand-in for the integration server's IDataUtil: key-based reads and writes through a cursor. */
package com.wm.data;

public class IDataUtil {
    /** Replaces the first value under key, or appends the pair when the key is absent. */
    public static void put(IDataCursor cur, String key, Object value) {
        if (cur.first(key)) {
            cur.setValue(value);
        } else {
            cur.last();
            cur.insertAfter(key, value);
        }
    }

    public static Object get(IDataCursor cur, String key) {
        return cur.first(key) ? cur.getValue() : null;
    }

    public static String getString(IDataCursor cur, String key) {
        Object value = get(cur, key);
        return value == null ? null : value.toString();
    }

    /** The value at the cursor, as a String. */
    public static String getString(IDataCursor cur) {
        Object value = cur.getValue();
        return value == null ? null : value.toString();
    }

    /** The value at the cursor, if it is an IData. */
    public static IData getIData(IDataCursor cur) {
        Object value = cur.getValue();
        return value instanceof IData ? (IData) value : null;
    }

    public static IData getIData(IDataCursor cur, String key) {
        Object value = get(cur, key);
        return value instanceof IData ? (IData) value : null;
    }
}
