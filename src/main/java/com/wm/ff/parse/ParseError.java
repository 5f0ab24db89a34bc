/*
 * Holds one parse error as a tree node: its position, numeric code, reference and name, offending
 * data, optional info and condition text, and an element path, plus nested child errors and
 * separate detail errors. Adding the first child error switches the code to
 * ERR_ELEMENT_HAS_NESTED_ERRORS. getIData turns the tree into nested IData and picks a message key
 * from the code and info; setIData rebuilds a tree from such IData. toString renders the tree as
 * indented text through Util.getMessage. setPath fills the path from a ParseStatus and pushes it
 * down, so each child's path is its parent's path plus its own name.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *************************************************************************
 * ParseError minimum functionality.  This is more or less just a struct
 * holding error information.
 *
 ***/

public class ParseError implements Serializable {
  /**
   * Message keys passed to Util.getMessage by toString(String); LINE1a is used only when a
   * condition string is set, and LINE5 heads the error details.
   */
  public static final String TO_STRING_LINE1 = "000011.000001";
  public static final String TO_STRING_LINE2 = "000011.000002";
  public static final String TO_STRING_LINE3 = "000011.000003";
  public static final String TO_STRING_LINE4 = "000011.000004";
  public static final String TO_STRING_LINE5 = "000011.000100";
  public static final String TO_STRING_LINE1a = "000011.000101";

  /**
   * Numeric codes stored in _errCode. 13 is unassigned, and getIData derives each message key
   * arithmetically from these numbers, so a new code has to fit that arithmetic.
   */
  public static final short NO_ERROR = -1;
  public static final short ERR_MISSING_MANDITORY = 1;
  public static final short ERR_CONDITIONAL_ELEMENT_MISSING = 2;
  public static final short ERR_UNEXPECTED_ELEMENT = 3;
  public static final short ERR_ELEMENT_TOO_LONG = 4;
  public static final short ERR_ELEMENT_TOO_SHORT = 5;
  public static final short ERR_INVALID_CHARACTER = 6;
  public static final short ERR_INVALID_CODE = 7;
  public static final short ERR_INVALID_DATE = 8;
  public static final short ERR_INVALID_TIME = 9;
  public static final short ERR_EXCLUSION_CONDITION = 10;
    public static final short ERR_UNRECOGNIZED_ELEMENT = 11;
  public static final short ERR_UNEXPECTED_SEGMENT = 12;
  public static final short ERR_MAX_OCCURS_EXCEEDED = 14;
  public static final short ERR_MIN_OCCURS_NOT_REACHED = 15;
  public static final short ERR_ELEMENT_HAS_NESTED_ERRORS = 16;
  public static final short ERR_INVALID_FORMAT = 17;
  public static final short ERR_MISSING_CONDITIONAL_ELEMENT = 18;
  public static final short ERR_BAD_CONDITIONAL_ELEMENT = 19;

  /**
   * Alias of code 10, so a conditional-rule violation and an exclusion condition share one code
   * and one message key.
   */
  public static final short ERR_CONDITIONAL_RULE_VIOLATED = ERR_EXCLUSION_CONDITION;

  public static final short ERR_OTHER = 99;

  /**
   * Message keys whose last digits mirror the code, except that codes 18 and 19 use .900019 and
   * .900020, because .900018 belongs to the no-info invalid-format message.
   */
  public static final String ERR_MISSING_MANDITORY_S = "000011" + ".900001";
  public static final String ERR_CONDITIONAL_ELEMENT_MISSING_S = "000011"
      + ".900002";
  public static final String ERR_UNEXPECTED_ELEMENT_S = "000011" + ".900003";
  public static final String ERR_ELEMENT_TOO_LONG_S = "000011" + ".900004";
  public static final String ERR_ELEMENT_TOO_SHORT_S = "000011" + ".900005";
  public static final String ERR_INVALID_CHARACTER_S = "000011" + ".900006";
  public static final String ERR_INVALID_CODE_S = "000011" + ".900007";
  public static final String ERR_INVALID_DATE_S = "000011" + ".900008";
  public static final String ERR_INVALID_TIME_S = "000011" + ".900009";
  public static final String ERR_EXCLUSION_CONDITION_S = "000011" + ".900010";
    public static final String ERR_UNRECOGNIZED_ELEMENT_S = "000011" + ".900011";
  public static final String ERR_UNEXPECTED_SEGMENT_S = "000011" + ".900012";
  public static final String ERR_MAX_OCCURS_EXCEEDED_S = "000011" + ".900014";
  public static final String ERR_MIN_OCCURS_NOT_REACHED_S = "000011"
      + ".900015";
  public static final String ERR_ELEMENT_HAS_NESTED_ERRORS_S = "000011"
      + ".900016";
  // This message is used if an info message exists.
  public static final String ERR_INVALID_FORMAT_S = "000011" + ".900017";
  // This one is used if element data does not have an info message.

  public static final String ERR_INVALID_FORMAT_S_V2 = "000011" + ".900018";
  public static final String ERR_MISSING_CONDITIONAL_ELEMENT_S = "000011"
      + ".900019";
  public static final String ERR_BAD_CONDITIONAL_ELEMENT_S = "000011"
      + ".900020";

  public static final String ERR_CONDITIONAL_RULE_VIOLATED_S = ERR_EXCLUSION_CONDITION_S;
  /**
   * Key that getIData chooses for code 10 when no info text is set.
   */
  public static final String ERR_EXCLUSION_CONDITION_NO_INFO_S = "000011"
      + ".900098";

  public static final String ERR_OTHER_S = "000011" + ".900099";

  // The next keys are for IData storage of errors.
  public static final String IDATA_POSITION_KEY = "errorPosition";
  /**
   * getIData writes Strings under these keys, except the child and detail entries, which are IData
   * arrays; setIData reads every key back except the message.
   */
  public static final String IDATA_ERROR_CODE_KEY = "errorCode";
  public static final String IDATA_REFERENCE_KEY = "reference";
  public static final String IDATA_BAD_DATA_KEY = "badData";
  public static final String IDATA_CHILD_ERROR_KEY = "childErrors";
  public static final String IDATA_ERROR_MESSAGE_KEY = "errorMessage";
  // this is used if the error is an exception rule.
  public static final String IDATA_CONDITION_KEY = "condition";
  public static final String IDATA_DETAILS_KEY = "errorDetails";
    
    /**
     * The error path is taken from the ParseStatus path to the element, with the
     * error's name appended when one is set.
     */
    public static final String IDATA_ERROR_PATH_KEY = "errorPath";
    
  /**
   * Position of the error in the input; it defaults to 0 and is stored in IData as a decimal
   * string.
   */
  int _pos;

  /**
   * Starts as NO_ERROR and is replaced by ERR_ELEMENT_HAS_NESTED_ERRORS when the first child error
   * is added.
   */
  short _errCode = NO_ERROR;

  String _ref;

  /**
   * Appended to the error path by setPath; it is set by setRef or by the NAME key in setIData, and
   * getIData does not write it.
   */
  String _name;

  String _badData;

  /**
   * Raw list of ParseError; it stays null until the first non-null child is added, which is how
   * getChildErrors reports that there are no children.
   */
  ArrayList _childErrors;

  ArrayList _errorDetails;

  /**
   * Used as the message argument in getIData and compared in equals; null or blank info changes
   * which message key is chosen. It is neither written to nor read from IData.
   */
  String _info;

  String _condition;

  String _errorPath;

  /**
   * Leaves the code at NO_ERROR and the position at 0; setIData builds errors on top of this.
   */
  public ParseError() {
  }

  public ParseError(short errCode) {
    this.setErrorCode(errCode);
  }

  public ParseError(int pos, short errCode) {
    _pos = pos;
    setErrorCode(errCode);
  }

  public ParseError(short errCode, String info) {
    setErrorCode(errCode);
    _info = info;
  }

  /**
   * The code becomes ERR_ELEMENT_HAS_NESTED_ERRORS only if the array holds at least one non-null
   * entry; otherwise it stays NO_ERROR.
   */
  public ParseError(int pos, ParseError[] childErrors) {
    _pos = pos;
    addChildError(childErrors);
  }

  /**
   * A null or empty array does nothing, and the single-error overload skips null entries.
   */
  public void addChildError(ParseError[] childError) {
    if (childError != null && childError.length > 0) {
      for (int i = 0; i < childError.length; i++)
        addChildError(childError[i]);
    }
  }

  /**
   * The first non-null child creates the list and overwrites any earlier code with
   * ERR_ELEMENT_HAS_NESTED_ERRORS; later children leave the current code alone.
   */
  public void addChildError(ParseError childError) {
    if (childError != null) {
      if (this._childErrors == null) {
        this._childErrors = new ArrayList();
        this.setErrorCode(ERR_ELEMENT_HAS_NESTED_ERRORS);
      }
      this._childErrors.add(childError);
    }
  }

  /**
   * Details are kept apart from children and do not change the error code.
   */
  public void addErrorDetail(ParseError errorDetail) {
    if (_errorDetails == null) {
      this._errorDetails = new ArrayList();
    }
    this._errorDetails.add(errorDetail);
  }

  /**
   * Returns a new array filled from the list, or null rather than an empty array when no child was
   * ever added.
   */
  public ParseError[] getChildErrors() {
    ParseError[] retval = null;
    if (_childErrors != null) {
      retval = new ParseError[_childErrors.size()];
      _childErrors.toArray(retval);
    }
    return retval;
  }

  public ParseError[] getErrorDetails() {
    ParseError[] retval = null;
    if (this._errorDetails != null) {
      retval = new ParseError[this._errorDetails.size()];
      this._errorDetails.toArray(retval);
    }
    return retval;
  }

  public void setErrorCode(short errCode) {
    _errCode = errCode;
  }

  public void setConditionString(String condition) {
    this._condition = condition;
  }

  public String getConditionString() {
    return this._condition;
  }

  public short getErrorCode() {
    return _errCode;
  }

  public void setBadData(String badData) {
    _badData = badData;
  }

  public String getBadData() {
    return _badData;
  }

  public void setRef(String key) {
    setRef(key, key);
  }

  public void setRef(String ref, String name) {

    _ref = ref;
    _name = name;
  }

  public String getRef() {
    return _ref;
  }

  /**
   * Each child and detail is rendered with one more tab of indent, so nesting depth shows as
   * indentation.
   */
  public String toString(String indent) {
    StringBuffer buf = new StringBuffer();
    Object[] l1 = { String.valueOf(_pos), String.valueOf(_ref) };
    Object[] l2 = { _badData };
    Object[] l3 = { String.valueOf(_errCode) };
    buf.append(indent);
    buf.append(Util.getMessage(TO_STRING_LINE1, l1));
    if (this._condition != null) {
      buf.append("\n" + indent);
      buf.append(Util.getMessage(TO_STRING_LINE1a, this._condition));
    }
    buf.append("\n" + indent);
    buf.append(Util.getMessage(TO_STRING_LINE2, l2));
    buf.append("\n" + indent);
    buf.append(Util.getMessage(TO_STRING_LINE3, l3));
    ParseError[] kids = getChildErrors();
    if (kids != null) {
      buf.append("\n" + indent);
      buf.append(Util.getMessage(TO_STRING_LINE4));
      for (int i = 0; i < kids.length; i++)
        buf.append(kids[i].toString(indent + "\t") + '\n');
    }
    kids = getErrorDetails();
    if (kids != null) {
      buf.append("\n" + indent);
      buf.append(Util.getMessage(TO_STRING_LINE5));
      for (int i = 0; i < kids.length; i++)
        buf.append(kids[i].toString(indent + "\t") + '\n');
    }
    return buf.toString();
  }

  public String toString() {
    return toString("");
  }

  public void setPosition(int pos) {
    _pos = pos;
  }

  public int getPosition() {
    return _pos;
  }

  // IData stuff
  public IData getIData() {
    // Every entry is added with insertAfter after the previous one, so the IData keys appear in
    // this order.
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    cur.insertAfter(IDATA_POSITION_KEY, String.valueOf(_pos));
    String key = null;
    // An invalid-format error whose info is null or whitespace-only uses the V2 key instead of the
    // usual one.
    if (_errCode == ERR_INVALID_FORMAT
        && (_info == null || _info.trim().length() == 0)) {
      key = ERR_INVALID_FORMAT_S_V2;
    } else {
      // Codes 18 and 19 map to message keys one higher, since ".900018" is taken by the no-info
      // invalid format message. For example, code 19 maps to ".900020"; code 99 keeps ".900099".
      int tmpErrCode = _errCode;
      if (tmpErrCode >= ERR_MISSING_CONDITIONAL_ELEMENT && tmpErrCode != ERR_OTHER) {
        tmpErrCode = tmpErrCode + 1;
      }
      // Runs after the shift, so it only sees a real code 10; with no info the key becomes
      // .900098, the same value as ERR_EXCLUSION_CONDITION_NO_INFO_S.
      if (tmpErrCode == ERR_EXCLUSION_CONDITION && this._info == null) {
        tmpErrCode = 98;
      }
      // Pads one-digit codes, so code 7 gives 000011.900007 and code 16 gives 000011.900016.
      key = "000011" + ".9000"
          + (tmpErrCode < 10 ? "0" : "")
          + String.valueOf(tmpErrCode);
    }
    // When info is set, the message is looked up with info as its argument.
    if (_info == null) {
      cur.insertAfter(IDATA_ERROR_MESSAGE_KEY, Util.getMessage(key));
    } else {
      cur.insertAfter(IDATA_ERROR_MESSAGE_KEY, Util.getMessage(key, _info));
    }

    // Stores the raw code rather than the shifted key number, so setIData restores the original
    // code.
    cur.insertAfter(IDATA_ERROR_CODE_KEY, String.valueOf(_errCode));
    cur.insertAfter(IDATA_REFERENCE_KEY, _ref);
    cur.insertAfter(IDATA_BAD_DATA_KEY, _badData);
    if (_condition != null) {
      cur.insertAfter(IDATA_CONDITION_KEY, _condition);
    }
    ParseError[] childErrors = getChildErrors();

    if (this._errorPath != null) {
      cur.insertAfter(IDATA_ERROR_PATH_KEY, this._errorPath);
    }

    // Children convert recursively through convertToIDataArray, so the whole tree is nested in the
    // result.
    if (childErrors != null && childErrors.length > 0) {
      IData[] idataErrors = convertToIDataArray(childErrors);
      cur.insertAfter(IDATA_CHILD_ERROR_KEY, idataErrors);
    }
    ParseError[] errorDetails = getErrorDetails();
    if (errorDetails != null) {
      IData[] idataErrors = convertToIDataArray(errorDetails);
      cur.insertAfter(IDATA_DETAILS_KEY, idataErrors);
    }
    cur.destroy();

    return retval;
  }

  /**
   * Keys missing from the data leave fields unchanged, and null data does nothing. Position and
   * code must be decimal strings, or parseInt and parseShort throw NumberFormatException.
   */
  public void setIData(IData data) {
    if (data != null) {
      IDataCursor cur = data.getCursor();
      if (cur.first(IDATA_POSITION_KEY)) {
        _pos = Integer.parseInt((String) cur.getValue());
      }
      if (cur.first(IDATA_ERROR_CODE_KEY)) {
        _errCode = Short.parseShort((String) cur.getValue());
      }
      if (cur.first(IDATA_REFERENCE_KEY)) {
        _ref = (String) cur.getValue();
      }
      if (cur.first(IDATA_BAD_DATA_KEY)) {
        _badData = (String) cur.getValue();
      }
      
      if (cur.first(IDATA_ERROR_PATH_KEY)) {
        this._errorPath = (String) cur.getValue();
      }

      // Child entries may be IData arrays, which are rebuilt recursively, or IDataCodable arrays,
      // which are handed to Util.convertArray; any other array type is ignored.
      if (cur.first(IDATA_CHILD_ERROR_KEY)) {
        Object[] obj = (Object[]) cur.getValue();
        if (obj instanceof IData[]) {
          IData[] tmp = (IData[]) obj;
          ParseError[] childErrors = new ParseError[tmp.length];
          for (int i = 0; i < childErrors.length; i++) {
            childErrors[i] = new ParseError();
            childErrors[i].setIData(tmp[i]);
          }
          // If no child was held yet, the first added child resets the code to
          // ERR_ELEMENT_HAS_NESTED_ERRORS, replacing the code read above.
          addChildError(childErrors);
        } else if (obj instanceof IDataCodable[]) {
          ParseError[] childErrors = (ParseError[]) Util.convertArray(
              (IDataCodable[]) obj, ParseError.class);
          addChildError(childErrors);
        }
      }
      if (cur.first(IDATA_CONDITION_KEY)) {
        _condition = (String) cur.getValue();
      }
      if (cur.first(IDATA_DETAILS_KEY)) {
        Object[] obj = (Object[]) cur.getValue();
        if (obj instanceof IData[]) {
          IData[] tmp = (IData[]) obj;
          ParseError pe = null;
          for (int i = 0; i < tmp.length; i++) {
            pe = new ParseError();
            pe.setIData(tmp[i]);
            this.addChildError(pe);
          }
        } else if (obj instanceof IDataCodable[]) {
          ParseError[] childErrors = (ParseError[]) Util.convertArray(
              (IDataCodable[]) obj, ParseError.class);
          addChildError(childErrors);
        }
      }
      // The name comes from the key NAME, which getIData does not write.
      if (cur.first("NAME")) {
        _name = (String) cur.getValue();
      }

      cur.destroy();
    }
  }

  /**
   * Null or empty input gives null, not an empty array.
   */
  public static IData[] convertToIDataArray(ParseError[] srcErrors) {
    IData[] retval = null;
    if (srcErrors != null && srcErrors.length > 0) {
      retval = new IData[srcErrors.length];
      for (int i = 0; i < srcErrors.length; i++) {
        retval[i] = srcErrors[i].getIData();
      }
    }
    return retval;
  }

  /**
   * Renders stored error IData as text by rebuilding a ParseError and calling toString.
   */
  public static String formatErrorMessage(IData data) {
    ParseError pe = new ParseError();
    pe.setIData(data);

    return pe.toString();
  }

  /**
   * Null-safe equality: two nulls are equal, and null never equals a non-null value.
   */
  protected boolean objEquals(Object a, Object b) {
    boolean retval = false;
    if (a == null) {
      if (b == null) {
        retval = true;
      }
    } else {
      retval = a.equals(b);
    }
    return retval;
  }

  /**
   * Compares position, code, ref, bad data, info, condition and both lists; the lists compare
   * element by element through this method, while name and error path are not compared.
   */
  public boolean equals(Object obj) {
    boolean retval = false;
    if (obj instanceof ParseError) {
      ParseError pe = (ParseError) obj;
      if (_pos == pe._pos && _errCode == pe._errCode) {
        if (objEquals(_ref, pe._ref) && objEquals(_badData, pe._badData)
            && objEquals(_info, pe._info)
            && objEquals(_condition, pe._condition)
            && objEquals(_childErrors, pe._childErrors)
            && objEquals(_errorDetails, pe._errorDetails)) {
          retval = true;
        }
      }
    }

    return retval;
  }
    
    /**
     * Passes a null element, so getPathToLeaf must accept null.
     */
    public void setPath(ParseStatus status, boolean includeRef) {
        this.setPath(status, null, includeRef);
    }
    
    public void setPath(ParseStatus status) {
        this.setPath(status, null, false);
    }

    public void setPath(ParseStatus status, StackElement elem) {
        this.setPath(status, elem, false);
    }
    
    /**
     * Takes the path from the status and adds this error's own name only when includeRef is true;
     * it then pushes the path down to every child.
     */
    public void setPath(ParseStatus status, StackElement elem, boolean includeRef) {
        this._errorPath = status.getPathToLeaf(elem);
        if(includeRef && this._name != null) {
            this._errorPath += ParseStatus.PATH_SEP + this._name;
        }
        this.setChildErrors();
    }
    
    /**
     * Each child gets this error's path plus its own name, then recurses. For example, parent path
     * _ROOT/A with child B and grandchild C gives _ROOT/A/B and _ROOT/A/B/C. Details get no path.
     */
    public void setChildErrors() {
        if(this._childErrors != null) {
            int size = this._childErrors.size();
            ParseError pe;
            for(int i = 0;i < size;i++) {
                pe = (ParseError)this._childErrors.get(i);
                pe.setPath(this._errorPath);
                pe.setChildErrors();
            }
        }
    }
    
    /**
     * Unlike the status-based setPath, this always appends the name when one is set, and it does
     * not recurse into children.
     */
    public void setPath(String path) {
     this._errorPath = path;
        if(this._name != null) {
            this._errorPath = path + ParseStatus.PATH_SEP + this._name;
        }
    }
}
