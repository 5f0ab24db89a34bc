package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;

public class RecordReference
    extends DictionaryReference
{
    public RecordReference()
    {
    }

    protected RecordReference(NodeUsage recordReference)
    {
        super(recordReference);
    }

    protected RecordReference(IData data, ErrorCollector errors)
    {
        super(data, errors);
    }
    
    public short getReferenceType()
    {
        // A reference type of RECORD_DEF identifies this reference as a record reference.
        return NodeDefinition.RECORD_DEF;
    }
}
