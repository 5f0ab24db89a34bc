package com.wm.ff.parse;

import com.wm.app.b2b.client.ns.ContextWrapper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * The definition of a Document is stored as an NSNode holding a set of
 * node definitions, grouped by type.  That information is placed in a
 * DocumentPartHolder and added to the namespace.
 */
public class DocumentPartHolder extends NSNode
{
    public static final String DOCUMENT_PART_HOLDER_NAME = "Document Part Holder";
    public static final NSType DOCUMENT_PART_HOLDER_NS_TYPE = NSType.create(DOCUMENT_PART_HOLDER_NAME);
    public static final String IDATA_KEY = "IDataEncoded";
    public static final String IDATA_ITEMS_KEY = "Items";
    
    HashMap _items;
    public DocumentPartHolder(Namespace name, NSPackage pkg, NSName nsName)
    {
        super(name, pkg, nsName, DOCUMENT_PART_HOLDER_NS_TYPE);
        _items = new HashMap();
    }
    
    /**
     * use create instead
     */
    protected DocumentPartHolder(Namespace name, Values vals)
    {
        super(name, vals);
        setValues(vals);
    }

    /**
     * Create an DocumentPartHolder from the string representation.
     */
    public static DocumentPartHolder create(Namespace name, Values docDef, ContextWrapper context)
    {
        DocumentPartHolder retval = null;
        if(docDef != null)
        {
            retval = new DocumentPartHolder(name, docDef);
        }
        return(retval);
    }

    /**
     * Get the NodeDefinition contained in this holder given a name and type.
     */
    public NodeDefinition getDefinition(String name, short type)
    {
        NodeDefinition retval = null;
        HashMap map = getMap(type, false);
        // Names are looked up after CR/LF trimming and wrapping in Name, matching how
        // addDefinition stores them.
        Name n = Name.create(Util.trimCRLF(name));
        if(map  != null)
        {
            retval = (NodeDefinition)(map.get(n));
        }
        return(retval);
    }
    
    public void addDefinition(String name, NodeDefinition def)
    {
        short type = def.getType();
        HashMap map = getMap(type, true);
        // A second definition with the same trimmed name and type replaces the first.
        Name n = Name.create(Util.trimCRLF(name));
        map.put(n, def);
    }
    
    public NodeDefinition removeDefinition(String name, short type)
    {
        NodeDefinition retval = null;
        HashMap map = getMap(type, false);
        Name n = Name.create(Util.trimCRLF(name));
        if(map  != null)
        {
            retval = (NodeDefinition)(map.remove(n));
        }
        return(retval);
    }

    /**
     * Get all of the names for all defintions of the type given.
     */
    public String[] getAllNames(short type)
    {
        // Returns null, not an empty array, when no definitions of this type exist; order follows
        // the HashMap and is not stable.
        String[] retval = null;
        HashMap map = getMap(type, false);
        if(map != null)
        {
            retval = new String[map.size()];
            int i = 0;
            Iterator it = map.keySet().iterator();
            while(it.hasNext())
            {
                retval[i] = it.next().toString();
                i++;
            }
        }
        return(retval);
    }

    
    /**
     * get all the types for the definitions contained in this document.
     */
    public short[] getAllTypes()
    {
        // Returns null when the holder is empty, otherwise the types sorted ascending, so output
        // built from it is ordered by type.
        short[] retval = null;
        if(_items.size() > 0)
        {
            retval = new short[_items.size()];
            int i = 0;
            Iterator it = _items.keySet().iterator();
            while(it.hasNext())
            {
                Integer key = (Integer)(it.next());
                retval[i] = key.shortValue();
                i++;
            }
            Arrays.sort(retval);
        }
        return(retval);
    }

    
    
    /**
     * Returns the per-type map of definition names, or null when the type has none and create is
     * false. Types are boxed to Integer keys, so callers must always pass the same short value to
     * reach one map.
     */
    protected HashMap getMap(short type, boolean create)
    {
        Integer i = (int) type;
        HashMap retval = (HashMap)(_items.get(i));
        if(retval == null && create)
        {
            retval = new HashMap();
            _items.put(i, retval);
        }   
        return(retval);
    }
    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        short[] types = getAllTypes();
        if(types != null) {
        	for( int typeCntr = 0; typeCntr < types.length; typeCntr++) {
        		buf.append("Type = ");
                buf.append(NodeDefinition.getTypeName(types[typeCntr]));
                buf.append(" items:");
                boolean started = false;
                String[] names = getAllNames(types[typeCntr]);
                // getAllNames cannot return null here because every listed type has a map.
                for( int nameCntr = 0; nameCntr < names.length; nameCntr++) {
                	if(started) {
                		buf.append(",");
                	} else {
                		started = true;
                    }
                    buf.append(names[nameCntr]);
                }
            }
        } else {
        	buf.append("empty");
        }
        return(buf.toString());
    }
    
    /**
     * load the document part holder from the encoded IData
     */
    protected void loadFromData(IData data)
    {
        IDataCursor cur = data.getCursor();
        // Replaces rather than merges, so any definitions added before a reload are dropped.
        _items = new HashMap(); // clear out the old items
        
        // definitions are stored keyed by their numeric type
        if(cur.first(String.valueOf(NodeDefinition.FIELD_DEF))) {
            IData defs = (IData)(cur.getValue());
            loadDefType(defs);
        }
        if(cur.first(String.valueOf(NodeDefinition.COMPOSITE_DEF))) {
            IData defs = (IData)(cur.getValue());
            loadDefType(defs);
        }
        if(cur.first(String.valueOf(NodeDefinition.RECORD_DEF))) {
            IData defs = (IData)(cur.getValue());
            loadDefType(defs);
        }

        cur.destroy();        
    }
    
    /**
     * Loads the node definitions for a given type.
     */ 
    protected void loadDefType(IData names)
    {
        IDataCursor nameCur = names.getCursor();
        while(nameCur.hasMoreData())
        {
            nameCur.next();
            String name = nameCur.getKey();
            NodeDefinition def = (NodeDefinition)(nameCur.getValue());
            addDefinition(name, def);
        }
        nameCur.destroy();
    }
    
    /**
     * Overridden to allow deep cloning of this data structure
     */ 
    public Object deepClone()
    {
        // The clone's definitions are rebuilt by encoding this holder to a string and decoding it,
        // so the clone shares no NodeDefinition objects with this one.
        DocumentPartHolder retval = (DocumentPartHolder)(super.deepClone());
        IData data = getIData();
        retval.setIData(Util.decodeString(Util.encodeIData(data)));
        return(retval);
    }
    /**
     * place the document definitions into the iData given
     */
    protected void writeToData(IData data)
    {
        short[] types = getAllTypes();
        if(types != null) {
            IDataCursor typeCursor = data.getCursor();
            for(int typeCntr = 0; typeCntr < types.length; typeCntr++) {
                IData namesIdata = IDataFactory.create();
                IDataCursor nameCursor = namesIdata.getCursor();
                String[] names = getAllNames(types[typeCntr]);
                if(names != null) {
                    for(int nameCntr = 0; nameCntr < names.length; nameCntr++) {
                        NodeDefinition def = getDefinition(names[nameCntr], types[typeCntr]);
                        nameCursor.insertAfter(names[nameCntr], def);
                    }
                }
                nameCursor.destroy();
                // Type keys are written as decimal strings, e.g. FIELD_DEF becomes key "2", which
                // is the form loadFromData looks up.
                typeCursor.insertAfter(Short.toString(types[typeCntr]), namesIdata);
            }
            typeCursor.destroy();
        }
    }
    
    /**
     * load the values into the Document
     */
    public void setValues(Values values)
    {
        super.setValues(values);
        // load the encoded IData into the values objects
        String enc = values.getString(IDATA_KEY);
        IData data;
        if(enc != null)
        {
            data = Util.decodeString(enc);
        } else {
            data = IDataFactory.create();
        }
        loadFromData(data);
    }
    
    /**
     * place the document object into the values object.  The definitions
     * are encoded into a string.
     */
    public Values getValues()
    {
        Values retval = super.getValues();
        IData data = IDataFactory.create();
        writeToData(data);
        String enc = Util.encodeIData(data);
        retval.put(IDATA_KEY, enc);
        return(retval);
    }
    
    /**
     * load the document definitions etc from the data object given.
     */
    public void setFromData(IData data)
    {
        super.setFromData(data);
        loadFromData(data);
    }
    
    /**
     * get the document as an iData object.
     */
    public IData getAsData()
    {
        IData data = super.getAsData();
        writeToData(data);
        return(data);
    }
    

    /**
     * set the IData from an IData object.  This method satisfies the IDataCodable contract
     * and calls the setFromData method.
     */
    public void setIData(IData data)
    {
        setFromData(data);
    }
    
    /**
     * Get the IData that represents this object.  This method satisfies the
     * IDataCodable contract and calls getAsData
     */
    public IData getIData()
    {
        return(getAsData());
    }
    

    public static void main(String[] args)
    {
        ArrayList list = new ArrayList();
        list.add(0, new Object());
        list.add(1, new Object());
        list.add(2, new Object());
    }
    /**
     * Document definition holds references to the name and namespace of
     * the records referred to by the Field nodes within the document
     */ 
    public NSReference[] getDependencies()
    {
        NSReference[] retval;
        // The TreeSet with the reference comparator drops duplicate references found across
        // definitions.
        Set set = new TreeSet(DocumentDefinition.getRefComparator());
        // Walk the document definition that we are caching and look for
        // namespace references to records and document record formats.
        short[] allTypes = getAllTypes();
        if (allTypes != null) 
        {
            for (int i = 0; i < allTypes.length; i++) 
            {
                HashMap map = getMap(allTypes[i], false);
                if (map != null)
                {
                    String[] allNames = getAllNames(allTypes[i]);
                    for (int j = 0; j < allNames.length; j++) 
                    {
                        NodeDefinition def = getDefinition(allNames[j], allTypes[i]);
                        DocumentDefinition.findDependants(def, set);
                    }
                }
            }
        }
        int size = set.size();
        if(size == 0) 
        {
            // An empty result returns the shared REFERENCE_NONE constant rather than a new empty
            // array.
            retval = NSReference.REFERENCE_NONE;
        } else {
            retval = new NSReference[size];
            set.toArray(retval);
        }
        return(retval);
    }
    /**
     * check if the nodes have changed for this document
     */    
    public boolean nodeChanged(NSName oldName, NSName newName)
    {
        boolean retval = false;
        short[] allTypes = getAllTypes();
        if (allTypes == null) {
            return(retval);
        }
        for( int i=0; i < allTypes.length; i++) {
            HashMap map = getMap(allTypes[i], false);
            if( map != null) {
                String[] allNames = getAllNames(allTypes[i]);
                for( int j =0 ; j < allNames.length; j++) {
                    NodeDefinition def = getDefinition( allNames[j], allTypes[i]);
                    // Every definition is visited even after a match, so all references to oldName
                    // are replaced, not just the first.
                    if(DocumentDefinition.replace(def, oldName, newName)) {
                        retval = true;
                    }
                }
            }
        }
        
        return(retval);
    }
}
