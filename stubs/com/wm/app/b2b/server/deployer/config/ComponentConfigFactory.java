/* Stand-in for the deployer's ComponentConfigFactory: a new component config for an asset. */
package com.wm.app.b2b.server.deployer.config;

import com.softwareag.is.metadata.assets.Asset;

public class ComponentConfigFactory {
    public static ComponentConfig initComponentConfig(Asset asset, String implementationType) {
        return new ComponentConfig(asset.getName(), implementationType);
    }
}
