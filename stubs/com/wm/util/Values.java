/*
 * Stand-in for the integration server's Values: the in-memory IData (an ordered list of
 * key/value pairs in which keys may repeat) with key-based helpers.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.util.ArrayList;
import java.util.List;

public class Values implements IData {
    final List<String> keys = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public Values() {
    }

    public Values(Object[][] pairs) {
        for (Object[] pair : pairs) {
            keys.add((String) pair[0]);
            values.add(pair[1]);
        }
    }

    public IDataCursor getCursor() {
        return new Cursor();
    }

    public IData getIData() {
        return this;
    }

    public String getString(String key) {
        return ValuesEmulator.getString(this, key);
    }

    public void put(String key, Object value) {
        IDataUtil.put(getCursor(), key, value);
    }

    class Cursor implements IDataCursor {
        int pos = -1;

        boolean valid() {
            return pos >= 0 && pos < keys.size();
        }

        public boolean first() {
            pos = 0;
            return valid();
        }

        public boolean first(String key) {
            pos = -1;
            return next(key);
        }

        public boolean next() {
            pos = Math.min(pos + 1, keys.size());
            return valid();
        }

        public boolean next(String key) {
            for (int i = pos + 1; i < keys.size(); i++) {
                if (keys.get(i).equals(key)) {
                    pos = i;
                    return true;
                }
            }
            return false;
        }

        public boolean last() {
            pos = keys.size() - 1;
            return valid();
        }

        public boolean hasMoreData() {
            return pos + 1 < keys.size();
        }

        public String getKey() {
            return valid() ? keys.get(pos) : null;
        }

        public Object getValue() {
            return valid() ? values.get(pos) : null;
        }

        public void setValue(Object value) {
            if (valid()) {
                values.set(pos, value);
            }
        }

        public void insertAfter(String key, Object value) {
            pos = Math.min(pos + 1, keys.size());
            keys.add(pos, key);
            values.add(pos, value);
        }

        public void insertBefore(String key, Object value) {
            pos = Math.max(pos, 0);
            keys.add(pos, key);
            values.add(pos, value);
        }

        public boolean delete() {
            if (!valid()) {
                return false;
            }
            keys.remove(pos);
            values.remove(pos);
            pos--;
            return true;
        }

        /**
         * Does nothing in this stub, so a cursor can still be used after destroy, whereas the
         * server's destroy releases the cursor.
         */
        public void destroy() {
        }
    }
}
