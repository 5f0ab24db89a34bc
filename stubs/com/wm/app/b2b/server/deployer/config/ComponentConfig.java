/* Stand-in for the deployer's ComponentConfig: a component's name and type and the references it carries. */
package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.List;

public class ComponentConfig {
    private final String name;
    private final String type;
    private final List<String[]> references = new ArrayList<>();

    public ComponentConfig(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void addReference(String value, String componentName, String fullName, String referenceType) {
        references.add(new String[] {value, componentName, fullName, referenceType});
    }

    /** Each reference as {value, component name, full name, reference type}. */
    public List<String[]> getReferences() {
        return references;
    }
}
