package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;

/**
 * Subclass of the abstract definition class {@link DictionaryEntry}, for use with entries
 * that define Records.
 */
public class RecordDictionaryEntry
    extends DictionaryEntry
{
    /**
     * The default constructor.
     */
    public RecordDictionaryEntry()
    {
    }

    /**
     * Creates a record dictionary entry from a key and its object bound definition.
     */
    protected RecordDictionaryEntry(String key, NodeDefinition definition)
    {
        // The base class builds the definition through createDefinition, so the matching overload
        // below decides that it becomes a RecordDefinition.
        super(key, definition);
    }

    public RecordDictionaryEntry(IData data, ErrorCollector errors)
    {
        super(data, errors);
    }

    /**
     * Sets the record definition field.
     *
     * @param def   the new definition entry.
     */
    public void setRecordDefinition(RecordDefinition def)
    {
        super.setDefinition(def);
    }
    /**
     * Gets the record definition field.
     *
     * @return the current definition 
     */
    public RecordDefinition getRecordDefinition()
    {
        // The cast assumes the stored definition was created by createDefinition or set through
        // setRecordDefinition; any other Definition type throws ClassCastException.
        return((RecordDefinition)super.getDefinition());
    }
    /**
     * Creates a record definition from the IData version of the xml data.
     */
    protected Definition createDefinition(IData data, ErrorCollector errors)
    {
        // The base class calls this while it is being constructed, so the method must not rely on
        // any fields of this subclass.
        return(new RecordDefinition(data, errors));
    }

    /**
     * Creates a record definition from its object bound form.
     */
    protected Definition createDefinition(NodeDefinition def)
    {
        return(new RecordDefinition(def));
    }
    /**
     * Returns the {@link DictionaryEntry} key, "RecordDefinition".
     *
     * @return  the key used for the dictionary.
     */
    protected String getKey()
    {
        // This key must match the element name used in the XML data, or the entry will not be
        // found when reading.
        return(Record.RECORD_DEFINITION_KEY);
    }
}
