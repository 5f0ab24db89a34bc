package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.interfaces;

/**
 * Bean like structure to hold the definition of a fixed length record.
 *
 */
public class FixedLengthParser
       implements BaseParser
{
	public static final String RECORD_LENGTH_KEY = "RecordLength";


	protected int _recordLength;


	public FixedLengthParser(int recordLength)
	{
		_recordLength = recordLength;
	}

	protected FixedLengthParser(com.wm.ff.parse.FixedLengthParser fixedLengthParser)
	{
		_recordLength = fixedLengthParser.getLength();
	}

	/**
	 * A record length that is non-numeric or below 1 adds error MUST_BE_INT_GT_ONE. It stays 0 when
	 * non-numeric or when the key is missing; a value below 1 is still kept.
	 */
	protected FixedLengthParser(IData data, ErrorCollector errors)
	{
		IDataCursor cur = data.getCursor();
		String tmp;

		errors.enteringLayer(RECORD_LENGTH_KEY);
		if (cur.first(RECORD_LENGTH_KEY))
		{
			tmp = (String)cur.getValue();
			try
			{
				_recordLength = Integer.parseInt(tmp);
				if (_recordLength < 1)
				{
					errors.addError(Resources.getLocalizedMessage(Resources.MUST_BE_INT_GT_ONE, tmp));
				}
			}
			catch (NumberFormatException nfe)
			{
					errors.addError(Resources.getLocalizedMessage(Resources.MUST_BE_INT_GT_ONE, tmp));
			}
		}

		errors.exitingLayer();

		cur.destroy();
	}

	/**
*	Create a RecordParser from this object.
*
*	@param errors The error collector
*	@return	The freshly created RecordParser
*/
   @Override
   public interfaces.RecordParser getAsBoundClass(ErrorCollector errors)
	{
		// The length is passed on unchecked, so an invalid value from the IData constructor
		// reaches the bound parser.
		interfaces.RecordParser retval = new com.wm.ff.parse.FixedLengthParser(_recordLength);

		return retval;
	}

	/**
*	Get the internal definition as an IData representation.
*
*	@param errors The error collector
*	@return	The IData represenation
*/
	@Override
	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();

		IDataUtil.put(cur, RECORD_LENGTH_KEY, String.valueOf(_recordLength));

		cur.destroy();

		return retval;
	}


	public int getRecordLength()
	{
		return _recordLength;
	}


	public void setRecordLength(int recordLength)
	{
		_recordLength = recordLength;
	}
}
