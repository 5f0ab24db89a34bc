/* Stand-in for the integration server's IDataCursor: a position in an IData's ordered key/value list (keys may repeat). */
package com.wm.data;

public interface IDataCursor {
    boolean first();
    boolean first(String key);
    boolean next();
    boolean next(String key);
    boolean last();
    boolean hasMoreData();
    String getKey();
    Object getValue();
    void setValue(Object value);
    /** Inserts after the current entry and moves onto the new one. */
    void insertAfter(String key, Object value);
    /** Inserts before the current entry and moves onto the new one. */
    void insertBefore(String key, Object value);
    boolean delete();
    void destroy();
}
