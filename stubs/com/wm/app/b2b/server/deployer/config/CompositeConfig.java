/* Stand-in for the deployer's CompositeConfig: the components deployed together. */
package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.List;

public class CompositeConfig {
    private final List<ComponentConfig> components = new ArrayList<>();

    public List<ComponentConfig> getComponents() {
        return components;
    }
}
