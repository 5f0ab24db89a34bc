package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.DelimiterExtractor;

public class RecordDelimInfo
    extends DelimExtractor
{
    public RecordDelimInfo()
    {
    }

    protected RecordDelimInfo(DelimiterExtractor recordDelimInfo)
    {
        // All parsing is done by the delimiter extractor base class; this subclass only supplies
        // the delimiter type.
        super(recordDelimInfo);
    }

    public RecordDelimInfo(IData data, ErrorCollector errors)
    {
        super(data, errors);
    }
    
    protected int getDelimType()
    {
        // REC_TYPE is the delimiter type code the base class uses to tell the record delimiter
        // apart.
        return(DelimiterExtractor.REC_TYPE);
    }
}
