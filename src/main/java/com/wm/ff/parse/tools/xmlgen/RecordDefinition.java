package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.interfaces;

/**
 * Maintains the definition of a Record.
 *
 */
public class RecordDefinition
    extends Definition
{
    /**
     * Key for the record validator.
     */
    public static final String RECORD_VALIDATOR_KEY = "RecordValidator";
    /**
     * Key for the record element (field or composite) that the record validator applies to.
     */
    public static final String RECORD_ELEMENT_KEY = "RecordElement";
    /**
     * Key for the field check flag.
     */
    public static final String CHECK_FIELDS_KEY = "CheckFields";

    /**
     * Validator to be run on this record.
     */
    protected RecordValidator   _recordValidator;
    /**
     * Field (or composite) within the record that the record level validator applies to.
     */
    protected RecordElement[]   _recordElement;
    /**
     * Field check flag.
     */
    protected boolean           _checkFields;
    /**
     * Alternate name taken over from the definition when reading GEFEG data.
     */
    private String              altName;

    /**
     * Default constructor.
     */
    public RecordDefinition()
    {
    }

    /**
     * Constructor used to take an object bound version of a RecordDefinition and make the XML
     * form of the data bound object.
     */
    protected RecordDefinition(NodeDefinition recordDefinition)
    {
        // The base class handles the shared definition data first; the record-specific parts below
        // are added on top of it.
        super(recordDefinition);

        // create the record validator
        interfaces.NodeValidator    validator = recordDefinition.getValidator();

        if (validator != null)
            this._recordValidator = new RecordValidator(validator);

        // next, create the record elements (this uses the NodeUsage array)
        NodeUsage[] usage = recordDefinition.getNodeUsages();

        // A null usage array leaves _recordElement null, which getAsBoundClass later treats the
        // same as an empty array and warns about.
        if (usage != null)
        {
            this._recordElement = new RecordElement[usage.length];

            for (int i = 0; i < this._recordElement.length; i++)
            {
                // Each usage must be a field (type 2) or a composite (type 1); any other type
                // makes the RecordElement constructor throw, which aborts this whole conversion.
                this._recordElement[i] = new RecordElement(usage[i]);
            }
        }

        // The flag is copied as-is from the bound definition, so the field check setting survives
        // a round trip.
        this._checkFields = recordDefinition.checkFields();
    }

    /**
     * Constructor used to create a RecordDefinition from the IData version of the xml data.
     */
    protected RecordDefinition(IData data, ErrorCollector errors)
    {
        super(data, errors);

        IDataCursor cur = data.getCursor();

        // Each nested element is read inside its own error layer so that any error it reports
        // carries the key path where it occurred.
        if (cur.first(RECORD_VALIDATOR_KEY))
        {
            errors.enteringLayer(RECORD_VALIDATOR_KEY);
            this._recordValidator = new RecordValidator((IData)cur.getValue(), errors);
            errors.exitingLayer();
        }

        if (cur.first(RECORD_ELEMENT_KEY))
        {
            // The value is cast straight to an IData array; a single IData here would throw
            // ClassCastException, unlike RecordStructure, which accepts either form.
            IData[] val = (IData[])cur.getValue();

            if (val != null)
            {
                this._recordElement = new RecordElement[val.length];

                for (int i = 0; i < val.length; i++)
                {
                    // The layer includes the index, so an error in the third element is reported
                    // against RecordElement entry 2.
                    errors.enteringLayer(RECORD_ELEMENT_KEY, i);
                    this._recordElement[i] = new RecordElement(val[i], errors);
                    errors.exitingLayer();
                }
            }
        }

        if (cur.first(CHECK_FIELDS_KEY))
        {
            String  tmp = (String)cur.getValue();

            // Any value other than a case-insensitive "true", including an empty string, sets the
            // flag to false. When the key is absent, the flag keeps its default of false.
            if ("true".equalsIgnoreCase(tmp))
                this._checkFields = true;
            else
                this._checkFields = false;
        }

        // GEFEG input carries the record's alternate name in the generic definition slot; it is
        // moved to the record-level slot and cleared from the generic one.
        if (errors.isGEFEG())
        {
            // move the alternate name to the record's alternate name and prepend it to the description
            this.altName = getAlternateName();

            setAlternateName(null);
            setAlternateNameFoRecord(this.altName);

            if (this.altName != null)
            {
                String  desc = getDescription();

                String  tmp = this.altName;

                // The alternate name becomes the first line of the description. For example,
                // alternate name "A" and description "B" give "A\r\nB"; with no description, the
                // result is just "A".
                if (desc != null)
                    tmp += "\r\n" + desc;

                setDescription(tmp);
            }

        }

        // The cursor is released only on the normal path; an exception thrown above skips this
        // call.
        cur.destroy();
    }

    /**
     * Translates this object into its corresponding bound object value.
     *
     * @param errors   parse error container.
     *
     * @return the NodeDefinition version of this object.
     */
    public NodeDefinition getAsBoundClass(ErrorCollector errors)
    {
        // Every record definition is bound with a node type of 0.
        NodeDefinition  retval = new NodeDefinition(NodeDefinition.RECORD_DEF);

        retval.setFieldCheck(this._checkFields);

        // add the record validator
        if (this._recordValidator != null)
        {
            errors.enteringLayer(RECORD_VALIDATOR_KEY);
            retval.setValidator(this._recordValidator.getAsBoundClass(errors));
            errors.exitingLayer();
        }

        // package the record elements...
        if ((this._recordElement != null) && (this._recordElement.length > 0))
        {
            NodeUsage[] usages = new NodeUsage[this._recordElement.length];

            for (int i = 0; i < usages.length; i++)
            {
                errors.enteringLayer(RECORD_ELEMENT_KEY, i);
                usages[i] = this._recordElement[i].getAsBoundClass(errors);
                errors.exitingLayer();
            }

            retval.setNodeUsages(usages);
        }
        else
        {
            // A record with no elements is still bound, but only a warning is logged, not an
            // error.
            errors.addWarning(Resources.getLocalizedMessage(Resources.RECORD_HAS_NO_FIELDS_DEFINED));
        }

        // now run the definition stuff
        alterBoundClass(retval, errors);

        return(retval);
    }

    /**
     * Translates this object into its corresponding flat IData version that matches the xml schema.
     *
     * @param errors    the parse error container.
     *
     * @return the flattened version of this object.
     */
    public IData getAsIData(ErrorCollector errors)
    {
        IData       retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();

        // add the record validator
        if ((this._recordValidator != null) && (this._recordValidator.isEmpty() == false))
        {
            errors.enteringLayer(RECORD_VALIDATOR_KEY);
            // A validator that reports itself empty is left out of the output entirely instead of
            // being written as an empty entry.
            IDataUtil.put(cur, RECORD_VALIDATOR_KEY, this._recordValidator.getAsIData(errors));
            errors.exitingLayer();
        }

        if (this._recordElement != null)
        {
            IData[] val = new IData[this._recordElement.length];

            for (int i = 0; i < this._recordElement.length; i++) 
            {
                errors.enteringLayer(RECORD_ELEMENT_KEY, i);
                val[i] = this._recordElement[i].getAsIData(errors);
                errors.exitingLayer();
            }

            // An empty array is still written here, whereas getAsBoundClass warns about the same
            // empty case.
            IDataUtil.put(cur, RECORD_ELEMENT_KEY, val);
        }

        // add in the indicator that says whether or we want field checking
        IDataUtil.put(cur, CHECK_FIELDS_KEY, this._checkFields ? "true":"false");

        // alter the data based upon the definition object
        alterIData(cur, errors);

        // now handle the alternate name issue...
        IDataUtil.put(cur, ALTERNATE_NAME_KEY, getAlternateNameForRecord());

        // The record-level alternate name is written after alterIData, so it replaces any
        // "AlternateName" entry the base class put in.
        cur.destroy();

        return(retval);
    }

    /**
     * Returns the value of the record validator element.
     *
     * @return the record validator definition that will be applied to this record.
     */
    public RecordValidator getRecordValidator()
    {
        return(this._recordValidator);
    }
    /**
     * Sets the value of the record validator element.
     *
     * @param recordValidator   the new record validator to be associated with this record.
     */
    public void setRecordValidator(RecordValidator recordValidator)
    {
        this._recordValidator = recordValidator;
    }
    /**
     * Returns the value of the record element(s) used when performing a record validation.
     *
     * @return the array of elements within the record that will be checked.
     */
    public RecordElement[] getRecordElement()
    {
        return(this._recordElement);
    }
    /**
     * Sets the value of the record element(s) used when performing a record validation.
     *
     * @param recordElement an array of element information to be used.
     */
    public void setRecordElement( RecordElement[] recordElement)
    {
        this._recordElement = recordElement;
    }
    /**
     * Returns the field check flag for this record.
     *
     * @return the field check flag.
     */
    public boolean getCheckFields()
    {
        return(this._checkFields);
    }
    /**
     * Sets the value of the field check flag.
     *
     * @param val the new value of the field check flag.
     */
    public void setCheckFields(boolean val)
    {
        this._checkFields = val;
    }
}
