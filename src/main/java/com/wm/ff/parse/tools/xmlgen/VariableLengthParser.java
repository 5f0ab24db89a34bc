/*
 * A record parser form with no settings. Its constructors store nothing, getAsBoundClass returns a
 * new com.wm.ff.parse.VariableLengthParser on each call, and getAsIData returns an empty IData, so
 * the round trip carries no data.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.interfaces;

public class VariableLengthParser implements BaseParser {
    public VariableLengthParser() {
    }

    protected VariableLengthParser(com.wm.ff.parse.VariableLengthParser variableLengthParser) {
    }

    protected VariableLengthParser(ErrorCollector errors) {
    }

    @Override
    public interfaces.RecordParser getAsBoundClass(ErrorCollector errors) {
        return new com.wm.ff.parse.VariableLengthParser();
    }

    @Override
    public IData getAsIData(ErrorCollector errors) {
        IData retval = IDataFactory.create();

        return retval;
    }
}
