package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

/**
 * The DelimiterExtractor tells the parser how to obtain a delimiter: either
 * as a fixed value or as the character found at an offset after a keyword
 * in the input.
 */
public interface DelimiterExtractor extends IDataCodable {
	/**
	 * Message key passed to Util.getMessage.
	 */
	String CANT_BE_NEGATIVE = "000017.000000";

	public static final int REC_TYPE = 1;

	public static final int FIELD_TYPE = 2;

	public static final int SUB_FIELD_TYPE = 3;
	
	public static final int RELEASE_TYPE = 4;

	public static final int FORMAT_TYPE = 5;
	
	public static final int CODE_SEP = 6;
	
	/**
	 * Extractor order for TRADACOMS, which adds CODE_SEP after the record type.
	 */
	public static final int[] EXTRACTOR_TYPES_TRADACOMS = new int[]{REC_TYPE, CODE_SEP, FIELD_TYPE, SUB_FIELD_TYPE};
	
	public static final int[] EXTRACTOR_TYPES_NOT_TRADACOMS = new int[]{REC_TYPE, FIELD_TYPE, SUB_FIELD_TYPE};

	/**
	 * The number of characters to read before this delim is known, generally
	 * this takes the form (keyword length) + offset + 1 when iskeyword.
	 * 
	 * @return the number of characters to read.
	 */
	int getCharsToRead();

	/**
	 * Get the character represented by the delimiter.
	 * 
	 * @param src
	 *            the string to extract the delimiter from.
	 * @return the delimiter that was found.
	 */
	int getDelimiter(String src);

	/**
	 * @return true if the delimiter is a fixed value
	 */
	boolean isFixed();
	
	/**
	 * Get the original fixed value for this delimiter extractor
	 * @return -1 for non-fixed, otherwise, the fixed value
	 */
	int getFixedValue();
	public int getOffset();

	/**
	 * Get the String to display for the dynamic field
	 * @return null for non-fixed, otherwise, the original or fixed value
	 */
	String getDisplayValue();
	
	/**
	 * Get the extractor type
	 */
	int getType();

	/**
	 * @return true if the delimiter is a CRLF record delimiter
	 */
	boolean trueCRLF();


	/**
	 * Default implementation, encoded to and from IData as plain string values.
	 */
	public class ExtractorImpl implements DelimiterExtractor {
		public static final String KEYWORD_KEY = "Keyword";
		public static final String OFFSET_KEY = "Offset";
		public static final String FIXED_KEY = "Fixed";
		public static final String ORIGINAL_VALUE_KEY = "Original";
		public static final String IS_FIXED_KEY = "IsFixed";
		public static final String TYPE_KEY = "TypeKey";
		public static final String VERSION_KEY = "Version";
		/**
		 * Returned by getFixedValue for extractors that are not fixed.
		 */
		public static final int FIXED_NOT_USED = -1;
		public static final int OFFSET_NOT_USED = -2;
		

		String _keyword;
		String _originalValue;
		int _offset;
		int _fixed;
		boolean _isFixed;
		int _type;
		boolean _trueCRLF = false;

		public ExtractorImpl() {
		}
		/**
		 * No original value.  Intended to only be used in fixed
		 * delimiters generated internally.
		 */
		public ExtractorImpl(char c, int type) {
			_isFixed = true;
			_fixed = c;
			_type = type;
		}
		/**
		 * A CRLF string for a record delimiter is stored as '\n' with the CRLF flag set. Any other
		 * string is converted by Util.getCharEx, which may throw.
		 */
		public ExtractorImpl(String s, int type) throws Exception{
			_isFixed = true;
			setCRLF(s, type);
			if (!_trueCRLF) {
				_fixed = Util.getCharEx(s);
			}
			_originalValue = s;
			_type = type;
		}
		public ExtractorImpl(String keyword, int offset, int type) {
			// Offsets count forward from the keyword, so negatives are rejected.
			if (offset < 0) {
				throw new RuntimeException(Util.getMessage(CANT_BE_NEGATIVE));
			}
			_isFixed = false;
			_keyword = keyword;
			_offset = offset;
			_type = type;
		}
		
		private void setCRLF(String s, int type) {
			if (Util.isCRLFString(s) && type == DelimiterExtractor.REC_TYPE) {
				_fixed = '\n';
				_trueCRLF = true;				
			}
		}


		@Override
		public boolean trueCRLF() {
			return _trueCRLF;
		}

		@Override
		public String getDisplayValue() {
			String retval = null;
			if (_isFixed) {
				// Prefers the string as entered, such as a CRLF value, over the single char.
				if (_originalValue != null) {
					retval = _originalValue;
				} else {
					retval = String.valueOf((char) _fixed);
				}
			}
			return retval;
		}

		@Override
		public int getFixedValue() {
			int retval = FIXED_NOT_USED;
			if (_isFixed) {
				retval = _fixed;
			}
			return retval;

		}

		@Override
		public int getOffset() {
			return _offset;
		}

		@Override
		public int getType() {
			return _type;
		}

		@Override
		public boolean isFixed() {
			return _isFixed;
		}

		@Override
		public int getCharsToRead() {
			int retval = 0;
			if (!_isFixed) {
				if (_keyword != null) {
					// For example, a 3-char keyword and offset 2 need 6 chars. Fixed delimiters
					// need none.
					retval = _keyword.length() + _offset + 1;
				} else {
					retval = _offset + 1;
				}
			}
			return retval;
		}

		@Override
		public int getDelimiter(String src) {
			int retval;
			if (_isFixed) {
				retval = _fixed;
			} else {
				int offset = 0;
				if (_keyword != null) {
					// The offset counts from the end of the first occurrence of the keyword. For
					// example, keyword "KW" at index 4 and offset 1 read the char at 7.
					offset = _keyword.length() + src.indexOf(_keyword);

				}
				retval = src.charAt(offset + _offset);
			}
			return retval;
		}

		// ////////////////////////////////////////////////////////////////////////////
		//
		// IDataCodable functionality
		//
		// ////////////////////////////////////////////////////////////////////////////
		public void setIData(IData data) {
			IDataCursor cur = data.getCursor();
			// Data without a Version key is treated as version 1.
			int version = 1;
			if (cur.first(VERSION_KEY)) {
				String tmp = (String) cur.getValue();
				version = Integer.parseInt(tmp);
			}
			if (cur.first(KEYWORD_KEY)) {
				_keyword = (String) cur.getValue();
			}
			if (cur.first(OFFSET_KEY)) {
				_offset = Integer.parseInt((String) cur.getValue());
			}
			if (cur.first(FIXED_KEY)) {
				// Only the first char becomes the delimiter, while the full string is kept as the
				// original value.
				_fixed = ((String) cur.getValue()).charAt(0);
				// Version 1 data stores an unset fixed value as a space
				if (version == 1 && _fixed == 32) {
					_fixed = 0;
				}
				_originalValue = (String) cur.getValue();

			}
			// The key's presence alone makes the extractor fixed, and its value is not read.
			if (cur.first(IS_FIXED_KEY)) {
				_isFixed = true;
			}
			if (cur.first(TYPE_KEY)) {
				_type = Integer.parseInt((String) cur.getValue());
			}
			if (cur.first(ORIGINAL_VALUE_KEY)) {
				_originalValue = (String) cur.getValue();
			}
			cur.destroy();
			// The CRLF flag is not encoded, so it is recomputed after decoding.
			setCRLF(_originalValue, _type);
		}

		public IData getIData() {
			// Only the fixed form writes IsFixed and Original. Writing version 2 makes a stored
			// space decode as a space.
			if (_isFixed) {
				return IDataFactory.create(new Object[][] {
						{ KEYWORD_KEY, _keyword },
						{ OFFSET_KEY, String.valueOf(_offset) },
						{ FIXED_KEY, Character.toString((char) _fixed) },
						{ IS_FIXED_KEY, "true" },
						{ TYPE_KEY, String.valueOf(_type) },
						{ ORIGINAL_VALUE_KEY, _originalValue },
						{ VERSION_KEY,"2"}
				});
			} else {
				return IDataFactory.create(new Object[][] {
						{ KEYWORD_KEY, _keyword },
						{ OFFSET_KEY, String.valueOf(_offset) },
						{ FIXED_KEY, Character.toString((char) _fixed) },
						{ TYPE_KEY, String.valueOf(_type) },
						{ VERSION_KEY,"2"}
				});
			}
		}

		////////////////////////////////////////////////////////////////////
		//From Object
		/////////////////////////////////////////////////////////////////////
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			if (_isFixed) {
				sb.append("Fixed delim: (int) " + _fixed + " (char) '" + _fixed
						+ "'");
			} else {
				sb.append("Delim Extract: offset = " + _offset + " keyword = "
						+ _keyword);
			}
			return sb.toString();
		}

		/**
		 *  Fixed extractors are equal when their fixed values match; keyword
		 *  extractors when their offsets and keywords match.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean retval = false;
			if (obj instanceof ExtractorImpl) {
				ExtractorImpl tmp = (ExtractorImpl)obj;
				// Fixed extractors compare only the fixed value, ignoring keyword and offset.
				if (_isFixed && tmp._isFixed && _fixed == tmp._fixed) {
					retval = true;
				}else if (!_isFixed && !tmp._isFixed 
							&& _offset == tmp._offset) {
					if (_keyword == null && tmp._keyword == null) {
						retval = true;
					}else if (_keyword != null && _keyword.equals(tmp._keyword)) {
						retval = true;
						
					}
				}
			}
			return retval;
		}
	}
}
