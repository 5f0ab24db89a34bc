package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeUsage;

/**
 * Dictionary reference to a field; reference type 2 identifies field references.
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
		return 2;
	}
}
