/* Stand-in for the deployer's DeployerUtils: the component name of a referenced node. */
package com.wm.app.b2b.server.deployer.utils;

import com.wm.lang.ns.NSName;

public class DeployerUtils {
    /** The node name, without its folders. */
    public static String formComponentName(NSName name) {
        return name.getNodeName() == null ? name.toString() : name.getNodeName().toString();
    }
}
