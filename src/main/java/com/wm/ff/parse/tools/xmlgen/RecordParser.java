package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DelimiterParser;
import com.wm.ff.parse.EDIRecordParser;
import com.wm.ff.parse.interfaces;

/**
 * Maintains information about the Record Parser object.
 *
 */
public class RecordParser
{
    /**
     * Constant used when dealing with the FixedLengthParser field or property.
     */
    public static final String FIXED_LENGTH_PARSER_KEY = "FixedLengthParser";
    /**
     * Constant used when dealing with the DelimitedParser field or property.
     */
    public static final String DELIMITED_PARSER_KEY = "DelimitedParser";
    /**
     * Constant used when dealing with the VariableLengthParser field or property.
     */
    public static final String VARIABLE_LENGTH_PARSER_KEY = "VariableLengthParser";
    /**
     * Constant used when dealing with the EDIParser field or property.
     */
    public static final String EDI_PARSER_KEY = "EDIParser";

    /**
     * The Record Parser 
     */
    protected BaseParser    _recordParser;

    /**
     * The default constructor.
     */
    public RecordParser()
    {
    }

    /**
     * Constructs a RecordParser entry from the fields contained within the object
     * bound form of the object request.
     */
    protected RecordParser(interfaces.RecordParser recordParser)
    {
        // The EDI check comes before the delimiter check, presumably because an EDI parser may
        // also be a delimiter parser; an unmatched type leaves the parser null without any error.
        if (recordParser instanceof com.wm.ff.parse.FixedLengthParser)
        {
            this._recordParser = new FixedLengthParser((com.wm.ff.parse.FixedLengthParser)recordParser);
        }
        else if (recordParser instanceof EDIRecordParser)
        {
            this._recordParser = new EDIParser((EDIRecordParser)recordParser);
        }
        else if (recordParser instanceof DelimiterParser)
        {
            this._recordParser = new DelimitedParser((DelimiterParser)recordParser);
        }
        else if (recordParser instanceof com.wm.ff.parse.VariableLengthParser)
        {
            this._recordParser = new VariableLengthParser((com.wm.ff.parse.VariableLengthParser)recordParser);
        }
    }

    /**
     * Creates a new RecordParser from the flattened XML schema version of this object.
     *
     * @param data      the flat IData version from which this object will be created.
     * @param errors    the parse error container.
     */
    protected RecordParser(IData data, ErrorCollector errors)
    {
        IDataCursor cur = data.getCursor();
        boolean     hasTwoParsers = false;

        if (cur.first(FIXED_LENGTH_PARSER_KEY))
        {
            errors.enteringLayer(FIXED_LENGTH_PARSER_KEY);
            this._recordParser = new FixedLengthParser((IData)cur.getValue(), errors);
            errors.exitingLayer();
        }

        if (cur.first(DELIMITED_PARSER_KEY))
        {
            if (this._recordParser != null)
                hasTwoParsers = true;

            errors.enteringLayer(DELIMITED_PARSER_KEY);
            // Only the fixed length parser reads its nested data; the delimited, variable and EDI
            // parsers are built from the error collector alone.
            this._recordParser = new DelimitedParser(errors);
            errors.exitingLayer();
        }

        if (cur.first(VARIABLE_LENGTH_PARSER_KEY))
        {
            if (this._recordParser != null)
                hasTwoParsers = true;

            errors.enteringLayer(VARIABLE_LENGTH_PARSER_KEY);
            this._recordParser = new VariableLengthParser(errors);
            errors.exitingLayer();
        }

        if (cur.first(EDI_PARSER_KEY))
        {
            if (this._recordParser != null)
                hasTwoParsers = true;

            errors.enteringLayer(EDI_PARSER_KEY);
            this._recordParser = new EDIParser(errors);
            errors.exitingLayer();
        }

        // When several parser keys are present, the last one read (in the order fixed, delimited,
        // variable, EDI) is the one kept, and message 12 is logged.
        if (hasTwoParsers)
            errors.addError(Resources.getLocalizedMessage(Resources.TOO_MANY_PARSERS));

        if (this._recordParser == null)
            errors.addError(Resources.getLocalizedMessage(Resources.MUST_HAVE_PARSER));

        cur.destroy();
    }

    /**
     * Translates this object into its corresponding bound object equivalent.
     *
     * @param errors    parse error container.
     *
     * @return the object bound record parser.
     */
    public interfaces.RecordParser getAsBoundClass(ErrorCollector errors)
    {
        interfaces.RecordParser retval = null;

        if (this._recordParser != null)
        {
            retval = this._recordParser.getAsBoundClass(errors);
        }
        else
        {
            errors.addError(Resources.getLocalizedMessage(Resources.MUST_HAVE_PARSER));
        }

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
        String      key = null;

        // These are separate ifs rather than else-ifs, so a parser that is an instance of more
        // than one of these types gets the key of the last matching check.
        if (this._recordParser instanceof FixedLengthParser)
            key = FIXED_LENGTH_PARSER_KEY;

        if (this._recordParser instanceof DelimitedParser)
            key = DELIMITED_PARSER_KEY;

        if (this._recordParser instanceof VariableLengthParser)
            key = VARIABLE_LENGTH_PARSER_KEY;

        if (this._recordParser instanceof EDIParser)
            key = EDI_PARSER_KEY;

        // A null parser or an unrecognised parser type leaves the key null, which logs message 15
        // and returns an empty IData.
        if (key == null)
        {
            errors.addError(Resources.getLocalizedMessage(Resources.MUST_HAVE_PARSER));
        }
        else if (this._recordParser != null)
        {
            errors.enteringLayer(key);
            IDataUtil.put(cur, key, this._recordParser.getAsIData(errors));
            errors.exitingLayer();
        }

        cur.destroy();

        return(retval);
    }

    /**
     * Gets the RecordParser field.
     *
     * @return the record parser.
     */
    public BaseParser getRecordParser()
    {
        return(this._recordParser);
    }
    /**
     * Sets the value of the Record Parser.
     *
     * @param parser the new RecordParser to place into the object.
     */
    public void setRecordParser(BaseParser parser)
    {
        this._recordParser = parser;
    }
}
