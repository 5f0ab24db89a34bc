/*
 * A record-level validator that adds nothing to ConditionalValidator; each constructor passes its
 * argument straight to the matching superclass constructor.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.interfaces;

public class RecordValidator extends ConditionalValidator {
    public RecordValidator() {
    }

    protected RecordValidator(interfaces.NodeValidator recordValidator) {
        super(recordValidator);
    }

    protected RecordValidator(IData data, ErrorCollector errors) {
        super(data, errors);
    }
}
