/* Stand-in for the deployer's CompositeConfig: the components deployed together, which this code only passes along. */
package com.wm.app.b2b.server.deployer.config;

public class CompositeConfig {
}
