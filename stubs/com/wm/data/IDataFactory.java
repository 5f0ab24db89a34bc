/* Stand-in for the integration server's IDataFactory: makes empty or pre-filled IData objects. */
package com.wm.data;

import com.wm.util.Values;

public class IDataFactory {
    public static IData create() {
        return new Values();
    }

    public static IData create(Object[][] pairs) {
        return new Values(pairs);
    }
}
