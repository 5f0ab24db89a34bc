package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;

/**
 * The component of a record that is used for defining the fields that participate in 
 * a record level validator.
 *
 */
public class RecordElement
{
    /**
     * Key for the field usage element.
     */
    public static final String FIELD_USAGE_KEY = "FieldUsage";
    /**
     * Key for the composite usage element.
     */
    public static final String COMPOSITE_USAGE_KEY = "CompositeUsage";
    /**
     * Field usage.
     */
    private FieldUsage          _fieldUsage;
    /**
     * Composite usage.
     */
    private CompositeUsage      _compositeUsage;

    /**
     * Default constructor.
     */
    public RecordElement()
    {
        return;
    }

    /**
     * Constructor used to create a new RecordElement entry from an object bound
     * {@link NodeUsage} entry.
     *
     * @param recordElement node usage entry.
     */
    protected RecordElement(NodeUsage recordElement)
    {
        // The type decides which wrapper is built: a field or a composite.
        short   type = recordElement.getType();

        if (type == NodeDefinition.FIELD_DEF)
        {
            setFieldUsage(new FieldUsage(recordElement));
        }
        else if (type == NodeDefinition.COMPOSITE_DEF)
        {
            setCompositeUsage(new CompositeUsage(recordElement));
        }
        else
        {
            // An unknown type throws instead of being collected, which stops the conversion of the
            // whole record.
            throw new RuntimeException(Resources.getLocalizedMessage(Resources.BAD_TYPE, Integer.valueOf(type)));
        }
    }

    /**
     * Constructor used to create a RecordElement instance from an IData version of
     * schema compliant data.
     *
     * @param data      xml data.
     * @param errors    parse error container.
     */
    protected RecordElement(IData data, ErrorCollector errors)
    {
        IDataCursor cur = data.getCursor();
        boolean     hasFieldUsage = false;

        if (cur.first(FIELD_USAGE_KEY))
        {
            errors.enteringLayer(FIELD_USAGE_KEY);
            setFieldUsage(new FieldUsage((IData)cur.getValue(), errors));
            errors.exitingLayer();

            hasFieldUsage = true;
        }

        // The composite is read after the field and its setter clears the field, so when both keys
        // are present the composite wins and an error is logged.
        if (cur.first(COMPOSITE_USAGE_KEY))
        {
            errors.enteringLayer(COMPOSITE_USAGE_KEY);
            setCompositeUsage(new CompositeUsage((IData)cur.getValue(), errors));
            errors.exitingLayer();

            if (hasFieldUsage)
                errors.addError(Resources.getLocalizedMessage(Resources.REC_ELEM_CANNOT_HAVE_BOTH_COMP_AND_FIELD));
        }

        cur.destroy();
    }

    /**
     * Converts the current instance into an object bound NodeUsage object clone.
     *
     * @param errors    parse error container.
     *
     * @return The NodeUsage clone from this instance. 
     */
    public NodeUsage getAsBoundClass(ErrorCollector errors)
    {
        NodeUsage   retval = null;
        boolean     hasComp = false;
        boolean     hasFld = false;

        // The field usage is checked after the composite, so if both are set the field's NodeUsage
        // is the one returned. The setters normally keep only one of them set.
        if (this._compositeUsage != null)
        {
            hasComp = true;
            errors.enteringLayer(COMPOSITE_USAGE_KEY);
            retval = this._compositeUsage.getAsBoundClass(errors);
            errors.exitingLayer();
        }

        if (this._fieldUsage != null)
        {
            hasFld = true;
            errors.enteringLayer(FIELD_USAGE_KEY);
            retval = this._fieldUsage.getAsBoundClass(errors);
            errors.exitingLayer();
        }

        if (hasComp && hasFld)
            errors.addError(Resources.getLocalizedMessage(Resources.REC_ELEM_CANNOT_HAVE_BOTH_COMP_AND_FIELD));

        return(retval);
    }

    /**
     * Converts this instance into its corresponding IData that is compliant with the 
     * XML schema.
     *
     * @param errors    parse error container.
     *
     * @return the IData version of this instance.
     */
    public IData getAsIData(ErrorCollector errors)
    {
        IData       retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        boolean     hasComp = false;
        boolean     hasFld = false;

        if (this._compositeUsage != null)
        {
            errors.enteringLayer(COMPOSITE_USAGE_KEY);
            IDataUtil.put(cur, COMPOSITE_USAGE_KEY, this._compositeUsage.getAsIData(errors));
            errors.exitingLayer();

            // hasFld is never set to true in this method, so the combined check below never fires
            // here.
            hasComp = true;
        }

        if (this._fieldUsage != null)
        {
            errors.enteringLayer(FIELD_USAGE_KEY);
            IDataUtil.put(cur, FIELD_USAGE_KEY, this._fieldUsage.getAsIData(errors));
            errors.exitingLayer();
        }

        if (hasComp && hasFld)
            errors.addError(Resources.getLocalizedMessage(Resources.REC_ELEM_CANNOT_HAVE_BOTH_COMP_AND_FIELD));

        cur.destroy();

        return(retval);
    }

    /**
     * Sets the value of the field usage field.
     *
     * @param fieldUsage    the new field element to be associated with the validator.
     */
    public void setFieldUsage(FieldUsage fieldUsage)
    {
        // A null argument is ignored, so a setter can never clear the current usage; the two
        // usages are mutually exclusive.
        if (fieldUsage != null)
        {
            this._fieldUsage = fieldUsage;
            this._compositeUsage = null;
        }
    }
    /**
     * Sets the value of the composite usage field.
     *
     * @param compositeUsage    the new composite element to be associated with the validator.
     */
    public void setCompositeUsage(CompositeUsage compositeUsage)
    {
        if (compositeUsage != null)
        {
            this._compositeUsage = compositeUsage;
            this._fieldUsage = null;
        }
    }
    /**
     * Returns the value of the field usage field of this instance.
     *
     * @return the field usage of this instance.
     */
    public FieldUsage getFieldUsage()
    {
        return(this._fieldUsage);
    }
    /**
     * Returns the value of the composite usage for this instance.
     *
     * @return the composite usage of this instance.
     */
    public CompositeUsage getCompositeUsage()
    {
        return(this._compositeUsage);
    }
}
