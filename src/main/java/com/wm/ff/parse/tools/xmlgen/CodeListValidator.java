package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.NodeValidatorImpl;
import com.wm.ff.parse.interfaces;

/**
 * Holds a field's code list for conversion between the bound NodeValidatorImpl.EDIChoiceValidator
 * and its IData form, where the list is the text ("*body") of CodeList.
 */
public class CodeListValidator implements FieldValidator
{
	public static final String CODE_LIST_KEY = "CodeList";
	public static final String BODY_KEY = "*body";

	protected String _codeList;

	/**
	 * The list is kept as the bound validator gives it, without trimming.
	 */
	protected CodeListValidator(NodeValidatorImpl.EDIChoiceValidator choiceValidator)
	{
		_codeList = choiceValidator.getChoiceList();
	}

	/**
	 * CodeList may be an element with attributes, whose text is under "*body", or plain text.
	 */
	protected CodeListValidator(IData data, ErrorCollector errors)
	{
		Object codeList = ValuesEmulator.get(data, CODE_LIST_KEY);
		if (codeList instanceof IData)
			codeList = ValuesEmulator.get((IData) codeList, BODY_KEY);
		// A missing or blank list is reported and leaves _codeList null. getAsBoundClass then
		// returns null without a second error.
		if (codeList == null || codeList.toString().trim().length() == 0)
			errors.addError(Resources.getLocalizedMessage(Resources.NO_CHOICES));
		else
			_codeList = codeList.toString().trim();
	}

	/**
	 * A list that does not parse is reported, and null is returned.
	 */
	public interfaces.NodeValidator getAsBoundClass(ErrorCollector errors)
	{
		NodeValidatorImpl.EDIChoiceValidator retval = null;
		if (_codeList != null)
		{
			try
			{
				// Any exception from parsing the list is reported, and null is returned.
				retval = new NodeValidatorImpl.EDIChoiceValidator(_codeList);
			}
			catch (Exception e)
			{
				errors.addError(e);
			}
		}
		return retval;
	}

	/**
	 * The list is always written as an element with its text under "*body", giving
	 * <CodeList>text</CodeList>.
	 */
	public IData getAsIData(ErrorCollector errors)
	{
		IData list = IDataFactory.create();
		IDataCursor cur = list.getCursor();
		IDataUtil.put(cur, BODY_KEY, _codeList);
		cur.destroy();
		IData retval = IDataFactory.create();
		cur = retval.getCursor();
		IDataUtil.put(cur, CODE_LIST_KEY, list);
		cur.destroy();
		return retval;
	}
}
