/* Stand-in for the integration server's abstract namespace: looks nodes up by name. */
package com.wm.lang.ns;

public abstract class Namespace {
    public abstract NSNode getNode(NSName name);
}
