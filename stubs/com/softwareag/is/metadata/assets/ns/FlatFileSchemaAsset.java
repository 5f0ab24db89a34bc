/* Stand-in for the server's metadata FlatFileSchemaAsset: the asset of one saved node. */
package com.softwareag.is.metadata.assets.ns;

import com.softwareag.is.metadata.assets.Asset;
import com.wm.lang.ns.NSNode;

public class FlatFileSchemaAsset extends Asset {
    public FlatFileSchemaAsset(NSNode node) {
        super(node);
    }
}
