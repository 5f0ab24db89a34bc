/*
 * Builds and holds the delimiter settings a flat-file parser reads: record, field and subfield
 * delimiters, an optional segment code separator, release and quoted-release characters, a CRLF
 * flag and format info. createDelimiterHolder fills them from a "delimiters" IData under the
 * cursor or, when that entry is absent and allowed, from fixed values of a DocumentDefinition's
 * extractors, starting from a copy of a default array. setDelimiters then derives the characters
 * to release from the chosen delimiters and release characters. The CTS path also drops a
 * delimiters entry holding only lineSeparator, builds the holder, and may rebuild it so the record
 * delimiter follows the unix, windows, mac or auto choice.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

public class DelimiterHolder
{
	private static final String SEGMENT_CODE_SEPARATOR = "segmentCodeSeparator";
	
	private static final String FORMAT_INFO = "FormatInfo";
	private static final String QUOTED_RELEASE = "quotedRelease";
	private static final String RELEASE = "release";
	private static final String SUBFIELD = "subfield";
	private static final String FIELD = "field";
	private static final String RECORD = "record";
	private static final String LINE_SEPARATOR = "lineSeparator";

	private static final String DELIMITERS = "delimiters";
	private static final char LF = '\n';
    private static final char CR = '\r';
    
    private static final String AUTO = "auto";
    private static final String MAC = "mac";
    private static final String WINDOWS = "windows";
    private static final String UNIX = "unix";

    
	/**
	 * Index 0 is the record delimiter, 1 the field and 2 the subfield delimiter; the CTV defaults
	 * leave all three at -1.
	 */
	protected static final int[] DEFAULT_CTS_DELIM = { LF, '*', ':' };
	protected static final int[] DEFAULT_CTV_DELIM = { -1, -1, -1 };
	/**
	 * Record delimiter first, then the segment code separator when one is set, then field and
	 * subfield; getSubDelimiters relies on the record delimiter being first.
	 */
	protected int[] _delimiters;
	/**
	 * Built by setDelimiters as every nonzero delimiter followed by the release and quoted-release
	 * characters, so -1 entries are kept while only zeros are skipped.
	 */
	protected int[] _toRelease;
	protected int _quoteReleaseChar;
	protected int _releaseChar;
	protected boolean _useCRLF;
	protected IData _formatInfo;
	/**
	 * Stays -1 unless set through the seven-argument factory or the setter.
	 */
	protected int _repeatFieldDelimiter = -1;
	
	/**
	 * Stores the given arrays without copying them, so later changes the caller makes to them show
	 * here; _toRelease is taken as passed rather than derived, and a null formatInfo becomes an
	 * empty IData.
	 */
	public static DelimiterHolder createDelimiterHolderDirect(
			int[] delimiters,
			int[] toRelease,
			int quoteReleaseChar,
			int releaseChar,
			boolean useCRLF,
			IData formatInfo)
			{
				DelimiterHolder retval = new DelimiterHolder();
				retval._delimiters = delimiters;
				retval._toRelease = toRelease;
				retval._quoteReleaseChar = quoteReleaseChar;
				retval._releaseChar = releaseChar;
				retval._useCRLF = useCRLF;
				retval._formatInfo = formatInfo;
				if (retval._formatInfo == null)
				{
					retval._formatInfo = IDataFactory.create();
				}
			
		return retval;
	}	

	public static DelimiterHolder createDelimiterHolderDirect(
			int[] delimiters,
			int[] toRelease,
			int quoteReleaseChar,
			int releaseChar,
			boolean useCRLF,
			IData formatInfo,
			int _repeatFieldDelimiter)
			{
				DelimiterHolder retval = new DelimiterHolder();
				retval._delimiters = delimiters;
				retval._toRelease = toRelease;
				retval._quoteReleaseChar = quoteReleaseChar;
				retval._releaseChar = releaseChar;
				retval._useCRLF = useCRLF;
				retval._formatInfo = formatInfo;
				if (retval._formatInfo == null)
				{
					retval._formatInfo = IDataFactory.create();
				}
				// Only this overload sets the repeat field delimiter; the other leaves it at -1.
				retval._repeatFieldDelimiter = _repeatFieldDelimiter; 
			
		return retval;
	}
	
	public int get_repeatFieldDelimiter() {
		return _repeatFieldDelimiter;
	}

	public void set_repeatFieldDelimiter(int repeatFieldDelimiter) {
		this._repeatFieldDelimiter = repeatFieldDelimiter;
	}

	public static DelimiterHolder createDelimiterHolderCTV (IDataCursor cur)
	{
		// With no document definition fallback, this returns null when the cursor has no
		// "delimiters" entry.
		return createDelimiterHolder(cur, true, null, false, DEFAULT_CTV_DELIM);
	}
	
	public static DelimiterHolder createDelimiterHolderCTS (IDataCursor cur, boolean isDelimiterParser, DocumentDefinition dd)
	{
		
		// Removing DelimiterHolder parameters structure if set only lineSeparator
		String lineSeparator = getLineSep(cur);
		if (lineSeparator != null && hasOnlyLineSep(cur)) {
			removeDelimiters(cur);
		}

		DelimiterHolder delimHolder = createDelimiterHolder (cur, isDelimiterParser, dd, true, DEFAULT_CTS_DELIM);
		
		if (isDelimiterParser && checkPreConditions(delimHolder) && isValidLineSep(lineSeparator)) {
			delimHolder = resetDelimHolder(lineSeparator, delimHolder);
		}
		return delimHolder;
	}
	
	private static void removeDelimiters(IDataCursor cur) {
		if (cur.first(DELIMITERS)) {
			cur.delete();
		}
	}
	
	/**
	 * True only when lineSeparator is present and none of the other seven keys is; the inner
	 * cursor is destroyed in the finally block even on the early return.
	 */
	private static boolean hasOnlyLineSep(IDataCursor cur) {
		if (cur.first(DELIMITERS)) {
			IDataCursor delimCur = ((IData) cur.getValue()).getCursor();
			try {
			if (delimCur.first(LINE_SEPARATOR) && !delimCur.first(RECORD)
					&& !delimCur.first(FIELD) && !delimCur.first(SUBFIELD)
					&& !delimCur.first(SEGMENT_CODE_SEPARATOR)
					&& !delimCur.first(RELEASE) && !delimCur.first(QUOTED_RELEASE)
					&& !delimCur.first(FORMAT_INFO)) {
				return true;
			}
			} finally {
				delimCur.destroy();
			}
		}
		return false;
	}
	
	/**
	 * @param cur
	 * @return the line separator value, or `null` if not set.
	 */
	private static String getLineSep(IDataCursor cur) {
		if (cur.first(DELIMITERS)) {
			IData iData = (IData) cur.getValue();
			if (iData != null) {
				IDataCursor delimCur = iData.getCursor();
				try {
				if (delimCur.first(LINE_SEPARATOR)) {
					return (String) delimCur.getValue();
				}
				} finally {
					delimCur.destroy();
				}
			}
		}
		return null;
	}
	
	/**************************************************
	 *  Reset DelimHolder based on given line separator.
	 * 
	 *************************************************/
	private static DelimiterHolder resetDelimHolder(String value, DelimiterHolder delimHolder) {
		// The existing delimiter and release arrays are changed in place, so the old holder sees
		// the same edits; a value matching no name keeps the old CRLF flag and record delimiter.
		boolean useCRLF = delimHolder.useCRLF();
		int[] charsToRelease = delimHolder.getCharsToRelease();
		int[] delimiters = delimHolder.getDelimiters();
		if (AUTO.equalsIgnoreCase(value)) {
			// If the platform separator matches none of the three forms, identifyOS returns it
			// unchanged and none of the branches below apply.
			value = identifyOS();
		}
		if (UNIX.equalsIgnoreCase(value)) { 
			delimiters[0] = LF;
			useCRLF = false;
		} else if (WINDOWS.equalsIgnoreCase(value)) {
			delimiters[0] = LF;
			useCRLF = true;
		} else if (MAC.equalsIgnoreCase(value)) {
			delimiters[0] = CR;
			useCRLF = false;
		}
		
		// Assumes the first release entry is the record delimiter, as setDelimiters puts it first.
		// Example: "windows" gives record delimiter LF, CRLF mode on, and release entry 0 set to
		// LF.
		charsToRelease[0] = delimiters[0];
		DelimiterHolder newDelimHolder = new DelimiterHolder();
		newDelimHolder._delimiters = delimiters;
		newDelimHolder._toRelease = charsToRelease;
		newDelimHolder._quoteReleaseChar = delimHolder.getQuotedReleaseChar();
		newDelimHolder._releaseChar = delimHolder.getReleaseChar();
		newDelimHolder._useCRLF = useCRLF;
		newDelimHolder._formatInfo = delimHolder.getFormatInfo();
		newDelimHolder._repeatFieldDelimiter = delimHolder.get_repeatFieldDelimiter();
		return newDelimHolder;
	}
	
	/**************************************************
	 *  Validate given line separator
	 * @param value 
	 * @return boolean 
	 *************************************************/
	private static boolean isValidLineSep(String value) {
		// Only the four names are accepted, ignoring case; null or blank values leave the holder
		// untouched.
		if(value == null || value.trim().length() == 0 ) {
			return false;
		}
		if (!(UNIX.equalsIgnoreCase(value)) && !WINDOWS.equalsIgnoreCase(value) && !MAC.equalsIgnoreCase(value)
				&& !AUTO.equalsIgnoreCase(value)) {
			return false; 
		}
		return true;
	
	}
	
	/**************************************************
	 *  Validate preconditions for line separator
	 * @param delimHolder 
	 * @return boolean 
	 *************************************************/
	private static boolean checkPreConditions(DelimiterHolder delimHolder) {
		if (delimHolder != null) {
			// A custom record delimiter such as '~' fails both tests, so a lineSeparator setting
			// never overrides it.
			if (delimHolder.useCRLF()) {
				return true;
			} else {
				int recordDelimiter = delimHolder.getRecordDelimiter();
				if (LF == recordDelimiter || CR == recordDelimiter) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**************************************************
	 *  Identify current OS
	 * @return String
	 *************************************************/
	private static String identifyOS() {
		// "\n" maps to unix, a CRLF string to windows and "\r" to mac.
		String lineSeparator = System.lineSeparator();
		if (Character.toString(LF).equals(lineSeparator)) { 
			lineSeparator = UNIX;
		} else if (Util.isCRLFString(lineSeparator)) {
			lineSeparator =  WINDOWS;
		} else if (Character.toString(CR).equals(lineSeparator)) { 
			lineSeparator =  MAC;
		}
		return lineSeparator;
	}
	
	static DelimiterHolder createDelimiterHolder (IDataCursor cur, boolean isDelimiterParser, DocumentDefinition dd, boolean pullFromDocumentDefinition, int[] defaultValues)
	{
		DelimiterHolder retval = null;
		// The default array is copied so the shared static defaults are never altered by the
		// writes below.
		int[] delims = new int[defaultValues.length];
		System.arraycopy(defaultValues, 0, delims, 0, defaultValues.length);
		int releaseChar = -1;
		int quoteReleaseChar = -1;
		if (cur.first(DELIMITERS))
		{
			retval = new DelimiterHolder();
			IData delm = (IData) cur.getValue();
			IDataCursor hc = delm.getCursor();
			if (hc.first(RECORD))
			{
				String recDelimString = (String)hc.getValue();
				// CRLF mode stores LF as the record delimiter; the parser then counts a preceding
				// CR as part of the record delimiter.
				if (Util.isCRLFString(recDelimString))
				{
					retval.setUseCRLF();
					delims[0] = LF;
				}
				else
				{
					delims[0] = getChar(recDelimString);
				}
			}
			else
			{
				// Without a record key the record delimiter is LF whatever the defaults hold.
				delims[0] = LF;
			}
			delims[1] = getDelimChar(FIELD, hc, delims[1]);
			delims[2] = getDelimChar(SUBFIELD, hc, delims[2]);
			int codeSep = getDelimChar( SEGMENT_CODE_SEPARATOR, hc, -1 );
			if (codeSep != -1)
			{
				// Example: record LF, separator '+', field '*', subfield ':' gives {LF, '+', '*',
				// ':'}.
				int[] tmp = new int[4];
				tmp[0] = delims[0];
				tmp[1] = codeSep;
				tmp[2] = delims[1];
				tmp[3] = delims[2];
				delims = tmp;
			}
			
			// Each release character is -1 when its key is absent.
			releaseChar = hc.first(RELEASE) ? getChar((String)hc.getValue()) : -1;
			quoteReleaseChar = hc.first(QUOTED_RELEASE) ? getChar((String)hc.getValue()) : -1;
			
			IData formatInfo = null;
			if (hc.first(FORMAT_INFO))
			{
				formatInfo = (IData)hc.getValue();
			}
			
			if (formatInfo == null)
			{
				formatInfo = IDataFactory.create();
	    }
			retval.setFormatInfo(formatInfo);
			hc.destroy();
			
		}
		else if (pullFromDocumentDefinition)
		{
			retval = new DelimiterHolder();
			DelimiterExtractorContainer dec = dd.getDelimiterExtractorContainer();
			if (dec.trueCRLF()) // true for true CRLF, false in all other cases
			{
				retval.setUseCRLF();
			}
			// Extractor type i fills delims[i]; only fixed values above zero replace the defaults.
			for (int i=0; i<DelimiterExtractor.EXTRACTOR_TYPES_NOT_TRADACOMS.length; i++)
			{
				DelimiterExtractor de = dec.getDelimiterExtractor(DelimiterExtractor.EXTRACTOR_TYPES_NOT_TRADACOMS[i]);
				if (de != null && de.isFixed())
				{
					int tmp = de.getFixedValue();
					if (tmp > 0)
						delims[i] = (char)tmp;
				}
			}
			DelimiterExtractor delim = dec.getReleaseExtractor();
			if (delim != null && delim.isFixed())
			{
				int tmp = delim.getFixedValue();
				if (tmp>0)
					releaseChar = (char)tmp;
			}
			delim = dec.getQuotedReleaseExtractor();
			if (delim != null && delim.isFixed())
			{
				int tmp = delim.getFixedValue();
				if (tmp > 0)
					quoteReleaseChar = (char)tmp;
			}
		}
		
		if (retval != null)
		{
			// For any other parser the record delimiter slot is set to -1.
			if (!isDelimiterParser)
				delims[0] = -1;

			retval.setDelimiters(delims, releaseChar, quoteReleaseChar);
		}
		return retval;
	}

	
	void setDelimiters(int[] delimiters, int releaseChar, int quoteReleaseChar)
	{
		this._delimiters = delimiters;
		this._releaseChar = releaseChar;
		this._quoteReleaseChar = quoteReleaseChar;

		// Example: delimiters {LF, '*', ':'} with release and quoted release both -1 give a
		// release list of {10, 42, 58, -1, -1}.
		List l = new ArrayList(8);
		if (_delimiters != null)
		{
			for (int i=0; i<_delimiters.length; i++)
			{
				if (_delimiters[i] != 0)
					l.add(new Integer(_delimiters[i]));
			}
		}
		if (_releaseChar != 0)
			l.add(new Integer(_releaseChar));
		if (_quoteReleaseChar != 0)
			l.add(new Integer(_quoteReleaseChar));

		int size = l.size();
		_toRelease = new int[size];
		for (int i=0; i<size; i++)
		{
			Integer anInt = (Integer)l.get(i);
			_toRelease[i] = anInt.intValue();
		}
	}
	
	public IData getIData()
	{
		return null;
	}
	
	public int[] getDelimiters()
	{
		return _delimiters;
	}
	
	public int[] getCharsToRelease()
	{
		return _toRelease;
	}
	
	public int getReleaseChar()
	{
		return _releaseChar;
	}
	
	public int getQuotedReleaseChar()
	{
		return _quoteReleaseChar;
	}
	
	public boolean useCRLF()
	{
		return _useCRLF;
	}

	public void setUseCRLF()
	{
		_useCRLF = true;
	}
	
	/**
	 * Example: {LF, '*', ':'} becomes {'*', ':'}; null input returns null.
	 */
	public static int[] getSubDelimiters(int[] delimiters)
	{
		// Drops the first (outermost) delimiter
		int[] subDelim = null;
		if (delimiters != null)
		{
			subDelim = new int[delimiters.length-1];
			System.arraycopy(delimiters, 1, subDelim, 0, subDelim.length);
		}
		return subDelim;
	}
	
	public int getRecordDelimiter()
	{
		// Returns -1 when no delimiters are set.
		int retval = -1;
		if (_delimiters != null)
			retval = _delimiters[0];
		return retval;
	}
	
	public void setFormatInfo(IData formatInfo)
	{
		this._formatInfo = formatInfo;
	}
	
	public IData getFormatInfo()
	{
		return _formatInfo;
	}
	
	
	public static final int getChar(String s)
	{
		return Util.getChar(s);
	}

	private final static int getDelimChar (String key, IDataCursor cur, int defaultValue)
	{
		// The default is kept when the key is absent, its value is null or empty, or getChar
		// returns -1.
		int delim = defaultValue;
		if (cur.first(key))
		{
			String s = (String)cur.getValue();
			if (s != null && s.length() > 0)
			{
				int c = getChar(s);
				if (c != -1)
					delim = c;
			}
		}
		return delim;
	}

}
