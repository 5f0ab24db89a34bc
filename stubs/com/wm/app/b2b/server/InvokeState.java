/* Stand-in for the integration server's InvokeState: outside a service invocation there is no invoke state. */
package com.wm.app.b2b.server;

import java.util.Locale;

public class InvokeState {
    public static InvokeState getCurrentState() {
        return null;
    }

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }
}
