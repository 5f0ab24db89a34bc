package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.StorageException;
import com.wm.ff.parse.interfaces;

/**
 * Bean like structure to hold the definition of a field and the
 * various ways that a field can be used in a record.
 *
 */
public class FieldUsage
{
	public static final String FIELD_NAME_KEY = "FieldName";
	public static final String MANDATORY_KEY = "Mandatory";
	public static final String FIELD_KEY = "Field";
	public static final String NTH_FIELD_EXTRACTOR_KEY = "NthFieldExtractor";
	public static final String FIXED_POS_EXTRACTOR_KEY = "FixedPositionExtractor";
	public static final String ID_FIELD_EXTRACTOR_KEY = "IDFieldExtractor";
	public static final String DEFAULT_VALUE_KEY = "DefaultValue";


	protected String _fieldName;
	protected boolean _mandatory;
	protected Field _field;
	protected FieldExtractor _fieldExtractor;
	protected String _defaultValue;


	public FieldUsage()
	{
	}

	/**
	 * A FixedValueExtractor is unwrapped: its fixed value becomes the default value and its base
	 * extractor is converted instead.
	 */
	protected FieldUsage(NodeUsage fieldUsage)
	{

		_fieldName = fieldUsage.getName();
		_mandatory = fieldUsage.isManditory();

		interfaces.NodeExtractor tmp = fieldUsage.getExtractor();
		_defaultValue = null;

		if (tmp != null)
		{
			if (tmp instanceof NodeExtractorImpl.FixedValueExtractor)
			{
				_defaultValue = ((NodeExtractorImpl.FixedValueExtractor)tmp).getFixedValue();
				tmp = ((NodeExtractorImpl.FixedValueExtractor)tmp).getBaseExtractor();
			}

			if (tmp instanceof NodeExtractorImpl.IDNodeExtractor)
			{
				_fieldExtractor = new IDFieldExtractor((NodeExtractorImpl.IDNodeExtractor) tmp);
			}
			else if (tmp instanceof NodeExtractorImpl.NthFieldExtractor)
			{
				_fieldExtractor = new NthFieldExtractor((NodeExtractorImpl.NthFieldExtractor) tmp);
			}
			else if (tmp instanceof NodeExtractorImpl.FixedPosExtractor)
			{
				_fieldExtractor = new FixedPositionExtractor((NodeExtractorImpl.FixedPosExtractor)tmp);
			}
		}

		_field = new Field(fieldUsage);
	}

	/**
	 * Only one extractor is meant to be set; any later extractor key overwrites the earlier one
	 * and adds error FIELD_ONLY_ONE_EXTRACTOR.
	 */
	protected FieldUsage(IData data, ErrorCollector errors)
	{
		boolean hasExtractor = false;
		IDataCursor cur = data.getCursor();

		if (cur.first(FIELD_NAME_KEY))
		{
			_fieldName = (String)cur.getValue();
		}

		if (cur.first(MANDATORY_KEY))
		{
			_mandatory = "true".equalsIgnoreCase((String)cur.getValue());
		}

		// The field is read before the extractors because the GEFEG check inspects it.
		if (cur.first(FIELD_KEY))
		{
			errors.enteringLayer(FIELD_KEY);
			_field = new Field((IData)cur.getValue(), errors);
			errors.exitingLayer();
		}

		if (cur.first(FIXED_POS_EXTRACTOR_KEY))
		{
			hasExtractor = true;
			errors.enteringLayer(FIXED_POS_EXTRACTOR_KEY);
			_fieldExtractor = new FixedPositionExtractor((IData)cur.getValue(), errors);
			errors.exitingLayer();
		}

		if (cur.first(NTH_FIELD_EXTRACTOR_KEY))
		{
		    errors.enteringLayer(NTH_FIELD_EXTRACTOR_KEY);
            // In GEFEG mode a data type 105 field gets an IDFieldExtractor from the
            // NthFieldExtractor data; otherwise, or if that lookup returns null, an
            // NthFieldExtractor is used. Either replaces an earlier extractor.
            _fieldExtractor = null;
            if(errors.isGEFEG() && _field != null)
            {
                _fieldExtractor = getGEFEGExtractor(_field, (IData)cur.getValue(), errors);
            }
            if(_fieldExtractor == null)
            {
                _fieldExtractor = new NthFieldExtractor((IData)cur.getValue(), errors);
            }
            errors.exitingLayer();

			if (hasExtractor)
			{
				errors.addError(Resources.getLocalizedMessage(Resources.FIELD_ONLY_ONE_EXTRACTOR));
			}
			hasExtractor = true;
        		}

		if (cur.first(ID_FIELD_EXTRACTOR_KEY))
		{
			errors.enteringLayer(ID_FIELD_EXTRACTOR_KEY);
			_fieldExtractor = new IDFieldExtractor((IData)cur.getValue(), errors);
			errors.exitingLayer();

			if (hasExtractor)
			{
				errors.addError(Resources.getLocalizedMessage(Resources.FIELD_ONLY_ONE_EXTRACTOR));
			}
		}

		if (cur.first(DEFAULT_VALUE_KEY))
		{
			_defaultValue = (String)cur.getValue();
		}

		cur.destroy();
	}

	/**
*	Create a NodeUsage for the Field (node reference) represented by this
*	FieldUsage. If the current reference has a defined Node Extractor,
*	this method will get it.
*
*	@param errors The error collector
*	@return	The NodeUsage
*/
    public NodeUsage getAsBoundClass(ErrorCollector errors)
	{
		// The FIELD layer is left right after the field is bound, but the named layer stays open
		// until the end of the method.
		errors.enteringLayer(FIELD_KEY);
		errors.enteringNamedLayer(_fieldName);
		NodeUsage retval;
		if (_field == null)
		{
			// a usage built from IData without a Field key has no definition: reported, and the
			// usage is bound without one
			errors.addError(Resources.getLocalizedMessage(Resources.NULL_DEFINITION));
			retval = new NodeUsage();
		}
		else
		{
			retval = _field.getAsBoundClass(errors, _fieldName);
		}
		errors.exitingLayer();

		retval.setName(_fieldName);
		retval.setManditory(_mandatory);

			// Without a recognized extractor type the key defaults to the fixed position
			// extractor.
			String key = FIXED_POS_EXTRACTOR_KEY;

		if (_fieldExtractor instanceof IDFieldExtractor)
			key = ID_FIELD_EXTRACTOR_KEY;

		if (_fieldExtractor instanceof NthFieldExtractor)
			key = NTH_FIELD_EXTRACTOR_KEY;

		// A default value wraps the extractor, or none, in a FixedValueExtractor; with neither set
		// only warning NO_EXTRACTOR_DEFINED is raised.
		if (_defaultValue != null)
		{
			if (_fieldExtractor != null)
			{
				errors.enteringLayer(key);
				retval.setExtractor(new NodeExtractorImpl.FixedValueExtractor(_defaultValue, _fieldExtractor.getAsBoundClass(errors)));
				errors.exitingLayer();
			}
			else
			{
				retval.setExtractor(new NodeExtractorImpl.FixedValueExtractor(_defaultValue, null));
			}
		}
		else if (_fieldExtractor != null)
		{
		    errors.enteringLayer(key);

		    retval.setExtractor(_fieldExtractor.getAsBoundClass(errors));

			errors.exitingLayer();
		}
		else
		{
		    errors.addWarning(Resources.getLocalizedMessage(Resources.NO_EXTRACTOR_DEFINED, ""));
		}
		errors.exitingNamedLayer();
		return retval;
	}

	/**
*	Get the internal definition as an IData representation.
*
*	@param errors The error collector
*	@return	The IData represenation
*/
	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();

		// String.valueOf writes a null name as the text "null".
		IDataUtil.put(cur, FIELD_NAME_KEY, String.valueOf(_fieldName));
		IDataUtil.put(cur, MANDATORY_KEY, String.valueOf(_mandatory));

		if (_field != null)
		{
			errors.enteringLayer(FIELD_KEY);
			IDataUtil.put(cur, FIELD_KEY, _field.getAsIData(errors));
			errors.exitingLayer();
		}

		if (_fieldExtractor instanceof IDFieldExtractor)
		{
			errors.enteringLayer(ID_FIELD_EXTRACTOR_KEY);
			IDataUtil.put(cur, ID_FIELD_EXTRACTOR_KEY, _fieldExtractor.getAsIData(errors));
			errors.exitingLayer();
		}
		else if (_fieldExtractor instanceof NthFieldExtractor)
		{
			errors.enteringLayer(NTH_FIELD_EXTRACTOR_KEY);
			IDataUtil.put(cur, NTH_FIELD_EXTRACTOR_KEY, _fieldExtractor.getAsIData(errors));
			errors.exitingLayer();

		}

		if (_fieldExtractor instanceof FixedPositionExtractor)
		{
			errors.enteringLayer(FIXED_POS_EXTRACTOR_KEY);
			IDataUtil.put(cur, FIXED_POS_EXTRACTOR_KEY, _fieldExtractor.getAsIData(errors));
			errors.exitingLayer();
		}



		if (_defaultValue != null)
		{
			IDataUtil.put(cur, DEFAULT_VALUE_KEY, String.valueOf(_defaultValue));
		}

		cur.destroy();

		return retval;
	}


	public String getFieldName()
	{
		return _fieldName;
	}


	public void setFieldName(String fieldName)
	{
		_fieldName = fieldName;
	}


	public boolean getMandatory()
	{
		return _mandatory;
	}


	public void setMandatory(boolean mandatory)
	{
		_mandatory = mandatory;
	}


	public Field getField()
	{
		return _field;
	}


	public void setField(Field field)
	{
		_field = field;
	}


	public FieldExtractor getFieldExtractor()
	{
		return _fieldExtractor;
	}


	public void setFieldExtractor(FieldExtractor fieldExtractor)
	{
		_fieldExtractor = fieldExtractor;
	}


	public String getDefaultValue()
	{
		return _defaultValue;
	}


	public void setDefaultValue(String defaultValue)
	{
		_defaultValue = defaultValue;
	}
    /**
     * Only called when error checking is set to GEFEG. Inspects the node bound to the given field and,
     * if its data type is ID_TYPE, returns an IDFieldExtractor. Otherwise, this returns null.
     */
    private FieldExtractor getGEFEGExtractor(Field field, IData data, ErrorCollector errors)
    {
        FieldExtractor retval = null;
        try
        {
            // Binds the field against a throwaway ErrorCollector so its messages stay out of the
            // caller's collector; only a StorageException is reported.
            NodeUsage usage = field.getAsBoundClass(new ErrorCollector("DummyRoot"), "no name");
            NodeDefinition def = usage.getRelatedNode();
        if(def.getDataType() == NodeDefinition.ID_TYPE)
            {
                // use the IDFieldExtractor
                retval = new IDFieldExtractor(data, errors);
            }
        }
        catch(StorageException ex)
        {
            errors.addError(ex);
        }
        return retval;
    }
}
