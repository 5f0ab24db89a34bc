package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeValidatorImpl;
import com.wm.ff.parse.interfaces;

/**
 * Class to represent LengthValidator
 *
 */
public class LengthValidator implements FieldValidator
{
	public final static int UNLIMITED_LENGTH = -1;
	public static final String MIN_LENGTH_KEY = "MinLength";
	public static final String MAX_LENGTH_KEY = "MaxLength";
	protected int _minLength;
	protected int _maxLength;
	/**
	 * This is called when we are building the validator
	 * to hold values for later saving.
	 */
	public LengthValidator(int minLength, int maxLength)
	{
		_minLength = minLength;
		_maxLength = maxLength;
	}
	/**
	 * This is called when we are building the validator
	 * to hold values for later saving.
	 */
	protected LengthValidator(NodeValidatorImpl.LengthValidator lengthValidator)
	{
		_minLength = lengthValidator.getMin();
		_maxLength = lengthValidator.getMax();
	}

	/**
	 * The values are parsed without the error collector, so a missing or non-numeric string throws
	 * here instead of being reported. A missing key leaves the length at 0, not UNLIMITED_LENGTH.
	 */
	protected LengthValidator(IData data, ErrorCollector errors)
	{
		IDataCursor cur = data.getCursor();
		if (cur.first(MIN_LENGTH_KEY))
		{
			_minLength = Integer.parseInt((String)cur.getValue()); 
		}
		if (cur.first(MAX_LENGTH_KEY))
		{
			_maxLength = Integer.parseInt((String)cur.getValue());
		}
		cur.destroy();
	}

	/**
	 * If there is a problem, this will return null.
	 *
	 * @see com.wm.ff.parse.tools.xmlgen.FieldValidator#getAsBoundClass(com.wm.ff.parse.tools.xmlgen.ErrorCollector)
	 */
	public interfaces.NodeValidator getAsBoundClass(ErrorCollector errors)
	{
		NodeValidatorImpl.LengthValidator retval = null;
		// Bad min and max pairs are rejected only by the bound class's constructor; that exception
		// is turned into a collected error, and null is returned.
		try
		{
			retval = new NodeValidatorImpl.LengthValidator(_minLength,_maxLength);
		}
		catch (RuntimeException e)
		{
			errors.addError(e);
		}
		return retval;
	}

	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();
		// Lengths are saved as strings to match the Integer.parseInt calls in the IData
		// constructor.
		IDataUtil.put(cur,MIN_LENGTH_KEY,String.valueOf(_minLength));
		IDataUtil.put(cur,MAX_LENGTH_KEY,String.valueOf(_maxLength));
		cur.destroy();
		return retval;
	}

	public int getMinLength()
	{
		return _minLength;
	}
	public void setMinLength(int minLength)
	{
		_minLength = minLength;
	}
	public int getMaxLength()
	{
		return _maxLength;
	}
	public void setMaxLength(int maxLength)
	{
		_maxLength = maxLength;
	}
}
