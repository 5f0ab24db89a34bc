/*
 * Records an entry that has been removed, as a short type plus a string key, and converts it to
 * and from IData under two fixed keys for serialization.
 */
package com.wm.ff.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

public class DeletedEntry implements IDataCodable {
    
    protected short _type;
    protected String _key;
    
    public static final String IDATA_TYPE_KEY = "Type";
    public static final String IDATA_KEY_KEY = "Key";

    public DeletedEntry() {}

    public DeletedEntry(short type, String name) {
        _type = type;
        _key = name;
    }

    /**
     * gets the type
     */
    public short getType() {
        return _type;
    }

    /**
     * gets the Key
     */
    public String getKey() {
        return _key;
    }

    /**
     * Overridden from IDataCodable.getIData
     */
    public IData getIData() {
        // The type is stored as its decimal string, so a type of 2 is written as "2".
        return IDataFactory.create(new Object[][] {
            {IDATA_TYPE_KEY, String.valueOf(_type)},
            {IDATA_KEY_KEY, _key} });
    }

    
    /**
     * Overridden from IDataCodable.setIData
     */
    public void setIData(IData data) {
        // A missing key keeps the current field value, and a null IData is ignored.
        if (data != null) {
            IDataCursor cur = data.getCursor();
            if (cur.first(IDATA_TYPE_KEY)) {
                String tmp = (String) cur.getValue();
                // Throws NumberFormatException if the stored type is not a valid short.
                _type = Short.parseShort(tmp);
            }
            if (cur.first(IDATA_KEY_KEY))
                _key = (String) cur.getValue();
            cur.destroy();
        }       
    }

}
