package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeValidatorImpl;
import com.wm.ff.parse.interfaces;

/**
 * Holds the condition string of a record or composite validator for conversion between the bound
 * NodeValidatorImpl.ConditionalValidator and its IData form.
 */
public class ConditionalValidator
{
    /**
     * The key is the same one the bound validator uses, so both IData forms match.
     */
    public static final String CONDITION_STRING_KEY = NodeValidatorImpl.ConditionalValidator.STRING_KEY;

    protected String _conditionString;

    /**
     * This constructor leaves the validator empty.
     */
    public ConditionalValidator()
    {
    }

    /**
     * Any validator other than a bound ConditionalValidator leaves this one empty.
     */
    protected ConditionalValidator(interfaces.NodeValidator validator)
    {
        if (validator instanceof NodeValidatorImpl.ConditionalValidator)
            _conditionString = ((NodeValidatorImpl.ConditionalValidator) validator).getConditionString();
    }

    protected ConditionalValidator(IData data, ErrorCollector errors)
    {
        IDataCursor cur = data.getCursor();
        // A value under any other key is ignored. Null or whitespace-only text is reported once,
        // here.
        if (cur.first(CONDITION_STRING_KEY))
            _conditionString = IDataUtil.getString(cur);
        cur.destroy();
        if (isEmpty())
            errors.addError(Resources.getLocalizedMessage(Resources.NO_CONDITION_STRING));
    }

    public boolean isEmpty()
    {
        return _conditionString == null || _conditionString.trim().length() == 0;
    }

    /**
     * A condition string that does not parse is reported, and null is returned.
     */
    public interfaces.NodeValidator getAsBoundClass(ErrorCollector errors)
    {
        NodeValidatorImpl.ConditionalValidator retval = null;
        // An empty condition returns null without another error, since the constructor already
        // reported it.
        if (!isEmpty())
        {
            try
            {
                retval = new NodeValidatorImpl.ConditionalValidator();
                retval.setConditionString(_conditionString);
            }
            catch (Exception e)
            {
                errors.addError(e);
                // Reset so that a validator whose string failed to set is never returned.
                retval = null;
            }
        }
        return retval;
    }

    public IData getAsIData(ErrorCollector errors)
    {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        // The key is written even when the string is null.
        IDataUtil.put(cur, CONDITION_STRING_KEY, _conditionString);
        cur.destroy();
        return retval;
    }
}
