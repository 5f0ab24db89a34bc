/*
 * Adds a name to the delimiter settings inherited from DelimExtractor, so that a named format
 * delimiter can be saved and loaded as one IData. That IData holds the name under Name and the
 * delimiter settings nested under DelimExtractor.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.DelimiterExtractor;

/**
 * Specialized version of DelimExtractor that carries a name
 *
 */
public class FormatDelimInfo extends DelimExtractor
{
	public static final String NAME_KEY = "Name";
	public static final String DELIM_INFO_KEY = "DelimExtractor";
	protected String _name;
	public FormatDelimInfo()
	{
	}

	protected FormatDelimInfo(String name, DelimiterExtractor delimInfo)
	{
		super(delimInfo);
		_name = name;
	}

	protected FormatDelimInfo(IData data, ErrorCollector errors)
	{
        // The nested delimiter IData is fetched through a static helper because no instance member
        // can be used before the super constructor runs.
        super(getDelimInfo(data),errors);
		_name = (String)ValuesEmulator.get(data, NAME_KEY);
	}

	/**
	 * Look for a DelimExtractor
	 */
	protected static IData getDelimInfo(IData data)
	{
		IData retval = (IData)ValuesEmulator.get(data, DELIM_INFO_KEY);
		return retval;
	}
	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		// Writes the mirror of what the IData constructor reads, so the name and the delimiter
		// settings survive a save and reload.
		ValuesEmulator.put(retval, DELIM_INFO_KEY, super.getAsIData(errors));
		ValuesEmulator.put(retval, NAME_KEY, _name);
		return retval;
	}

    public DelimiterExtractor getAsBoundClass(ErrorCollector errors)
    {
        DelimiterExtractor retval = super.getAsBoundClass(errors);
        return retval;
    }
	public String getName()
	{
		return _name;
	}
	public void setName(String name)
	{
		_name = name;
	}	
	/**
	 * Delimiter type FORMAT_TYPE marks a named format delimiter, separate from the quoted escape
	 * type RELEASE_TYPE.
	 */
	protected int getDelimType()
	{
		return DelimiterExtractor.FORMAT_TYPE;
	}
}
