/*
 * Holds a flat-file format's delimiter extractors and works out its record, field, sub-field,
 * release, quote-escape and format characters from the start of the input. Extractors arrive
 * through constructors, setters or setIData, and each change to the extractor set calls init,
 * which keeps _charsToRead at the largest read length any held extractor needs. getDelimiters
 * reads that many characters once, asks each extractor for its value from that same prefix and
 * stores the results in a ParseStatus. Lazily built static instances supply Tradacoms, X12,
 * EDIFACT and UNA sets, and getEDIExtractor registers them in one EDIExtractor by header tag.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class DelimiterExtractorContainer implements IDataCodable {

	/**
	 * Message key passed to Util.getMessage when the input ends before _charsToRead characters
	 * could be read.
	 */
	public static final String TOO_SHORT = "000019.000001";
	public static final String EXTRACTOR_KEY = "Extractors";
	public static final String RELEASE_EXTRACTOR_KEY = "ReleaseExtractor";
	public static final String QUOTED_RELEASE_KEY = "QuotedReleaseExtractor";
	
	/**
	 * IData key for _clearAfterKey, which getDelimiters hands to the status as its last valid key.
	 */
	public static final String CLEAR_AFTER_KEY = "LastValidRecord";
	/**
	 * Under this key setIData and getIData keep an array of IData, each holding a Name entry and a
	 * FormatExtractor entry.
	 */
	public static final String FORMAT_INFO_KEY = "FormatInfo";
	public static final String FORMAT_NAME_KEY = "Name";
	public static final String FORMAT_EXTRACTOR_KEY = "FormatExtractor";
	
	public static final char NO_DELIMITER_CHAR = '\0';
	/**
	 * Marks an absent value in the delimiter array, release char and quote escape, and is what
	 * getFixedDelimiterChar returns when there is no fixed value.
	 */
	public static final int NO_DELIMITER_INT = -1;

	/**
	 * Searched in order by type, so when two extractors share a type the first one wins in every
	 * lookup.
	 */
	DelimiterExtractor _extractors[];
	DelimiterExtractor _releaseExtractor;
	DelimiterExtractor _quotedRelease;
	/**
	 * Maps a format name to its extractor; at parse time the value found is written into the
	 * status's FormatInfo under the same name.
	 */
	HashMap _formatExtractors;
	/**
	 * Largest getCharsToRead over all held extractors; it sizes the single prefix buffer that
	 * getDelimiters reads, so init must refresh it after every change.
	 */
	int _charsToRead=0;
	/**
	 * X12 sets this to IEA, EDIFACT and UNA to UNZ, and Tradacoms to END.
	 */
	String _clearAfterKey=null;
	
	/**
	 * Only builds the empty format map; _extractors stays null, so getDelimiters reads nothing
	 * until extractors are set.
	 */
	public DelimiterExtractorContainer() {
		_formatExtractors = new HashMap();
	}
	
	public DelimiterExtractorContainer(DelimiterExtractor extractors[]) {
		this(extractors,null);
	}

	public DelimiterExtractorContainer(DelimiterExtractor extractors[],DelimiterExtractor releaseExtractor) {
		// this() must run first so _formatExtractors exists before init iterates it.
		this();
		_extractors = extractors;
		_releaseExtractor = releaseExtractor;
		init();
	}
	
	public void addFormatExtractor(String name,DelimiterExtractor extractor) {
		_formatExtractors.put(name,extractor);
		init();
	}
	
	/**
	 * init reruns only when something was removed, because an unknown name leaves the read length
	 * unchanged.
	 */
	public DelimiterExtractor removeFormatExtractor(String name) {
		DelimiterExtractor retval = (DelimiterExtractor)_formatExtractors.remove(name);
		if(retval!=null) {
			init();
		}
		return retval;
	}
	
	public void setExtractors(DelimiterExtractor extractors[]) {
		_extractors=extractors;
		init();
	}
	
	public DelimiterExtractor getFormatExtractor(String name) {
		return (DelimiterExtractor)_formatExtractors.get(name);
	}
	
	/**
	 * Returns null rather than an empty array when no format extractors are registered; key order
	 * follows HashMap iteration.
	 */
	public String[] getFormatExtractorKeys() {
		String[] retval = null;
		int size = _formatExtractors.size();
		if(size>0) {
			retval = new String[size];
			_formatExtractors.keySet().toArray(retval);
		}
		return retval;
	}
	
	public boolean hasRecordDelimiter() {
		return hasDelimiter(DelimiterExtractor.REC_TYPE);
	
	}
	
	public boolean hasFieldDelimiter() {
		return hasDelimiter(DelimiterExtractor.FIELD_TYPE);
	}
	
	public boolean hasSubFieldDelimiter() {
		return hasDelimiter(DelimiterExtractor.SUB_FIELD_TYPE);
	}
	
	/**
	 * True when at least one extractor has the given type; a null array counts as none.
	 */
	boolean hasDelimiter(int type) {
		boolean retval = false;
		if(_extractors!=null) {
			for(int i=0;i<_extractors.length;i++) {
				if(_extractors[i].getType()==type) {
					retval = true;
					break;
				}
			}
		}
		return retval;
	}
	
	public void setReleaseExtractor(DelimiterExtractor ex) {
		_releaseExtractor = ex;
		init();
	}

	public DelimiterExtractor getReleaseExtractor() {
		return _releaseExtractor;
	}
	
	public void setQuotedReleaseExtractor(DelimiterExtractor ex) {
		_quotedRelease = ex;
		init();
	}

	public DelimiterExtractor getQuotedReleaseExtractor() {
		return _quotedRelease;
	}
		
	public DelimiterExtractor getDelimiterExtractor(int type) {
		DelimiterExtractor retval = null;
		if(_extractors!=null) {
			for(int i=0;i<_extractors.length;i++) {
				if(_extractors[i].getType()==type) {
					retval = _extractors[i];
					break;
				}
			}
		}
		return retval;
	}	
	
	/**
	 * Returns the fixed character as an int, or NO_DELIMITER_INT (-1) when there is no extractor
	 * of that type or it is not fixed.
	 */
	public int getFixedDelimiterChar(int type) {
		int retval = NO_DELIMITER_INT;
		DelimiterExtractor del = getDelimiterExtractor(type);
		if(del!=null&&del.isFixed()) {
			retval = del.getFixedValue();
		}
		return retval;
	}
	
	/**
	 * _charsToRead is worked out again from the extractors held now.
	 */
	private void init() {
		// Resetting first lets the length shrink: with extractors needing 3 and 106 characters the
		// result is 106, and after the second is dropped init yields 3.
		_charsToRead = 0;
		if(_extractors!=null) {
			for(int i=0;i<_extractors.length;i++) {
				int chars = _extractors[i].getCharsToRead();
				if(chars>_charsToRead) {
					_charsToRead = chars;
				}
			}
		}
		if(_releaseExtractor!=null) {
			int chars = _releaseExtractor.getCharsToRead();
			if(chars>_charsToRead) {
				_charsToRead = chars;
			}
		}
		if(_quotedRelease!=null) {
			int chars = _quotedRelease.getCharsToRead();
			if(chars>_charsToRead) {
				_charsToRead = chars;
			}			
		}
		
		// Format extractors count as well, because getDelimiters reads their values from the same
		// prefix.
		Iterator iterator = _formatExtractors.keySet().iterator();
		while(iterator.hasNext()) {
			String key = (String)iterator.next();
			DelimiterExtractor extractor = (DelimiterExtractor)_formatExtractors.get(key);
			int chars = extractor.getCharsToRead();
			if(chars>_charsToRead) {
				_charsToRead = chars;
			}
		}
	}

	/**
	 * Reads a prefix of _charsToRead characters, skipping white space if the status asks for it.
	 * It then fills the status with delimiters, release char, quote escape, trueCRLF, format info
	 * and the last valid key. With no extractors, only null delimiters and the last valid key are
	 * set.
	 */
	public void getDelimiters(FFDataSource reader,ParseStatus status) throws IOException {
		int[] retval = null;
		if(_extractors!=null) {
			boolean trueCRLF=false;
			boolean isTradacoms = false;
			// Identity check against the shared Tradacoms instance; calling getTradacomsExtractor
			// here builds that instance if it does not exist yet.
			if(this==getTradacomsExtractor()) {
				isTradacoms = true;
			}
			status.setIsTradacoms(isTradacoms);
			char[] buf = new char[_charsToRead];
			int charsRead = Util.fillBuffer(reader, buf, status.skipWhiteSpace());
			
			// Short input throws instead of going on with a partial prefix, since every extractor
			// below reads from the same src string.
			if(charsRead<_charsToRead) {
				throw new IOException(Util.getMessage(TOO_SHORT));
			}
			String src = new String(buf,0,charsRead);
			

			// The presence of a CODE_SEP extractor, not the isTradacoms flag, decides which type
			// ordering fills the delimiter array.
			DelimiterExtractor tmp = getDelimiterExtractor(DelimiterExtractor.CODE_SEP);
			int[] types = null;
			if(tmp==null) {
				retval = new int[DelimiterExtractor.EXTRACTOR_TYPES_NOT_TRADACOMS.length];
				types = DelimiterExtractor.EXTRACTOR_TYPES_NOT_TRADACOMS;
			} else {
				retval = new int[DelimiterExtractor.EXTRACTOR_TYPES_TRADACOMS.length];		
				types = DelimiterExtractor.EXTRACTOR_TYPES_TRADACOMS;
			}
			
			// Slot j of the result follows the chosen types table, so consumers read delimiters by
			// position; a type with no extractor gets NO_DELIMITER_INT.
			for(int j=0;j<types.length;j++) {
				DelimiterExtractor ex = getDelimiterExtractor(types[j]);
				if(ex!=null) {
					if(ex.trueCRLF()) {
						trueCRLF = true;
					}
					int delim = ex.getDelimiter(src);
					retval[j] = (char)delim;
				} else {
					retval[j] = NO_DELIMITER_INT;				
				}
			}
			// Trailing zero entries are dropped, so the array handed to the status can be shorter
			// than the types table.
			retval = trimTrailingZeros(retval);
			status.setTrueCRLF(trueCRLF);
			if(_releaseExtractor!=null) {
				status.setReleaseChar(_releaseExtractor.getDelimiter(src));
			} else {
				status.setReleaseChar(NO_DELIMITER_INT);
			}
			
			if(_quotedRelease!=null) {
				status.setQuoteEscape(_quotedRelease.getDelimiter(src));
			} else {
				status.setQuoteEscape(NO_DELIMITER_INT);				
			}
				
			IData formatInfo = IDataFactory.create();
			IDataCursor cur = formatInfo.getCursor();
			
			Iterator iterator = _formatExtractors.keySet().iterator();
			char[] delim = new char[1];
			while(iterator.hasNext()) {
				String key = (String)iterator.next();
				DelimiterExtractor extractor = (DelimiterExtractor)_formatExtractors.get(key);
				// The value is narrowed to a char before the test, so only a nonzero character is
				// recorded, stored as a one-character string under the format name.
				int i = (char)extractor.getDelimiter(src);
				if(i>0) {
					delim[0] = (char)i;
					cur.insertAfter(key,new String(delim));
				}
			}		
			status.setFormatInfo(formatInfo);
			cur.destroy();
		}
		status.setDelimiters(retval);
		status.setLastValidKey(_clearAfterKey);
	}
	
	/**
	 * Returns the input array itself when its last entry is nonzero, otherwise a shorter array
	 * without the trailing zeros: {39, 43, 58, 0, 0} becomes {39, 43, 58}. Negative entries such
	 * as NO_DELIMITER_INT are kept, an all-zero array becomes empty, and an empty array is
	 * returned unchanged.
	 */
	static int[] trimTrailingZeros(int[] toTrim) {
	
		int[] retval = toTrim;
		int intsToTrim = 0;
		int end = toTrim.length-1;
		
		// drop trailing zero entries
		for(int i=end;i>=0;i--) {
			if(toTrim[i]==0) {
				intsToTrim++;
			} else {
				break;
			}
		}
		
		if(intsToTrim>0) {
			int charsToKeep = toTrim.length-intsToTrim;
			retval = new int[charsToKeep];
			System.arraycopy(toTrim,0,retval,0,charsToKeep);
		}
		return retval;
	}
	
	public void setLastValidRecordKey(String key) {
		_clearAfterKey=key;
	}
	
	public String getLastValidRecordKey() {
		return _clearAfterKey;
	}
	
	/**
	 * Only keys present in data overwrite fields, except the format map: it is always rebuilt, so
	 * it ends empty when FormatInfo is absent. init then recomputes the read length.
	 */
	public void setIData(IData data) {
		IDataCursor cur = data.getCursor();
		if(cur.first(EXTRACTOR_KEY)) {
			// The stored array is typed IDataCodable[], so Util.convertArray turns it into a
			// DelimiterExtractor[] before assignment.
			IDataCodable[] tmp = (IDataCodable[])cur.getValue();
			_extractors = (DelimiterExtractor[])Util.convertArray(tmp,DelimiterExtractor.class);
		}
	
		if(cur.first(CLEAR_AFTER_KEY)) {
			_clearAfterKey = (String)cur.getValue();
		}
		
		if(cur.first(RELEASE_EXTRACTOR_KEY)) {
			_releaseExtractor = (DelimiterExtractor)cur.getValue();		
		}

		if(cur.first(QUOTED_RELEASE_KEY)) {
			_quotedRelease = (DelimiterExtractor)cur.getValue();		
		}

		_formatExtractors = new HashMap();
		if(cur.first(FORMAT_INFO_KEY)) {
			IData[] formatInfos = (IData[])cur.getValue();
			if(formatInfos!=null) {
				String key;
				DelimiterExtractor extractor;
				for(int i=0;i<formatInfos.length;i++) {
					key = (String)ValuesEmulator.get(formatInfos[i],FORMAT_NAME_KEY);
					extractor = (DelimiterExtractor)ValuesEmulator.get(formatInfos[i],FORMAT_EXTRACTOR_KEY);
					_formatExtractors.put(key,extractor);
				}
			}
		}
		cur.destroy();
		init();
	}
	
	/**
	 * Uses the same keys that setIData reads; FormatInfo is written only when format extractors
	 * exist, and setIData turns its absence back into an empty map.
	 */
	public IData getIData() {
		IData retval = null;
		int size = _formatExtractors.size();
		IData[] formatInfo; 
		if(size>0) {
			formatInfo = new IData[size];


			Iterator iterator = _formatExtractors.keySet().iterator();
			int index = 0;
			while(iterator.hasNext()) {
				String key = (String)iterator.next();
				DelimiterExtractor extractor = (DelimiterExtractor)_formatExtractors.get(key);
				formatInfo[index] = IDataFactory.create(
					new Object[][]{
						{FORMAT_NAME_KEY,key},
						{FORMAT_EXTRACTOR_KEY,extractor}
					}
				);
				index++;
			}
			retval = IDataFactory.create(
				new Object[][]{
					{EXTRACTOR_KEY,_extractors},
					{CLEAR_AFTER_KEY,_clearAfterKey},
					{RELEASE_EXTRACTOR_KEY,_releaseExtractor},
					{QUOTED_RELEASE_KEY,_quotedRelease},
					{FORMAT_INFO_KEY,formatInfo}
				}
			);
		} else {
			retval = IDataFactory.create(
				new Object[][]{
					{EXTRACTOR_KEY,_extractors},
					{CLEAR_AFTER_KEY,_clearAfterKey},
					{RELEASE_EXTRACTOR_KEY,_releaseExtractor},
					{QUOTED_RELEASE_KEY,_quotedRelease}
				}
			);
		}
		return retval;
	}
	
	/**
	 * Shared instances filled lazily by the static getters below; each getter returns the same
	 * instance on later calls, so changes made to one reach every caller.
	 */
	public static DelimiterExtractorContainer defaultEDI = null;
	public static DelimiterExtractorContainer defaultUNEDIFACT = null;
	public static DelimiterExtractorContainer defaultX12 = null;
	public static DelimiterExtractorContainer defaultUNA = null;
	
	public static DelimiterExtractorContainer defaultTradacoms = null;
	
	/**
	 * Builds a container with one record delimiter (REC_TYPE) fixed to del, no release character
	 * and no format extractors.
	 */
	public static DelimiterExtractorContainer getFixedRecordDelimiterExtractor(char del) {
		DelimiterExtractor[] delim = new DelimiterExtractor.ExtractorImpl[]{
			new DelimiterExtractor.ExtractorImpl(del,DelimiterExtractor.REC_TYPE)
		};
		
		return new DelimiterExtractorContainer(delim);
		
	}
	
	/**
	 * Unlike the EDIFACT set, this one has a CODE_SEP extractor, and that is what makes
	 * getDelimiters use the Tradacoms type order.
	 */
	public static DelimiterExtractorContainer getTradacomsExtractor() {
		if(defaultTradacoms==null) {
			
			DelimiterExtractor releaseExtractor = new DelimiterExtractor.ExtractorImpl('?',DelimiterExtractor.RELEASE_TYPE);
			DelimiterExtractor[] tradacomsDelim = new DelimiterExtractor[]{
				new DelimiterExtractor.ExtractorImpl('\'',DelimiterExtractor.REC_TYPE),
				new DelimiterExtractor.ExtractorImpl('=',DelimiterExtractor.CODE_SEP),
				new DelimiterExtractor.ExtractorImpl('+',DelimiterExtractor.FIELD_TYPE),
				new DelimiterExtractor.ExtractorImpl(':',DelimiterExtractor.SUB_FIELD_TYPE)
			};
			defaultTradacoms = new DelimiterExtractorContainer(tradacomsDelim,releaseExtractor);
			defaultTradacoms.setLastValidRecordKey("END");
		}
		return defaultTradacoms;
	}
	
	/**
	 * Has no release extractor, so getDelimiters reports NO_DELIMITER_INT as the release char for
	 * X12.
	 */
	public static DelimiterExtractorContainer getX12EDIExtractor() {
		if(defaultX12==null) {
			DelimiterExtractor releaseExtractor = null;
			DelimiterExtractor[] defaultX12Delim = new DelimiterExtractor[]{
				new DelimiterExtractor.ExtractorImpl(
					null,
					105,
					DelimiterExtractor.REC_TYPE
				),
				new DelimiterExtractor.ExtractorImpl(
					"ISA",
					0,
					DelimiterExtractor.FIELD_TYPE
				),
				new DelimiterExtractor.ExtractorImpl(
					null,
					104,
					DelimiterExtractor.SUB_FIELD_TYPE
				)
			};
			
			defaultX12 = new DelimiterExtractorContainer(defaultX12Delim,releaseExtractor);
			defaultX12.setLastValidRecordKey("IEA");
		}
		
		return defaultX12;
		
	}
	
	/**
	 * Uses the same record, field, sub-field and release characters as Tradacoms but has no
	 * CODE_SEP entry, so getDelimiters uses the non-Tradacoms type order.
	 */
	public static DelimiterExtractorContainer getEDIFACTExtractor() {		
		if(defaultUNEDIFACT==null) {
			DelimiterExtractor releaseExtractor = new DelimiterExtractor.ExtractorImpl('?',DelimiterExtractor.RELEASE_TYPE);
			DelimiterExtractor[] defaultUNEDIFACTDelim = new DelimiterExtractor.ExtractorImpl[]{
				new DelimiterExtractor.ExtractorImpl('\'',DelimiterExtractor.REC_TYPE),
				new DelimiterExtractor.ExtractorImpl('+',DelimiterExtractor.FIELD_TYPE),
				new DelimiterExtractor.ExtractorImpl(':',DelimiterExtractor.SUB_FIELD_TYPE)
			};
			defaultUNEDIFACT = new DelimiterExtractorContainer(defaultUNEDIFACTDelim,releaseExtractor);
			defaultUNEDIFACT.setLastValidRecordKey("UNZ");
		}
		return defaultUNEDIFACT;
	}
	
	public static DelimiterExtractorContainer getEDIExtractor() {
		// These three calls must come first so that defaultUNEDIFACT, defaultX12 and
		// defaultTradacoms are non-null before they are registered below; otherwise null sets
		// would be registered.
		getEDIFACTExtractor();
		getX12EDIExtractor();
		getTradacomsExtractor();
		if(defaultUNA==null) {
			DelimiterExtractor releaseExtractor = new DelimiterExtractor.ExtractorImpl("UNA",3,DelimiterExtractor.RELEASE_TYPE);
			DelimiterExtractor[] delim = new DelimiterExtractor[]{
				new DelimiterExtractor.ExtractorImpl("UNA",5,DelimiterExtractor.REC_TYPE),
				new DelimiterExtractor.ExtractorImpl("UNA",1,DelimiterExtractor.FIELD_TYPE),
				new DelimiterExtractor.ExtractorImpl("UNA",0,DelimiterExtractor.SUB_FIELD_TYPE)
			};
			defaultUNA = new DelimiterExtractorContainer(delim,releaseExtractor);
			DelimiterExtractor decimalFormat = new DelimiterExtractor.ExtractorImpl("UNA",2,DelimiterExtractor.FORMAT_TYPE);
			// Adding this extractor through addFormatExtractor also reruns init, so its read
			// length is counted; at parse time its value goes into FormatInfo under
			// Const.DECIMAL_FORMAT_KEY.
			defaultUNA.addFormatExtractor(Const.DECIMAL_FORMAT_KEY,decimalFormat);
			defaultUNA.setLastValidRecordKey("UNZ");
		}
		if(defaultEDI==null) {
			// Each set is registered under a header tag string; STX and MHD both point to the same
			// Tradacoms instance.
			EDIExtractor tmp = new EDIExtractor();
			tmp.addExtractorSet("ISA",defaultX12);
			tmp.addExtractorSet("UNB",defaultUNEDIFACT);
			tmp.addExtractorSet("UNA",defaultUNA);
			tmp.addExtractorSet("STX",defaultTradacoms);
			tmp.addExtractorSet("MHD",defaultTradacoms);
			defaultEDI = tmp;
		} 		
		return defaultEDI;
	}
	
	/**
	 * Lists only the main extractors and the release extractor; the quoted release, format
	 * extractors and last valid key are left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Delim Extractor Container\n");
		if(_extractors!=null) {
			for(int i=0;i<_extractors.length;i++) {
				sb.append("\t"+_extractors[i]+"\n");
			}
		} else {
			sb.append("\tNo extractors\n");
		}
		
		if(_releaseExtractor!=null) {
			sb.append("\tReleaseExtractor = "+_releaseExtractor);
		} else {
			sb.append("\tNo ReleaseExtractor");
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Compares the extractor arrays element by element in order, then the release extractor and
	 * the last valid key; the quoted release extractor and format extractors play no part.
	 */
	public boolean equals(Object obj) {
		boolean retval = false;
		if(obj instanceof DelimiterExtractorContainer) {
			boolean extractMatch=false;
			boolean releaseMatch=false;
			boolean clearMatch=false;
			DelimiterExtractorContainer tmp = (DelimiterExtractorContainer)obj;
			
			if(_extractors==null && tmp._extractors==null) {
				extractMatch=true;
			} else if(_extractors!=null
				&&tmp._extractors!=null
				&&_extractors.length==tmp._extractors.length) {
				
				extractMatch=true;
				for(int i=0;i<_extractors.length;i++) {
					if(!(_extractors[i].equals(tmp._extractors[i]))) {
						extractMatch=false;
						break;
					}
				}
			}
			
			if(_releaseExtractor==null && tmp._releaseExtractor==null) {
				releaseMatch=true;
			} else if(_releaseExtractor!=null
				&& tmp._releaseExtractor!=null
				&& _releaseExtractor.equals(tmp._releaseExtractor)) {
				
				releaseMatch=true;
				
			}
			
			if(_clearAfterKey==null&&tmp._clearAfterKey==null) {
				clearMatch=true;
			} else if(_clearAfterKey!=null&&_clearAfterKey.equals(tmp._clearAfterKey)) {
				clearMatch=true;
			}
			
			if(extractMatch
				&&releaseMatch
				&&clearMatch) {
				retval=true;
			}
		}
		
		return retval;
		
	}
	
	/**
	 * Checks only the record extractor, whereas getDelimiters sets the status flag if any
	 * extractor in the type order reports trueCRLF.
	 */
	public boolean trueCRLF() {
		boolean retval=false;
		DelimiterExtractor recDE = getDelimiterExtractor(DelimiterExtractor.REC_TYPE);
		if(recDE!=null&&recDE.trueCRLF()) {
			retval=true;
		}
		return retval;
	}
}
