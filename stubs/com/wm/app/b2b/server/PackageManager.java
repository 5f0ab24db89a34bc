/* Stand-in for the integration server's PackageManager: finds a package among the namespace's packages. */
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSPackage;

public class PackageManager {
    public static Package getPackage(String name) {
        for (NSPackage pkg : Namespace.current().getAllPackages()) {
            if (pkg.getName().equals(name)) {
                return (Package) pkg;
            }
        }
        return null;
    }
}
