/*
 * Holds the field position of a record identifier that checks the Nth field of a line, converting
 * it among the bound DefaultRecordIdentifier, an editable int and a saved IData with the position
 * as a decimal string under FieldPosition. Parsing problems go to the ErrorCollector instead of
 * being thrown. getAsIData writes the key that the IData constructor reads, so a position of 3
 * saves as "3" and reloads as 3.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DefaultRecordIdentifier;

/**
 * RecordIdentifier that looks at a certain field in a string to determine
 * whether or not we can consider this line a known record type.
 *
 */
public class NthFieldIdentifier
{
    public static final String FIELD_POSITION_KEY = "FieldPosition";
    protected int _fieldPosition;

    public NthFieldIdentifier(int fieldPosition)
    {
        _fieldPosition = fieldPosition;
    }

    protected NthFieldIdentifier(DefaultRecordIdentifier nthFieldIdentifier)
    {
        _fieldPosition = nthFieldIdentifier.getPosition();
    }

    protected NthFieldIdentifier(IData data, ErrorCollector errors)
    {
        IDataCursor cur = data.getCursor();
        String tmp;

        // The layer is opened before checking for the key, so it is entered and left even when
        // FieldPosition is missing.
        errors.enteringLayer(FIELD_POSITION_KEY);
        if (cur.first(FIELD_POSITION_KEY))
        {
            tmp = (String)cur.getValue();
            try
            {
                // A negative position is stored despite the error; unparseable text leaves it at
                // 0.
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
     * @pre _fieldPosition has a non negative value
     */
    public DefaultRecordIdentifier getAsBoundClass(ErrorCollector errors)
    {
        // The collector is unused and nothing is validated; the held position goes straight to the
        // bound class.
        DefaultRecordIdentifier retval = new DefaultRecordIdentifier(_fieldPosition);
        return retval;
    }

    public IData getAsIData(ErrorCollector errors)
    {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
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
