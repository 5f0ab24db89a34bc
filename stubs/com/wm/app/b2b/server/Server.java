/* Stand-in for the integration server's Server: its error log (standard error) and its resources (package folders under the namespace root). */
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;

import java.io.File;

public class Server {
    private static final Resources RESOURCES = new Resources();

    public static void logError(Throwable t) {
        System.err.println("[ERROR] " + t);
    }

    public static Resources getResources() {
        return RESOURCES;
    }

    public static class Resources {
        /** The package's config folder: <namespace root>/.packages/<package>/config. */
        public File getPackageConfigDir(String pkg) {
            return new File(Namespace.current().getPackageDir(pkg), "config");
        }
    }
}
