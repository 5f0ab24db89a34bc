/* Stand-in for the integration server's Package: a package of the server, always enabled here. */
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSPackage;

public class Package extends NSPackage {
    public Package(String name) {
        super(name);
    }

    public PackageState getState() {
        return new PackageState();
    }
}
