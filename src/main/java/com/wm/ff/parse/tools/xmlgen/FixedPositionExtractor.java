package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.interfaces;

/**
 * Class to represent FixedPosExtractor Strongly typed so no need to
 * worry about keys
 *
 */
public class FixedPositionExtractor implements FieldExtractor
{
	public static final String START_POS_KEY = "StartPos";
	public static final String END_POS_KEY = "EndPos";
	protected int _startPos;
	protected int _endPos;

    /**
	 * This is called when we are building the extractor
	 */
	public FixedPositionExtractor(int start, int end)
	{
		_startPos = start;
		_endPos = end;
	}

	/**
	 * The bound class holds a length, so translate it back
	 * to the real end position
	 */
	protected FixedPositionExtractor(NodeExtractorImpl.FixedPosExtractor fixedPositionExtractor)
	{
		// The bound class stores a length rather than an end, so a non-negative length is added to
		// the offset; for example offset 4 and length 6 give end position 10.
		_startPos = fixedPositionExtractor.getOffset();
		_endPos = fixedPositionExtractor.getLength();
		// A negative length is kept as it is, so -1 passes straight through as the end position.
		if (_endPos >= 0)
		{
			_endPos = _startPos + _endPos;
		}
	}

	protected FixedPositionExtractor(IData data, ErrorCollector errors)
	{
		IDataCursor cur = data.getCursor();
		String tmp;

		// The start layer is entered even when the key is absent, so the layer bookkeeping stays
		// balanced on every path.
		errors.enteringLayer(START_POS_KEY);
		if (cur.first(START_POS_KEY))
		{
			tmp = (String)cur.getValue();
			try
			{
				// A negative start is reported but still stored, so callers must check the
				// collected errors before using the value.
				_startPos = Integer.parseInt(tmp);
				if (_startPos < 0)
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
		
		// When EndPos is absent, _endPos keeps its default of 0.
		if (cur.first(END_POS_KEY))
		{
			errors.enteringLayer(END_POS_KEY);
			tmp = (String)cur.getValue();
			try
			{
				_endPos = Integer.parseInt(tmp);
			}
			catch (NumberFormatException e)
			{
				errors.addError(Resources.getLocalizedMessage
				(Resources.MUST_BE_INT_GT_ZERO,tmp));
			}
			errors.exitingLayer();
		}	
		cur.destroy();
	}

	/**
	 * If there is a problem, this will return null.
	 *
	 * @see com.wm.ff.parse.tools.xmlgen.FieldExtractor#getAsBoundClass(com.wm.ff.parse.tools.xmlgen.ErrorCollector)
     * @pre _startPos has a non negative value
     * @pre _endPos has -1 or is not less than _startPos
	 */
	public interfaces.NodeExtractor getAsBoundClass(ErrorCollector errors)
	{
		// An end of -1 skips the ordering check, so -1 is the only negative end accepted here.
		if ((_endPos < _startPos) && (_endPos != -1) )
		{
    	    // Tell the boss that we had a problem
    	    errors.addError(Resources.getLocalizedMessage
    	    (Resources.END_LT_START,
    	     Integer.valueOf(_startPos),
    	     Integer.valueOf(_endPos)));
			return null;
		}
		// The end is turned back into a length; start 4 and end 10 give length 6. An end of 0 or
		// below, including -1, is passed through unchanged as the length.
		NodeExtractorImpl.FixedPosExtractor retval = new NodeExtractorImpl.FixedPosExtractor(_startPos,(_endPos > 0) ? (_endPos - _startPos) : _endPos);
		return retval;
	}

	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();
		// Both positions are written as strings because the IData constructor reads them back as
		// strings.
		IDataUtil.put(cur,START_POS_KEY,String.valueOf(_startPos));
		IDataUtil.put(cur,END_POS_KEY,String.valueOf(_endPos));
		cur.destroy();
		return retval;
	}

	public int getStartPos()
	{
		return _startPos;
	}

	public void setStartPos(int startPos)
	{
		_startPos = startPos;
	}

	public int getEndPos()
	{
		return _endPos;
	}

	public void setEndPos(int endPos)
	{
		_endPos = endPos;
	}
}
