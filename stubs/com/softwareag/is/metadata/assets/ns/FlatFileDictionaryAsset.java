/* Stand-in for the server's metadata FlatFileDictionaryAsset: the asset of one saved node. */
package com.softwareag.is.metadata.assets.ns;

import com.softwareag.is.metadata.assets.Asset;
import com.wm.lang.ns.NSNode;

public class FlatFileDictionaryAsset extends Asset {
    public FlatFileDictionaryAsset(NSNode node) {
        super(node);
    }
}
