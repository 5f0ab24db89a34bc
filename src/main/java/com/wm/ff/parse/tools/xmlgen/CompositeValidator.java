/*
 * Validator for composites that adds nothing to ConditionalValidator; each of its three
 * constructors passes its argument straight to the matching superclass constructor.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.interfaces;

public class CompositeValidator extends ConditionalValidator
{
    public CompositeValidator()
    {
        super();
    }

    protected CompositeValidator(interfaces.NodeValidator compositeValidator)
    {
        super(compositeValidator);
    }

    protected CompositeValidator(IData data, ErrorCollector errors)
    {
        super(data, errors);
    }
}
