/*
 * Declares the two conversions every field validator offers: bound NodeValidator, or IData.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.interfaces;

public interface FieldValidator
{
	interfaces.NodeValidator getAsBoundClass(ErrorCollector errors);

	IData getAsIData(ErrorCollector errors);
}
