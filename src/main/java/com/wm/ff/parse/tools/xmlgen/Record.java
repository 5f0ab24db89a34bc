/*
 * Specializes DefOrRef for records. It supplies the IData key names RecordReference and
 * RecordDefinition, along with factories that build RecordReference and RecordDefinition objects
 * either from a bound NodeUsage or NodeDefinition or from saved IData.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;

/**
 * This is a class representing a record, though it may be a reference
 * or a definition
 *
 */
public class Record extends DefOrRef
{
	public static final String RECORD_REFERENCE_KEY = "RecordReference";
	public static final String RECORD_DEFINITION_KEY = "RecordDefinition";
	public Record()
	{
	}
	protected Record(NodeUsage record)
	{
		super(record);
	}
	protected Record(IData data, ErrorCollector errors)
	{
		super(data,errors);
	}
	public RecordReference getRecordReference()
	{
		// Casts what the base class holds; the factory methods below create exactly these record
		// types.
		return (RecordReference)getReference();
	}
	public void setRecordReference(RecordReference ref)
	{
		setReference(ref);
	}
	public RecordDefinition getRecordDefinition()
	{
		return (RecordDefinition)getDefinition();
	}
	public void setRecordDefinition(RecordDefinition def)
	{
		setDefinition(def);
	}

	/**
	 * These overrides of DefOrRef hooks each return a record-specific key or object.
	 */
	protected String getReferenceKey()
	{
		return RECORD_REFERENCE_KEY;
	}
	protected String getDefinitionKey()
	{
		return RECORD_DEFINITION_KEY;
	}

	protected DictionaryReference newReferenceFromBoundClass(NodeUsage usage)
	{
		return new RecordReference(usage);
	}
	protected DictionaryReference newReferenceFromIData(IData data, ErrorCollector errors)
	{
		return new RecordReference(data,errors);
	}

	protected Definition newDefinitionFromBoundClass(NodeDefinition def)
	{
		return new RecordDefinition(def);
	}

	protected Definition newDefinitionFromIData(IData data, ErrorCollector errors)
	{
		return new RecordDefinition(data,errors);
	}
}
