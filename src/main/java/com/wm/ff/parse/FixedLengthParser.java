package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.Writer;

/**
 * The <code>FixedLengthParser</code> class implementes the RecordParser interface and describes what will be
 * considered a single Record of a <code>DocumentDefinition</code>. This parser will allow for what are often
 * called "fixed length" records.
 *
 */
public class FixedLengthParser implements interfaces.RecordParser, IDataCodable {
	/**
	 * IData key that maps to the length of the record
	 */
	public static final String LENGTH_KEY = "RecordSize";
	
	int _length;
	
	/**
	 * public FixedLengthParser - creates a zero length FixedLengthParser
	 */
	public FixedLengthParser() {
		_length = 0;
	}
	
	/**
	 * public FixedLengthParser - creates FixedLengthParser with preset length
	 */
	public FixedLengthParser(int length) {
		_length = length;
	}
	
	/**
	 * public int getLength - getter for the length of a single record
	 * 
	 * @return int - the length of a single record
	 */
	public int getLength() {
		return _length;
	}

	/**
	 * Without delimiters the next _length characters form one element; a read of zero or less
	 * returns null, signalling the end of input.
	 */
	public ParsedElement getNextElement(FFDataSource src, ParseStatus status) throws IOException {
		ParsedElement retval = null;
		int[] delimiters = status.getDelimiters();
		if (delimiters == null) {
			FFDataSource subSrc = src.getSubDataSource(_length);
			char[] buf = new char[_length];
			int read = subSrc.read(buf,0,buf.length);			
			// A short final read still yields an element holding only the characters actually
			// read.
			if (read > 0) {
				String s = new String(buf, 0, read);
				retval = new FixedLengthParsedElement(s,subSrc.getBoundaryTracker(s),subSrc.getBytes());
			}
		} else {
			// With delimiters, the record slice is handed to a DelimiterParser on a temporary
			// status so fields inside the fixed width are split; the -1 written into the shared
			// delimiter array changes the caller's array as well.
			delimiters[0] = -1;
			// parse the fixed-length slice with a delimiter parser
			FFDataSource subSrc = src.getSubDataSource(_length);
			ParseStatus tmpStatus = status.getTempStatus(subSrc);
			// Whitespace is kept so padding inside the fixed width is not lost.
			tmpStatus.setSkipWhiteSpace(false);
			DelimiterParser tmpParser = new DelimiterParser();
			retval = tmpParser.getNextElement(subSrc,tmpStatus);
			if( retval instanceof DelimitedParsedElement ) {
				((DelimitedParsedElement)retval).setBytes(subSrc.getBytes());
			}
			subSrc.close();
		}
		return retval;
	}

	/**
	 * Records longer than _length are truncated and shorter ones space-padded, e.g. "abc" with
	 * _length 5 writes "abc  ". A null record writes nothing, not even padding.
	 */
	public void appendRecord(String record, Writer w) throws IOException {
		if(record != null) {
			if (record.length() > _length) {
				record = record.substring(0, _length);
			}
			w.write(record);
			int len = record.length();
			for (int i = len; i < _length; i++) {
				w.write(" ");
			}
		}
	}

	public String getEditor() {
		return "com.wm.ff.ui.recordparser.FixedLengthRecordParser";
	}

	/**
	 * The length is stored as a String under RecordSize; a missing or non-numeric value makes
	 * parseInt throw.
	 */
	public void setIData(IData data) {
		String tmp = (String)ValuesEmulator.get(data,LENGTH_KEY);
		_length = Integer.parseInt(tmp);		
	}

	public IData getIData() {
		return IDataFactory.create( new Object[][] { { LENGTH_KEY, String.valueOf(_length) } });		
	}

	public void setup(FFDataSink sink) {
		sink.setCapacity(_length);
	}

	public void startRecord(FFDataSink sink) {
		sink.startRecord();		
	}

	public void endRecord(FFDataSink sink) throws IOException {
		sink.endRecord();
	}

	public static final String MSG_STREAM_TOO_SHORT = "000004.000000";
	public static final String MUST_BE_NATURAL_NUMBER = "000004.000001";
	
	public Composer preProcessRecord(Composer cp, DelimiterHolder delimiterHolder) {
		return cp;
	}

}
