/* Stand-in for the deployer's AbstractAssetHandler: what a handler of one kind of asset does. */
package com.wm.app.b2b.server.deployer.handlers;

import com.softwareag.is.metadata.assets.Asset;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;

import java.util.List;

public abstract class AbstractAssetHandler {
    public abstract ComponentConfig extract(Asset asset, List<AcdlReportMessage> messages) throws DeployerException;

    public abstract void preDeploy(CompositeConfig config, List<AcdlReportMessage> messages);

    public abstract void postDeploy(CompositeConfig config, List<AcdlReportMessage> messages);

    protected abstract boolean addAsset(String implementationType);
}
