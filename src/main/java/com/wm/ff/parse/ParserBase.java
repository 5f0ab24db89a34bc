package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.ff.parse.io.FFFactory;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The lowest level flat file class, this is the base class from which all
 * others are derived.
 */
public abstract class ParserBase implements ParseStatus
{
   /**
    * Stack of StackElement with the root element at index 0; _top caches the element last seen at
    * the top by getDocumentStructure.
    */
   Stack _docStructure;
   interfaces.NodeUsageIterator _currentDocIterator;
   DocumentDefinition _docDef;
   StackElement _top,_root;
   ArrayList _errors,_tmpErrors;
   IData _formatInfo;
   FFDataSource _dataSrc;
   
   
   
   String _lastValidKey = null;
   int _recordCount = 1;
   int _errMax = RETURN_UNLIMITED_ERRORS;
   int _errCount = 0;
   boolean _docStarted = false;
   boolean _validate = true;
   boolean _keepResults = true;
   boolean _skipWhiteSpace = true;
   boolean _strictValidate = false;
   boolean _nullable = true;
   /**
    * When set, errors are collected in _tmpErrors and only move to _errors on commitErrors, so a
    * failed attempt can be dropped.
    */
   boolean _iterate = false; // whether to undo all errors
   boolean _errorsInStruct = true;
   boolean _errorsInArray = false;
   boolean _isDone = false;
   boolean _dynamicDelim = true;
   boolean _recFound = false;
   boolean _hasErrors = false;
   boolean _tempHasErrors = false;
   boolean _trueCRLF = false;
   boolean _addRecordCount = false;
   boolean _detailSyntaxErrors = false;
   boolean _reportUnexpectedSegments = true;
   boolean _allowUndefData = false;
   boolean _reportErrorsAtStart = false;
   boolean _getOneRecord = false;
   /**
    * Never assigned here, so it stays false unless a subclass or package code sets it.
    */
   boolean _checkFields;                  // check for missing optional fields
   
   /**
    * Index 0 is the record delimiter used by getRecordDelimiterString.
    */
   int [] _delimiters = null;
   /**
    * Holds at most one char, the release character; null means none is set.
    */
   char[] _escape = null;
   int _quoteEscape = -1;
   String _recDelimString,_encoding;

   public static final int TRIM_NONE  = 0;
   public static final int TRIM_LEFT  = 1;
   public static final int TRIM_RIGHT = 2;
   public static final int TRIM_BOTH  = 3;

   int _trim = TRIM_NONE;

   int repeatFieldDelim = -1;
   
   public int getRepeatFieldDelim() {
      return repeatFieldDelim;
   }

   public void setRepeatFieldDelim(int repeatFieldDelim) {
      this.repeatFieldDelim = repeatFieldDelim;
   }

   ParserBase _tmpStatus;
   /**
    * Constructor.
    *
    * @param in        A parsable stream.
    * @param    encoding                String indicating character encoding of FFDataSource
    * @param docDef Document definition for the data source.
    * @throws UnsupportedEncodingException
    */
   public ParserBase(InputStream in, String encoding, DocumentDefinition docDef, boolean isBinaryData)
      throws UnsupportedEncodingException
   {
      // Delegates to the data source constructor, so definition and structure setup happen in one
      // place.
      this(FFFactory.createDataSource(in, encoding, isBinaryData), docDef);  // the rest just follows through
      _encoding = encoding;
   }
   
   public ParserBase(InputStream inData, String encoding, DocumentDefinition docDef)
      throws UnsupportedEncodingException
   {
      this(FFFactory.createDataSource(inData, encoding, false), docDef);
      _encoding = encoding;
   }
   
   /**
    * Constructor
    *
    * @param dataSrc FFDataSource
    * @param docDef Document definition for the data source.
    */
   public ParserBase(FFDataSource dataSrc, DocumentDefinition docDef)
   {
      _dataSrc = dataSrc;
      _docDef = docDef;
      // Undefined-data permission is taken from the definition only when one is given; otherwise
      // the field default of false stays.
      if (_docDef != null)
         _allowUndefData = _docDef.isUndefinedDataAllowed();
      _errors = new ArrayList();
      _tmpErrors = new ArrayList();

      // Builds the root stack element now, so _top and _root are ready before parsing starts.
      getDocumentStructure();
   }

   /**
    * Set the trim option for all fields in the flat file.  Possible values are:
    * <ul>
    *   <li>TRIM_NONE
    *   <li>TRIM_LEFT
    *   <li>TRIM_RIGHT
    *   <li>TRIM_BOTH
    * </ul>
    * @param trim   The trim option.
    */
   public void setTrimOption(int trim) { _trim = trim; }

   /**
    * Return the trim option.
    * @see #setTrimOption
    */
   public int getTrimOption() { return _trim; }

   /*
    * @see com.wm.ff.parse.ParseStatus#getFFDataSource()
    */
   public FFDataSource getFFDataSource()
   {
      return _dataSrc;
   }

   /**
    * Get the document definition used to parse this source.
    *
    * @return The document definition.
    * @see DocumentDefinition
    */
   public DocumentDefinition getDocumentDefinition() { return _docDef; }

   /**
    * Set the document definition to parse with.
    *
    * @param def The document definition.
    * @see DocumentDefinition
    */
   public void setDocumentDefinition(DocumentDefinition def)
   {
      _docDef = def;
      if (_docDef != null)
         _allowUndefData = _docDef.isUndefinedDataAllowed();
      // Both caches are cleared so the iterator and root element are rebuilt from the new
      // definition rather than the old one.
      _currentDocIterator = null;
      _docStructure = null;
      getDocumentStructure();
   }

   /**
    * Get the current position in the DocumentDefinition's tree.
    * @return The iterator.
    */
   public interfaces.NodeUsageIterator getCurrentDocIterator()
   {
      // Built lazily from the definition; throws NullPointerException if no definition has been
      // set.
      if (_currentDocIterator == null)
      {
         interfaces.NodeUsageContainer container = _docDef.getNodeUsageContainer();
         if (container != null)
            _currentDocIterator = container.getNodeUsageIterator();
      }
      return _currentDocIterator;
   }

   /**
    * Set the parse stack.
    */
   public void setDocumentStructure(Stack structure)
   {
      _docStructure = structure;
   }

   /**
    * Get the stack.
    * @return The stack.
    * @see StackElement
    */
   public Stack getDocumentStructure()
   {
      // Without a definition the stack is created empty and _top is left unchanged.
      if (_docStructure == null)
      {
         _docStructure = new Stack();
         if (_docDef != null)
         {
            interfaces.NodeUsageContainer container = _docDef.getNodeUsageContainer();
            boolean ordered = true;
            // Only an UnorderedNodeContainer makes the root unordered; any other container, or
            // none, counts as ordered.
            if (container instanceof UnorderedNodeContainer)
               ordered = false;
            _root = new StackElement(_keepResults, ordered, false, -1,_docDef.getFloatingRecord(),
               _docDef.isValidateWithoutRecordIdentifier());
            _root.setKey(PARSE_ROOT_NAME);
            _root.setIterator(getCurrentDocIterator());
            _docStructure.push(_root);
         }
      }
      if (!_docStructure.isEmpty())
         _top = (StackElement)_docStructure.peek();
      return _docStructure;
   }

   /**
    * Set weather or not to validate the document.
    * @param validate   Flag indicateing if document should be validated.
    */
   public void setValidation(boolean validate)
   {
      _validate = validate;
   }

   /**
    * Get the status of validation.
    * @return If validation is to be done.
    */
   public boolean validate() { return _validate; }

   /**
    * Set weather or not to keep results.
    * @param keepResults   Flag indicateing results are to be kept.
    */
   public void setKeepResults(boolean keepResults)
   {
      _keepResults = keepResults;
   }

   /**
    * Get the status of keeping results.
    * @return Keep results or not.
    */
   public boolean keepResults() { return _keepResults; }

   /**
    * Get the delimiters as int's
    * @return The delimiters.
    */
   public int[] getDelimiters() { return _delimiters; }

   /**
    * Set the delimiters.
    * @param delimiters   The delimiters.
    */
   public void setDelimiters(int[] delimiters) 
   { 
      _delimiters = delimiters; 
      // Cleared so the cached record delimiter string is rebuilt from the new delimiters.
      _recDelimString = null;
   }

   /**
    * Get the release character
    * @return   The release character.
    */
   public int getReleaseChar() 
   {
      int retval = -1;
      if (_escape != null)
         retval = _escape[0];
      return retval;
   }

   /**
    * Set the release character.
    * @param c
    */
   public void setReleaseChar(int c)
   {
      // -1 clears the release character; any other value is narrowed to a char, so only the low 16
      // bits are kept.
      if (c == -1)
         _escape = null;
      else
      {
         _escape = new char[1];
         _escape[0] = (char)c;
      }
   }

   /**
    * Get state of skip white space.
    * @return Skip white space.
    */
   public boolean skipWhiteSpace() { return _skipWhiteSpace; }

   /**
    * Set weather or not to skip white space.
    */
   public void setSkipWhiteSpace(boolean skip)
   {
      _skipWhiteSpace = skip;
   }

   /**
    * Get state of strict validate.
    * @return If strict validate is on.
    * @see #setStrictValidate
    */
   public boolean strictValidate() {return _strictValidate; }

   /**
    * Set weather or not strict validation is on.
    * @param strict  Flag to turn strict validation on/off.
    * @see #strictValidate
    */
   public void setStrictValidate(boolean strict)
   {
      _strictValidate = strict;
   }

   /**
    * Get the is nullable flag.
    * @return If data is nullable.
    * @see #setIsNullable
    */
   public boolean isNullable() { return _nullable; }

   /**
    * Set weather or not the data is nullable.
    * @param isNullable   The is nullable flag.
    * @see #isNullable
    */
   public void setIsNullable(boolean isNullable)
   {
      _nullable = isNullable;
   }

   /**
    * Get the status of iteration.  If iterating then all values get reset
    * if the parse fails.  This status can be checked to see if this will
    * occur on failure.
    * @return Is iterating.
    * @see #setIterate
    */
   public boolean iterate() { return _iterate; }

   /**
    * Set the iteration option.
    * @param iterate
    * @see #iterate
    */
   public void setIterate(boolean iterate)
   {
      _iterate = iterate;
   }

   public boolean getErrorsInStruct() { return _errorsInStruct; }

   public void setErrorsInStruct(boolean errs)
   {
      _errorsInStruct = errs;
   }

   public boolean getErrorsInArray() { return _errorsInArray; }

   public void setErrorsInArray(boolean errs)
   {
      _errorsInArray = errs;
   }

   /**
    * Adds each error in order; a null array adds nothing.
    */
   public void addFinalError(ParseError [] errs) throws TooManyErrorsException
   {
      if (errs != null)
      {
         int size = errs.length;
         for (int i=0; i<size; i++)
            addFinalError(errs[i]);
      }
   }

   public void clearErrors()
   {
      _errors.clear();
      _hasErrors = false;
   }

   /**
    * Has effect only in iterate mode; otherwise errors already go straight to _errors.
    */
   public void commitErrors()
   {
      if (_iterate)
      {
         _errors.addAll(_tmpErrors);
         _tmpErrors.clear();
         // OR keeps an error flag set by earlier committed work.
         _hasErrors = _tempHasErrors || _hasErrors;
         _tempHasErrors = false;
      }
   }

   private void addFinalError(ParseError err)
   {
      if (_iterate)
         _tmpErrors.add(err);
      else
         _errors.add(err);
   }

   /**
    * Returns null, not an empty array, when there are no committed errors; pending temporary
    * errors are not included.
    */
   public IData [] getErrorsAsIData()
   {
      IData[] retval = null;
      int size = _errors.size();
      if (size>0)
      {
         retval = new IData[size];
         for (int i=0; i<size; i++)
            retval[i] = ((ParseError)_errors.get(i)).getIData();
      }
      return retval;
   }

   /**
    * Get the current location of the parser as a string.
    * @return   A slash separated path.
    */
   public String getPathToLeaf()
   {
      return getPathToLeaf(null);
   }

   /**
    * Get the current location of the parser as a string.
    * @param elem
    * @return   A slash separated path from root to this stack element.
    */
   public String getPathToLeaf(StackElement elem)
   {
      Stack docStructure = getDocumentStructure();

      StringBuffer pathString = new StringBuffer();
      int end = docStructure.size();
      boolean wasLoop = false;
      StackElement se=null;

      // A loop element is followed by its iteration element, which is skipped so the path shows
      // e.g. /Orders/Line instead of /Orders/Line/array[n].
      for (int i = 1; i<end; i++) // skip root by starting at 1
      {
         se = (StackElement)docStructure.get(i);
         pathString.append('/').append(se.getPathElement());
         if (se.isLoop())
         {
            wasLoop = true;
            i++; // skip iteration object since we want the iteration name not array[n]
         }
         else
            wasLoop = false;
      }

      // The given element's name is added only when the path did not end on a loop, and blank
      // names are ignored.
      if (elem!=null && !wasLoop)
      {
         if (elem.getDisplayName()!=null && elem.getDisplayName().trim().length() != 0)
         {
            pathString.append('/').append(elem.getDisplayName());
         }
      }

      return pathString.toString();
   }

   public boolean isDone() { return _isDone; }
   public void setDone() { _isDone = true; }
   public void docEnd()
   {
      _docStarted = false;
      // Resets the count for the next document, which starts again at 1.
      _recordCount = 1;
   }

   public void clearDelim()
   {
      _delimiters = null;
      _trueCRLF = false;
      _recDelimString = null;
   }

   public void setDynamicDelimiters(boolean delim) { _dynamicDelim = delim; }
   public boolean getDynamicDelimiters() { return _dynamicDelim; }
   public void setLastValidKey(String validKey) { _lastValidKey = validKey; }
   public String getLastValidKey() { return _lastValidKey; }
   public void setRecFound() { _recFound = true; }
   public boolean recFound() { return _recFound; }
   public void setFormatInfo(IData newInfo) { _formatInfo = newInfo; }
   public IData getFormatInfo() { return _formatInfo; }
   public boolean hasErrors() { return _hasErrors; }
   /**
    * The error counts against the limit before the null check, so with _errMax 2 the third call
    * throws even if elem is null.
    */
   public void setError(StackElement elem, ParseError error) throws TooManyErrorsException
   {
      if (_iterate)
         _tempHasErrors = true;
      else
         _hasErrors = true;

      _errCount++;
      if (_errMax != RETURN_UNLIMITED_ERRORS && _errCount>_errMax)
         throw new TooManyErrorsException();
      if (elem == null)
         throw new RuntimeException("Assertion failed, can't have null stack element in set error");
      // With errors in neither struct nor array the element only gets dontReportError and the
      // error itself is kept nowhere.
      if (!_errorsInStruct)
         elem.dontReportError();
      if (_errorsInArray || _errorsInStruct)
         elem.addError(error);
      if (_errorsInArray)
         addFinalError(error);
   }

   public void setErrorMax(int errMax)
   {
      _errMax = errMax;
   }

   public void setQuoteEscape(final int val) { _quoteEscape = val; }
   public int getQuoteEscape() { return _quoteEscape; }

   public boolean trueCRLF() { return _trueCRLF; }
   public void setTrueCRLF(boolean trueCRLF) { _trueCRLF = trueCRLF; _recDelimString = null; }

   public boolean addRecordCount() { return _addRecordCount; }
   public void setAddRecordCount(boolean set) { _addRecordCount = set; }

   /*
    * Detailed syntax reporting
    */
   public boolean detailSyntaxErrors() { return _detailSyntaxErrors; }
   public void setDetailSyntaxErrors(boolean detail) {_detailSyntaxErrors = detail;}

   /**
    * Whether to report unexpected segments.
    */
   public void setReportUnexpectedSegments(boolean rep)
   {
      _reportUnexpectedSegments = rep;
   }
   public boolean reportUnexpectedSegments() { return _reportUnexpectedSegments; }

   public boolean isUndefinedDataAllowed() { return _allowUndefData; }
   public void setUndefinedDataAllowed(boolean allowed)
   {
      _allowUndefData = allowed;
   }

   public String getRecordDelimiterString()
   {
      // Built once and cached; setDelimiters clears the cache. Throws if _delimiters is null and
      // trueCRLF is off.
      if (_recDelimString==null)
      {
         // True CRLF gives the two-char "\r\n"; otherwise only the first delimiter value is used,
         // as one char.
         if (trueCRLF())
            _recDelimString = Const.CRLF;
         else
            _recDelimString = String.valueOf((char)_delimiters[0]);
      }
      return _recDelimString;
   }
   
   protected ExistanceCheck _check;

   public ExistanceCheck getExistanceCheck()
   {
      if(_check==null)
      {
         _check = new ExistanceCheck();
      }
      // The same instance is reused, so a caller must finish with one check before asking again.
      _check.reset();// make sure we start afresh each time we get this.
      return _check;
   }
   
   public void setEncoding(String encoding)
   {
      _encoding = encoding;
   }
   
   public String getEncoding()
   {
      return _encoding;
   }     
   
   public boolean isReportErrorsAtStart() { return _reportErrorsAtStart; }
   public void setReportErrorsAtStart(boolean b) { _reportErrorsAtStart = b; }
   public void setIsTradacoms(boolean isTradacoms) { _isTradacoms = isTradacoms; }  
   public boolean isTradacoms() { return _isTradacoms; }  
   boolean _isTradacoms;
   
   public boolean getOneRecord() { 
      return _getOneRecord; 
   }
   
   public void setGetOneRecord(boolean value) { 
      _getOneRecord = value; 
   }
   
   private ParsedElement _parsedRecord;
   
   public void setParsedRecord(ParsedElement record) {
      _parsedRecord = record;   
   }
   
   public ParsedElement getParsedRecord() {
      return _parsedRecord;
   }
   
   public boolean checkFields() {
      return _checkFields;
   }
   
   public char[] getEscape() {
       return _escape;
   }
   
}
