/* Stand-in for the integration server's PackageState: a loaded package is enabled. */
package com.wm.app.b2b.server;

public class PackageState {
    public boolean isEnabled() {
        return true;
    }
}
