/*
 * Declares the two conversions every field extractor offers: bound NodeExtractor, or IData.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.interfaces;

public interface FieldExtractor
{
	interfaces.NodeExtractor getAsBoundClass(ErrorCollector errors);

	IData getAsIData(ErrorCollector errors);
}
