package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DefaultRecordIdentifier;
import com.wm.ff.parse.PositionalRecordIdentifier;
import com.wm.ff.parse.interfaces;

/**
 * Maintains information about the Record Identifier object.
 *
 */
public class RecordIdentifier
{
    /**
     * Constant used when dealing with the NthFieldIdentifier field or property.
     */
    public static final String NTH_FIELD_IDENTIFIER_KEY = "NthFieldIdentifier";
    /**
     * Constant used when dealing with the Fixed Position Identifier field or property.
     */
    public static final String FIXED_POSITION_IDENTIFIER_KEY = "FixedPositionIdentifier";
    /**
     * The Nth Field Identifier value.
     */
    protected NthFieldIdentifier    _nthFieldIdentifier;
    /**
     * The Fixed Position Field Identifier Value.
     */
    protected FixedPositionIdentifier   _fixedPositionIdentifier; 

    /**
     * The default constructor.
     */
    public RecordIdentifier()
    {
    }

    /**
     * Constructs a RecordIdentifier entry from the fields contained within the object
     * bound form of the object request.
     */
    protected RecordIdentifier(interfaces.RecordIdentifier recordIdentifier)
    {
        // Only the two known bound identifier types are supported; any other type, including null,
        // throws.
        if (recordIdentifier instanceof DefaultRecordIdentifier)
        {
            this._nthFieldIdentifier = new NthFieldIdentifier((DefaultRecordIdentifier)recordIdentifier);
        }
        else if (recordIdentifier instanceof PositionalRecordIdentifier)
        {
            this._fixedPositionIdentifier = new FixedPositionIdentifier((PositionalRecordIdentifier)recordIdentifier);
        }
        else
        {
            // we do not recognize this type of record identifier
            throw new RuntimeException(Resources.getLocalizedMessage(Resources.BAD_REC_IDENTIFIER, recordIdentifier));
        }
    }

    /**
     * Creates a new RecordIdentifier from the flattened XML schema version of this object.
     *
     * @param data      the flat IData version from which this object will be created.
     * @param errors    the parse error container.
     */
    protected RecordIdentifier(IData data, ErrorCollector errors)
    {
        IDataCursor cur = data.getCursor();
        boolean     hasId = false;

        // Exactly one identifier is required. Having both logs TOO_MANY_IDENTIFIERS (the fixed
        // position one is kept), and having neither logs MUST_HAVE_IDENTIFIER.
        if (cur.first(NTH_FIELD_IDENTIFIER_KEY))
        {
            hasId = true;
            errors.enteringLayer(NTH_FIELD_IDENTIFIER_KEY);
            this._nthFieldIdentifier = new NthFieldIdentifier((IData)cur.getValue(), errors);
            errors.exitingLayer();
        }

        if (cur.first(FIXED_POSITION_IDENTIFIER_KEY))
        {
            errors.enteringLayer(FIXED_POSITION_IDENTIFIER_KEY);
            this._fixedPositionIdentifier = new FixedPositionIdentifier((IData)cur.getValue(), errors);
            errors.exitingLayer();

            if (hasId)
                errors.addError(Resources.getLocalizedMessage(Resources.TOO_MANY_IDENTIFIERS));

            hasId = true;
        }

        if (!hasId)
            errors.addError(Resources.getLocalizedMessage(Resources.MUST_HAVE_IDENTIFIER));

        cur.destroy();
    }

    /**
     * Translates this object into its corresponding bound object equivalent.
     *
     * @param errors    parse error container.
     *
     * @return the object bound record identifier.
     */
    public interfaces.RecordIdentifier getAsBoundClass(ErrorCollector errors)
    {
        interfaces.RecordIdentifier retval = null;
        boolean     hasId = false;

        // The fixed position identifier is checked first and the nth field one afterwards, so if
        // both are set the nth field identifier overwrites it in the returned value.
        if (this._fixedPositionIdentifier != null)
        {
            errors.enteringLayer(FIXED_POSITION_IDENTIFIER_KEY);
            retval = this._fixedPositionIdentifier.getAsBoundClass(errors);
            errors.exitingLayer();

            hasId = true;
        }

        if (this._nthFieldIdentifier != null)
        {
            errors.enteringLayer(NTH_FIELD_IDENTIFIER_KEY);
            retval = this._nthFieldIdentifier.getAsBoundClass(errors);
            errors.exitingLayer();

            if (hasId)
                errors.addError(Resources.getLocalizedMessage(Resources.TOO_MANY_IDENTIFIERS));

            hasId = true;
        }

        if (!hasId)
            errors.addError(Resources.getLocalizedMessage(Resources.MUST_HAVE_IDENTIFIER));

        return(retval);
    }

    /**
     * Translates this object into a flat IData version that matches the XML Schema.
     *
     * @param errors    the parse error container.
     *
     * @return the Flat IData equivalent to this object.
     */
    public IData getAsIData(ErrorCollector errors)
    {
        IData       retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        boolean     hasId = false;

        // Both identifiers are written out when both are set, alongside the error, so the output
        // mirrors the invalid state instead of hiding it.
        if (this._nthFieldIdentifier!= null)
        {
            hasId = true;
            errors.enteringLayer(NTH_FIELD_IDENTIFIER_KEY);
            IDataUtil.put(cur, NTH_FIELD_IDENTIFIER_KEY, this._nthFieldIdentifier.getAsIData(errors));
            errors.exitingLayer();
        }

        if (this._fixedPositionIdentifier != null)
        {
            errors.enteringLayer(FIXED_POSITION_IDENTIFIER_KEY);
            IDataUtil.put(cur, FIXED_POSITION_IDENTIFIER_KEY, this._fixedPositionIdentifier.getAsIData(errors));
            errors.exitingLayer();

            if (hasId)
                errors.addError(Resources.getLocalizedMessage(Resources.TOO_MANY_IDENTIFIERS));

            hasId = true;
        }

        if (!hasId)
            errors.addError(Resources.getLocalizedMessage(Resources.MUST_HAVE_IDENTIFIER));

        cur.destroy();

        return(retval);
    }

    /**
     * Gets the NthFieldIdentifier field.
     *
     * @return the Nth Field Identifier field.
     */
    public NthFieldIdentifier getNthFieldIdentifier()
    {
        return(this._nthFieldIdentifier);
    }
    /**
     * Sets the value of the Nth Field Identifier while nulling the Fixed Position value.
     *
     * @param nthFieldIdentifier the new NthFieldIdentifier to place into the object.
     */
    public void setNthFieldIdentifier(NthFieldIdentifier nthFieldIdentifier)
    {
        // Clearing the other identifier keeps them mutually exclusive. Passing null here leaves
        // neither set, and conversion will then report MUST_HAVE_IDENTIFIER.
        this._fixedPositionIdentifier = null;
        this._nthFieldIdentifier = nthFieldIdentifier;
    }
    /**
     * Gets the Fixed Position Identifier field.
     */
    public FixedPositionIdentifier getFixedPositionIdentifier()
    {
        return(this._fixedPositionIdentifier);
    }
    /**
     * Sets the value of the Fixed Position Identifier while nulling the Nth Field value.
     *
     * @param fixedPositionIdentifier the new value of the Fixed Position Identifier.
     */
    public void setFixedPositionIdentifier(FixedPositionIdentifier fixedPositionIdentifier)
    {
        this._nthFieldIdentifier = null;
        this._fixedPositionIdentifier = fixedPositionIdentifier;
    }
}
