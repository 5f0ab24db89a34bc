/* Stand-in for the integration server's ValuesEmulator: key-based access to an IData without a cursor of the caller's. */
package com.wm.data;

public class ValuesEmulator {
    public static Object get(IData data, String key) {
        IDataCursor cur = data.getCursor();
        Object value = IDataUtil.get(cur, key);
        cur.destroy();
        return value;
    }

    public static String getString(IData data, String key) {
        IDataCursor cur = data.getCursor();
        String value = IDataUtil.getString(cur, key);
        cur.destroy();
        return value;
    }

    public static void put(IData data, String key, Object value) {
        IDataCursor cur = data.getCursor();
        IDataUtil.put(cur, key, value);
        cur.destroy();
    }
}
