/* Stand-in for the integration server's NSRecord: a namespace node kind that this code names only in signatures. */
package com.wm.lang.ns;

public abstract class NSRecord extends NSNode {
    protected NSRecord(Namespace ns, NSPackage pkg, NSName name, NSType type) {
        super(ns, pkg, name, type);
    }
}
