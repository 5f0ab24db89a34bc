/*
 * Describes how a delimiter is found, in one of two modes: a hard-coded delimiter string, or the
 * offset of the nth character. _isFixed selects the mode; the field of the other mode is kept but
 * ignored. Both constructors set the mode, and getAsBoundClass and getAsIData emit only the active
 * mode's value, with the delimiter type supplied by the subclass.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DelimiterExtractor;

abstract public class DelimExtractor {
	public static final String HARD_CODED_DELIMITER_KEY = "HardCodedDelimiter";
	public static final String NTH_CHARACTER_KEY        = "NthCharacter";

	protected boolean _isFixed;
	protected int _offset;
	protected String _charString;

	public DelimExtractor() {
	}
	protected DelimExtractor(DelimiterExtractor delimExtractor) {
    if(delimExtractor.isFixed()) {
      _isFixed=true;
      _charString= delimExtractor.getDisplayValue();
    } else {
      _isFixed=false;
      _offset = delimExtractor.getOffset();
    }
	}
	/**
	 * If both keys are present, NthCharacter is read second, so offset mode wins. "-1" is stored
	 * as -1 with an error added; "x" adds an error and leaves the offset at 0. Zero is accepted.
	 */
	protected DelimExtractor(IData data, ErrorCollector errors) {
		IDataCursor cur = data.getCursor();
		if(cur.first(HARD_CODED_DELIMITER_KEY)) {
			_isFixed=true;
			_charString=(String)cur.getValue();
		}
		errors.enteringLayer(NTH_CHARACTER_KEY);
		if(cur.first(NTH_CHARACTER_KEY)) {
			_isFixed=false;
			String tmp = (String)cur.getValue();
			try {
				_offset = Integer.parseInt(tmp);
				if(_offset<0) {
					errors.addError(Resources.getLocalizedMessage(Resources.MUST_BE_INT_GT_ZERO,tmp));
				} 
			} catch(NumberFormatException ex) {
				errors.addError(Resources.getLocalizedMessage(Resources.MUST_BE_INT_GT_ZERO,tmp));
			}
		}
		errors.exitingLayer();
		cur.destroy();
	}
	/**
	 * In fixed mode a null or empty string returns null without an error, and an exception from
	 * ExtractorImpl is reported and also leaves null. Offset mode passes a null string with the
	 * offset.
	 */
	public DelimiterExtractor getAsBoundClass(ErrorCollector errors) {
		DelimiterExtractor retval = null;
		if(_isFixed) {
			try {
				if(_charString!=null && _charString.length()!=0)  {
					retval = new DelimiterExtractor.ExtractorImpl(_charString, getDelimType());
				}
			} catch(Exception ex) {
				errors.addError(ex);
			}
		} else {
			retval = new DelimiterExtractor.ExtractorImpl(null,_offset, getDelimType());
		}
		return retval;
	}
	public IData getAsIData(ErrorCollector errors) {
		IData retval = IDataFactory.create();
		IDataCursor cur =retval.getCursor();
		if(_isFixed) {
			IDataUtil.put(cur, HARD_CODED_DELIMITER_KEY, _charString);
		} else {
			IDataUtil.put(cur, NTH_CHARACTER_KEY, String.valueOf(_offset));
		}
		cur.destroy();
		return retval;
	}
	//return true if hard coded delimiter, false if offset
	public boolean isHardCodedDelimiter() {
		return _isFixed;
	}
	public String getHardCodedDelimiter() {
		return _charString;
	}
	//returns -1 when a hard coded delimiter is used
	public int getCharOffset() {
		if(_isFixed) {
			return -1;
		}
		return _offset;
	}
	/**
	 * Both setters switch the mode as well as store the value.
	 */
	public void setHardCodedDelimiter(String string) {
		_isFixed=true;
		_charString=string;
	}
	public void setCharOffset(int offset) {
		_isFixed=false;
		_offset=offset;
	}
	/**
	 * The subclass's delimiter type, passed to every ExtractorImpl built here.
	 */
	protected abstract int getDelimType();
}
