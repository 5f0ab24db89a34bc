/*
 * Converts a LocalDescription tree to and from IData, recursing into child descriptions keyed by a
 * reference string. A saved description holds its text under DescriptionText and its children as
 * an IData array under ChildDescriptions. Each element pairs a reference with a nested description
 * in the same layout. The accessors read and edit the wrapped description directly.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.LocalDescription;

/**
 * Now, things with localDescriptions have optional children or
 * can point to other things, which can have localDescriptions, so
 * you need to do the same thing manually with this class.
 *
 */
public class LocalDescriptionWrapper
{
	public static final String DESC_TEXT_KEY = "DescriptionText";
	public static final String CHILD_KEY = "ChildDescriptions";
	public static final String REF_KEY = "reference";
	LocalDescription _localDesc;
	public LocalDescriptionWrapper(LocalDescription desc)
	{
		_localDesc = desc;
	}
	public LocalDescriptionWrapper(IData tmp, ErrorCollector errors)
	{
		_localDesc = new LocalDescription();
		IDataCursor cur = tmp.getCursor();
		if (cur.first(DESC_TEXT_KEY))
		{
			_localDesc.setLocalDescription((String)cur.getValue());
		}
		if (cur.first(CHILD_KEY))
		{
			IData[] kidIData = (IData[])cur.getValue();
			if (kidIData != null)
			{
				for (int i = 0; i < kidIData.length; i++)
				{
					// A child that lacks either the reference or the nested description is
					// skipped; its cursor is destroyed either way.
					IDataCursor kidCur = kidIData[i].getCursor();
					if (kidCur.first(REF_KEY))
					{
						String ref = (String)kidCur.getValue();
						if (kidCur.first(DictionaryReference.LOCAL_DESCRIPTION_KEY))
						{
							IData data = (IData)kidCur.getValue();
							// The nested description is loaded by this same constructor, so
							// grandchildren are handled at any depth.
							LocalDescriptionWrapper kidDesc = new LocalDescriptionWrapper(data,errors);
							_localDesc.setDescriptionFor(ref,kidDesc.getAsBoundClass(errors));
						}
					}
					kidCur.destroy();
				}
			}
		}
		cur.destroy();
	}

	public LocalDescription getAsBoundClass(ErrorCollector errors)
	{
		// Returns the wrapped object itself, not a copy, so later edits made through this wrapper
		// show up in it.
		return _localDesc;
	}
	public IData getAsIData(ErrorCollector errors)
	{
		IData retval = IDataFactory.create();
		IDataCursor cur = retval.getCursor();
		// Text that is null or only whitespace is left out, so a description of "  " is saved with
		// no DescriptionText key.
		if ((_localDesc.getLocalDescription() != null) &&
			(_localDesc.getLocalDescription().trim().length() != 0))
		{
			cur.insertAfter(DESC_TEXT_KEY,_localDesc.getLocalDescription());
		}
		String[] kidKeys = _localDesc.getInterestingChildrenKeys();
		if (kidKeys != null)
		{
			IData[] kids = new IData[kidKeys.length];
			for (int i = 0; i < kidKeys.length; i++)
			{
				// Each child is saved by wrapping it and recursing, producing the same
				// reference-plus-description pair that the IData constructor reads.
				Object[][] tmp =
				{
					{REF_KEY,kidKeys[i]},
					{DictionaryReference.LOCAL_DESCRIPTION_KEY,
					 new LocalDescriptionWrapper(_localDesc.getDescriptionFor(kidKeys[i])).getAsIData(errors)}
				};
				kids[i] = IDataFactory.create(tmp);
			}
			cur.insertAfter(CHILD_KEY,kids);
		}
		cur.destroy();
		return retval;
	}
	public String getLocalDescription()
	{
		return _localDesc.getLocalDescription();
	}
	public String[] getChildKeys()
	{
		return _localDesc.getInterestingChildrenKeys();
	}
	public LocalDescriptionWrapper getChildLocalDescriptionFor(String key)
	{
		return new LocalDescriptionWrapper(_localDesc.getDescriptionFor(key));
	}
	public void removeChildLocalDescription(String key)
	{
		_localDesc.removeChild(key);
	}
    public boolean hasInterestingData()
    {
        // Guards against a wrapper built around a null description through the first constructor.
        return (_localDesc != null && _localDesc.containsInterestingData());
    }
}
