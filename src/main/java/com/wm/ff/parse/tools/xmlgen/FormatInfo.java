package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DelimiterExtractorContainer;

import java.util.ArrayList;

/**
 * This is used to hold the HashMap of additional FormatExtractors interesting to
 * the end user. (Don't know how to represent a HashMap cleanly, so we create this
 * class with an array of FormatDelimInfo objects and just build the hashmap when
 * it is time to create the bound class. Similar for the save.)
 *
 */
public class FormatInfo
{
	public static final String DELIM_EXTRACTOR_KEY = "FormatDelimInfo";
	protected FormatDelimInfo[] _delimExtractor;
	public FormatInfo()
	{
	}
	/**
	 * Each key is paired with its container entry, and the keys' order sets the array order.
	 */
	protected FormatInfo(String[] keys, DelimiterExtractorContainer delimiters)
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < keys.length; i++)
		{
			list.add(new FormatDelimInfo(keys[i],delimiters.getFormatExtractor(keys[i])));
		}
		int size = list.size();
		// An empty key list leaves _delimExtractor null rather than zero length, and every reader
		// here tests for null.
		if (size > 0)
		{
			_delimExtractor = new FormatDelimInfo[size];
			list.toArray(_delimExtractor);
		}
	}
	protected FormatInfo(IData data, ErrorCollector errors)
	{
		IDataCursor cur = data.getCursor();

		if (cur.first(DELIM_EXTRACTOR_KEY))
		{
			IData[] val = (IData[])cur.getValue();
			// A present but null value is treated like an absent key, so the array stays null.
			if (val != null)
			{
				_delimExtractor = new FormatDelimInfo[val.length];
				for (int i = 0; i < val.length; i++)
				{
					_delimExtractor[i] = new FormatDelimInfo(val[i],errors);
				}
			}
		}
		cur.destroy();
	}

	/**
	 * Adds these extractors to the given container
	 */
	public void getAsBoundClass(DelimiterExtractorContainer ex, ErrorCollector errors)
	{
		if (_delimExtractor != null)
		{
			for (int i = 0; i < _delimExtractor.length; i++)
			{
				// Names become map keys in the container, so a duplicate name may replace an
				// earlier entry. A null bound class from a bad delimiter is still added.
				ex.addFormatExtractor(_delimExtractor[i].getName(),_delimExtractor[i].getAsBoundClass(errors));
			}
		}
	}
	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();
		// With no extractors the FormatDelimInfo key is left out entirely, which loads back as
		// null.
		if (_delimExtractor != null)
		{
			IData[] val = new IData[_delimExtractor.length];
			for (int i = 0; i < _delimExtractor.length; i++)
			{
				val[i] = _delimExtractor[i].getAsIData(errors);
			}
			IDataUtil.put(cur,DELIM_EXTRACTOR_KEY,val);
		}
		cur.destroy();
		return retval;
	}

	public DelimExtractor[] getDelimExtractor()
	{
		return _delimExtractor;
	}

	public void setDelimExtractor(FormatDelimInfo[] delimExtractor)
	{
		_delimExtractor = delimExtractor;
	}
}
