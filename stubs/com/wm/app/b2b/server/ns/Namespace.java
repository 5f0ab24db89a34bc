/*
 * Stand-in for the integration server's namespace. Nodes are node.ndf files (XMLCoder form) under
 * one root, the "com.wm.ff.parse.nsroot" setting, laid out as FileNamespace reads them
 * ("a.b:c" is <root>/a/b/c/node.ndf); a node comes back through the NSPluginNodeFactory
 * registered for its node_type. Packages are the folders <root>/.packages/<name>.
 */
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.Settings;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class Namespace extends com.wm.lang.ns.Namespace {
    private static final Map<String, NSPluginNodeFactory> factories = new HashMap<>();
    private static Namespace current;
    private final Map<String, NSNode> nodes = new HashMap<>();

    public static synchronized Namespace current() {
        if (current == null) {
            current = new Namespace();
        }
        return current;
    }

    public static void registerFactory(NSPluginNodeFactory factory) {
        factories.put(factory.getNSType(), factory);
    }

    /** The root, or null when the setting is missing: then no node and no package is found. */
    File root() {
        String root = Settings.get("com.wm.ff.parse.nsroot");
        return root == null ? null : new File(root);
    }

    File nodeFile(String name) throws IOException {
        if (root() == null) {
            throw new IOException("The namespace root setting com.wm.ff.parse.nsroot is not set");
        }
        return new File(root(), name.replace('.', '/').replace(':', '/') + "/node.ndf");
    }

    public NSNode getNode(NSName name) {
        NSNode node = nodes.get(name.toString());
        try {
            File file = nodeFile(name.toString());
            if (node == null && file.exists()) {
                Values values;
                try (InputStream in = new FileInputStream(file)) {
                    values = new XMLCoder().decode(in);
                }
                NSPluginNodeFactory factory = factories.get(values.getString(NSNode.KEY_TYPE));
                if (factory != null) {
                    String pkg = values.getString(NSNode.KEY_PACKAGE);
                    node = factory.createFromNodeDef(pkg == null ? null : new com.wm.app.b2b.server.Package(pkg), name, values);
                    nodes.put(name.toString(), node);
                }
            }
        } catch (IOException e) {
            node = null;
        }
        return node;
    }

    /** Writes a node's Values to its node.ndf; the next getNode loads it again. */
    public void saveNode(IData values) throws IOException {
        String name = ((Values) values).getString(NSNode.KEY_NAME);
        File file = nodeFile(name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            new XMLCoder().encode(out, values);
        }
        nodes.remove(name);
    }

    public File getPackageDir(String pkg) {
        return new File(new File(root(), ".packages"), pkg);
    }

    public NSPackage[] getAllPackages() {
        File[] dirs = root() == null ? null : getPackageDir("").listFiles(File::isDirectory);
        NSPackage[] pkgs = new NSPackage[dirs == null ? 0 : dirs.length];
        for (int i = 0; i < pkgs.length; i++) {
            pkgs[i] = new com.wm.app.b2b.server.Package(dirs[i].getName());
        }
        return pkgs;
    }
}
