/*
 * Holds the field index of an extractor that takes the Nth field of a record, and converts it
 * among the bound NodeExtractorImpl.NthFieldExtractor, an editable int and a saved IData. The
 * IData stores the index as a decimal string under FieldPosition. IDFieldExtractor extends this
 * class, reusing the IData loading, the saving and the protected index while building its own
 * bound class.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.interfaces;

/**
 * Class to represent NthFieldExtractor
 *
 */
public class NthFieldExtractor implements FieldExtractor
{
	public static final String FIELD_POSITION_KEY = "FieldPosition";
	protected int _fieldPosition;
	/**
	 * This must be a non-negative integer to be valid
	 */
	public NthFieldExtractor(int fieldPosition)
	{
		_fieldPosition = fieldPosition;
	}

    /**
	 * This is called when we are building the extractor
	 * to hold values for later saving.
	 */
	protected NthFieldExtractor(NodeExtractorImpl.NthFieldExtractor nthFieldExtractor)
	{
		_fieldPosition = nthFieldExtractor.getFieldIndex();
	}

	protected NthFieldExtractor(IData data, ErrorCollector errors)
	{
		IDataCursor cur = data.getCursor();
		String tmp;
		// The layer is entered even when FieldPosition is absent; the index then stays 0.
		errors.enteringLayer(FIELD_POSITION_KEY);
		if (cur.first(FIELD_POSITION_KEY))
		{
			tmp = (String)cur.getValue();
			try
			{
				// A negative index is kept after the error is recorded. Text that fails to parse
				// leaves the index at 0, so "abc" gives 0 plus one error.
				_fieldPosition = Integer.parseInt(tmp);
				if (_fieldPosition < 0)
				{
					errors.addError(Resources.getLocalizedMessage
					(Resources.MUST_BE_INT_GT_ZERO,tmp));
				}
			}
			catch (NumberFormatException e)
			{
				errors.addError(Resources.getLocalizedMessage
				(Resources.MUST_BE_INT_GT_ZERO,tmp));
			}
		}			
		errors.exitingLayer();
		cur.destroy();
	}

	/**
	 * @see com.wm.ff.parse.tools.xmlgen.FieldExtractor#getAsBoundClass(com.wm.ff.parse.tools.xmlgen.ErrorCollector)
	 */
	public interfaces.NodeExtractor getAsBoundClass(ErrorCollector errors)
	{
		// No check is made and no error is added here; a negative index reaches the bound
		// extractor unchanged.
		return new NodeExtractorImpl.NthFieldExtractor(_fieldPosition);
	}

	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();
		// The index is written as a decimal string, the form that the IData constructor parses
		// back.
		IDataUtil.put(cur,FIELD_POSITION_KEY,String.valueOf(_fieldPosition));
		cur.destroy();
		return retval;
	}

	public int getFieldPosition()
	{
		return _fieldPosition;
	}

	public void setFieldPosition(int fieldPosition)
	{
		_fieldPosition = fieldPosition;
	}
}
