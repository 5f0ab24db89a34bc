package com.wm.ff.parse;

import com.wm.app.b2b.client.ns.ContextWrapper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.interfaces.NodeContainerIterator;
import com.wm.ff.parse.interfaces.NodeUsageContainer;
import com.wm.ff.parse.interfaces.RecordIdentifier;
import com.wm.ff.parse.interfaces.RecordParser;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Internal representation of the Flat File Schema object. A root document
 * definition is a definition that contains all of the record layouts within a
 * particular flat file.
 */
public class DocumentDefinition extends NSNode {

    /** The type of our node. */
    public static final String FLAT_FILE_SCHEMA_TYPE_NAME = "Flat File Schema";

    /** NSType for Flat File Schema */
    public static final NSType FLAT_FILE_SCHEMA_NS_TYPE = NSType
            .create(FLAT_FILE_SCHEMA_TYPE_NAME);

    /** If set, any records with no ID associated with them are handled by this
     * record definition. */
    public static final String NO_ID_KEY = "recordWithNoID";

    /** The key for storing the Delimiters object. */
    public static final String DELIMITER_KEY = "Delimiters";

    /** The key for storing the default EDI delimiter flag. */
    public static final String DEFAULT_EDI_DELIM_KEY = "DefaultEDIExtractor";

    /** The key for storing the optional RecordParser. */
    public static final String RECORD_PARSER_KEY = "RecordParser";

    /** Key for storing the RecordIdentifier. */
    public static final String RECORD_ID_KEY = "RecordIdentifier";

    /** Key for storing the DocumentStructure. */
    public static final String DOC_STRUCTURE_KEY = "DocumentStructure";

    /** Key for the allowed undefined data flag. */
    public static final String UNDEF_DATA_KEY = "AllowUndefinedData";

    /** Key for storing the document area names. */
    public static final String DOC_AREAS_KEY = "DocumentAreas";

    /** Key for storing a default record. */
    public static final String DEFAULT_RECORD_KEY = "DefaultRecord";

    /** Key for storing the node definition in encoded idata form. */
    public static final String IDATA_KEY = "IDataEncoded";

    /** Key for storing node definition description in encoded idata form. */
    public static final String DESCRIPTION_KEY = "IDataEncoded";

    /** Key for the name of the Floating record to use. */
    public static final String FLOATING_KEY = "FloatingRecord";
    
    /** Key for the flag to validate without a RecordIdentifier. */
    public static final String VALIDATEWITHOUTRECORDIDENTIFIER = "ValidateWithoutRecordIdentifier";

    /** String description. */
    protected String _description;

    /** The corresponding DelimiterExtractorContainer. */
    protected DelimiterExtractorContainer _delimExtractor;

    /** Optional RecordParser */
    protected RecordParser _recordParser;

    /** Our RecordIdentifier. */
    protected RecordIdentifier _identifier;

    /** Our delegate for ordering. */
    protected NodeUsageContainer _container;

    /** Set to true if any undefined data is allowed and should be passed
     * through. */
    protected boolean _allowUndefinedData;

    /** We also handle the mapping of names to NodeUsages. */
    protected transient HashMap _allChildren;

    /** If this record def has areas, the name of each area is stored here.
     * The index of this array is the integer area index. When a particular
     * record layout is used, it will have an associated area index. */
    protected String[] _areaNames;

    /** If this is set, any records not having an ID attribute are associated
     * with this record definition. */
    protected NodeUsage _recordWithNoID;

    /**
     * Name of the Floating Record
     */
    protected String _floatingRecord;

	/** Flag to indicate if we should validate with or without a RecordIdentifier */
    private boolean _validateWithoutRecordIdentifier;
    
    // Constructor
    //--------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param ns
     *            the namespace for this definition.
     * @param pkg
     *            The owner of this definition.
     * @param nsName
     *            The name of this definition.
     */
    public DocumentDefinition(Namespace ns, NSPackage pkg, NSName nsName) {
        // The defaults are installed before anything is loaded, so a definition never has a null
        // container or identifier unless one is set explicitly.
        super(ns, pkg, nsName, FLAT_FILE_SCHEMA_NS_TYPE);
        setNodeUsageContainer(new OrderedNodeContainer());
        setRecordIdentifier(new PositionalRecordIdentifier());
    }

    /**
     * Constructor used for XML serialization.
     *
     * @param name
     *            the namespace.
     * @param docDef
     *            the serialized document definition.
     */
    public DocumentDefinition(Namespace name, Values docDef) {
        // The defaults are installed first so that setValues can replace them with decoded values;
        // keys missing from docDef leave the defaults in place.
        super(name, docDef);
        setNodeUsageContainer(new OrderedNodeContainer());
        setRecordIdentifier(new PositionalRecordIdentifier());
        // Errors while decoding are printed and swallowed inside setValues, so this constructor
        // never fails on bad input and may return a partly loaded definition.
        setValues(docDef);
    }

    /**
     * Construct an instance.
     *
     * @param name
     *            the namespace
     * @param docDef
     *            the wrapper definition
     * @param context
     *            the context (not used)
     * @return the instance created, or <code>null</code>
     */
    public static DocumentDefinition create(Namespace name, Values docDef,
            ContextWrapper context) {
        // The context is ignored.
        return create(name, docDef);
    }

    /**
     * Construct an instance.
     *
     * @param name
     *            the namespace
     * @param docDef
     *            the wrapper definition
     * @return the instance created, or <code>null</code>
     */
    public static DocumentDefinition create(Namespace name, Values docDef) {
        DocumentDefinition retval = null;

        // A null docDef yields null rather than an empty definition.
        if (docDef != null)
            retval = new DocumentDefinition(name, docDef);
        return retval;
    }

    //  Public methods
    //--------------------------------------------------------------------------

    /**
     * Set the description.
     *
     * @param description
     *            the value to set
     */
    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Set the container for this definition.
     *
     * @param container
     *            the container.
     */
    public void setNodeUsageContainer(NodeUsageContainer container) {
        _container = container;

        // A null container leaves the existing child map and the identifier's records as they
        // were.
        if (container != null) {
            NodeContainerIterator iterator = container.getContainerIterator();

            // The map is rebuilt from scratch, so records from a previously set container are
            // dropped.
            _allChildren = new HashMap();
            if (iterator != null) {
                // The child map must be complete before the identifier receives it.
                addChildren(iterator);
            }

            // Set the updated child map.
            if (_identifier != null)
                _identifier.setAllRecords(_allChildren);
        }
    }

    /**
     * Run through the container by iterating through it.
     *
     * @param iterator
     *            the iterator
     */
    protected void addChildren(NodeContainerIterator iterator) {
        // This flattens every nesting level into one map keyed by name. Parents are added before
        // their children. With duplicate names, the entry added last replaces the earlier one.
        while (iterator.next()) {
            NodeUsage node = iterator.getNodeUsage();

            if (node != null) {
                _allChildren.put(node.getName(), node);

                NodeContainerIterator childIterator = iterator
                        .getChildIterator();
                if (childIterator != null)
                    addChildren(childIterator);
            }
        }
    }

    /**
     * Returns a map of all records for this document keyed by name
     *
     * @return All Records
     */
    public HashMap getAllRecords() {
        return _allChildren;
    }

    /**
     * Find a node usage with the given name.
     *
     * @param key
     *            the key
     * @return the node usage with the given key, or <code>null</code>
     */
    public NodeUsage lookupNodeUsage(String key) {
        NodeUsage retval = null;

        // This returns null until a container has been set.
        if (_allChildren != null)
            retval = (NodeUsage) _allChildren.get(key);

        return retval;
    }

    /**
     * Set the RecordIdentifier.
     *
     * @param identifier
     *            the identifier
     */
    public void setRecordIdentifier(RecordIdentifier identifier) {
        _identifier = identifier;
        // Each setter passes the current child map to the identifier, so the two stay in step
        // whichever of them is set first.
        if (_identifier != null && _allChildren != null)
            _identifier.setAllRecords(_allChildren);
    }

    /**
     * Set the record parser.
     *
     * @param recordParser
     *            the record parser.
     */
    public void setRecordParser(RecordParser recordParser) {
        _recordParser = recordParser;
    }

    /**
     * Our name.
     *
     * @return our name.
     */
    public String getName() {
        String retval = null;
        NSName myName = getNSName();

        if (myName != null) {
            Name name = myName.getNodeName();
            if (name != null)
                retval = name.toString();
        }
        return retval;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Get the node usage container for this definition.
     *
     * @return the node usage container, <code>null</code> if there is no
     *         known container.
     */
    public NodeUsageContainer getNodeUsageContainer() {
        return _container;
    }

    /**
     * @return Our RecordIdentifier.
     */
    public RecordIdentifier getRecordIdentifier() {
        return _identifier;
    }

    /**
     * @return the record parser.
     */
    public RecordParser getRecordParser() {
        return _recordParser;
    }

    /**
     * Create a nicer output string.
     *
     * @return a nice output string.
     */
    public String toString() {

        String retval = "DocumentDefinition: \n";

        if (_allChildren != null) {
            String key = null;
            // The loop's update clause appends each key after it is read, giving a space-separated
            // list of record names.
            for (Iterator keyIterator = _allChildren.keySet().iterator(); keyIterator
                    .hasNext(); retval += " " + key)
                key = (String) keyIterator.next();
            retval += "\n" + _container.toString();
        } else {
            retval += " No kids";

        }
        return retval;
    }


    /**
     * Set whether or not we allow undefined data.
     *
     * @param isAllowed
     *            set to true if we allow undefined data.
     */
    public void allowUndefinedData(boolean isAllowed) {
        _allowUndefinedData = isAllowed;
    }

    /**
     * @return <code>true</code> when we allow undefined data.
     */
    public boolean isUndefinedDataAllowed() {
        return (_allowUndefinedData);
    }

    public boolean isValidateWithoutRecordIdentifier() {
		return _validateWithoutRecordIdentifier;
	}

	/**
	 * Returns the value just stored.
	 */
	public boolean setValidateWithoutRecordIdentifier(boolean validateWithoutRecordIdentifier) {
		this._validateWithoutRecordIdentifier = validateWithoutRecordIdentifier;
		return _validateWithoutRecordIdentifier;
	}

	/**
     * Set the possible area names for this definition. The index of each name
     * is used by the record layout definition.
     *
     * @param areaNames
     *            the area names.
     */
    public void setAreaNames(String[] areaNames) {
        _areaNames = areaNames;
    }

    /**
     * @return our array of area names.
     */
    public String[] getAreaNames() {
        return (_areaNames);
    }

    /**
     * Return the index of the named area. If the area does not exist then
     * NodeUsage.NO_AREA is returned.
     * 
     * @param name
     *            area name to look for.
     * 
     * @return It's index as integer or NodeUsage.NO_AREA.
     */
    public int getAreaIndex(String name) {
        // NO_AREA means no area has that name. For example, with areas {null, "Header"}, null
        // gives 0, "Header" gives 1 and "X" gives NO_AREA.
        int retval = NodeUsage.NO_AREA;

        // With no areas the count is 0, so the result is NO_AREA.
        int count = getAreaNameCount();

        for (int i = 0; i < count; i++) {
            boolean match = false;
            // A null name matches an unnamed (null) area entry. When names repeat, the first match
            // wins.
            if (_areaNames[i] == null && name == null) {
                match = true;
            } else if (_areaNames[i] != null && name != null
                    && name.equals(_areaNames[i])) {
                match = true;
            }

            if (match) {
                retval = i;
                break;
            }
        }
        return (retval);
    }

    /**
     * Return name of a area indicated by it's index. This is a little odd
     * case since non named area is returned as null (not as empty string)
     * which may lead to confusion. Normally null should mean invalid index.
     * 
     * @param index
     *            Index in area name array.
     * @return null if such an index does not exist in the areas name map or
     *         area name itself which can be also null.
     */
    public String getAreaName(int index) {
        String retval = null;
        if (null != _areaNames) {
            // An out-of-range index and an unnamed area both yield null, so callers cannot tell
            // them apart from the result alone.
            if (index >= 0 && index < _areaNames.length) {
                // Here it may be both fine or not.
                retval = _areaNames[index];
            }

        }
        return (retval);
    }

    /**
     * Return the number of area names in our current map of areas.
     * 
     * @return Area name count.
     */
    public int getAreaNameCount() {
        return (null == _areaNames ? 0 : _areaNames.length);
    }

    /**
     * Set the delimiter extractor container for this definition.
     *
     * @param delimExtractor  the new DelimiterExtractorContainer
     */
    public void setDelimiterExtractorContainer(DelimiterExtractorContainer delimExtractor) {
        _delimExtractor = delimExtractor;
    }

    /**
     * Obtain the DelimiterExtractorContainer.
     *
     * @return the DelimiterExtractorContainer.
     */
    public DelimiterExtractorContainer getDelimiterExtractorContainer() {
        return _delimExtractor;
    }

    /**
     * Set the record definition to use for all records having no ID attribute.
     * The usage must be of record type; it is renamed and may repeat without
     * limit.
     *
     * @param recordDef
     *            the record definition to use.
     * @throws AllowedTypeException
     *             if the usage is not of record type.
     */
    public void setRecordWithNoID(NodeUsage recordDef) throws AllowedTypeException {
        if (recordDef == null)
            _recordWithNoID = null;
        else {
            // Only usages of record type are accepted. The exception carries the actual type and
            // the expected RECORD_DEF.
            if (recordDef.getType() != NodeDefinition.RECORD_DEF)
                throw new AllowedTypeException(recordDef.getType(),
                        NodeDefinition.RECORD_DEF);

            _recordWithNoID = recordDef;
            // The passed-in usage itself is renamed to NO_ID_KEY and made unbounded, so the
            // caller's object changes too.
            _recordWithNoID.setName(NO_ID_KEY);
            _recordWithNoID.setMaxOccur(NodeUsage.UNLIMITED_OCCUR);
        }
    }

    /**
     * @return the record definition that handles cases where the records have
     *         no ID.
     */
    public NodeUsage getRecordWithNoID() {
        return _recordWithNoID;
    }

    /**  
     * Set name of Floating Record
     * @param name
     */
    public void setFloatingRecord(String name) {
    	_floatingRecord = name;    	
    }

    /**  
     * Get name of Floating Record
     * @return name
     */
    public String getFloatingRecord() {
    	return _floatingRecord;
    }

    /**
     * Return our Values object. We need to override this to place our IData
     * object into the values.
     *
     * @return our Values object.
     */
    public Values getValues() {
        // The whole definition is encoded as a single string under IDATA_KEY. setValues decodes
        // that same key, so the two must agree.
        Values retval = super.getValues();
        IData data = IDataFactory.create();
        returnAsData(data);
        String str = Util.encodeIData(data);
        retval.put(IDATA_KEY, str);
        return retval;
    }

    /**
     * Override setValues behavior just a little. We need to adjust the encoding
     * of the data.
     *
     * @param values
     *            the values.
     */
    public void setValues(Values values) {
        // Any Throwable is printed and swallowed. Fields loaded before the failure stay set.
        try {
            super.setValues(values);
            String enc = values.getString(IDATA_KEY);
            if (enc != null) {
                IData data = Util.decodeString(enc);
                loadAsData(data);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Return our IData object.
     *
     * @return IData object
     */
    public IData getAsData() {
        return getIData();
    }

    /**
     * Set our state from the IData object.
     *
     * @param data
     *            our data object.
     */
    public void setFromData(IData data) {
        setIData(data);
    }

    /**
     * Return the data structure for this format description.
     *
     * @return data structure
     */
    public IData getIData() {
        // Our attributes are added to the base node's data, not to a fresh IData.
        IData retval = super.getAsData();

        returnAsData(retval);
        return retval;
    }

    /**
     * Return attributes in IData form.
     *
     * @param data
     *            the place to load our data.
     */
    protected void returnAsData(IData data) {
        IDataCursor cur = data.getCursor();

        // The shared EDI extractor is written only as a marker key with an empty value. loadAsData
        // maps the marker back to getEDIExtractor() instead of deserializing an object.
        if (DelimiterExtractorContainer.getEDIExtractor().equals(_delimExtractor))
            cur.insertAfter(DEFAULT_EDI_DELIM_KEY, "");
        else
            cur.insertAfter(DELIMITER_KEY, _delimExtractor);
        
        // Null fields are still written under their keys.
        cur.insertAfter(RECORD_PARSER_KEY, _recordParser);
        cur.insertAfter(DOC_STRUCTURE_KEY, _container);
        cur.insertAfter(RECORD_ID_KEY, _identifier);
        // The flag is stored as the string "true" or "false". loadAsData compares it
        // case-insensitively.
        cur.insertAfter(UNDEF_DATA_KEY, (_allowUndefinedData ? "true" : "false"));
        cur.insertAfter(DOC_AREAS_KEY, _areaNames);
        cur.insertAfter(DEFAULT_RECORD_KEY, _recordWithNoID);
        // DESCRIPTION_KEY and IDATA_KEY hold the same string, so loadAsData finds the description
        // under the key written here.
        cur.insertAfter(IDATA_KEY, _description);
        // The boolean is autoboxed to a Boolean. loadAsData casts it back to Boolean, so it must
        // stay one.
        cur.insertAfter(VALIDATEWITHOUTRECORDIDENTIFIER, _validateWithoutRecordIdentifier);
        
        // The key is written only when set. On load, its absence leaves the field unchanged.
        if (_floatingRecord != null)
            cur.insertAfter(FLOATING_KEY, _floatingRecord);
        
        // The cursor is released once all keys are written.
        cur.destroy();
    }

    /**
     * Given an IData, set attributes.
     *
     * @param data
     *            the input data.
     */
    protected void loadAsData(IData data) {
        if (data != null) {
            IDataCursor cur = data.getCursor();

            try {
                // Any of the three marker keys selects the shared EDI extractor, and the marker
                // takes precedence over an explicit Delimiters entry.
                if (cur.first(DEFAULT_EDI_DELIM_KEY) || cur.first("DefaultEDIFACT") || cur.first("DefaultX12"))
                    setDelimiterExtractorContainer(DelimiterExtractorContainer.getEDIExtractor());
                else if (cur.first(DELIMITER_KEY))
                    setDelimiterExtractorContainer((DelimiterExtractorContainer) cur.getValue());

                if (cur.first(RECORD_PARSER_KEY))
                    setRecordParser((RecordParser) cur.getValue());

                // Each key is optional. A missing key keeps the current value, which after
                // construction is the default container or identifier.
                if (cur.first(DOC_STRUCTURE_KEY))
                    setNodeUsageContainer((NodeUsageContainer) cur.getValue());
                if (cur.first(RECORD_ID_KEY))
                    setRecordIdentifier((RecordIdentifier) cur.getValue());

                if (cur.first(UNDEF_DATA_KEY)) {
                    String tmp = (String) cur.getValue();

                    // Any value other than "true" in any case, including null, turns the flag off.
                    if ("true".equalsIgnoreCase(tmp))
                        _allowUndefinedData = true;
                    else
                        _allowUndefinedData = false;
                }

                // This is assigned directly, bypassing setRecordWithNoID, so the loaded usage is
                // neither type-checked, renamed nor made unbounded.
                if (cur.first(DEFAULT_RECORD_KEY))
                    _recordWithNoID = (NodeUsage) cur.getValue();

                if (cur.first(DOC_AREAS_KEY))
                    _areaNames = (String[]) cur.getValue();

                if (cur.first(DESCRIPTION_KEY))
                    _description = (String) cur.getValue();

                if (cur.first(FLOATING_KEY))
                    _floatingRecord = (String) cur.getValue();
                // The stored value must be a Boolean, because it is cast and unboxed.
                if (cur.first(VALIDATEWITHOUTRECORDIDENTIFIER))
                    _validateWithoutRecordIdentifier =  (Boolean)cur.getValue();
            } finally {
                cur.destroy();
            }
        }
    }

    /**
     * Sets our attributes from an IData node.
     *
     * @param data
     *            our data node.
     */
    public void setIData(IData data) {
        // The base node state is loaded first. loadAsData then overrides our own attributes.
        super.setFromData(data);
        loadAsData(data);
    }

    // --------------------------------------------------------------------------

    /**
     * Our dependencies.
     *
     * @return our dependency references.
     */
    public NSReference[] getDependencies() {
        NSReference[] retval = null;
        // The container must be non-null here.
        NodeContainerIterator it = _container.getContainerIterator();
        // The comparator dedupes references by their string name and keeps them sorted.
        Set set = new TreeSet(getRefComparator());

        findDependants(it, set);
        if (_recordWithNoID != null) {
            findDependants(_recordWithNoID, set);
        }

        int size = set.size();

        // With no dependencies the shared REFERENCE_NONE is returned, not a new empty array.
        if (size == 0)
            retval = NSReference.REFERENCE_NONE;
        else {
            retval = new NSReference[size];
            set.toArray(retval);
        }

        return (retval);
    }

    /**
     * Helper method to find our dependents.
     *
     * @param it
     *            iterator
     * @param dependants
     *            our list of dependents
     */
    static public void findDependants(NodeContainerIterator it, Set dependants) {
        // Nested child containers are walked before the usage at the same position.
        while (it.next()) {
            NodeContainerIterator children = it.getChildIterator();

            if (children != null)
                findDependants(children, dependants);

            NodeUsage usage = it.getNodeUsage();
            if (usage != null)
                findDependants(usage, dependants);
        }
    }

    /**
     * Helper method to find our usage dependents.
     *
     * @param usage
     *            Node's usage
     * @param dependants
     *            our list of dependents
     */
    static public void findDependants(NodeUsage usage, Set dependants) {
        // A reference usage contributes the name of its part holder. Other usages are searched
        // through their related node.
        if (usage.isReference()) {
            NSName name = usage.getPartHolder();
            NSReference ref = new NSReference(name, null);

            dependants.add(ref);
        } else {
            try {
                // If the related node cannot be loaded, its dependencies are omitted without
                // notice.
                findDependants(usage.getRelatedNode(), dependants);
            } catch (StorageException skipped) {
            }
        }
    }

    /**
     * Helper method used to find the format services and referenced parts of
     * a definition.
     *
     * @param def
     *            the definition we are to look in
     * @param dependants
     *            our dependents.
     */
    static public void findDependants(NodeDefinition def, Set dependants) {
        // The definition's format service counts as a dependency, as do the references of its
        // children.
        NSName formatService = def.getFormatService();
        if (formatService != null) {
            NSReference ref = new NSReference(formatService, null);
            dependants.add(ref);
        }
        NodeUsage children[] = def.getNodeUsages();

        if (children != null)
            for (int i = 0; i < children.length; i++) {
                findDependants(children[i], dependants);
            }
    }

    /**
     * Replace all named usages which reference the given name with a new name.
     *
     * @param it
     *            iterator
     * @param oldName
     *            old name
     * @param newName
     *            name of new name
     *
     */
    static public boolean replace(NodeContainerIterator it, NSName oldName,
            NSName newName) {
        // The result is true if any reference anywhere was renamed. The recursive call is made
        // before retval is tested, so every branch is always visited.
        boolean retval = false;

        while (it.next()) {
            NodeContainerIterator children = it.getChildIterator();

            if (children != null)
                if (replace(children, oldName, newName))
                    retval = true;

            NodeUsage usage = it.getNodeUsage();
            if (usage != null)
                if (replace(usage, oldName, newName))
                    retval = true;
        }

        return retval;
    }

    /**
     * Replace all named usages which reference the given name with a new name.
     *
     * @param usage
     *            The find to replace.
     *            NodeUsage
     * @param oldName
     *            old name
     * @param newName
     *            name of new name
     *
     */
    static public boolean replace(NodeUsage usage, NSName oldName,
            NSName newName) {
        boolean retval = false;

        if (usage.isReference()) {
            NSName name = usage.getPartHolder();

            if (name.equals(oldName)) {
                try {
                    // If the rename fails with a StorageException, the reference is left as is and
                    // not counted.
                    usage.setPartHolder(newName);
                    retval = true;
                } catch (StorageException skipped) {
                }
            }
        } else {
            try {
                // A StorageException leaves this branch unrenamed and reports false for it.
                retval = replace(usage.getRelatedNode(), oldName, newName);
            } catch (StorageException skipped) {
            }
        }

        return retval;
    }

    /**
     * Replace the format service and referenced names which allows us to
     * handle renames.
     *
     * @param def
     *            The Definition.
     *            NodeUsage
     * @param oldName
     *            old name
     * @param newName
     *            name of new name
     *
     */
    static public boolean replace(NodeDefinition def, NSName oldName,
            NSName newName) {
        boolean retval = false;
        NSName formatService = def.getFormatService();
        // Both the format service and child references are checked, and both may change in one
        // call.
        if (formatService != null && formatService.equals(oldName)) {
            def.setFormatService(newName);
            retval = true;
        }

        NodeUsage children[] = def.getNodeUsages();

        if (children != null)
            for (int i = 0; i < children.length; i++) {
                if (replace(children[i], oldName, newName))
                    retval = true;
            }

        return retval;
    }

    /** Comparator. */
    static Comparator refComparator = new Comparator() {
        public int compare(final Object o1, final Object o2) {
            // References compare by their string form, so two references with equal names count as
            // one entry in a TreeSet.
            return ((NSReference) o1).getReference().toString().compareTo(
                    ((NSReference) o2).getReference().toString());
        }
    };


    /**
     * @return A comparator used to compare references.
     */
    static public Comparator getRefComparator() {

        return (refComparator);
    }

    public boolean nodeChanged(NSName oldName, NSName newName) {
        NodeContainerIterator it = _container.getContainerIterator();
        boolean replacedRecord = false;

        // Both replacements are computed before they are combined, so neither is skipped by
        // short-circuiting.
        if (_recordWithNoID != null)
            replacedRecord = replace(_recordWithNoID, oldName, newName);

        boolean replacedChildren =  replace(it, oldName, newName);
        return replacedRecord || replacedChildren;
    }

    /**
     * Return a deep cloned object - we must use the serialized idata form.
     *
     * @return deep clone
     */
    public Object deepClone() {
        // The base clone would share nested objects. Encoding and decoding the IData gives the
        // copy its own container, identifier and usages.
        DocumentDefinition retval = (DocumentDefinition) super.deepClone();
        IData data = getIData();
        retval.setIData(Util.decodeString(Util.encodeIData(data)));
        return retval;
    }
}
