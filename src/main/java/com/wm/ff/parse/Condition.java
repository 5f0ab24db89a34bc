/*
 * Syntax rules relating the presence of several fields of one record, each subclass testing a
 * different rule over the field indexes in _fields. validateInput is the entry point: it runs test
 * only for an ExistanceCheck input with fields set, and test reads each field's presence,
 * reference and name from that check. A passing rule returns null. A failing one returns a bare
 * ParseError, or in detailed mode an ERR_CONDITIONAL_RULE_VIOLATED error carrying the condition
 * string, with one detail per offending field numbered index plus one. Fields are encoded to IData
 * as strings under "Fields".
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

public abstract class Condition implements IDataCodable
{
    public static final String FIELDS_KEY = "Fields";

    /**
     * Zero-based field indexes checked by the rule; the first entry has a special role in the
     * Conditional, List and IfFirstThenNone rules.
     */
    short[] _fields;
    /**
     * Attached to detailed errors only; the tests, equals and the IData encoding ignore it.
     */
    String _conditionString;

    public void setFields(short[] fields) { _fields = fields; }
    public short[] getFields() { return _fields; }

    public void setConditionString(String s) { _conditionString = s; }
    public String getConditionString() { return _conditionString; }

    /**
     * Replaces _fields only when the key holds a non-empty array, otherwise the previous fields
     * stay. Each string must parse as a short or Short.parseShort throws NumberFormatException;
     * the cursor is destroyed in finally either way.
     */
    public void setIData(IData data)
    {
        if(data != null)
        {
            IDataCursor cur = data.getCursor();
            try
            {
                if(cur.first(FIELDS_KEY))
                {
                    String[] tmp = (String[]) cur.getValue();
                    if(tmp != null && tmp.length > 0)
                    {
                        _fields = new short[tmp.length];
                        for(int i = 0 ; i < tmp.length; i++)
                        {
                            _fields[i] = Short.parseShort(tmp[i]);
                        }
                    }
                }
            }
            finally
            {
                cur.destroy();
            }
        }
    }

    /**
     * With no fields the IData is empty, so decoding it with setIData leaves the target's fields
     * as they were.
     */
    public IData getIData()
    {
        IData retval = IDataFactory.create();
        if(_fields != null && _fields.length > 0)
        {
            String[] tmp = new String[_fields.length];
            for(int i = 0 ; i < _fields.length; i++)
            {
                tmp[i] = String.valueOf(_fields[i]);
            }
            IDataCursor cur = retval.getCursor();
            cur.insertAfter(FIELDS_KEY, tmp);
            cur.destroy();
        }
        return retval;
    }

    /**
     * Fields {1, 3} print as the class name followed by ":1,3"; indexes are shown zero-based.
     */
    public String toString()
    {
        String retval = getClass().getName() + ":";
        boolean started = false;
        for(int i = 0 ; _fields != null && i < _fields.length; i++)
        {
            if(started) retval += ",";
            started = true;
            retval += _fields[i];
        }
        return retval;
    }

    protected abstract ParseError test(ExistanceCheck exist, boolean detailed);

    public ParseError validateInput(Object obj, ParseStatus status)
    {
        ParseError retval = null;
        // Any other input, or a rule without fields, passes with null.
        if(obj instanceof ExistanceCheck && _fields != null)
        {
            try
            {
                // detailSyntaxErrors chooses between a bare error and one with details. An empty
                // field array makes the rules that read _fields[0] throw
                // ArrayIndexOutOfBoundsException, so they pass through the catch below.
                retval = test((ExistanceCheck) obj, status.detailSyntaxErrors());
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                // fields out of range: no error is reported
            }
        }
        return retval;
    }

    /**
     * True when obj is an instance of this object's class, subclasses included, and both arrays
     * hold the same indexes in the same order or are both null.
     */
    public boolean equals(Object obj)
    {
        boolean retval = false;
        if(getClass().isInstance(obj))
        {
            Condition cmp = (Condition) obj;
            if(cmp._fields != null
                    && _fields != null
                    && cmp._fields.length == _fields.length)
            {
                retval = true;
                for(int i = 0 ; i < _fields.length; i++)
                {
                    if(_fields[i] != cmp._fields[i])
                    {
                        retval = false;
                        break;
                    }
                }
            }
            else if(cmp._fields == null && _fields == null)
            {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Passes when at least one listed field is present; on failure every listed field is reported
     * missing.
     */
    public static class RequiredCondition extends Condition
    {
        public ParseError test(ExistanceCheck exist, boolean detailed)
        {
            ParseError retval = null;
            boolean hasError = true;
            
            for (int i = 0; i < _fields.length; i++)
            {
                if (exist.getValue(_fields[i]))
                {
                    hasError = false;
                    break;
                }
            }

            if (hasError)
            {
                if (detailed)
                {
                    retval = new ParseError (ParseError.ERR_CONDITIONAL_RULE_VIOLATED);

                    for (int i = 0 ; i < _fields.length; i++)
                    {
                        ParseError tmp = new ParseError (_fields[i]+1, ParseError.ERR_MISSING_CONDITIONAL_ELEMENT);
                        tmp.setRef (exist.getRef(_fields[i]),exist.getName(_fields[i]));
                        retval.addErrorDetail (tmp);
                    }
                    retval.setConditionString (_conditionString);
                }
                else
                {
                    retval = new ParseError();
                }
            }
            return retval;
        }
    }

    /**
     * If the first field is present every other listed field must be too, and each absent one is
     * reported missing; with the first absent the rule passes.
     */
    public static class ConditionalCondition extends Condition
    {
        public ParseError test(ExistanceCheck exist, boolean detailed)
        {
            ParseError retval = null;

            if(exist.getValue(_fields[0]))
            {
                // Non-detailed mode stops at the first missing field.
                for(int i = 1 ; i < _fields.length; i++)
                {
                    if(!exist.getValue(_fields[i]))
                    {
                        if (!detailed)
                        {
                            retval = new ParseError();
                            break;
                        }
                        
                        if (retval == null)
                        {
                            retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED);
                            retval.setConditionString (_conditionString);
                        }
                        
                        ParseError tmp = new ParseError (_fields[i]+1, ParseError.ERR_MISSING_CONDITIONAL_ELEMENT);
                        tmp.setRef (exist.getRef(_fields[i]) ,exist.getName(_fields[i]));
                        retval.addErrorDetail (tmp);
                        
                    }
                }
            }
            return retval;
        }
    }

    /**
     * At most one listed field may be present. When a second turns up, both it and the remembered
     * first are reported bad, and each later present field is reported too: fields [2, 4, 7] all
     * present give details for 3, 5 and 8.
     */
    public static class ExclusionCondition extends Condition
    {
        public ParseError test(ExistanceCheck exist, boolean detailed)
        {
            ParseError retval = null;

            boolean found = false;
            int foundAt = -1;

            for (int i = 0; i < _fields.length; i++)
            {
                if (exist.getValue(_fields[i]))
                {
                    if (found)
                    {
                        if (!detailed)
                        {
                            retval = new ParseError();
                            break;
                        }
                        
                        if (retval == null)
                        {
                            retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED);
                            retval.setConditionString (_conditionString);
                        }
                        
                        ParseError err = null;
                        if (foundAt >= 0)
                        {
                            err = new ParseError(
                                _fields[foundAt]+1,
                                ParseError.ERR_BAD_CONDITIONAL_ELEMENT);
                            
                            err.setRef (exist.getRef(_fields[foundAt]), exist.getName(_fields[foundAt]));
                            // Cleared so the first present field is reported only once.
                            foundAt= -1;
                            retval.addErrorDetail (err);
                        }
                        
                        err = new ParseError(
                            _fields[i]+1,
                            ParseError.ERR_BAD_CONDITIONAL_ELEMENT);
                        
                        err.setRef (exist.getRef(_fields[i]), exist.getName(_fields[i]));
                        retval.addErrorDetail (err);
                    }
                    else
                    {
                        found = true;
                        foundAt = i;
                    }
                }
            }
            
            return retval;
        }
    }

    /**
     * If any listed field is present all must be. A present field found before any earlier one
     * reports all earlier fields missing; after that, each absent field is reported. With [a, b,
     * c] and only b present, the details name a and c.
     */
    public static class PairedCondition extends Condition
    {
        public ParseError test(ExistanceCheck exist, boolean detailed)
        {
            ParseError retval = null;

            boolean found = false;
            for (int i = 0 ; i < _fields.length; i++)
            {
                if (exist.getValue(_fields[i]))
                {
                    // A present first field has no absent predecessors, so it only sets found.
                    if (i > 0)
                    {                     
                        if (!found)
                        {
                            if (!detailed)
                            {
                                retval = new ParseError();
                                break;
                            }
                            
                            if (retval == null)
                            {
                                retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED);
                                retval.setConditionString (_conditionString);
                            }
                            
                            for (int j = 0; j < i; j++)
                            {
                                ParseError tmp = new ParseError (
                                    _fields[j]+1,
                                    ParseError.ERR_MISSING_CONDITIONAL_ELEMENT);

                                tmp.setRef (exist.getRef(_fields[j]),
                                    exist.getName(_fields[j]));
                                retval.addErrorDetail (tmp);
                            }
                        }
                    }
                    found = true;
                }
                else if (found)
                {
                    if (!detailed)
                    {
                        retval = new ParseError();
                        break;
                    }
                    
                    if (retval == null)
                    {
                        retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED);
                        retval.setConditionString (_conditionString);
                    }
                    
                    ParseError tmp = new ParseError(
                        _fields[i]+1,
                        ParseError.ERR_MISSING_CONDITIONAL_ELEMENT);
                    
                    tmp.setRef (exist.getRef(_fields[i]),
                        exist.getName(_fields[i]));
                    
                    retval.addErrorDetail (tmp);
                }
            }
            return retval;
        }
    }

    /**
     * If the first field is present at least one of the rest must be; on failure all of the rest
     * are reported missing. A one-field list fails whenever that field is present, with no
     * details.
     */
    public static class ListCondition extends Condition
    {
        public ParseError test(ExistanceCheck exist, boolean detailed)
        {
            ParseError retval = null;

            if(exist.getValue(_fields[0]))
            {
                boolean hasError = true;

                for(int i = 1 ; i < _fields.length; i++)
                {
                    if(exist.getValue(_fields[i]))
                    {
                        hasError = false;
                        break;
                    }
                }

                if(hasError)
                {
                    if (!detailed)
                    {
                        retval = new ParseError();
                    }
                    else
                    {
                        retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED);
                        retval.setConditionString (_conditionString);
                        
                        for (int i = 1; i < _fields.length; i++)
                        {
                            ParseError tmp = new ParseError (
                                _fields[i]+1,
                                ParseError.ERR_MISSING_CONDITIONAL_ELEMENT);

                            tmp.setRef (exist.getRef(_fields[i]),
                                exist.getName(_fields[i]));
                            retval.addErrorDetail (tmp);
                        }
                    }
                }
            }
            return retval;
        }
    }

    /**
     * Exactly one listed field must be present: each present field after the first is reported
     * bad, and with none present all are reported missing.
     */
    public static class OneAndOnlyOneCondition extends Condition
    {
        public ParseError test(ExistanceCheck exist, boolean detailed)
        {
            ParseError retval = null;
            boolean found = false;
            
            for (int i= 0 ; i < _fields.length; i++)
            {
                if (exist.getValue(_fields[i]))
                {
                    if (found)
                    {
                        if (!detailed)
                        {
                            retval = new ParseError();
                            break;
                        }
                        
                        if (retval == null)
                        {
                            retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED);
                            retval.setConditionString(_conditionString);
                        }

                        ParseError tmp = new ParseError(
                            _fields[i]+1,
                            ParseError.ERR_BAD_CONDITIONAL_ELEMENT);
                        
                        tmp.setRef (exist.getRef(_fields[i]),
                            exist.getName(_fields[i]));
                        
                        retval.addErrorDetail (tmp);
                        tmp = null;
                    }
                    else
                    {
                        found = true;
                    }
                }
            }
            
            // After an early non-detailed break found is already true, so this block never
            // replaces that error.
            if (!found)
            {
                if (detailed)
                {
                    retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED);
                    retval.setConditionString (_conditionString);

                    for (int i = 0; i < _fields.length; i++)
                    {
                        ParseError tmp = new ParseError(
                            _fields[i]+1,
                            ParseError.ERR_MISSING_CONDITIONAL_ELEMENT);

                        tmp.setRef (exist.getRef(_fields[i]),
                            exist.getName(_fields[i]));

                        retval.addErrorDetail (tmp);
                    }
                }
                else
                {
                    retval = new ParseError();
                }
            }

            return retval;
        }
    }

    /**
     * If the first field is present each other present field is reported bad; with the first
     * absent the rule passes.
     */
    public static class IfFirstThenNoneCondition extends Condition
    {
        public ParseError test(ExistanceCheck exist, boolean detailed)
        {
            ParseError retval = null;
            
            //If first one is true, then all the rest must be false
            if (exist.getValue(_fields[0]))
            {
                for (int i = 1; i < _fields.length; i++)
                {
                    if (exist.getValue(_fields[i]))
                    {
                        if (!detailed)
                        {
                            retval = new ParseError();
                            break;
                        }
                        
                        if (retval == null)
                        {
                            retval = new ParseError(ParseError.ERR_CONDITIONAL_RULE_VIOLATED);
                            retval.setConditionString(_conditionString);
                        }

                        ParseError tmp = new ParseError(
                            _fields[i]+1,
                            ParseError.ERR_BAD_CONDITIONAL_ELEMENT);
                        
                        tmp.setRef(exist.getRef(_fields[i]),
                            exist.getName(_fields[i]));
                        
                        retval.addErrorDetail(tmp);
                    }
                }
            }
            return retval;
        }
    }
}
