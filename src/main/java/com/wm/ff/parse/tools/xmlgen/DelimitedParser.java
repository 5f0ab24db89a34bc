/*
 * Delimited record parser with no settings of its own: every constructor ignores its argument, the
 * bound class is always a new default DelimiterParser, and the IData form is always empty.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.DelimiterParser;
import com.wm.ff.parse.interfaces;

public class DelimitedParser implements BaseParser {
	public DelimitedParser() {
	}
	protected DelimitedParser(ErrorCollector errors)  {
	}
	protected DelimitedParser(DelimiterParser delimitedParser) {
	}
	public interfaces.RecordParser getAsBoundClass(ErrorCollector errors) {
		interfaces.RecordParser retval = new DelimiterParser();
		return retval;
	}
	public IData getAsIData(ErrorCollector errors) {
		IData retval = IDataFactory.create();
		return retval;
	}
}
