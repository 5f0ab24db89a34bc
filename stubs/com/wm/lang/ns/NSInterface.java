/* Stand-in for the integration server's NSInterface: a namespace node kind that this code names only in signatures. */
package com.wm.lang.ns;

public abstract class NSInterface extends NSNode {
    protected NSInterface(Namespace ns, NSPackage pkg, NSName name, NSType type) {
        super(ns, pkg, name, type);
    }
}
