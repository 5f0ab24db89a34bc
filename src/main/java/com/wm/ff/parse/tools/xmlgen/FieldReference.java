package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;

/**
 * Dictionary reference to a field; reference type FIELD_DEF identifies field references.
 */
public class FieldReference
       extends DictionaryReference
{
	public FieldReference()
	{
	}

	protected FieldReference(NodeUsage fieldReference)
	{
		super(fieldReference);
	}

	protected FieldReference(IData data, ErrorCollector errors)
	{
		super(data, errors);
	}


	@Override
	protected short getReferenceType()
	{
		return NodeDefinition.FIELD_DEF;
	}
}
