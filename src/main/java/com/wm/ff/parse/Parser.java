/*
 * Parses a stream of records into a tree of IData documents according to a DocumentDefinition.
 * parseDocument pulls raw records from the definition's record parser, keys each one through the
 * record identifier, and passes them in input order to handleRecord. handleRecord finds where the
 * key fits in the stack of open StackElements, closes deeper elements, wraps repeating records in
 * loop elements and pushes the new record. extractElements turns one record's fields into an IData
 * and collects field errors that handleRecord attaches to the record. close folds whatever is
 * still open into the root once input ends. These methods share the stack (_docStructure), _top,
 * _recordCount and the exit flag, so records must pass through handleRecord strictly in order.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.io.FFDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

public class Parser
        extends ParserBase {
    /**
     * Derives each raw record's key in parseDocument; init takes it from the document definition
     * and leaves it null when there is no definition.
     */
    interfaces.RecordIdentifier     _identifier;
    /**
     * Node usage applied to records whose key matches nothing in the definition; when set, such
     * records count as recognized no-ID records instead of undefined data, and parseDocument
     * accepts a definition without a record identifier.
     */
    NodeUsage                       _recordWithNoID;

    /**
     * Set by parseDocument when the delimiter extractor is an EDIExtractor; it enables skipping of
     * UNA records and the trimming of consumed-field flags in extractElements.
     */
    boolean            isEDI;
    /**
     * Delimiter description built by getDelimInfo in parseDocument; handleRecord stores it on the
     * next record that reaches extraction and then clears it, so only that record carries it.
     */
    IData              delimInfo;
    /**
     * Running field errors of the record being extracted in handleRecord; cleared before
     * handleRecord returns.
     */
    ParseError[]       dataErrors;
    /**
     * Set when handleRecord returns a finished unit early; it stops the read loop in parseDocument
     * and is reset there before returning, so the next call can continue reading.
     */
    boolean            exit;
    
    //Constants for exception messages
    public final static String MSG_NODE_NOT_NULL = "000012.000001";
    /**
     * Message keys resolved through Util.getMessage in parseDocument: no record parser, no way to
     * identify records, no record found, and, for a DefaultRecordIdentifier, no delimiter
     * container or no field delimiter.
     */
    public final static String EX_PARSER_NULL = "000012.000002";
    public final static String EX_NO_ID = "000012.000003";
	public static final String EX_NO_VALID_RECORDS = "000012.000004";
	public static final String EX_NO_DELIM_SET = "000012.000005";
	public static final String EX_NO_FIELD_DELIM_SET = "000012.000006";
    
    static public final boolean DEBUG = false;

    /**
     * Reads from a stream in the given encoding, passing isBinaryData to ParserBase; like each
     * constructor here, it runs init only after the superclass has set _docDef.
     */
    public Parser(InputStream     in,    
                  String          encoding,
                  DocumentDefinition      docDef,
                  boolean         isBinaryData) 
    throws UnsupportedEncodingException
    {
        super(in, encoding, docDef, isBinaryData);
        init();
    }
    
    /**
     * Same as the four-argument constructor with isBinaryData false.
     */
    public Parser(InputStream     in,    
                  String          encoding,
                  DocumentDefinition      docDef) 
    throws UnsupportedEncodingException
    {
        super(in, encoding, docDef, false);
        init();
    }
    
    /**
     * Reads from an existing data source; getTempStatus builds its helper parser with this form.
     */
    public Parser(FFDataSource dataSrc, DocumentDefinition docDef) 
    {
        super(dataSrc, docDef);
        init();
    }
	

    /**
     * Caches the record identifier and the no-ID record usage from the definition; with a null
     * definition both fields stay null.
     */
    protected void init()
    {
        if (_docDef != null)
        {
            _identifier  = _docDef.getRecordIdentifier();
            _recordWithNoID = _docDef.getRecordWithNoID();
        }
    }

    /**
     * Places one record into the open document tree and returns a completed unit only when iterate
     * or one-record mode finishes one, otherwise null. The stack is searched from top to bottom
     * for an element that allows key, falling back to a floating-record trap, a lookup of the key
     * anywhere in the definition, or the no-ID record usage. A matched record is extracted,
     * validated and then pushed (possibly inside a loop element), attached to a float element, or
     * added to the current top. Elements above the match are first popped and nested into their
     * parents, so the stack mirrors the path to the newest record.
     */
    public IData handleRecord(ParsedElement   record, 
                    ExistanceCheck  check,
                    String          key)
    throws IOException, TooManyErrorsException, StorageException
    {
        IData      retval       = null;
        // Flushes errors queued for earlier records before any are raised for this one.
        commitErrors();
        ParseError error = null;
        int              stackSize  = _docStructure.size();
        int              matchAt    = -1;
        StackElement     elem       = null;
        NodeUsage        matchedNode  = null;
        NodeUsage        skippedNode  = null;
        // Created per call, so running errors from one record never reach the next.
        ErrorTracker     errorTracker      = new ErrorTracker();
        boolean          isFloatTrap  = false;
        
        
		/* Look for this record somewhere in the document structure
         * If a manditory record is skipped an illegal record error
         * is generated.
         */

        for(int i=stackSize-1; i>=0; i--)
        {
            // Searching from the top means the deepest open element wins: with a stack of root,
            // group and segment, a key allowed by both group and root is placed under group.
            elem = (StackElement)_docStructure.elementAt(i);
            if (elem.isAllowed(key))
            {
                matchedNode = elem.getNodeUsage();
                // The first allowed key marks the document as started; before that, undefined data
                // raises errors only when isReportErrorsAtStart is true.
                if (!_docStarted)
                    _docStarted = true;
                
                // An element may allow the key without supplying a node usage; the search then
                // continues with the element below it.
                if (matchedNode != null)
                {
                    // matchAt is the stack index of the new record's parent. The loop below raises
                    // a missing-mandatory error, placed on the previous record (_recordCount-1),
                    // for each mandatory node the match skipped over; getSkippedNode is only
                    // called when _validate is set.
                    matchAt = i;
        
		    // Check for skipped manditory records
                    while (_validate && ((skippedNode = elem.getSkippedNode()) != null))
                    {
                        if (_docStarted) {
                            error = new ParseError(_recordCount-1, ParseError.ERR_MISSING_MANDITORY);
                            error.setRef(skippedNode.getKey(), skippedNode.getName());
                            error.setPath(this, true);
                            setError(_top, error);
                            error = null;
                        }
                        // A skipped node that ends the document still triggers docEnd.
                        if (skippedNode.isDocEnd() && _docStarted)
                            docEnd();
                    }

                    // Only the first, deepest match is used.
                    break;
                }
            }
            else
            {
                // A floating record can be trapped by an element that does not otherwise allow its
                // key; if that element names a float element the record is attached there instead,
                // and no elements are popped for it later.
                if (elem.isFloatTrap(key))
                {
                    matchedNode = elem.getFloatUsage();
                    StackElement tmp = elem.getFloatElement();
                    if (tmp != null) elem = tmp;
                    matchAt    = i;
                    isFloatTrap = true;
                    break;
                }
            }
            
        }
        

        // recognized decides whether the record joins the stack or is only attached to the current
        // top; isRecWNoID marks records taken as the no-ID record.
        boolean           recognized = true;
        boolean           isRecWNoID = false;

        // No open element accepts the key: the record becomes undefined or unexpected data, or,
        // when the definition has a no-ID record, is taken as one.
        if (matchedNode == null)
        {
            recognized = false;
            
            // RR: Clear any "manditory"  structure errors

            errorTracker.clearRunningErrors();
                 

            // See if we know about it the record anyway

            matchedNode = _docDef.lookupNodeUsage(key);

            // A key defined elsewhere in the definition, or any key when there is no no-ID record,
            // is handled as undefined or unexpected data.
            if (matchedNode != null ||
                _recordWithNoID == null)
            {
                // Check for undefined data
                
                if (_docStarted ||
                    isReportErrorsAtStart())
                {
                    // errorPos is captured before _recordCount is bumped so the error points at
                    // this record.
                    int     errorPos = _recordCount;
                    
                    // add undefined data to tree
                    if (matchedNode == null || !reportUnexpectedSegments())
                    {
                        // Unknown keys, and known ones when unexpected segments are not reported,
                        // are stored raw as undefined data on the top element and counted here;
                        // otherwise the extraction path below does the counting.
                        addUndefinedData(_docStructure, record);
                        _recordCount++;
                    }
                    
                    //  Is undefined data allowed?
                    
                    if (!isUndefinedDataAllowed() && _validate)
                    {
                        // Unknown keys give an unrecognized-element error; keys defined elsewhere
                        // in the definition give an unexpected-segment error.
                        if(matchedNode == null)
                        {
                            error = new ParseError(errorPos, ParseError.ERR_UNRECOGNIZED_ELEMENT);
                            error.setRef(key);
                        }
                        else
                        {
                            error = new ParseError(errorPos, ParseError.ERR_UNEXPECTED_SEGMENT);
                            error.setRef(matchedNode.getKey(), matchedNode.getName());
                        }
                        error.setPath(this,true);
                        setError(_top, error);
                        error = null;
                    }
                    
                    // Clearing matchedNode skips extraction, so the record exists only as
                    // undefined data; when unexpected segments are reported, the known record is
                    // instead extracted below and attached to the current top. A known key seen
                    // before the document starts keeps its match and is extracted the same way.
                    if (!reportUnexpectedSegments()) {
                        matchedNode = null;
                    }
                    
                }
            }
            else
            {
                // The unknown key becomes a no-ID record, which counts as recognized and starts
                // the document.
                recognized = true;
                isRecWNoID = true;
                
                if (!_docStarted)
                    _docStarted = true;
                matchedNode = _recordWithNoID;
            
                //RL: For compatibility with version 4.6 and earlier, a
                //    a flag needs to be set for the following to work.
                if (Config.makeNoID46Compatible())
                {
                    // In the mode selected by Config.makeNoID46Compatible the record's parent is
                    // the root element.
                    matchAt = 0;
                    elem    = (StackElement)_docStructure.elementAt(matchAt);
                }
                else
                {
                    //else for the rest of the time our top of the tree is where
                    //we currently are on the stack.
                    matchAt = stackSize-1;
                    // Otherwise the parent is the current top of the stack.
                    elem    = (StackElement)_docStructure.elementAt(matchAt);
                    // step past an open recordWithNoID element
                    if (DocumentDefinition.NO_ID_KEY.equals(elem.getKey()))
                    {
                        // If the top is itself an open no-ID record its parent is used, so
                        // consecutive no-ID records become siblings rather than nesting.
                        matchAt -= 1;
                        elem    = (StackElement)_docStructure.elementAt(matchAt);
                    }
                }
            }
        }
        
		// Added to the current loop size before comparing with the maximum occurrence: with a
		// maximum of 3 and a loop size of 2, the default of 2 gives 4 and flags the record, while
		// 1 (an open loop found by alternate name) gives 3 and does not.
		int     loopValidationOffset = 2;		
        		
        // extract the data        
        
        if (matchedNode != null)
        {
            StackElement loopElement = null;

	   	 
            // If the parent still has an open child under the record's alternate name, that open
            // element becomes the parent and is kept as the loop element.
            if ( elem.contains( matchedNode.getAlternateName()) 
		 && elem.getOpen( matchedNode.getAlternateName() ) != null )
           	{
            	loopValidationOffset = 1;
              	elem = elem.getOpen(matchedNode.getAlternateName());
              	loopElement = elem;
         	}

            // Undefined data inside this record is allowed only when both the definition and the
            // record's usage allow it.
            setUndefinedDataAllowed(_docDef.isUndefinedDataAllowed() && 
                                    matchedNode.isUndefinedDataAllowed());
            
                
            // call the special iterator object if present
            
            interfaces.NodeUsageIterator  tmpIterator = elem.getIterator();
            interfaces.NodeUsageIterator  childIterator = null;
            // The parent's iterator supplies the children allowed under the new record; no-ID
            // records get none.
            if (tmpIterator != null && !isRecWNoID)
                childIterator = tmpIterator.getAllowedChildren();
            
            boolean setLoop = false;
            ParseError  loopingError = null;
            // A max occurrence of UNLIMITED_OCCUR means unbounded; any node that can repeat is
            // wrapped in a loop element.
            if (matchedNode.getMaxOccur() > 1 || matchedNode.getMaxOccur()==NodeUsage.UNLIMITED_OCCUR)
            {
                // A repeating record is placed inside a loop element: a new one when the parent is
                // not already a loop, otherwise the existing loop's occurrence count is checked.
                setLoop = true;
                if (!elem.isLoop()) 
                {
                    // The new loop element takes its ordering from the parent and its bounds, key
                    // and usage from the matched node.
                    loopElement = new StackElement(_keepResults, 
                                                   elem.isOrdered(),
                                                   addRecordCount(), 
                                                   _recordCount,
                                                   _docDef.getFloatingRecord(),
                                                   _docDef.isValidateWithoutRecordIdentifier());

                    // The alternate name is used for display when Config.useAlternateName is on or
                    // the definition's namespace name starts with EDIFFSchema.VDA.; the same test
                    // chooses names throughout this class.
                    if  (Config.useAlternateName() ||
                         (_docDef != null  &&
                          _docDef.getNSName().toString().startsWith("EDIFFSchema.VDA.")))
                        loopElement.setDisplayName(matchedNode.getAlternateName());
                    else
                        loopElement.setDisplayName(matchedNode.getName());
                    
                    loopElement.setKey(matchedNode.getName());
                    loopElement.setUsage(matchedNode);
                    
                    loopElement.setLooping(matchedNode.getMinOccur(), 
                                           matchedNode.getMaxOccur());
                    
                       // The new loop keeps the child iterator; each further occurrence inside an
                       // existing loop gets a fresh iterator below instead.
                       loopElement.setIterator(childIterator);
                    
                    
                    // A loop directly under the root in iterate mode is marked for special
                    // closing.
                    if (_iterate && matchAt == 0) // a TOP level loop
                        loopElement.setSpecialClose();
                    
                } 
                else 
                {
                    // Unbounded loops are never checked; the error is held and attached to the new
                    // record once that exists.
                    if (_validate &&
                        elem.getMaxOccur() != NodeUsage.UNLIMITED_OCCUR &&
					    elem.getLoopSize() + loopValidationOffset > elem.getMaxOccur())
                    {
                        loopingError = new ParseError(_recordCount, ParseError.ERR_MAX_OCCURS_EXCEEDED);
                        loopingError.setRef(key, elem.getName());
                    }
                    // A new occurrence of an existing loop restarts the sequence of allowed
                    // children.
                    if (tmpIterator != null)
                         childIterator = tmpIterator.getNewNodeUsageIterator();
                }
            }

            // extract the data
            
            errorTracker.clearRunningErrors();
            
            NodeDefinition    relatedNode = matchedNode.getRelatedNode();
            // The node validator below receives this same ExistanceCheck, filled by extraction
            // with which fields had values.
            IData          parsedElement = extractElements(record, 
                                                             errorTracker, 
                                                             relatedNode,
                                                             check,
                                                             -1);
            
            // Field errors are kept in dataErrors and the tracker emptied for the record-level
            // checks.
            dataErrors = errorTracker.getRunningErrors();
            errorTracker.clearRunningErrors();
            
            interfaces.NodeValidator     thisValidator = relatedNode.getValidator();
            StackElement            toPush  = null;
            
            // Stack element for the new record, holding the extracted IData and taking its
            // ordering from the parent.
            toPush = new StackElement(parsedElement, 
                                      _keepResults, 
                                      elem.isOrdered(), 
                                      addRecordCount(), 
                                      _recordCount,
                                      _docDef.getFloatingRecord(),
                                      _docDef.isValidateWithoutRecordIdentifier());
            if (Config.useAlternateName() ||
                (_docDef != null && _docDef.getNSName().toString().startsWith("EDIFFSchema.VDA.")))
                toPush.setDisplayName(matchedNode.getAlternateName());
            else
                toPush.setDisplayName(matchedNode.getName());

            toPush.setDelims(delimInfo);

            if (loopingError != null) 
                setError(toPush, loopingError);

            // The delimiter description is attached to this record only and then cleared.
            delimInfo = null;
            // Validation errors are raised only once the document has started; all field errors
            // are grouped under one record-level error.
            if (_docStarted)
            {
                // Validate the record and record structure
                
                if (dataErrors != null && dataErrors.length > 0 && _validate)
                {
                    error = new ParseError();
                    error.setPosition(_recordCount);
                    error.setRef(key, elem.getName());
                    error.addChildError(dataErrors);
                    setError(toPush, error);
                    error = null;
                }
                if (thisValidator != null && _validate)
                {
                    // The node validator's error is attached to the record with the record
                    // position and key.
                    error = thisValidator.validate(check, this);
                    if (error != null)
                    {
                        error.setPosition(_recordCount);
                        error.setRef(key, elem.getName());
                        setError(toPush, error);
                        error = null;
                    }
                }
            }
            
            int position=matchedNode.getPosition();
            // NO_POSITION and NO_AREA act as "not set"; area is also range-checked before it is
            // used as an index.
            if(position!=NodeUsage.NO_POSITION){
                    toPush.setPosition(position);
            }
    
            int area=matchedNode.getArea();
            if(area!=NodeUsage.NO_AREA && area>=0 && area<_docDef.getAreaNameCount()){
                   toPush.setName(_docDef.getAreaName(area));
            }
            
            toPush.setKey(matchedNode.getName());
            
            // Unrecognized and floating records leave the stack as it is. Otherwise each element
            // above the parent is popped, its missing mandatory children reported, and nested into
            // the element popped after it: with stack size 5 and matchAt 1, entries 4, 3 and 2 are
            // popped, 4 goes into 3, 3 into 2, and 2 into the new top at index 1.
            if (recognized && !isFloatTrap&&(stackSize-1) > matchAt)
            {
                // close off records below this one.
                
                int        toPop = (stackSize-1) - matchAt;
                StackElement last  = null;
                
                for(int i=0; i<toPop; i++)
                {
                    StackElement e = (StackElement) _docStructure.pop();
                    skippedNode = null;
                    // nextManditory is evaluated before _validate, so without validation it is
                    // called once, the body never runs and docEnd is not reached here.
                    while ((skippedNode = e.nextManditory()) != null && _validate)
                    {
                        if (_docStarted) {
                            error = new ParseError(_recordCount-1, ParseError.ERR_MISSING_MANDITORY);
                            error.setRef(skippedNode.getKey(), skippedNode.getName());
                            error.setPath(this, true);
                            setError(e, error);
                            error = null;
                        }
                        if (skippedNode.isDocEnd() && _docStarted)
                            docEnd();
                    }
                    if (last != null)
                        e.addElement(last);
                    last = e;
                }
                
                // _top must be reset after popping, because the steps below add to it and the
                // iterate-mode close reads it.
                _top  = (StackElement)_docStructure.peek();
                
                if (last != null)
                {
                    _top.addElement(last);
                }
            }
            
            if (childIterator != null)
                toPush.setIterator(childIterator);

            if (setLoop){
                // The loop id combines the key with its parent's key, taken after popping so the
                // right parent is on top.
                String loopsId = getLoopsId(key, _docStructure); // get the loop id
                toPush.setLoopsId(loopsId);
            }   
            
            if (recognized){
                if (!isFloatTrap){
                    if (_iterate){
                        // In iterate mode a top-level record (directly under the root, at index 1
                        // inside a loop, or a compatible no-ID record) ends the previous unit: if
                        // a record was already found, the tree so far is closed and returned
                        // before this record is pushed, so the result excludes it.
                        if (matchAt == 0 ||
                            (matchAt == 1 && elem.isLoop()) ||
                            (isRecWNoID && Config.makeNoID46Compatible())){
                            if (recFound()){
                                exit = true;
                                retval = (IData)_top.close(true);
                                _top.reopen();
                            }
                        }
                    } 
                    
                    // RL: for compatibility with 4.6 the record is attached to the root element
                    if ((isRecWNoID && Config.makeNoID46Compatible())){
                        // In this compatibility mode the no-ID record is attached to the root and
                        // never pushed, so later records cannot nest under it.
                        StackElement e = (StackElement) _docStructure.elementAt(0);
                        e.addRecWithNoID(toPush);
                    } else {
                        // The loop element, new or the open one found by alternate name, goes on
                        // the stack first so the record sits inside it.
                        if (loopElement != null) 
                            _docStructure.push(loopElement);
                        
                        // Put the new record on the stack
                        
                        _docStructure.push(toPush);
                        _top  = toPush;
                    }
                } else {
                    // A trapped floating record is attached to its element at once without being
                    // pushed, so no later record can nest under it.
                    if (loopElement != null) {
                        loopElement.addElement(toPush);
                        elem.addElement(loopElement);
                    } else {
                        elem.addElement(toPush);
                        if (!elem.isLoop()) {
                            // A float element that is not a loop reports the floating record as
                            // unexpected unless undefined data is allowed.
                            if (_docStarted && !isUndefinedDataAllowed() &&
                                _validate)
                            {
                                if(matchedNode == null)
                                error = new ParseError(_recordCount, ParseError.ERR_UNRECOGNIZED_ELEMENT);
                                else
                                error = new ParseError(_recordCount, ParseError.ERR_UNEXPECTED_SEGMENT);
                                error.setRef(key, elem.getName());
                                error.setPath(this,true);
                                setError(_top, error);
                                error = null;
                            }
                            if (!reportUnexpectedSegments())
                                matchedNode = null;
                        }
                    }
                }
            } else {
		// The record is not recognized; attach it to the current top element.
                
                _top.addElement(toPush);
            }

            // record the error path of the new element
            
            toPush.setErrorPath(this);
            
            if(_docStarted)
            {
                // In one-record mode the tree is closed after this record was added, so unlike the
                // iterate case the result includes it; the raw record is kept through
                // setParsedRecord.
                if (getOneRecord()) 
                {
                    exit = true;
                    retval = (IData)_top.close(true);
                    setParsedRecord(record);
                    _top.reopen();
                }
                // Lets the iterate-mode check on the next record, and the final check in
                // parseDocument, see that a record was handled.
                setRecFound();
                // matchedNode is null for a trapped floating record whose segment isn't reported.
                if (matchedNode != null && matchedNode.isDocEnd())
                    docEnd();
                // Here the count advances only once the document has started.
                _recordCount++;
            }
        }
        
        // Per-record state is cleared so nothing carries into the next call.
        dataErrors = null;
        error = null;
        return retval;
    }
        
    /**
     * Reads records from the data source and returns the finished document, or in iterate or
     * one-record mode the next completed unit. Dynamic delimiters are extracted before the first
     * record and again after each record whose key equals the last valid key reported by the
     * extractor. A TooManyErrorsException ends reading quietly and the tree built so far is still
     * closed and returned. ParseException is thrown when recFound is false after reading.
     */
    public IData parseDocument()
    throws Exception
    {
        clearErrors();
        
        FFDataSource       dataSrc    = getFFDataSource();
        interfaces.RecordParser      parse       = _docDef.getRecordParser();
        
        // Definitions with a BIN record, parsed by EDIRecordParser in an encoding whose name
        // starts with WM_JAVA-ISO8859, use BINEDIRecordParser instead.
        if (_docDef.getAllRecords().containsKey("BIN") && parse instanceof EDIRecordParser
 && getEncoding() != null && getEncoding().startsWith("WM_JAVA-ISO8859")) {
            parse = new BINEDIRecordParser();
        }
        
        if (parse == null)
        {
        	throw new ParseException(Util.getMessage(EX_PARSER_NULL, _docDef.getNSName().toString()));
        }
        
        ParsedElement      record      = null;
        
        // Records cannot be keyed without either an identifier or a no-ID record to fall back on.
        if ((_recordWithNoID == null) && (_identifier == null))
        {
        	throw new ParseException(Util.getMessage(EX_NO_ID, _docDef.getNSName().toString()));
        }
        

        ExistanceCheck     check       = new ExistanceCheck();
        IData              retval      = null;
        DelimiterExtractorContainer 
                           dec         = _docDef.getDelimiterExtractorContainer();
        String             lastValidKey = null;
        
        // Extract dynamic delimiters
        if (getDelimiters() == null && getDynamicDelimiters())
        {
            // The extractor reads the delimiters from the data source and stores them on this
            // parser; they are checked against the encoding and described for the first record.
            if (dec != null) 
            {
                dec.getDelimiters(dataSrc, this);
                int[] delim = getDelimiters();
                if (delim != null) 
                    Util.validateDelimiters(delim, getEncoding());
                delimInfo = getDelimInfo();
                // lastValidKey names the record after which delimiters are read again in the loop
                // below.
                lastValidKey = getLastValidKey();
            }
            // cleanDelimInfo gives null when no delimiter is set, so no record carries an empty
            // description.
            delimInfo = cleanDelimInfo(delimInfo);
        }
        
        isEDI = dec != null && dec instanceof EDIExtractor;
                
        String key = null;
        try 
        {
            while(!exit && (record = parse.getNextElement(dataSrc, this)) != null)
            {
                // Without an identifier, key stays null for every record.
                if (_identifier != null)
                    key = _identifier.getID(record);
                
                // Skip the EDI UNA service string advice
                if (isEDI && "UNA".equals(key))
                {
                    continue;    
                }

                // retval is overwritten on each record and is only non-null after a record that
                // completed a unit.
                retval = handleRecord(record, check, key);
                
                // Once the record named by the extractor has been handled, delimiters are
                // extracted again and the new description attaches to the next extracted record.
                if (lastValidKey != null && lastValidKey.equals(key) && getDynamicDelimiters() && dec != null) 
                {
                    dec.getDelimiters(dataSrc, this);
                    int[] d = getDelimiters();
                    if (d != null) 
                        Util.validateDelimiters(d, getEncoding());
                    delimInfo = getDelimInfo();
                    lastValidKey = getLastValidKey();
                }
            }
        }
        catch (TooManyErrorsException tmee){}
        
        
        // When reading ran to the end, the remaining stack is closed into the root and pending
        // errors committed; after an early exit the unit from handleRecord is returned and the
        // stack stays open for the next call.
        if (!exit)
        {
            setDone();
            retval = close();
            commitErrors();
        }
        
        // With no record handled, a DefaultRecordIdentifier narrows the cause to a missing
        // delimiter container or field delimiter; otherwise the generic no-valid-records error is
        // thrown.
        if(!(recFound()) )
        {
        	  if (_identifier instanceof DefaultRecordIdentifier)
        	  {
        		  if (dec == null)
        		     throw new ParseException(Util.getMessage(EX_NO_DELIM_SET)); 
        		  if (!dec.hasFieldDelimiter())
        		     throw new ParseException(Util.getMessage(EX_NO_FIELD_DELIM_SET)); 
        	  }
        	  throw new ParseException(Util.getMessage(EX_NO_VALID_RECORDS));
        }
        // Reset so a later call on the same parser resumes reading.
        exit = false;
        return retval;
    }
    
    /**
     * Extracts without existence tracking; delegates to the five-argument form.
     */
    public IData extractElements(ParsedElement       element,
                                     ErrorTracker   errorTracker, 
                                     NodeDefinition  nodeDef)
        throws StorageException
    {
        return extractElements(element, errorTracker, nodeDef, null, -1);
    }
    
    /**
     * Extracts with existence tracking; delegates to the five-argument form.
     */
    @Override
    public IData extractElements(ParsedElement       element,
                                     ErrorTracker   errorTracker, 
                                     NodeDefinition  nodeDef,
                                     ExistanceCheck  check)
        throws StorageException
    {
        return extractElements(element, errorTracker, nodeDef, check, -1);
    }
    
    /**
     * Builds an IData for one record or composite from nodeDef's usages: each usage's extractor
     * pulls the raw value, the usage formats it, the related node's validator checks it, and the
     * result is inserted under the usage's name or alternate name. Field errors go to errorTracker
     * with 1-based positions, and check records which usages had values. Returns null when nothing
     * was added and the parser is nullable.
     */
    @Override
    public IData extractElements(ParsedElement      element,
                                 ErrorTracker  errorTracker, 
                                 NodeDefinition nodeDef,
                                 ExistanceCheck check,
                                 int            parentMaxOccur)
        throws StorageException
    {
        // Entries are appended in usage order through this cursor, which is destroyed before
        // returning.
        IData        retval     = IDataFactory.create();
        IDataCursor     cur     = retval.getCursor();
        
        // A null definition is rejected before anything is extracted.
        if (nodeDef == null) 
        {
            throw new StorageException(Util.getMessage(MSG_NODE_NOT_NULL));
        }
        
        NodeUsage       usage   [] = nodeDef.getNodeUsages();
        boolean         elemAdded  = false;
        boolean         validate   = validate();
        interfaces.NodeExtractor   extractor;
        String          key;
        String          name;
        NodeDefinition  nDef;
        FormatResults   formatResult;

        // The check is sized to this node's usages; slot i is set for usage i at the end of each
        // iteration.
        if (check != null)
        {
            check.reset();
            check.setUsages(usage);
        }
            
        // _checkFields is replaced with this node's setting on every call.
        _checkFields = nodeDef.checkFields();
        if (usage != null)
        {
            Object          value      = null;
            for(int i=0; i<usage.length; i++)
            {
                extractor = usage[i].getExtractor();
                key       = usage[i].getKey();
                name      = usage[i].getName();
                usage[i].getMaxOccur();
                
                nDef = usage[i].getRelatedNode();
                // A non-blank ID code on the related node replaces the usage key in error
                // references.
                if (nDef != null && nDef.getIDCode() != null && nDef.getIDCode().trim().length() > 0)
                {
                    key = nDef.getIDCode();
                }
                
                if (extractor != null)
                {
                    ErrorTracker     childError = new ErrorTracker();
                    ParseError[]     errors;
                    ParseError error;
                    // Raw extraction errors are wrapped in one error at the usage's 1-based index,
                    // so the third usage reports position 3.
                    value = extractor.getRawElement(element, this, childError);
				    
                    errors = childError.getRunningErrors();
                    childError.clearRunningErrors();
				    
                    if (validate && errors != null)
                    {
                        error = new ParseError();
                        error.setPosition(i+1);
                        error.addChildError(errors);
                        error.setRef(key, name);
                        errorTracker.addRunningError(error);
                        error = null;
                    }
                }
                interfaces.NodeValidator  validator;
                ParseError     error;
                // A usage with no related node is reported as unrecognized and has no validator.
                if (nDef == null)
                {
                    error = new ParseError(i+1, ParseError.ERR_UNRECOGNIZED_ELEMENT);
                    errorTracker.addRunningError(error);
                    error = null;
                    validator = null;
                }
                else
                    validator = nDef.getValidator();
                
                boolean             exists    =  false;
                
                // A missing value is an error only for mandatory usages while validating.
                if (value == null)
                {
                    if ( validate && usage[i].isManditory())
                    {
                        error = new ParseError(i+1, ParseError.ERR_MISSING_MANDITORY);
                        error.setRef(key, name);
                        errorTracker.addRunningError(error);
                        error = null;
                    }
                }
                else
                {
                    Object childNear = value;
                    // formatValue returns both the value to store and the value to validate; a
                    // format error keeps the raw text as bad data.
                    formatResult  = usage[i].formatValue(value, NodeDefinition.DIRECTION_CONVERT_TO_VALUES, validate, getFormatInfo());
                    if (formatResult.getParseError() != null && validate)
                    {
                        error = formatResult.getParseError();
                        error.setPosition(i+1);
                        error.setRef(key, name);
                        error.setBadData((value == null ? null : value.toString()));
                        errorTracker.addRunningError(error);
                        error = null;
                    }
                    // The validator checks the validation form, which may differ from the stored
                    // value.
                    value = formatResult.getValueToReturn();
                    childNear = formatResult.getValueToValidateAgainst();
                    if (validate && validator != null) 
                    {
                        error = validator.validate(childNear, this);
                        if (error != null)
                        {
                            error.setPosition(i+1);
                            error.setRef(key, name);
                            error.setBadData(childNear.toString());
                            errorTracker.addRunningError(error);
                            error = null;
                        }
                    }

                    exists = true;
                }
                
                // Present values are always stored; a missing one still reaches getWrappedElement
                // and is inserted when the parser is not nullable and no repeat delimiter is set.
                if (value != null || !isNullable())
                {
                    if (value != null && getTrimOption() != TRIM_NONE && value instanceof String)
                    {
                        // Only String values are trimmed; TRIM_BOTH uses String.trim, which also
                        // drops control characters below space.
                        switch(getTrimOption())
                        {
                        case TRIM_LEFT:
                        value = Util.trimLeft((String)value);
                        break;
                        case TRIM_RIGHT:
                        value = Util.trimRight((String)value);
                        break;
                        case TRIM_BOTH:
                        value = ((String)value).trim();
                        default:
                        break;
                        }
                    }
                    if (extractor != null) 
                    {
                        // With a repeat delimiter set (not -1), String values may be split into
                        // repeats and IData composites re-extracted once per repeat.
                        if (getRepeatFieldDelim() != -1) 
                        {
                            // check for repeating field delim, and break up as required
                            if (value instanceof String) {
                                if (((String)value).indexOf((char)getRepeatFieldDelim()) != -1) 
                                {
                                    if (_delimiters != null && _delimiters.length > 2 )
                                    {
                                        // Example with repeat delimiter '^' and subfield delimiter
                                        // ':': a value "A^B" followed by ':' in the record's clean
                                        // data stays whole as a wrapped element; otherwise it
                                        // becomes an IData whose key code holds {"A", "B"}.
                                        if (element.getCleanData().contains((value.toString() + (char)_delimiters[2])))
                                        {
                                            value = extractor.getWrappedElement(value);
                                        }
                                        else
                                        {
                                            // Pattern.quote keeps the delimiter literal even when
                                            // it is a regex metacharacter.
                                            String[] s = ((String)value).split(Pattern.quote(String.valueOf((char)getRepeatFieldDelim())));
                                            value = IDataFactory.create(new Object[][] {{"code", s}});
                                        }
                                    }
                                    else
                                    {
                                        // With fewer than three delimiters the value is wrapped as
                                        // it is.
                                        value = extractor.getWrappedElement(value);
                                    }
                                } 
                                else value = extractor.getWrappedElement(value);
                                
                                if (Config.useAlternateName() ||
                                    (_docDef != null  &&
                                     _docDef.getNSName().toString().startsWith("EDIFFSchema.VDA.")))
                                    cur.insertAfter(usage[i].getAlternateName(), value);
                                else
                                    cur.insertAfter(usage[i].getName(), value);
                                elemAdded = true;
                            } 
                            else
                                if (value instanceof IData) {
                                    // A composite with repeats: the element is used as a
                                    // DelimitedParsedElement, and its _finfo[1] field offsets and
                                    // _finfo[2] component boundaries are copied first because the
                                    // loop below rewrites them; the copies are put back after the
                                    // field is inserted.
                                    DelimitedParsedElement parsedElement = (DelimitedParsedElement)element;
                                    DelimitedParsedElement.FieldInfo componentSeparatorFieldBoundaries = parsedElement._finfo[2];
                                    int[] componentSeparatorFieldBoundries_Original 
                                        = new int[parsedElement._finfo[2]._fieldBoundaries.length];
                                    for (int z = 0; z < parsedElement._finfo[2]._fieldBoundaries.length; z++) {
                                        componentSeparatorFieldBoundries_Original[z] = parsedElement._finfo[2]._fieldBoundaries[z]; 
                                    }
                                    DelimitedParsedElement.FieldInfo fieldSeparatorOffsets  = parsedElement._finfo[1];
                                    int[] fieldSeparatorOffset_Original = new int[parsedElement._finfo[1]._offsets.length];
                                    for (int z = 0; z < parsedElement._finfo[1]._offsets.length; z++) {
                                        fieldSeparatorOffset_Original[z] = parsedElement._finfo[1]._offsets[z]; 
                                    }
                                    // compCount is the number of components defined for the
                                    // composite.
                                    int compCount = nDef._usages.length;
                                    List<IData> values = new ArrayList<IData>();
                                    // we want to set value field boundries equal to the position of field separators,
                                    // so that they will be properly parsed when parsed next go round.
                                    while (true) {
                                        // Each pass looks at the last component: the value's last
                                        // entry, or the last entry of a nested IData in that
                                        // place.
                                        IDataCursor valueCursor = ((IData)value).getCursor();
                                        valueCursor.last();
                                        String lastComponent = null;
                                        boolean isLastComponentString = true;
                                        IDataCursor lastItemCursor  = null; 
                                        Object lastItem = valueCursor.getValue();
                                        if (lastItem instanceof String) {
                                            lastComponent = (String)lastItem;
                                        }
                                        else if (lastItem instanceof IData) {
                                            lastItemCursor = ((IData)lastItem).getCursor();
                                            lastItemCursor.last();

                                            if (lastItemCursor.getValue() instanceof String) {
                                                lastComponent = (String)lastItemCursor.getValue();
                                            }
                                            isLastComponentString = false;
                                        }
                                        // When the last component holds the repeat delimiter, it
                                        // is cut at the delimiter, the current occurrence saved,
                                        // and the boundaries rewritten before the field is
                                        // extracted again; the loop ends once the last component
                                        // has no repeat delimiter.
                                        if (lastComponent != null && (lastComponent).indexOf(getRepeatFieldDelim()) != -1) {
                                            String actualLastComponent = lastComponent.substring(0, lastComponent.indexOf(getRepeatFieldDelim()));
                                            if (!isLastComponentString) {
                                                lastItemCursor.setValue(actualLastComponent);
                                                valueCursor.setValue(lastItem);
                                            }
                                            else {
                                                valueCursor.setValue(actualLastComponent);
                                            }
                                            values.add((IData)value);
                                            // n is the number of characters after the first repeat
                                            // delimiter, 3 for "AB^CDE".
                                            int charCountPostRepeatSep = getCharCountPostRepeatSep(lastComponent);
                                            int size = componentSeparatorFieldBoundaries._fieldBoundaries.length;
                                            int[] componentBoundary = new int[size];
                                            int j = 0;
                                            int fieldIndex = extractor.getFieldIndex();
                                            // Positions fieldIndex to fieldIndex+compCount-2 are
                                            // left out of the new list, each lowering
                                            // _offsets[fieldIndex+1] by one; position
                                            // fieldIndex+compCount-1 takes boundary k+1 minus
                                            // (1+n); others are copied. With compCount 3 and
                                            // fieldIndex 2, positions 2 and 3 are dropped,
                                            // _offsets[3] falls by 2, position 4 takes
                                            // boundary[5]-(1+n), and the last two slots stay 0.
                                            for (int k = 0; k < size; k++) {
                                                if (k >= fieldIndex && 
                                                    (k <= (fieldIndex + (compCount - 2)))) {
                                                    fieldSeparatorOffsets._offsets[fieldIndex + 1]
                                                                                 = (fieldSeparatorOffsets._offsets[fieldIndex + 1] - 1);
                                                }
                                                else if (k == (fieldIndex + (compCount - 1))) {
                                                    componentBoundary[j] =   componentSeparatorFieldBoundaries._fieldBoundaries[k + 1] - ((1 + charCountPostRepeatSep));
                                                    j++;
                                                }
                                                else {
                                                    componentBoundary[j] = componentSeparatorFieldBoundaries._fieldBoundaries[k]; 
                                                    j++;
                                                }
                                            }
                                            // The shortened arrays are written back to the element
                                            // before it is extracted again.
                                            componentSeparatorFieldBoundaries._fieldBoundaries = componentBoundary;
                                            parsedElement._finfo[2] = componentSeparatorFieldBoundaries;
                                            parsedElement._finfo[1] = fieldSeparatorOffsets;
                                            ErrorTracker     childError = new ErrorTracker();
                                            ParseError[]     errors;
                                            // Errors from the re-extraction are wrapped like those
                                            // from the first extraction.
                                            value = extractor.getRawElement(parsedElement, this, childError);
                                            errors = childError.getRunningErrors();
                                            childError.clearRunningErrors();
                                            if (validate && errors != null)
                                            {
                                                error = new ParseError();
                                                error.setPosition(i+1);
                                                error.addChildError(errors);
                                                error.setRef(key, name);
                                                errorTracker.addRunningError(error);
                                                error = null;
                                            }
                                        }
                                        else {
                                            break;
                                        }
                                    }

                                    // The final occurrence is added; a single occurrence is stored
                                    // as an IData, several as an IData array.
                                    values.add((IData)value);
                                    Object res = value;
                                    if (values.size() > 1) {
                                        res = values.toArray(new IData[values.size()]);
                                    }
                                    if (Config.useAlternateName() ||
                                        (_docDef != null  &&
                                         _docDef.getNSName().toString().startsWith("EDIFFSchema.VDA."))) {
                                        cur.insertAfter(usage[i].getAlternateName(), res);
                                    }
                                    else {
                                        cur.insertAfter(usage[i].getName(), res);
                                    }
                                    elemAdded = true;
                                    // The saved boundaries and offsets are restored so later
                                    // usages see the record's original layout.
                                    parsedElement._finfo[2]._fieldBoundaries = componentSeparatorFieldBoundries_Original; 
                                    parsedElement._finfo[1]._offsets
                                        = fieldSeparatorOffset_Original; 
                                }
                        } 
                        else 
                        {
                            // Without a repeat delimiter the value is wrapped and inserted
                            // directly.
                            value = extractor.getWrappedElement(value);
                            
                            if (Config.useAlternateName() ||
                                (_docDef != null  &&
                                 _docDef.getNSName().toString().startsWith("EDIFFSchema.VDA.")))
                                cur.insertAfter(usage[i].getAlternateName(), value);
                            else
                                cur.insertAfter(usage[i].getName(), value);
                            elemAdded = true;
                        }
                    }
                }
                // exists is true only when a value was extracted and formatted.
                if(check != null)
                    check.setValue((short)i, exists);
            }
            
            // Validating for additional fields in the record
            
            
            if (validate && nodeDef.checkFields())
            {
                List<Integer>  errs = null;
                boolean        searching = true;
                int            cnt = 0;
                int            thisErrPos;
                int            foundAt = 0;
                // getElementsGotten flags which raw fields the extractors consumed; unconsumed
                // trailing fields are extra data.
                boolean        []gotten = element.getElementsGotten();
                if (gotten != null)
                {
                    // For EDI data whose last value holds repeated fields, only the
                    // flags of the defined fields are checked.
            if ( isEDI && (usage.length < gotten.length) && (value instanceof String) && 
                                     ((String)value).indexOf(getRepeatFieldDelim()) != -1 ) {
                boolean[]gottenUpdated = new boolean[usage.length];
                            for (int i2=0; i2 < usage.length; i2++) {
                            gottenUpdated[i2]= gotten[i2];
                            }
                            gotten = gottenUpdated;
                        }
                            
                    // Scanning backwards collects trailing unconsumed fields into errs until the
                    // last consumed one (foundAt), and cnt counts every consumed field.
                    for (int i=gotten.length-1; i >=0; i--)
                    {
                        if (searching)
                        {
                            if (!gotten[i])
                            {
                                if (errs == null)
                                    errs = new ArrayList<Integer>();
                                errs.add(Integer.valueOf(i));
                            }
                            else
                            {
                                cnt++;
                                searching = false;
                                foundAt = i;
                            }
                        }
                        else
                        {
                            if (gotten[i])
                                cnt++;
                        }
                    }
                }
                if (errs != null)
                {
                    int     size = errs.size();
                    // Example: flags [T,T,F,T,F,F] give errs for 5 and 4, foundAt 3 and cnt 3, so
                    // errors are raised at 3+(4-3)=4 and 3+(5-3)=5 in ascending order; field 2 is
                    // not reported.
                    for (int i=size-1; i>=0; i--)
                    {
                        int     index = errs.get(i).intValue();
                        // the distance between fields where a field was consumed
                        // and the field in error.
                        thisErrPos = cnt + (index - foundAt);
                        // The bad data is the raw text of the extra field.
                        ParseError error = new ParseError(thisErrPos, ParseError.ERR_UNEXPECTED_ELEMENT);
                        error.setBadData(element.getFieldString(index, false));
                        errorTracker.addRunningError(error);
                    }
                }
            }
        }
        cur.destroy();
        // Nullable parsers get null rather than an empty IData when no usage produced an entry.
        return (!elemAdded && isNullable()) ? null : retval;
    }
    
    /**
     * Counts the characters after the first repeat delimiter; split with limit 2 keeps an empty
     * trailing part, so "AB^" gives 0 and "AB^CDE" gives 3.
     */
    private int getCharCountPostRepeatSep(String lastComponent) {
        String[] subParts = lastComponent.split("\\" + (char)getRepeatFieldDelim(), 2);
        return subParts[subParts.length - 1].length();
    }

   
    /**
     * Hangs a raw undefined record on the element at the top of the given stack;
     * java.util.Stack.peek throws EmptyStackException on an empty stack.
     */
    public static void addUndefinedData(Stack docStructure, ParsedElement undefData) 
    throws IOException, StorageException
    {
        StackElement e = (StackElement) docStructure.peek();
      
	e.addUndefinedData(undefData);
    
    }
    
    /**
     * Pops every open element, reports its remaining mandatory children, nests it into the element
     * popped after it and returns the closed root. Unlike the popping in handleRecord, the
     * mandatory loop runs to the end whether or not validation is on, errors are placed at
     * _recordCount, and a TooManyErrorsException while recording one is ignored so closing
     * completes.
     */
    public IData close() throws IOException
    {
        StackElement       elem    = null;
        StackElement       last    = null;
        NodeUsage    skippedNode = null;
        ParseError   error = null;
        
        while(!_docStructure.empty())
        {
            elem  = (StackElement)_docStructure.pop();
            
            skippedNode = null;
            
            while ((skippedNode = elem.nextManditory()) != null)
            {
                if (_docStarted && validate()) {
                    error = new ParseError(_recordCount, ParseError.ERR_MISSING_MANDITORY);
                    error.setRef(skippedNode.getKey(), skippedNode.getName());
                    try
                    {
                        // The error path is built against the popped element, which is no longer
                        // on the stack.
                        error.setPath(this, elem, true);
                        setError(elem, error);
                    }
                    catch(TooManyErrorsException tmee) {}
                    error = null;
                }
                if (skippedNode.isDocEnd() && _docStarted)
                    docEnd();
            }
            if (last != null)
                elem.addElement(last);
            last = elem;
        }
        
        // Once the stack is empty, last is the bottom element, the root.
        return (IData)last.close();
    }
    
    
    
    /**
     * Derives a loop id from the record key and its parent's key: the key alone directly under the
     * root, otherwise key__parentKey, so N1 under HL gives N1__HL.
     */
    public static String getLoopsId(String key, Stack docStructure) 
    {
        
        int stackSize = docStructure.size();
        String retval = null;
        
        StackElement top = (StackElement) docStructure.peek();
        
        // need to get to the parent on the stack.. peek might only be the child of this now
        if (top.isLoop())
            top = (StackElement)docStructure.elementAt(stackSize - 2);
        
        if (top.getKey().equals(PARSE_ROOT_NAME))
        {
            retval = key;
        } 
        else 
        {
            retval = key + "__" + top.getKey();
        }
        
        return retval;
    }
    
    /**
     * Describes the current delimiters as an IData with record, field and subfield strings (empty
     * when not set), plus segmentCodeSeparator, release, quotedRelease and FormatInfo when
     * present.
     */
    public IData getDelimInfo() {
        IData retval    = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        
        int[] delims = getDelimiters();
        String rec = "";
        String fld = "";
        String sub = "";
        String rel = "";
        String codeSep = null;
        final IData formatInfo = getFormatInfo();
        final DocumentDefinition docDef = getDocumentDefinition();
        docDef.getRecordParser();
        
        if (delims != null) {
            // Missing slots leave names empty: a single delimiter fills record only.
            if (delims.length >= 3)
                sub = Util.getCharString(delims[2]);
            if (delims.length >= 2)
                fld = Util.getCharString(delims[1]);
            if (delims.length >= 1)
                rec = Util.getCharString(delims[0]);
            // With four delimiters the second is the segment code separator and field and subfield
            // move to the third and fourth: {r, c, f, s} gives record r, segmentCodeSeparator c,
            // field f, subfield s.
            if (delims.length == 4) {
                codeSep = fld;
                fld = sub;
                sub = Util.getCharString(delims[3]);
            }
        }
        
        // A true CRLF record separator is shown as Config.getCRLFforDisplay rather than the stored
        // delimiter.
        if (trueCRLF())
            rec = Config.getCRLFforDisplay();
        
        int release = getReleaseChar();
        
        if (release != -1)
            rel = Util.getCharString(release);
        
        cur.insertAfter("record", rec);
        if (codeSep != null)
            cur.insertAfter("segmentCodeSeparator", codeSep);
        cur.insertAfter("field", fld);
        cur.insertAfter("subfield", sub);
        // release is only added when a release character exists (not -1).
        if (rel != null && rel.length() > 0)
            cur.insertAfter("release", rel);
        int qrc = getQuoteEscape();
        if (qrc != -1)
            cur.insertAfter("quotedRelease", Util.getCharString(qrc));
        if (formatInfo != null)
            cur.insertAfter("FormatInfo", formatInfo); 
        
        cur.destroy();
        return retval;
    }
    
    /**
     * Returns delimInfo unchanged if at least one delimiter slot is set, else null; a null or
     * empty delimiter array also gives null, so {-1, -1, -1} gives null while {-1, x, -1} with any
     * x other than -1 keeps it.
     */
    public IData cleanDelimInfo(IData delimInfo) {
        // if no delims set return NULL.. the code above always sets at least empty ones.
        IData retval = delimInfo;
        boolean hasDelim = false;
        int[] delimiters = getDelimiters();
        
        if (delimiters != null){
            for (int i = 0; i < delimiters.length; i++) {
                if (delimiters[i] != -1) {
                    hasDelim = true;
                    break;
                }
            }
        }
        if (!hasDelim) 
            retval = null;
        return retval;
    }
    
    /**
     * Returns a second Parser over src sharing the definition, created on the first call with this
     * parser's delimiters, whitespace, validation, result, format, escape and record-count
     * settings. Later calls reuse it and only swap its data source, so settings changed here
     * afterwards are not carried over.
     */
    @Override
    public ParseStatus getTempStatus(FFDataSource src)
    {
        if (_tmpStatus == null)
        {
            _tmpStatus = new Parser(src, _docDef);
            _tmpStatus._delimiters = _delimiters;
            _tmpStatus._skipWhiteSpace = _skipWhiteSpace;
            _tmpStatus._strictValidate = _strictValidate;
            _tmpStatus._keepResults    = _keepResults;
            _tmpStatus._formatInfo     = _formatInfo;
            _tmpStatus._escape         = _escape;
            _tmpStatus._quoteEscape    = _quoteEscape;
            _tmpStatus._addRecordCount = _addRecordCount;
        }
        _tmpStatus._dataSrc = src;
        return _tmpStatus;
    }
}
