/* Stand-in for the integration server's NSService: a namespace node kind that this code names only in signatures. */
package com.wm.lang.ns;

public abstract class NSService extends NSNode {
    protected NSService(Namespace ns, NSPackage pkg, NSName name, NSType type) {
        super(ns, pkg, name, type);
    }
}
