package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFDataSource;

import java.io.IOException;
import java.io.Writer;

public class DelimiterParser implements interfaces.RecordParser
	{
		public static final int DEBUG = 0;
		
public static final String MSG_DELIM_NOT_SET = "000003.000000";
public static final String EX_MAX_REC_SIZE_EXCEEDED="000003.000001";

public final static String MAX_REC_SIZE_PARAM = "com.wm.ff.MaxRecordSize";
public final static int DEFAULT_MAX_REC_SIZE = -1;
public static int maxRecSize = DEFAULT_MAX_REC_SIZE;
public static final int OPEN_SEP_INDEX = 0;
public static final int CLOSE_SEP_INDEX = 1;

static
{
	try
	{
		// A missing or non-numeric property leaves maxRecSize at -1, meaning no limit.
		String prop = Config.getProperty(MAX_REC_SIZE_PARAM, null);
		if (prop != null)
		{
			maxRecSize = Integer.parseInt(prop);
		}
	}
	catch (final Throwable t)
	{
		// keep the default when the property is missing or invalid
	}
}

	@Override
	public String getEditor()
	{
		return "com.wm.ff.ui.recordparser.DelimeterRecordParser";
	}

	@Override
	public ParsedElement getNextElement (final FFDataSource src, final ParseStatus status)
		throws java.io.IOException
	{
		int[] delimiters = status.getDelimiters();
		DelimitedParsedElement elem = null;
		// With no delimiters, an empty source yields null; any data throws.
		if (delimiters == null)
		{
			// If we see any chars, we have to throw an exception, 
			// else, we won't see any characters, and return null
			int c = src.read();
			if (c != -1)
			{
				throw new RuntimeException (Util.getMessage(MSG_DELIM_NOT_SET));
			}
		}
		else
		{
			elem = new DelimitedParsedElement (delimiters.length);
		}

		int charCount = 0;
		int c = -1;
		int count = 0;
		final StringBuffer buf = new StringBuffer();
		final StringBuffer rawBuf = new StringBuffer();
		int delimMatch = -1;
		
		char[] escape = status.getEscape();
		boolean skipWhiteSpace = status.skipWhiteSpace();
		boolean strictValidate = status.strictValidate();
		final int quoteEscape = status.getQuoteEscape();
		
		boolean inEscape = false;
		boolean escapeOneChar = false;
		
		// When we move outside of quoted data, the next quote toggles the
		// "in escape" state back to true, but it can't be escaping anything,
		// because we're not in a quoted segment.  We have to know so that
		// when we do toggle the "in escape" state back to true, we don't
		// end up with it mistakenly staying true.  Add a parameter to
		// keep track of whether we just came out of an escape state so
		// we don't pick up something like an extra quote, but it does
		// become the start of quoting, this time.

		// Eg.
		// string "a","b","c"
		// would normally toggle behavior on 1st ", and turn it off on 
		// second ", and then toggle again on third, etc.

		// But lets say string looked like this:
		// "a",""b","c"
		// We want toggle relevant data to be:
		// 1st "
		// 3rd "
		// 4th "
		// 6th (which is in same position as "3rd" above) "
		// So we won't leave off exited, forcing this next quote to be 
		// part of the data, which in this case makes the string read:
		// a,"b","c"
		// Followed by a dangling escape, which validates.
		// If we skip over the one after b, instead of reading it as part of data,
		// then string would have read as 
		// a,"b","c"  (no escape remaining)
		// So we use a flag, removing the very first ", not matching the one
		// before a.
		boolean lastWasExit = false;
		
		boolean betweenRecords = true;
		
		boolean isDelimiter = false;
		int recDelimCount = 0;
		
		while ((c = src.read()) >= 0)
		{
			isDelimiter= false;

			// The check runs before the current character is counted, so a record may reach
			// maxRecSize + 1 raw characters before failing.
			if (maxRecSize > 0 && count > maxRecSize)
			{
				throw new RuntimeException (Util.getMessage(EX_MAX_REC_SIZE_EXCEEDED, new Object[] { Integer.valueOf(maxRecSize) }));
			}
			boolean isSpecialChar = false;
			if (escape != null && escapeOneChar == false)
			{
				for (int i=0; i<escape.length; i++)
				{
					if (c == escape[i])
					{
						escapeOneChar = true;
						isSpecialChar = true;
						break;
					}
				}
			}
			if (escapeOneChar == false)
			{
				// When lastWasExit is set, a quote right after a closing quote opens a new quoted
				// section and is kept as data rather than dropped.
				if (quoteEscape == c)
				{
					if (lastWasExit)
					{
						inEscape = true;
						lastWasExit = false;
						isSpecialChar = false;
					}
					else
					{
						isSpecialChar = true;
						if (inEscape) // exiting escaping
						{
							inEscape = false;
							lastWasExit = true;
						} 
						else // entering escaping
						{
							inEscape = true;
						}						
					}
				} 
				else if (!inEscape)
				{
					lastWasExit = false;
					if (!isSpecialChar)
					{
						// Delimiters are ignored inside quotes and right after an escape
						// character.
						for (int i=0; i<delimiters.length; i++)
						{
							if (delimiters[i] == c && c != -1)
							{
								// Depending on whether we're in CRLF mode or not, we have to match 2 delimiters
								// And we will always test record delimiter
								boolean testCR = testCR(buf);
								if (i == 0)
								{
									// In true-CRLF mode, a record delimiter with no CR right
									// before it is not a match; continue tries the next delimiter
									// slot for this same character.
									if (testCR || (status.trueCRLF() == false))
									{
										// A count of 2 tells the caller to strip both the CR and
										// the LF from the record end.
										if (c == 10 && testCR)	// LF, presumably because it is in CRLF mode
										{
											recDelimCount = 2;
										}
										else
										{
											recDelimCount = 1;
										}
									}
									else
									{
										continue;
									}
								}
								isDelimiter = true;
								delimMatch = i;
								elem.markField (charCount, i, count);

								break;
							}
						}
					}
				} 
				else
				{
					lastWasExit = false;
				}
			}
			
			// While skipping whitespace, whitespace before the first data character of a record is
			// dropped, except for a delimiter character.
			if (betweenRecords == false || Character.isWhitespace((char)c) == false || skipWhiteSpace == false || isDelimiter == true)
			{
				rawBuf.append((char)c);
				count++;
				if (isSpecialChar == false)
				{
					// Escape and quote characters go into the raw buffer but not the clean data,
					// and are left out of charCount.
					charCount++;
					buf.append ((char)c);
					betweenRecords = false;
					escapeOneChar = false;
				}
			}
			
			if (delimMatch == 0) // Record delimiter, based on how we'll pass in record sep as first member
			{
				break;
			}
		}
		// charCount counts only clean characters, so input made up only of skipped whitespace or
		// quotes at end of stream yields null.
		if (charCount == 0 && c < 0) // Hit end of stream
		{
			elem = null;
		}
		else
		{
			elem.setCleanData (buf.toString());
			final String rawString = rawBuf.toString();
			elem.setRawData (rawString);
			elem.setTracker(src.getBoundaryTracker(rawString));
			// At this point, we have two valid conditions.
			// 1: We reached the end of the stream
			// 2: We found a delimiter
			// If we reach the end of the stream but we don't match a record delimiter,
			// and strictValidate is set to true, we return null instead of
			// throwing an exception.
			if (isDelimiter == false || delimMatch != 0)
			{
				if (strictValidate)
				{
					return null;
				}
			}

			if (isDelimiter && delimMatch == 0)
				elem.setRecDelimCount(recDelimCount);
			else
				elem.markField (charCount, 0, count);
		}
			
		return elem;
	}
		
	@Override
	public void appendRecord (final String record, final Writer w)
		throws IOException
	{
		w.write (record);
	}

  public IData getIData() 
    {
      // returns an empty IData
      return IDataFactory.create();
    }

	public void setIData(IData rp)
	{
	}

	public String getTypeName()
		{
			return "Delimited";
		} 
        
  //Interface RecordParser's methods
  @Override
  public void setup(FFDataSink dataSink) {
    return;
  }
  
  @Override
  public void startRecord(FFDataSink dataSink) throws IOException {
	  dataSink.startRecord();
  }
  
  @Override
  public void endRecord(FFDataSink dataSink) throws IOException {
	  dataSink.endRecord();
  }

  public static boolean testCR (StringBuffer buf)
  {
  	boolean retval = false;
  	int size = buf.length();
  	if (size > 0)
  	{
  		// Only the last buffered character is checked, which is enough because the CR sits right
  		// before the LF in CRLF mode.
  		if (buf.charAt(size - 1) == '\r')
  			retval = true;
  	}
  	return retval;
  }
  
  @Override
  public Composer preProcessRecord(Composer cp, DelimiterHolder helper) {
    return cp;
  }
  
}
