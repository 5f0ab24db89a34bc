/*
 * NodeUsage places a node definition inside a parent and drives that node in both directions:
 * compose turns IData, String or null input into output through a Composer and the node's
 * extractor, and parse turns a ParsedElement back into nested IData or field values. The
 * definition is found by getRelatedNode, either held inline or looked up by key and type in a
 * DocumentPartHolder named by the part holder, and almost every operation resolves it first. Field
 * values pass through formatValue, which invokes the definition's format service with length
 * limits from addLengthInfo. When validation is on, record compose collects ParseErrors into an
 * "errorArray" entry of the input IData.
 */
package com.wm.ff.parse;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.io.FFFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.Name;
import com.wm.util.coder.IDataCodable;

import java.io.UnsupportedEncodingException;

/**
 * Describes one use of a node definition inside a parent: key, occurrence limits, extractor and
 * positioning. It round-trips through getIData and setIData under the string keys below. _type
 * RECORD_DEF, COMPOSITE_DEF and FIELD_DEF select the compose and parse paths; any other value
 * makes compose throw.
 */
public class NodeUsage implements IDataCodable {
    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    public static final String NODE_USAGE_KEY = "000009.";
    /**
     * Message keys are built by appending a suffix to NODE_USAGE_KEY; getRelatedNode passes the
     * first and third to Util.getMessage.
     */
    public static final String MSG_INVALID_DICTIONARY = NODE_USAGE_KEY + "000000";
    public static final String MSG_DEF_NOT_FOUND = NODE_USAGE_KEY + "000001";
    public static final String MISSING_REFERENCE = NODE_USAGE_KEY + "000002";
    
    /**
     * getIData writes each field under these keys and setIData reads it back, so changing a value
     * changes which stored IData setIData can read.
     */
    public static final String NAME_KEY = "Name";
    public static final String KEY_KEY = "ReferencedDefinition";
    public static final String TYPE_KEY = "NodeType";
    public static final String MAND_KEY = "Manditory";
    public static final String LOOP_KEY = "IsLoop";
    public static final String MAX_OCCUR_KEY = "MaxOccur";
    public static final String EXTRACTOR_KEY = "NodeExtractor";
    public static final String DOC_START_KEY = "DocStart";
    public static final String DOC_END_KEY = "DocEnd";
    public static final String FLD_POS_KEY = "FieldPosition";
    public static final String FLD_AREA_KEY = "FieldArea";
    public static final String PART_HOLDER_KEY = "PartHolder";
    public static final String DEFINITION_KEY = "NodeDefinition";
    public static final String ALLOW_UNDEFINED_DATA_KEY = "AllowUndefData";
    public static final String LOCAL_DESCRIPTION_KEY = "LocalDescription";
    public static final String ORDINAL_KEY = "Ordinal";
    /**
     * UNLIMITED_OCCUR marks an unbounded max occurrence. NO_POSITION and NO_AREA are the defaults
     * that the constructors and setIData give to position and area.
     */
    public static final int UNLIMITED_OCCUR = -1;
    public static final int NO_POSITION = -2;
    public static final int NO_AREA = -3;

    public static final NSName GET_NODE_SERVICE = NSName.create("wm.server.ns:getNode");
    
    // Data keys for formatting
    public static final String DIRECTION_KEY       = "direction";
    /**
     * formatValue puts these keys into the pipeline it passes to the format service.
     */
    public static final String VALUE_KEY           = "value";
    public static final String VALIDATE_KEY        = "validate";

    // Data keys for results of formatting
    public static final String FORMATTED_VALUE_KEY = "formattedValue";
    public static final String MEETS_FORMAT_KEY    = "meetsFormat";
    public static final String ERROR_MESSAGE_KEY   = "errorMessage";
    public static final String VALIDATE_VALUE_KEY  = "valueToValidate";
    
    /**
     * addLengthInfo puts these keys into the format pipeline, as decimal strings.
     */
    public static final String MIN_LENGTH_KEY      = "minLength";
    public static final String MAX_LENGTH_KEY      = "maxLength";
    
    // -------------------------------------------------------------------------
    // Member Variables
    // -------------------------------------------------------------------------
    protected Name _name;
    protected Name _key;
    /**
     * _partHolder is consulted only when _thisDef is null, to resolve the definition by reference.
     */
    protected NSName _partHolder;
    protected short _type;
    protected boolean _isManditory;
    protected int _minOccur;
    protected int _maxOccur;
    /**
     * Without an extractor, a field writes nothing in compose and returns null in parse.
     */
    protected interfaces.NodeExtractor _extractor;
    /**
     * _isLoop is stored and persisted, but isLoop() derives its answer from _maxOccur, not from
     * this flag.
     */
    protected boolean _isLoop;
    protected boolean _isDocStart;
    protected boolean _isDocEnd;
    protected int _area;
    protected int _position;
    /**
     * allowUndefinedData changes this only for record nodes, but setIData sets it for any type.
     */
    protected boolean _allowUndefData = true;
    protected LocalDescription _localDescription;
    protected int _ordinal;
    
    /**
     * A non-null _thisDef makes this usage inline. Null makes it a reference resolved through
     * _partHolder.
     */
    protected NodeDefinition _thisDef;
    /**
     * validateLength uses _encoding to count bytes for byte-length validators.
     */
    protected String _encoding;
    /**
     * When set, record compose runs validation. getIData does not write this flag.
     */
    protected boolean _isValidate;

    
    /**
     * A _maxOccur of 5 gives true. A value of 1, 0 or UNLIMITED_OCCUR (-1) gives false, whatever
     * setLoop stored.
     */
    public boolean isLoop(){
    	if (_maxOccur > 1){
    		return true;
    	}    	
    	return false;
   }
    public void setLoop(boolean loop){
    	_isLoop = loop;
    }
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    public NodeUsage() {
    }

    /**
     * Inline constructor. The node type is copied from def, so def must be non-null. The key has
     * CR/LF trimmed through Util.trimCRLF, as setIData does.
     */
    public NodeUsage(String key, NodeDefinition def, boolean isManditory, int minOccur, int maxOccur, boolean isLoop) {
        _key = Name.create(Util.trimCRLF(key));
        _thisDef = def;
        setManditory(isManditory);
        setMinOccur(minOccur);
        setMaxOccur(maxOccur);
        _isLoop = isLoop;
        _position = NO_POSITION;
        _area = NO_AREA;

        _type = def.getType();
    }
    /**
     * Reference constructor with occurrence limits. It delegates key, type and holder to the
     * three-argument form and then applies the limits.
     */
    public NodeUsage(String key, short type, NSName partHolder, 
                              boolean isManditory, int minOccur, int maxOccur,
                              boolean isLoop) {
        this(key, type, partHolder);
        setManditory(isManditory);
        setMinOccur(minOccur);
        setMaxOccur(maxOccur);
        _isLoop = isLoop;
        _position = NO_POSITION;
        _area = NO_AREA;        
    }
    
    /**
     * Reference constructor. No definition is held, so the first compose, parse or format call
     * resolves it through partHolder.
     */
    public NodeUsage(String key, short type, NSName partHolder) {
        _key = Name.create(Util.trimCRLF(key));
        _type = type;
        _partHolder = partHolder;
        _position = NO_POSITION;
        _area = NO_AREA;
    }

    // -------------------------------------------------------------------------
    // Accessors 
    // -------------------------------------------------------------------------
    public void allowUndefinedData(boolean allow) {
        // Only record nodes accept this setting. For other types, calls are ignored and the
        // default of true stays.
        if (_type == NodeDefinition.RECORD_DEF) {
            _allowUndefData = allow;
        }
    }
    
    /**
     * Stays true unless allowUndefinedData or setIData sets false.
     */
    public boolean isUndefinedDataAllowed() {
        return _allowUndefData;
    }
    
    public void setManditory(boolean isManditory) {
        _isManditory = isManditory;
    }

    public void setMaxOccur(int maxOccur) {
        _maxOccur = maxOccur;
    }

    public void setMinOccur(int minOccur) {
        _minOccur = minOccur;
    }

    /**
     * A non-null name overrides the key in getName, which changes how compose finds this node's
     * value and what key parse writes.
     */
    public void setName(String name) {
        _name = Name.create(name);
    }
    public void setExtractor(interfaces.NodeExtractor extractor) {
        _extractor = extractor;
    }

    public interfaces.NodeExtractor getExtractor() {
        return _extractor;
    }

    /**
     * Needs _key set, either by a constructor or by setIData.
     */
    public String getKey() {
        return _key.toString();
    }

    public String getName() {
        return _name != null ? _name.toString() : _key.toString();
    }
	/**
	 * Prefers the definition's alternate name. A StorageException from resolving the reference is
	 * swallowed, so an unresolvable reference falls back to getName instead of failing.
	 */
	public String getAlternateName(){
		String retval = null;
		try {
			NodeDefinition def = getRelatedNode();
			if (def != null) {
				retval = def.getAlternateName();
			}
		}
		catch (StorageException e) {
		}
		if (retval == null) {
			retval = getName();
		}
		return retval;
	}
    public short getType() {
        return _type;
    }

    public NSName getPartHolder() {
        return _partHolder;
    }

    /**
     * The holder is assigned before the check, so if resolution throws, the new holder stays set.
     */
    public void setPartHolder(NSName partHolder) throws StorageException {
        _partHolder = partHolder;
        getRelatedNode();           // Check that the reference can be resolved
    }

    public int getMaxOccur() {
        return _maxOccur;
    }

    public int getMinOccur() {
        return _minOccur;
    }

    public boolean isManditory() {
        return _isManditory;
    }

    public boolean isDocStart() {
        return _isDocStart;
    }

    public void setDocStart(boolean docStart) {
        _isDocStart = docStart;
    }

    public boolean isDocEnd() {
        return _isDocEnd;
    }

    public void setDocEnd(boolean docEnd) {
        _isDocEnd = docEnd;
    }

    public void setArea(int area) {
        _area = area;
    }
    public int getArea() {
        return _area;
    }
    
    public void setPosition(int position) {
        _position = position;
    }
    public int getPosition() {
        return _position;
    }
    public void setEncoding(String encoding){
    	_encoding = encoding;
    }
    public String getEncoding(){
    	return _encoding;
    }
    public boolean isValidate(){
    	return _isValidate;
    }
    public void setValidate(boolean validate){
    	_isValidate = validate;
    }
    // -------------------------------------------------------------------------
    // Other functions
    // -------------------------------------------------------------------------
    public Composer compose(Object obj, IData formatInfo, boolean sort) throws StorageException {
        // Convenience entry that composes into a fresh Composer and returns it.
        return compose(obj, new Composer(), formatInfo, sort);
    }
    
    /**
     * Chooses the child values by input kind. An IData is split by child names, and a String goes
     * whole to the first child usage. Any other non-null object writes nothing.
     */
    void subCompose(Object obj, Composer composer, 
                    IData formatInfo, boolean sort) throws StorageException {
        // A null input still walks a composite's children, each with null. That lets children
        // with fixed values or extractors emit output for absent data. A null input on other types
        // emits nothing.
        if (obj == null) {
            if (_type == NodeDefinition.COMPOSITE_DEF) {
                NodeDefinition def = getRelatedNode();
                NodeUsage[] usages = def.getNodeUsages();
                if (usages != null) {
                    for (int i=0; i<usages.length; i++) {
                        usages[i].compose(null, composer, formatInfo, sort);
                    }
                }
            }
        } else if (!(obj instanceof com.wm.data.IData)) {
            if (obj instanceof String) {
                String data = (String) obj;
                NodeDefinition def = getRelatedNode();
                NodeUsage[] usages = def.getNodeUsages();
                if (usages != null) {
                    usages[0].compose(data, composer, formatInfo, sort);
                }
            }
        } else {
            NodeDefinition def = getRelatedNode();
            NodeUsage[] usages = def.getNodeUsages();
            if (usages != null) {
                // Sorted mode looks each child up in a DupHash built from the input, trying the
                // alternate name first and the plain name second. Input order does not matter
                // here.
                if (Config.alwaysSortFields() || sort) {
                    DupHash dup = new DupHash((IData)obj);
                    for (int i=0; i<usages.length; i++) {
                    	String key = usages[i].getAlternateName();
                        Object data = dup.getAndRemove(key);
                        if (data == null) {
                        	key = usages[i].getName();
                        	data = dup.getAndRemove(key);
                        }
                        usages[i].compose(data, composer, formatInfo, sort);
                    }
                } else {
                    // Unsorted mode shares one cursor across all children, and next(key) searches
                    // forward from the cursor. Children must therefore appear in the input in
                    // usage order. For input {A:1,B:2} with usages [B,A], B is found, then the
                    // search for A starts after B and A composes with null. The name is tried
                    // before the alternate name, the reverse of sorted mode.
                    IDataCursor cur = ((IData)obj).getCursor();
                    for (int i=0; i<usages.length; i++) {
                        String key = usages[i].getName();
                        Object data = null;
                        if (cur.next(key)) {
                            data = cur.getValue();
                        } else {
                            key = usages[i].getAlternateName();
                            if (cur.next(key)) {
                                data = cur.getValue();
                            }
                        }
                        usages[i].compose(data, composer, formatInfo, sort);
                    }
                }
            }
        }
    }
    public Composer compose(Object obj, Composer composer, IData formatInfo, boolean sort) throws StorageException {
        // The tracker is local to this call, so no errors come back through the return value.
        // validation writes them into the input IData instead.
        ErrorTracker errorTracker = new ErrorTracker();
        switch(_type) {
            // A record writes its children straight into the caller's composer. When validation
            // is on, it then runs validation over the same input object, an IData, unless there
            // is none.
            case NodeDefinition.RECORD_DEF:
                subCompose(obj, composer, formatInfo, sort);
               	if (isValidate() && obj != null)	{
	                      validation(obj, true, formatInfo, errorTracker);
               	}
                break;
            case NodeDefinition.COMPOSITE_DEF:
                // A composite builds its children in a separate composer so the extractor can wrap
                // them as one unit. Without an extractor the children's output is dropped.
                Composer subComposer = new Composer();
                subCompose(obj, subComposer, formatInfo, sort);
                if (_extractor != null) {
                    _extractor.compose(subComposer, composer);
                }
                break;
            case NodeDefinition.FIELD_DEF:
                // A field resolves the definition first, so a broken reference throws before any
                // output is written.
                getRelatedNode();
                Object valueToReturn;
                // Only non-empty input is formatted. With "" or null, a fixed-value extractor
                // supplies and formats its constant, and otherwise the empty value passes to the
                // extractor as it is. Formatting here runs with validate false, so format failures
                // raise no error.
                if (obj != null  &&  obj.toString().length() > 0) {
                    valueToReturn = formatValue(obj, NodeDefinition.DIRECTION_CONVERT_TO_STRING, false, formatInfo).getValueToReturn();
                } else if (_extractor instanceof NodeExtractorImpl.FixedValueExtractor) {
                    NodeExtractorImpl.FixedValueExtractor tmpExtractor = 
                        (NodeExtractorImpl.FixedValueExtractor) _extractor;
                    obj = tmpExtractor.getFixedValue();
                    valueToReturn = formatValue(obj, NodeDefinition.DIRECTION_CONVERT_TO_STRING, false, formatInfo).getValueToReturn();
                } else {
                    valueToReturn = obj;
                }
                
                if (_extractor != null) {
                    _extractor.compose(valueToReturn, composer);
                }
                break;
            default:
                throw new RuntimeException("Unknown object type: " + _type);
        }
        return composer;
    }
    /**
     * obj is cast directly to IData. The method adds an "errorArray" entry to that same object and
     * returns it.
     */
    private IData validation(Object obj, boolean validate, IData formatInfo, ErrorTracker errorTracker) throws StorageException { 
        IData retval = (IData) obj;
        IDataCursor cur = retval.getCursor();
  
        // getRelatedNode normally throws for a bad reference. This check covers a holder that
        // returns no definition.
        NodeDefinition nodeDef = getRelatedNode();
        if (nodeDef == null) {
            throw new StorageException(Util.getMessage(Parser.MSG_NODE_NOT_NULL));
        }
        NodeUsage[] nodeUsages = nodeDef.getNodeUsages();

        ParseError error = null;

        if (nodeUsages != null) {
            for (int i = 0; i < nodeUsages.length; i++) {
                Object value;
                interfaces.NodeExtractor extractor = nodeUsages[i].getExtractor();
                // The key and name go into each error's reference, and i+1 gives a 1-based child
                // position.
                String relatedKey = nodeUsages[i].getKey();
                String nodeName = nodeUsages[i].getName();
                
                value = null;
                // Children are matched by name, as subCompose finds them, through the same
                // forward-moving cursor.
                if (cur.next(nodeName)) {
                    value = cur.getValue();
                }
                
                NodeDefinition nDef = nodeUsages[i].getRelatedNode();
                interfaces.NodeValidator validator = null;
                
                // A child whose definition resolves to null is reported as unrecognized, but its
                // value is still formatted below.
                if (nDef == null) {
                    error = new ParseError(i+1, ParseError.ERR_UNRECOGNIZED_ELEMENT);
                    errorTracker.addRunningError(error);
                    error = null;

                } else {
                    validator = nDef.getValidator();
                }
                
                // A missing child is an error only when validating and the child is mandatory.
                // Optional missing children are skipped silently.
                if (value == null) {
                    if (validate) {
                        if (nodeUsages[i].isManditory()) {
                            error = new ParseError(i+1, ParseError.ERR_MISSING_MANDITORY);
                            error.setRef(relatedKey,nodeName);
                            errorTracker.addRunningError(error);
                            error = null;
                        }

                    }
                } else {
                    Object tmp = value;
                    // Format errors are taken only when validating. Afterwards the validators
                    // check the service's validate-against value, not the raw input.
                    FormatResults formatResult = nodeUsages[i].formatValue(value, NodeDefinition.DIRECTION_CONVERT_TO_STRING, validate, formatInfo);
                    
                    if (formatResult.getParseError() != null && validate) {
                // field failed formatting check - add a parse error.
                        error = formatResult.getParseError();
                        error.setPosition(i+1);
                        error.setRef(relatedKey,nodeName);
                        error.setBadData(value == null ? null : value.toString());
                        errorTracker.addRunningError(error);
                        error = null;
                    }
                    value = formatResult.getValueToReturn();
                    tmp = formatResult.getValueToValidateAgainst();

                    if (validate) {
                        if (validator != null) {
                            // The byte-length test comes before the plain length test, so a
                            // validator matching both is checked in bytes.
                            if (validator instanceof NodeValidatorImpl.ByteLengthValidator) {
                                error = validateLength(tmp, validator, true);
                            } else if (validator instanceof NodeValidatorImpl.LengthValidator) {
                                error = validateLength(tmp, validator, false);
                            } else if (validator instanceof NodeValidatorImpl.EDIChoiceValidator) {
                                error = validateChoiceValidator(tmp, validator);
                            }
                            if (error != null)
                            {
                                error.setPosition(i+1);
                                error.setRef(relatedKey,nodeName);
                                error.setBadData(tmp.toString());
                                errorTracker.addRunningError(error);
                                error = null;
                            }
                        } // if (validator != null)
                    } // if (validate)
                } // if value exists
                
                // The wrapped value is computed but not stored anywhere.
                if (value != null) {
                    if (extractor != null) {
                        value = extractor.getWrappedElement(value);
                    }

                } // if (value != null)
            }
        }
        // All running errors become IData entries. A tracker with no errors gives an empty array
        // rather than no entry.
        ParseError [] errorslist = errorTracker.getRunningErrors();
//put the error objects into an array
	
	int size = 0;
	size = errorTracker.getRunningErrors() != null ? errorTracker.getRunningErrors().length : 0;
	IData[] erList = null;
	
	erList = new IData[size];
    		
	for (int i = 0; i < size ; i++)
		erList[i] = errorslist[i].getIData();
    		
	// put replaces any earlier "errorArray" in the input, so a repeated compose leaves only the
	// latest errors.
	IDataUtil.put(cur, "errorArray", erList);

        cur.destroy();
        return retval;
    }
    // Validates a value against an EDI 'ChoiceList' clause
    public ParseError validateChoiceValidator(Object elem, interfaces.NodeValidator validator) {
   	 ParseError retval = null;
   	 ParseStatus status = null;
   	 
   	 String choiceList = ((NodeValidatorImpl.EDIChoiceValidator)validator).getChoiceList();
   	 NodeValidatorImpl.ChoiceValidator choiceValidator = new NodeValidatorImpl.ChoiceValidator();
   	 try {
   		 choiceValidator = new NodeValidatorImpl.ChoiceValidator(choiceList);
   	 } catch (Exception e) {             
   	}
   	 retval =choiceValidator.validate(elem,status);
   	 return retval;
   }

    /**
     * Checks a value's length against the LengthValidator's min and max, and returns null when it
     * fits. For example, min 2 and max 5 with "abcdef" gives length 6, which is over 5, so
     * ERR_ELEMENT_TOO_LONG with the string as bad data.
     */
    public ParseError validateLength(Object elem, interfaces.NodeValidator validator, boolean byteLengthValidator) {
        ParseError retval=null;
        int min = ((NodeValidatorImpl.LengthValidator)validator).getMin();
        int max = ((NodeValidatorImpl.LengthValidator)validator).getMax();
        String encoding = getEncoding();
        
        // Null counts as empty. It fails only when min is above 0, and no bad data is attached.
        if (elem==null) {
            if (min>0)
                retval = new ParseError(ParseError.ERR_ELEMENT_TOO_SHORT);
            
        } else if (elem instanceof String) {
            int len = ((String)elem).length();
            byte[] bytes = null;
            // In byte mode the length is the size of the string encoded with _encoding. An
            // unsupported encoding leaves the character count in place.
            if (byteLengthValidator) {
                try {
                    bytes = FFFactory.encode((String)elem,encoding);
                    len = bytes.length;
                } catch (UnsupportedEncodingException e) { }
            }

            if (len < min) {
                retval = new ParseError(ParseError.ERR_ELEMENT_TOO_SHORT);
                retval.setBadData((String)elem);
            }
            else if (max >= 0) {
                if (len > max) {
                    retval = new ParseError(ParseError.ERR_ELEMENT_TOO_LONG);
                    retval.setBadData((String)elem);
                }
            }
        }
        else {
            // A non-String, non-null value is reported as ERR_OTHER carrying its toString.
            retval = new ParseError(ParseError.ERR_OTHER);
            retval.setBadData(elem.toString());
        }
        return retval;
    }

    public boolean isReference() {
        return _thisDef == null;
    }
    
    /**
     * An inline definition is returned as is. A reference needs a part holder name, which is
     * resolved to a DocumentPartHolder, and the definition is looked up there by key and type.
     * That lookup may return null, and callers such as validation check for it. Nothing is cached,
     * so each call resolves again.
     */
    public NodeDefinition getRelatedNode() throws StorageException {
        NodeDefinition retval = _thisDef;
        if (retval == null) {
            if (_partHolder == null) {
                throw new StorageException(Util.getMessage(MSG_INVALID_DICTIONARY, _key.toString()));
            }
            DocumentPartHolder holder = NodeUtil.getDocumentPartHolder(_partHolder.toString());
            if (holder == null) {
                throw new StorageException(Util.getMessage(MISSING_REFERENCE, _partHolder.getInterfaceName().toString()));
            }
            retval = holder.getDefinition(_key.toString(), _type);
        }
        return retval;
    } 
    
    @Override
    public String toString() {
        return ("NodeUsage: " + _name + " key: " + _key + " occur (" + _minOccur + "," + _maxOccur + ") mand: " + _isManditory + " Extract via " + _extractor);
    }
    
    /**
     * Booleans are written as "true"/"false" and numbers as decimal strings. A null name or key is
     * stored as null, and a null part holder as "". The doc start/end flags and ordinal are
     * written only when set or positive. The local description is written only when
     * containsInterestingData is true. Min occurrence, encoding and the validate flag are not
     * written.
     */
    public IData getIData() {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        
        cur.insertAfter(NAME_KEY,(_name == null ? null : _name.toString()));
        cur.insertAfter(KEY_KEY,(_key == null ? null : _key.toString()));
        cur.insertAfter(PART_HOLDER_KEY,(_partHolder == null ? "" : _partHolder.toString()));
        cur.insertAfter(TYPE_KEY,String.valueOf(_type));
        cur.insertAfter(MAND_KEY,(_isManditory ? "true" : "false"));
        cur.insertAfter(MAX_OCCUR_KEY,String.valueOf(_maxOccur));
        cur.insertAfter(EXTRACTOR_KEY,_extractor);
        cur.insertAfter(LOOP_KEY,(_isLoop ? "true" : "false"));
        if (_isDocStart) {
            cur.insertAfter(DOC_START_KEY,"true");
        }
        if (_isDocEnd) {
            cur.insertAfter(DOC_END_KEY,"true");
        }
        if (_thisDef != null) {
            cur.insertAfter(DEFINITION_KEY,_thisDef);
        }
    
        cur.insertAfter(FLD_POS_KEY,String.valueOf(_position));
        cur.insertAfter(FLD_AREA_KEY,String.valueOf(_area));

        cur.insertAfter(ALLOW_UNDEFINED_DATA_KEY,String.valueOf(_allowUndefData));
        
        if (_localDescription != null && _localDescription.containsInterestingData()) {
            cur.insertAfter(LOCAL_DESCRIPTION_KEY,_localDescription);
        } 
        
        if (_ordinal > 0) {
            cur.insertAfter(ORDINAL_KEY,String.valueOf(_ordinal));
        }
        
        cur.destroy();
        return retval;
    }
    
    /**
     * A key that is absent leaves its field unchanged, except that the doc start/end flags,
     * position, area and allowUndefData are first reset to their defaults. Boolean strings compare
     * case-insensitively, so "TRUE" sets _isLoop and "yes" clears it. A non-numeric type, max
     * occurrence, position, area or ordinal throws NumberFormatException; finally still destroys
     * the cursor.
     */
    public void setIData(IData data) {
        if (data != null) {
            IDataCursor cur = data.getCursor();        
            try {
                String tmp;
                if (cur.first(NAME_KEY)) {
                    tmp = (String)cur.getValue();
                    if (tmp != null) {
                        _name = Name.create(tmp);
                    }
                }
                if (cur.first(KEY_KEY)) {
                    tmp = (String)cur.getValue();
                    if (tmp != null) {
                        _key = Name.create(Util.trimCRLF(tmp));
                    }
                }
                if (cur.first(PART_HOLDER_KEY)) {
                    _partHolder = NSName.create((String)cur.getValue());
                }
                if (cur.first(TYPE_KEY)) {
                    _type = Short.parseShort((String)cur.getValue());
                }
                if (cur.first(MAND_KEY)) {
                    tmp = (String)cur.getValue();
                    if ("true".equalsIgnoreCase(tmp)) {
                        _isManditory = true;
                    } else {
                        _isManditory = false;
                    }
                }
                if (cur.first(MAX_OCCUR_KEY)) {
                    _maxOccur = Integer.parseInt((String)cur.getValue());
                }
                if (cur.first(EXTRACTOR_KEY)) {
                    // The extractor gets a link back to this usage, which getIData alone does not
                    // carry.
                    _extractor = (interfaces.NodeExtractor)cur.getValue();
                    if (_extractor != null) {
                        _extractor.setNodeUsage(this);
                    }
                }
                if (cur.first(LOOP_KEY)) {
                    tmp = (String)cur.getValue();
                    if ("true".equalsIgnoreCase(tmp)) {
                        _isLoop = true;
                    } else {
                        _isLoop = false;
                    }
                }
                
                _isDocStart = false;
                if (cur.first(DOC_START_KEY)) {
                    tmp = (String)cur.getValue();
                    if ("true".equalsIgnoreCase(tmp)) {
                        _isDocStart = true;
                    }
                }
                _isDocEnd = false;
                if (cur.first(DOC_END_KEY)) {
                    tmp = (String)cur.getValue();
                    if ("true".equalsIgnoreCase(tmp)) {
                        _isDocEnd = true;
                    }
                }
                _position = NO_POSITION;
                if (cur.first(DEFINITION_KEY)) {
                    _thisDef = (NodeDefinition)cur.getValue();
                }
                
                if (cur.first(FLD_POS_KEY)) {
                    _position = Integer.parseInt((String)cur.getValue());
                }
                _area = NO_AREA;
                if (cur.first(FLD_AREA_KEY)) {
                    _area = Integer.parseInt((String)cur.getValue());
                }
                
                _allowUndefData = true;
                if (cur.first(ALLOW_UNDEFINED_DATA_KEY)) {
                    tmp = (String)cur.getValue();
                    if ("false".equalsIgnoreCase(tmp)) {
                        _allowUndefData = false;
                    }
                }
                
                if (cur.first(LOCAL_DESCRIPTION_KEY)) {
                    _localDescription = (LocalDescription)cur.getValue();
                } // else leave it null
                
                if (cur.first(ORDINAL_KEY)) {
                    tmp = (String)cur.getValue();
                    _ordinal = Integer.parseInt(tmp);
                }
            } finally {
                cur.destroy();
            }
        }
    }

    /**
     * formatValue calls the format service only through this method, so overriding it changes how
     * the service is invoked.
     */
    protected void doInvoke(com.wm.lang.ns.NSName formattingService, com.wm.data.IData pipeline) throws Exception {        
        Service.doInvoke(formattingService, pipeline);
    }
    
    /**
     * Formatting runs only for field definitions with a format service, and only when Config
     * enables formatting. Otherwise both result values are the input unchanged.
     */
    public FormatResults formatValue(Object value, String direction, boolean validate, IData formatInfo) throws StorageException {
        Object trueValue = value;
        Object validateValue = value;
        String errorMessage = null;
        boolean hasError = false;
                
        // Resolution errors propagate as StorageException before any formatting is attempted.
        NodeDefinition nDef = getRelatedNode();
        // an unresolved definition has no format service; validation reports it as error 11
        com.wm.lang.ns.NSName formattingService = nDef == null ? null : nDef.getFormatService();
        
        if (formattingService != null && nDef.getType() == NodeDefinition.FIELD_DEF && Config.doFormat()) {
            IDataCursor cur = null;
            try {
                //pipeline
                //    value input     Object  required    Value to be formatted.
                //    direction       String  required
                //     FormatInfo      Document
                
                IData pipeline = 
                    IDataFactory.create(new Object[][]{{VALUE_KEY,value},
                                                       {DIRECTION_KEY,direction},
                                                       {VALIDATE_KEY,(validate ? "true" : "false")},
                                                       {Const.FORMAT_INFO_KEY,formatInfo}});
                cur = pipeline.getCursor();
                
                // The length limits go into the pipeline before the invoke, so the service sees
                // minLength and maxLength next to the value.
                addLengthInfo(cur);
                
                // The service writes its results into the same pipeline, which is why the cursor
                // taken before the call can read them. An absent result key leaves the input value
                // in place.
                doInvoke(formattingService, pipeline);
                if (cur.first(FORMATTED_VALUE_KEY)) {
                    trueValue = cur.getValue();
                }
                
                if (cur.first(VALIDATE_VALUE_KEY)) {
                    validateValue = cur.getValue();
                }
                
                // meetsFormat is checked only when validating. Only "false" marks an error, and a
                // missing key passes.
                if (validate && cur.first(MEETS_FORMAT_KEY)) {
                    String tmp = (String)cur.getValue();
                    if ("false".equalsIgnoreCase(tmp)) {
                        hasError = true;
                        if (cur.first(ERROR_MESSAGE_KEY)) {
                            errorMessage = (String)cur.getValue();
                        }
                    }
                }
                
            } catch (Exception e) {
                hasError = true;
                errorMessage = e.getLocalizedMessage();
            } finally {
                if (cur != null) {
                    cur.destroy();
                }
            }
        }
        
        FormatResults retval;
        // For example, with validate on, a DATE_TYPE field and a service that returns meetsFormat
        // "false" give ERR_INVALID_DATE with the service's errorMessage. The formatted value is
        // still returned beside the error.
        if (hasError && validate) {
            // The error is an invalid format, or an invalid date or time for those data types.
            short errCode = ParseError.ERR_INVALID_FORMAT;
            if (nDef.getDataType() == NodeDefinition.DATE_TYPE) {
                errCode = ParseError.ERR_INVALID_DATE;
            } else if (nDef.getDataType() == NodeDefinition.TIME_TYPE) {
                errCode = ParseError.ERR_INVALID_TIME;
            }
            ParseError error = new ParseError(errCode, errorMessage);
            retval = new FormatResults(error, trueValue, validateValue);
        } else {
            retval = new FormatResults(trueValue, validateValue);
        }
        
        return retval;
    }
    
    /**
     * A fixed-position extractor, whether direct or the base of a fixed-value extractor, sets both
     * limits to its length. A length of 10 gives minLength "10" and maxLength "10". A length of 0
     * or less falls through to the validator.
     */
    protected void addLengthInfo(IDataCursor cur) throws StorageException {
        // add minLength and/or maxLength info based on NodeExtractor and
        // NodeValidator
        
        boolean minSet = false;
        boolean maxSet = false;
        
        int minLen = 0;
        int maxLen = 0;
        
        NodeExtractorImpl.FixedPosExtractor ex = null;
        if (_extractor instanceof NodeExtractorImpl.FixedPosExtractor) {
            ex = (NodeExtractorImpl.FixedPosExtractor) _extractor;
        } else if (_extractor instanceof NodeExtractorImpl.FixedValueExtractor) {
            if (((NodeExtractorImpl.FixedValueExtractor)_extractor).getBaseExtractor() instanceof NodeExtractorImpl.FixedPosExtractor) {
                ex = (NodeExtractorImpl.FixedPosExtractor) ((NodeExtractorImpl.FixedValueExtractor)_extractor).getBaseExtractor();
            }
        }
        
        if (ex != null) {
            int len = ex.getLength();
            if (len > 0) {
                minLen = len;
                maxLen = len;
                minSet = true;
                maxSet = true;
            }
        }
        
        // A LengthValidator always supplies min but supplies max only when it is above 0. For
        // example, min 2 and max 0 put only minLength "2".
        if (!minSet && !maxSet) {
            NodeDefinition nDef = getRelatedNode();
            interfaces.NodeValidator validator = nDef.getValidator();
            if (validator != null && validator instanceof NodeValidatorImpl.LengthValidator) {
                NodeValidatorImpl.LengthValidator lVal = (NodeValidatorImpl.LengthValidator)validator;
                minLen = lVal.getMin();
                minSet = true;
                maxLen = lVal.getMax();
                if (maxLen > 0) {  //otherwise, unspecified
                    maxSet = true;
                }
            }
        }
        
        if (minSet) {
            Util.setValue(cur, NodeUsage.MIN_LENGTH_KEY, String.valueOf(minLen));
        }
        
        if (maxSet) {
            Util.setValue(cur, NodeUsage.MAX_LENGTH_KEY, String.valueOf(maxLen));
        }
    }
    
    /**
     * Container types return an IData of child results. A field returns the wrapped extracted
     * value. Null results are skipped only when the status is nullable, and a container with no
     * children added then returns null.
     */
    public Object parse(ParsedElement element, ParseStatus status, 
                        ErrorTracker tracker) throws StorageException {
        Object retval = null;
        if (_type != NodeDefinition.FIELD_DEF) {
            NodeDefinition def = getRelatedNode();
            NodeUsage[] usages = def.getNodeUsages();
            // The existence check is given the child usages and marks index i for each child that
            // gets a value in the result.
            ExistanceCheck check = status.getExistanceCheck();
            check.setUsages(usages);
            if (usages != null) {
                IData data = IDataFactory.create();
                IDataCursor cur = data.getCursor();
                // A composite with an extractor pulls its raw sub-element first, and all children
                // parse from that. The "@composite" marker goes in first, but it is discarded when
                // a nullable parse adds no children.
                if (_type == NodeDefinition.COMPOSITE_DEF  &&  _extractor != null) {
                    element = (ParsedElement)_extractor.getRawElement(element, status, tracker); 
                    cur.insertAfter("@composite", "yes");
                }
                    
                boolean added = false;
                for (int i=0; i<usages.length; i++) {
                    Object result = usages[i].parse(element, status, tracker);
                    // When the status is nullable, null children are left out. Otherwise every
                    // child is inserted, including null ones. For example, children a, b and c
                    // returning "x", null and "y" under a nullable status give {a:"x", c:"y"} and
                    // mark indexes 0 and 2.
                    if (result != null || !status.isNullable()) {
                        cur.insertAfter(usages[i].getName(), result);
                        added = true;
                        check.setValue((short)i, true);
                    }
                }
                cur.destroy();
                if (added || !status.isNullable()) {
                    retval = data;
                }
            }
        } else {
            if (_extractor != null) {
                // The raw value is wrapped only when it is non-null or nulls are not allowed. A
                // nullable null is returned unwrapped.
                retval = _extractor.getRawElement(element, status, tracker);
                if (retval != null || !status.isNullable()) {
                    retval = _extractor.getWrappedElement(retval);
                }
            }
        }
        return retval;
    }

    /**
     * Prints holder, key and inline definition to standard output.
     */
    public void printInfo() {
        System.out.println("  partHolder: " + _partHolder);
        System.out.println("  key: " + _key);
        System.out.println("  relatedNode: " +  _thisDef);
    }
    
    /**
     * Copies by encoding getIData to a string and decoding it into a new usage. Fields that
     * getIData does not write (min occurrence, encoding, validate flag) keep their defaults in the
     * copy.
     */
    public NodeUsage copy() {
        String tmp = Util.encodeIData(getIData());
        IData copy = Util.decodeString(tmp);
        NodeUsage retval = new NodeUsage();
        retval.setIData(copy);
        return retval;

    }

    /**
     * Only references, which hold no inline definition, can carry a local description.
     */
    public boolean canHaveLocalDescription() {
        return isReference();
    }

    /**
     * Creates an empty description on first access. getIData still omits it until it holds
     * interesting data.
     */
    public LocalDescription getLocalDescription() {
        if (_localDescription == null) {
            _localDescription = new LocalDescription();
        }
        return _localDescription;
    }
    
    /**
     * getIData writes the ordinal only when it is above 0.
     */
    public void setOrdinal(int ordinal) {
        _ordinal = ordinal;
    }

    public int getOrdinal() {
        return _ordinal;
    }
    
    public void setLocalDescription(LocalDescription localDescription) {
        _localDescription = localDescription;
    }
}
