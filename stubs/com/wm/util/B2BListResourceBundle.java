/* Stand-in for the integration server's B2BListResourceBundle: a ListResourceBundle that names its product component and facility. */
package com.wm.util;

import java.util.ListResourceBundle;

public abstract class B2BListResourceBundle extends ListResourceBundle {
    public abstract String getProdComponent();

    public abstract int getFacility();
}
