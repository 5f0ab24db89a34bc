package com.wm.ff.assets.deployer;

import com.softwareag.is.metadata.assets.Asset;
import com.softwareag.is.metadata.assets.ns.FlatFileDictionaryAsset;
import com.softwareag.is.metadata.assets.ns.FlatFileSchemaAsset;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.ComponentConfigFactory;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.handlers.AbstractAssetHandler;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSReference;

import java.util.List;

/**
 * AssetHandler for deploying the Flat File dictionary and Flat File Schema assets.
 *
 */


public class FlatFileAssetHandler extends AbstractAssetHandler {

	public static final String IMPL_TYPE_FF_SCHEMA = "ffschema";
	public static final String IMPL_TYPE_FF_DICTIONARY = "ffdictionary";

	/**
	 * Returns null for any asset that is neither a Flat File dictionary nor a schema, so callers
	 * must handle a missing config; the messages list is not written to here.
	 */
	public ComponentConfig extract(Asset asset, List<AcdlReportMessage> messages) throws DeployerException {
		ComponentConfig componentConfig = null;
		if (asset instanceof FlatFileDictionaryAsset) {
			componentConfig = createDictionaryComponentConfig((FlatFileDictionaryAsset) asset);
		} else if (asset instanceof FlatFileSchemaAsset) {
			componentConfig = createSchemaComponentConfig((FlatFileSchemaAsset) asset);
		}
		return componentConfig;
	}

	@Override
	public void preDeploy(CompositeConfig config, List<AcdlReportMessage> messages) {
		// Not used

	}

	@Override
	public void postDeploy(CompositeConfig config, List<AcdlReportMessage> messages) {
		// Not used

	}

	/**
	 * Only the two implementation types "ffschema" and "ffdictionary" are accepted; the comparison
	 * is case-sensitive and a null type yields false.
	 */
	protected boolean addAsset(String implementationType) {
		return IMPL_TYPE_FF_SCHEMA.equals(implementationType) || IMPL_TYPE_FF_DICTIONARY.equals(implementationType);
	}
	/**
	 * Creates the Component Config object for the dictionary asset.
	 * @param asset
	 * @return ComponentConfig
	 */
	private ComponentConfig createDictionaryComponentConfig(FlatFileDictionaryAsset asset) {
		ComponentConfig componentConfig = ComponentConfigFactory.initComponentConfig(asset, IMPL_TYPE_FF_DICTIONARY);
		includeDependencies(asset.getNode(), componentConfig);
		return componentConfig;
	}
	/**
	 * Creates the Component Config object for the schema asset.
	 * @param asset
	 * @return ComponentConfig
	 */
	private ComponentConfig createSchemaComponentConfig(FlatFileSchemaAsset asset) {
		ComponentConfig componentConfig = ComponentConfigFactory.initComponentConfig(asset, IMPL_TYPE_FF_SCHEMA);
		includeDependencies(asset.getNode(), componentConfig);
		return componentConfig;
	}
	/**
	 * Adds the design references of the node, if present, to the component config object.
	 * @param ffNode
	 * @param componentConfig
	 */
	private void includeDependencies(NSNode ffNode, ComponentConfig componentConfig){
		// A node without dependencies still gets a config, just with no design references added.
		if(ffNode != null && ffNode.getDependencies() != null) {
			for(NSReference reference : ffNode.getDependencies()) {
				// Each dependency is recorded as a "design" reference keyed by the referenced
				// node's value, with a component name built from the same reference.
				componentConfig.addReference(reference.getReference().getValue(), DeployerUtils.formComponentName(reference.getReference()), 
						reference.getReference().getFullName(), "design");
			}
		}
	}

}
