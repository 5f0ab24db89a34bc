/*
 * Binds field definitions into dictionary entries: the two createDefinition overrides let
 * DictionaryEntry build a FieldDefinition from IData or from a bound NodeDefinition, and getKey
 * supplies Field.FIELD_DEFINITION_KEY. getFieldDefinition casts the stored definition, which
 * setFieldDefinition keeps valid by accepting only FieldDefinition.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;

public class FieldDictionaryEntry
       extends DictionaryEntry
{
	public FieldDictionaryEntry()
	{
	}

	protected FieldDictionaryEntry(String key, NodeDefinition definition)
	{
		super(key, definition);
	}

	public FieldDictionaryEntry(IData data, ErrorCollector errors)
	{
		super(data, errors);
	}


	public void setFieldDefinition(FieldDefinition def)
	{
		super.setDefinition(def);
	}

	public FieldDefinition getFieldDefinition()
	{
		return (FieldDefinition)super.getDefinition();
	}

	@Override
	protected Definition createDefinition(IData data, ErrorCollector errors)
	{
		return new FieldDefinition(data, errors);
	}
	@Override
	protected Definition createDefinition(NodeDefinition def)
	{
		return new FieldDefinition(def);
	}

	@Override
	protected String getKey()
	{
		return Field.FIELD_DEFINITION_KEY;
	}
}
