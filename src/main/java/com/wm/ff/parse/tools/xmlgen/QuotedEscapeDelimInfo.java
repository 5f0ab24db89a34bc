package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.DelimiterExtractor;

/**
 * Specialized version of DelimExtractor for the quoted escape delimiter
 *
 */
public class QuotedEscapeDelimInfo extends DelimExtractor
{
    public QuotedEscapeDelimInfo()
    {
    }
    protected QuotedEscapeDelimInfo(DelimiterExtractor quotedEscapeDelimInfo)
    {
        super(quotedEscapeDelimInfo);
    }
    protected QuotedEscapeDelimInfo(IData data, ErrorCollector errors)
    {
        super(data,errors);
    }
    /**
     * Delimiter type RELEASE_TYPE is what separates this from the other DelimExtractor
     * subclasses; data loading and saving are inherited unchanged.
     */
    protected int getDelimType()
    {
        return DelimiterExtractor.RELEASE_TYPE;
    }
}
