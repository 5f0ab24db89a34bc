/*
 * Holds the start position of a positional record identifier as an editable int and converts it
 * among three forms: the bound PositionalRecordIdentifier, a saved IData with the position as a
 * decimal string under StartPos, and back. The IData constructor reports bad input to the
 * ErrorCollector instead of throwing. getAsIData writes the same key that the constructor reads,
 * so a start of 12 saves as "12" and reloads as 12.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.PositionalRecordIdentifier;

/**
 * RecordIdentifier that looks at a certain position in a string to determine
 * whether or not we can consider this line a known record type.
 *
 */
public class FixedPositionIdentifier
{
    public static final String START_POS_KEY = "StartPos";
    public static final String END_POS_KEY = "EndPos";
    protected int _startPos;

    public FixedPositionIdentifier(int start)
    {
        _startPos = start;
    }

    protected FixedPositionIdentifier(PositionalRecordIdentifier fixedPositionIdentifier)
    {
        _startPos = fixedPositionIdentifier.getStart();
    }

    protected FixedPositionIdentifier(IData data, ErrorCollector errors)
    {
        IDataCursor cur = data.getCursor();
        String tmp;

        // The layer is entered only when StartPos is present, so a missing key adds no error and
        // leaves the position at 0.
        if (cur.first(START_POS_KEY))
        {
            errors.enteringLayer(START_POS_KEY);

            tmp = (String)cur.getValue();
            try
            {
                // A negative number is still stored after the error is recorded; text that fails
                // to parse leaves the position at 0.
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
            errors.exitingLayer();
        }
        cur.destroy();
    }

    /**
     * @pre _startPos has a non negative value
     */
    public PositionalRecordIdentifier getAsBoundClass(ErrorCollector errors)
    {
        // No range check happens here and the collector is not used; whatever position is held
        // goes to the bound identifier.
        PositionalRecordIdentifier retval = new PositionalRecordIdentifier(_startPos);
        return retval;
    }

    public IData getAsIData(ErrorCollector errors)
    {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();

        IDataUtil.put(cur,START_POS_KEY,String.valueOf(_startPos));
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
}
