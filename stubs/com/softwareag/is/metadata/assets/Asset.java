/* Stand-in for the server's metadata Asset: a deployable asset, here one namespace node. */
package com.softwareag.is.metadata.assets;

import com.wm.lang.ns.NSNode;

public abstract class Asset {
    private final NSNode node;

    protected Asset(NSNode node) {
        this.node = node;
    }

    public NSNode getNode() {
        return node;
    }

    public String getName() {
        return node.getNSName().toString();
    }
}
