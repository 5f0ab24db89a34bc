/*
 * Holds one cached dictionary entry, keyed by a dictionary name, an entry name and a numeric type,
 * along with the entry's child usages and, optionally, its full definition. The entry can be
 * written to and rebuilt from IData through the key constants, so it can be serialized. getIData
 * includes the definition only when the save flag was set by the definition-based constructor, and
 * setIData never restores that flag. compareTo orders entries for sorted listings using a
 * locale-aware collator.
 */
package com.wm.ff.util;

import com.wm.app.b2b.server.InvokeState;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.Util;
import com.wm.util.coder.IDataCodable;

import java.text.Collator;
import java.util.Locale;

public class CacheEntry implements IDataCodable, Comparable {
    
    /**
     * Name of the dictionary that owns the entry; it is the first sort key in compareTo.
     */
    protected String _dictName;
    protected String _entryName;
    protected NodeDefinition _entry;
    /**
     * Numeric entry type; it is the second sort key and is stored as a decimal string in IData.
     */
    protected short _entryType;
    protected NodeUsage[] _kids;
    /**
     * When true, getIData also writes _entry; it stays false for the no-arg and type/kids
     * constructors.
     */
    protected boolean _saveEntry;

    public static final String IDATA_DICT_NAME_KEY = "DictionaryName";
    public static final String IDATA_ENTRY_NAME_KEY = "EntryName";
    public static final String IDATA_ENTRY_TYPE_KEY = "EntryType";
    public static final String IDATA_ENTRY_KEY = "Entry";
    public static final String IDATA_ENTRY_KIDS_KEY = "EntryChildren";


    public CacheEntry() {}

    public CacheEntry(String dictName, String entryName, short entryType, NodeUsage[] kids) {
        _dictName = dictName;
        _entryName = entryName;
        _entryType = entryType;
        _kids = kids;
    }
    
    /**
     * The entry must be non-null, because its usages and type are read right away to fill _kids
     * and _entryType.
     */
    public CacheEntry(String dictName, String entryName, NodeDefinition entry, boolean saveEntry) {
        _dictName = dictName;
        _entryName = entryName;
        _saveEntry = saveEntry;
        _entry = entry;
        _kids = entry.getNodeUsages();
        _entryType = entry.getType();
    }
    /**
     * Gets the Dictionary Name
     */
    public String getDictionaryName() {
        return _dictName;
    }

    /**
     * Gets the entry name.
     */
    public String getEntryName() {
        return _entryName;
    }

    /**
     * Gets the entry.
     */
    public NodeDefinition getEntry() {
        return _entry;
    }

    /**
     * Gets the entry type.
     */
    public short getType() {
        return _entryType;
    }

    /**
     * Sets the entry.
     */
    public void setEntry(NodeDefinition entry) {
        _entry = entry;
    }

    /**
     * gets the entry kids
     */
    public NodeUsage[] getChildren() {
        return _kids;
    }
 
    /**
     * Sorts by dictionary name, then type, then entry name, so entries group by dictionary and
     * then by kind. For example, two entries in the same dictionary with types 1 and 2 return -1
     * whatever their names. Names are compared with a Collator for the invoking session's locale,
     * or the JVM default when there is no current InvokeState. The argument must be a CacheEntry
     * or the cast throws.
     */
    public int compareTo(Object o) {
        CacheEntry ce = (CacheEntry) o;
        InvokeState state = InvokeState.getCurrentState();
        Locale l = null;
        if (state != null)
            l = state.getLocale();
        else
            l = Locale.getDefault();

        Collator compare = Collator.getInstance(l);
        int retval = compare.compare(_dictName, ce._dictName);
        if (retval == 0) {
            if (_entryType < ce._entryType)
                retval = -1;
            else if (_entryType > ce._entryType)
                retval = 1;
            else
                retval = compare.compare(_entryName, ce._entryName); 
        }

        return retval;
    }


    /**
     * Overridden from IDataCodable.setIData
     */
    public void setIData(IData data) {
        // Keys that are absent leave their fields unchanged, and a null IData changes nothing.
        if (data != null) {
            IDataCursor cur = data.getCursor();
            try {
                    if (cur.first(IDATA_DICT_NAME_KEY)) 
                        _dictName = (String) cur.getValue();

                    if (cur.first(IDATA_ENTRY_NAME_KEY)) 
                        _entryName = (String) cur.getValue();

                    if (cur.first(IDATA_ENTRY_KEY)) {
                        _entry = (NodeDefinition) cur.getValue();
                    }

                    if (cur.first(IDATA_ENTRY_TYPE_KEY)) {
                        // The type arrives as a string, as getIData writes it, so a non-numeric
                        // value throws NumberFormatException.
                        _entryType = Short.parseShort((String) cur.getValue());
                    }

                    if (cur.first(IDATA_ENTRY_KIDS_KEY)) {
                        IDataCodable[] tmp = (IDataCodable[]) cur.getValue();
                        // The decoded children come back as generic IDataCodable values and are
                        // converted into a NodeUsage array.
                        _kids = (NodeUsage[]) Util.convertArray(tmp, NodeUsage.class);
                    }
            }
            finally {
                // Runs in finally so the cursor is released even when a cast or parse fails.
                cur.destroy();
            }
        }
    }

    /**
     * Overridden from IDataCodable.getIData
     */
    public IData getIData() {
        // Both branches write the type as a string, for example 3 becomes "3", which setIData
        // parses back with parseShort.
        if (_saveEntry)
            return IDataFactory.create(new Object[][] {
                {IDATA_DICT_NAME_KEY, _dictName},
                {IDATA_ENTRY_NAME_KEY, _entryName},
                {IDATA_ENTRY_KEY, _entry},
                {IDATA_ENTRY_TYPE_KEY, String.valueOf(_entryType)},
                {IDATA_ENTRY_KIDS_KEY, _kids} });
        else
            return IDataFactory.create(new Object[][] {
                {IDATA_DICT_NAME_KEY, _dictName},
                {IDATA_ENTRY_NAME_KEY, _entryName},
                {IDATA_ENTRY_TYPE_KEY, String.valueOf(_entryType)},
                {IDATA_ENTRY_KIDS_KEY, _kids} });
    }
}
