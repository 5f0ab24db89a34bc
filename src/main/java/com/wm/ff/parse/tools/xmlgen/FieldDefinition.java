/*
 * Holds one field's settings (format service name, ID code, data type string and at most one
 * validator) and converts them both ways. It can be built from a bound NodeDefinition or from
 * IData, and turned back into a NodeDefinition with getAsBoundClass or into IData with getAsIData,
 * using the same key constants so IData can round-trip. While reading IData, an empty code list
 * may become a LengthValidator derived from the data type string, and for ID code 103 the code
 * list is regrouped by code length. Error layers are entered and exited around each nested
 * conversion so messages name the key being handled.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.SEFConfig;
import com.wm.ff.parse.interfaces;
import com.wm.lang.ns.NSName;

import java.util.Iterator;
import java.util.TreeMap;

public class FieldDefinition
       extends Definition
{
	/**
	 * One SEFConfig shared by all instances; getAsBoundClass uses it to pick the format service
	 * for names containing "edi", looked up by the data type string.
	 */
	private static SEFConfig sefConfig = new SEFConfig();
    public static final String CODE_LIST_VALIDATOR_KEY = "CodeListValidator";
    public static final String STRING_LENGTH_VALIDATOR_KEY = "LengthValidator";
    public static final String FORMAT_SERVICE_KEY = "FormatService";
    public static final String BYTE_LENGTH_VALIDATOR_KEY = "ByteLengthValidator";
    public static final String ID_CODE_KEY = "IDCode";
    public static final String DATA_TYPE_KEY = "DataType";


	/**
	 * At most one validator; null when none was given or when a bound validator is of a type not
	 * handled below.
	 */
	protected FieldValidator _fieldValidator;
	protected String _formatService;
	protected String _idCode;
	protected String _dataTypeString;


	public FieldDefinition()
	{
	}

	protected FieldDefinition(NodeDefinition fieldDefinition)
	{
		super(fieldDefinition);
		interfaces.NodeValidator tmp;
		tmp = fieldDefinition.getValidator();

		// The byte-length type is tested before the plain length type; any validator type other
		// than the three handled leaves the field null.
		if( tmp instanceof com.wm.ff.parse.NodeValidatorImpl.ByteLengthValidator )
		    _fieldValidator = new ByteLengthValidator((com.wm.ff.parse.NodeValidatorImpl.ByteLengthValidator) tmp);
		else if( tmp instanceof com.wm.ff.parse.NodeValidatorImpl.LengthValidator )
		    _fieldValidator = new LengthValidator((com.wm.ff.parse.NodeValidatorImpl.LengthValidator) tmp);
		else
		    if( tmp instanceof com.wm.ff.parse.NodeValidatorImpl.EDIChoiceValidator )
		        _fieldValidator = new CodeListValidator((com.wm.ff.parse.NodeValidatorImpl.EDIChoiceValidator) tmp);
		    else _fieldValidator = null;

        NSName name = fieldDefinition.getFormatService();
        this._idCode = fieldDefinition.getIDCode();
        this._dataTypeString = fieldDefinition.getDataTypeString();
        if(name != null)
            _formatService = name.toString();
        else
         _formatService = null;
	}

	/**
	 * At most one validator is kept: each later key overwrites _fieldValidator, and a second one
	 * adds error FIELD_ONLY_ONE_VALIDATOR.
	 */
	protected FieldDefinition(IData data, ErrorCollector errors)
	{
		super(data, errors);
		IDataCursor cur = data.getCursor();
		boolean hasValidator = false;

		if (cur.first(FORMAT_SERVICE_KEY))
		{
			_formatService = (String)cur.getValue();
		}

		if(cur.first(ID_CODE_KEY))
		{
			_idCode = (String) cur.getValue();
		}
		// Read before the code list so the empty-list branch below can derive lengths from it.
		if(cur.first(DATA_TYPE_KEY))
		{
			_dataTypeString = (String) cur.getValue();
		}
		if (cur.first(CODE_LIST_VALIDATOR_KEY))
		{
			Object value = cur.getValue();

			if (value instanceof IData)
			{
				Object codeList = ValuesEmulator.get((IData)value, CodeListValidator.CODE_LIST_KEY);
				if(codeList instanceof IData)
				{
					Object listVal = ValuesEmulator.get((IData)codeList, CodeListValidator.BODY_KEY);
					if(listVal == null || listVal.toString().trim().length() == 0)
					{
						// no code list given: if the type string carries min/max lengths, use a LengthValidator instead
						if(_dataTypeString != null)
						{
							// Only a three-part string is used, with parts 1 and 2 as minimum and
							// maximum length: "a,1,35" gives 1 and 35, while "a,2,0" gives 2 and
							// Integer.MAX_VALUE because a zero maximum is treated as unbounded.
							String[] parts = _dataTypeString.split(",");
							if(parts.length == 3)
							{
								try
								{
									int minLength = Integer.parseInt(parts[1].trim());
									int maxLength = Integer.parseInt(parts[2].trim());
									if(maxLength == 0)
										maxLength = Integer.MAX_VALUE;
									IData pipe = IDataFactory.create();
									ValuesEmulator.put(pipe, LengthValidator.MIN_LENGTH_KEY, String.valueOf(minLength));
									ValuesEmulator.put(pipe, LengthValidator.MAX_LENGTH_KEY, String.valueOf(maxLength));
									errors.enteringLayer(STRING_LENGTH_VALIDATOR_KEY);
									_fieldValidator = new LengthValidator(pipe, errors);
									errors.exitingLayer();
									// Setting the flag skips the CodeListValidator below; a parse
									// failure leaves it false, so the empty code list is still
									// kept as a CodeListValidator.
									hasValidator = true;
								}
								// malformed type strings are ignored here
								catch(Exception ex)
								{
								}
							}
						}
					}
					else
					{
						// if the code list contains partition separators and the codes are not all of the same length,
						// separate the elements into partitions of equal length and concatenate the partitions using "|".
						if("103".equals(_idCode))
						{
							// first seperate them into partitions of same length
							StringBuilder builder = preparePartitionList(listVal.toString());
							// if the type string is variable length string, then introduce a new empty element
							if(_dataTypeString != null && _dataTypeString.endsWith("3,5"))
								builder.append(",");
							// Writes the regrouped list back into the caller's IData, so both the
							// CodeListValidator built below and the input itself carry the new
							// body.
							ValuesEmulator.put((IData)codeList, CodeListValidator.BODY_KEY, builder.toString());
						}
					}
				}
			}
			if (!hasValidator)
			{
				hasValidator = true;
				errors.enteringLayer(CODE_LIST_VALIDATOR_KEY);
				_fieldValidator = new CodeListValidator((IData)value, errors);
				errors.exitingLayer();
			}
		}

		// A length or byte-length key replaces any validator built above, including one derived
		// from the data type string, and then reports the one-validator error.
		if (cur.first(STRING_LENGTH_VALIDATOR_KEY))
		{
			errors.enteringLayer(STRING_LENGTH_VALIDATOR_KEY);
			_fieldValidator = new LengthValidator((IData)cur.getValue(), errors);
			errors.exitingLayer();
			if (hasValidator)
			{
				errors.addError(Resources.getLocalizedMessage(Resources.FIELD_ONLY_ONE_VALIDATOR));
			}
			hasValidator = true;
		}

		if (cur.first(BYTE_LENGTH_VALIDATOR_KEY))
		{
			errors.enteringLayer(BYTE_LENGTH_VALIDATOR_KEY);
			_fieldValidator = new ByteLengthValidator((IData)cur.getValue(), errors);
			errors.exitingLayer();
			if (hasValidator)
			{
				errors.addError(Resources.getLocalizedMessage(Resources.FIELD_ONLY_ONE_VALIDATOR));
			}
		}

		cur.destroy();
	}

    /**
     * Turns "|" into ",", drops empty entries and groups trimmed codes by length, keeping input
     * order within each group; groups are joined with "|" from longest to shortest, so
     * "A,BB,C|DDD,EE" becomes "DDD|BB,EE|A,C".
     */
    private StringBuilder preparePartitionList(String list)
    {
    	list = list.replace("|", ",");
    	TreeMap<Integer, StringBuilder> map = new TreeMap<Integer, StringBuilder>();
    	String[] parts = list.split(",");
    	int prevLen = 0;
    	StringBuilder builer = null;
    	for(int i=0; i<parts.length; i++)
    	{
    		String val = parts[i].trim();
    		int curLen = val.length();
    		// ignore empty elements
    		if(curLen <= 0)
    			continue;
    		else if(curLen == prevLen && builer != null)
    		{
    			builer.append(",").append(val);
    		}
    		else
    		{
    			// does it exists at all
    			builer = map.get(curLen);
    			if(builer == null)
    			{
    				builer = new StringBuilder();
    				map.put(curLen, builer);
    				builer.append(val);
    			}
    			else
    			{
    				builer.append(",").append(val);
    			}
    		}
    	}
    	// now prepare a big list. loop thru the tree in descending length order and append them with | seperator.
    	Iterator<Integer> iterator = map.descendingKeySet().iterator();
    	StringBuilder finalStr = new StringBuilder();
    	boolean isFirst = true;
    	while(iterator.hasNext()) {
    	    Integer key = iterator.next();
    	    StringBuilder builder = map.get(key);
    	    if(!isFirst)
    	    	finalStr.append("|");
    	    else
    	    	isFirst = false;
    	    finalStr.append(builder);
    	}
    	return finalStr;
    }
    @Override
    public NodeDefinition getAsBoundClass(ErrorCollector errors)
	{
		NodeDefinition retval = new NodeDefinition(NodeDefinition.FIELD_DEF);
		String key = null;

		if (_fieldValidator != null)
		{
			// The error layer is named CodeListValidator, or LengthValidator for both length
			// validator kinds.
			if (_fieldValidator instanceof CodeListValidator)
				key = CODE_LIST_VALIDATOR_KEY;
			else
				key = STRING_LENGTH_VALIDATOR_KEY;

			errors.enteringLayer(key);

			retval.setValidator(_fieldValidator.getAsBoundClass(errors));

			errors.exitingLayer();
		}

		if (_formatService != null)
		{
			// A name containing "edi" is not resolved by name; the service comes from sefConfig
			// keyed by the data type string, while other names become an NSName.
			if(_formatService.contains("edi"))
				retval.setFormatService(sefConfig.getSvc(_dataTypeString));
			else
				retval.setFormatService(
					NSName.create(_formatService));
		}

		retval.setDataTypeString(_dataTypeString);
        retval.setIDCode(_idCode);

		// Called last, after the validator, format service, data type and ID code are already set
		// on retval.
		alterBoundClass(retval, errors);

		return retval;
	}

	@Override
	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();

		if (_fieldValidator instanceof CodeListValidator)
		{
			errors.enteringLayer(CODE_LIST_VALIDATOR_KEY);
			IDataUtil.put(cur, CODE_LIST_VALIDATOR_KEY, _fieldValidator.getAsIData(errors));
			errors.exitingLayer();
		}

		// Byte-length is tested first and the else-if keeps at most one length key in the output.
		if (_fieldValidator instanceof ByteLengthValidator)
		{
			errors.enteringLayer(BYTE_LENGTH_VALIDATOR_KEY);
			IDataUtil.put(cur, BYTE_LENGTH_VALIDATOR_KEY, _fieldValidator.getAsIData(errors));
			errors.exitingLayer();
		}
		else if (_fieldValidator instanceof LengthValidator)
		{
			errors.enteringLayer(STRING_LENGTH_VALIDATOR_KEY);
			IDataUtil.put(cur, STRING_LENGTH_VALIDATOR_KEY, _fieldValidator.getAsIData(errors));
			errors.exitingLayer();
		}

		// A blank name is not written, so it is absent when this IData is read back.
		if (_formatService != null && _formatService.trim().length() > 0)
		{
		  IDataUtil.put(cur, FORMAT_SERVICE_KEY, _formatService);
		}

		alterIData(cur, errors);
		if(_idCode != null)
			IDataUtil.put(cur, ID_CODE_KEY, _idCode);
		if(_dataTypeString != null)
			IDataUtil.put(cur, DATA_TYPE_KEY, _dataTypeString);

		cur.destroy();
		return retval;
	}


	public FieldValidator getFieldValidator()
	{
		return _fieldValidator;
	}


	public void setFieldValidator(FieldValidator validator)
	{
		this._fieldValidator = validator;
	}


  /**
   *  Get the value of _formatService.
   *  @return the value of _formatService.
   */
  public String getFormatService() {
    return _formatService;
  }

  /**
   *  Set the value of _formatService.
   *  @param formatService Value to assign to _formatService.
   */
  public void setFormatService( String  formatService) {

    this._formatService = formatService;

  }

  public void setIDCode(String idCode)
  {
	  _idCode = idCode;
  }

  public String getIDCode()
  {
	  return _idCode;
  }

  /**
   * This string also drives the "edi" format service lookup in getAsBoundClass and the DataType
   * entry of getAsIData.
   */
  public void setDataType(String dataType)
  {
	  _dataTypeString = dataType;
  }

  public String getDataType()
  {
	  return _dataTypeString;
  }

}
