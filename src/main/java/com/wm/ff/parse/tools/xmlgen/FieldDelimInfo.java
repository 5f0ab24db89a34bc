package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.DelimiterExtractor;

/**
 * Delimiter info for fields; delimiter type FIELD_TYPE identifies the field level.
 */
public class FieldDelimInfo
       extends DelimExtractor
{
	public FieldDelimInfo()
	{
	}

	protected FieldDelimInfo(DelimiterExtractor fieldDelimInfo)
	{
		super(fieldDelimInfo);
	}

	protected FieldDelimInfo(IData data, ErrorCollector errors)
	{
		super(data, errors);
	}

	@Override
	protected int getDelimType()
	{
		return DelimiterExtractor.FIELD_TYPE;
	}
}
