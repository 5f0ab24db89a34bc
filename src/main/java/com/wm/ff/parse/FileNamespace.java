/*
 * Maps namespace node names to "node.ndf" files under a root directory, decodes each with XMLCoder
 * into a DocumentDefinition or DocumentPartHolder, and caches the result by name. The root comes
 * from the system property "com.wm.ff.parse.nsroot", or else from the same key in an "ffconfig"
 * properties file in the working directory. Only getNode(NSName) does real work; every other
 * overridden operation throws a RuntimeException.
 */
package com.wm.ff.parse;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

public class FileNamespace extends Namespace {

	File nsRoot;
	/**
	 * Splits node names on either ':' or '.', so "a.b:c" yields the parts a, b and c.
	 */
	Pattern pattern = Pattern.compile("[:\\.]");
	/**
	 * Keyed by NSName.toString(); only nodes that were found and decoded are stored, so a missing
	 * file is looked up on disk again on every call.
	 */
	HashMap<String, NSNode> cache = new HashMap<>();

	public FileNamespace() {
		String prop = System.getProperty("com.wm.ff.parse.nsroot");
		if (prop != null) {
			nsRoot = new File(prop);
		}
		// A root that is unset or points at a path that does not exist falls back to the config
		// file, and nsRoot is cleared first so a bad property value is never kept.
		if (nsRoot == null || !nsRoot.exists()) {
			nsRoot = null;
			File configFile = new File("ffconfig");
			if (configFile.exists()) {
				try {
					Properties props = new Properties();
					try (InputStream in = new FileInputStream(configFile)) {
						props.load(in);
					}
					prop = props.getProperty("com.wm.ff.parse.nsroot");
					// If the file lacks the key, prop is null and new File(null) throws
					// NullPointerException, which the catch below absorbs, leaving nsRoot null.
					nsRoot = new File(prop);
					if (!nsRoot.exists()) {
						nsRoot = null;
					}
				} catch (Exception ex) {
					// no usable namespace root; nsRoot stays null
				}
			}

		}
	}

	@Override
	public NSNode getNode(NSName node) {
		NSNode retval = null;
		String key = node.toString();

		// The cache is consulted first, so a cached node is returned even when nsRoot is null.
		retval = cache.get(key);

		try {
			if (nsRoot != null && retval == null) {
				File file = getNodeFileName(node.toString());
				if (file.exists()) {
					XMLCoder coder = new XMLCoder();
					Values v;
					try (InputStream in = new FileInputStream(file)) {
						v = coder.decode(in);
					}
					String type = v.getString("node_type");
					// The decoded "node_type" picks the class: the flat file schema type name
					// gives a DocumentDefinition, and any other value, including a missing one,
					// gives a DocumentPartHolder.
					if (DocumentDefinition.FLAT_FILE_SCHEMA_TYPE_NAME.equals(type)) {
						retval = new DocumentDefinition(null, v);
					} else {
						retval = new DocumentPartHolder(null, v);
					}
					// Cached only after a successful decode; a failed read leaves no entry, so the
					// next call retries.
					cache.put(key, retval);
				}
			}
		} catch (Exception ex) {
			// unreadable node file: reported, and whatever was found so far is returned
			Server.logError(ex);
		}

		// Null when there is no root, no file, or decoding failed.
		return retval;
	}

	/**
	 * For "pkg.folder:doc" this builds pkg/folder/doc/node.ndf, using the platform separator,
	 * relative to nsRoot.
	 */
	private File getNodeFileName(String nodeName) {
		String[] parts = pattern.split(nodeName);
		StringBuffer buf = new StringBuffer();
		for (String s : parts) {
			buf.append(s);
			buf.append(File.separatorChar);
		}
		buf.append("node.ndf");
		return new File(nsRoot, buf.toString());
	}

	public void addPackage(NSPackage pkg) {
		throw new RuntimeException("not implemented");
	}

	public NSPackage createPackage(String name) {
		throw new RuntimeException("not implemented");
	}

	public NSService createService(NSPackage pkg, NSName name, int stype) {
		throw new RuntimeException("not implemented");
	}

	public NSService createService(NSPackage pkg, NSName name, NSServiceType stype) {
		throw new RuntimeException("not implemented");
	}

	public void deleteNode(NSName name, boolean permanent, com.wm.app.b2b.server.Package pkg) throws NSException {
		throw new RuntimeException("not implemented");
	}

	public void deleteNode(NSName name, boolean permanent) throws NSException {
		throw new RuntimeException("not implemented");
	}

	public void deleteNode(NSName name) throws NSException {
		throw new RuntimeException("not implemented");
	}

	public void deleteNode(NSNode node) throws NSException {
		throw new RuntimeException("not implemented");
	}

	public void deletePackage(NSPackage pkg) {
		throw new RuntimeException("not implemented");
	}

	@Override
	public NSPackage[] getAllPackages() {
		throw new RuntimeException("Not Implemented");
	}

	/**
	 * Unlike getNode(NSName), the String overload does no lookup and throws.
	 */
	public NSNode getNode(String nodeName) {
		throw new RuntimeException("Not Implemented");
	}

	public IData[] getNodeList() {
		throw new RuntimeException("Not Implemented");
	}

	public Vector getNodes(com.wm.app.b2b.server.Package pkg) {
		throw new RuntimeException("Not Implemented");
	}

	public NSPackage getPackage(String name) {
		throw new RuntimeException("Not Implemented");
	}

	public NSNode getParentNode(NSNode node) {
		throw new RuntimeException("Not Implemented");
	}

	public NSInterface getRootNode() {
		throw new RuntimeException("Not Implemented");
	}

	public Values invoke(NSService svc, Values input) throws Exception {
		throw new RuntimeException("Not Implemented");
	}

	public IData makeNode(NSNode node) throws NSException {
		throw new RuntimeException("Not Implemented");
	}

	public boolean nodeExists(NSName name) {
		throw new RuntimeException("Not Implemented");
	}

	public void putNode(NSNode node, boolean createPath, com.wm.app.b2b.server.Package pkg) {
		throw new RuntimeException("Not Implemented");
	}

	public void putNode(NSNode node, boolean unlock) {
		throw new RuntimeException("Not Implemented");
	}

	public void putNode(NSNode node, com.wm.app.b2b.server.Package pkg) {
		throw new RuntimeException("Not Implemented");
	}

	public void putNode(NSNode node) {
		throw new RuntimeException("Not Implemented");
	}

	protected void registerNode(NSNode node) {
		throw new RuntimeException("Not Implemented");
	}

	public boolean registerRecord(NSRecord record) throws NSException {
		throw new RuntimeException("Not Implemented");
	}

	public boolean registerSchema(NSSchema schema) throws NSException {
		throw new RuntimeException("Not Implemented");
	}

}
