/*
 * Stand-in for the integration server's NSNode: a namespace node with a name, a package and a
 * type. Its Values (what a node.ndf file holds) and its IData carry "node_nsName", "node_type"
 * and "node_pkg"; none of these methods call back into a subclass's overrides.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

public abstract class NSNode implements Cloneable {
    public static final String KEY_NAME = "node_nsName";
    public static final String KEY_TYPE = "node_type";
    public static final String KEY_PACKAGE = "node_pkg";

    private NSPackage pkg;
    private NSName nsName;
    private NSType type;

    protected NSNode(Namespace ns, NSPackage pkg, NSName name, NSType type) {
        this.pkg = pkg;
        this.nsName = name;
        this.type = type;
    }

    protected NSNode(Namespace ns, Values values) {
        readNames(values);
    }

    private void readNames(IData data) {
        if (data == null) {
            return;
        }
        IDataCursor cur = data.getCursor();
        String name = IDataUtil.getString(cur, KEY_NAME);
        String typeName = IDataUtil.getString(cur, KEY_TYPE);
        String pkgName = IDataUtil.getString(cur, KEY_PACKAGE);
        if (name != null) {
            nsName = NSName.create(name);
        }
        if (typeName != null) {
            type = NSType.create(typeName);
        }
        if (pkgName != null && pkg == null) {
            pkg = new NSPackage(pkgName);
        }
    }

    private void writeNames(IData data) {
        IDataCursor cur = data.getCursor();
        IDataUtil.put(cur, KEY_NAME, nsName == null ? null : nsName.toString());
        IDataUtil.put(cur, KEY_TYPE, type == null ? null : type.getType());
        IDataUtil.put(cur, KEY_PACKAGE, pkg == null ? null : pkg.getName());
    }

    public NSName getNSName() {
        return nsName;
    }

    public void setNSName(NSName name) {
        this.nsName = name;
    }

    public NSPackage getPackage() {
        return pkg;
    }

    public void setPackage(NSPackage pkg) {
        this.pkg = pkg;
    }

    public Values getValues() {
        Values v = new Values();
        writeNames(v);
        return v;
    }

    public void setValues(Values values) {
        readNames(values);
    }

    public IData getAsData() {
        IData data = IDataFactory.create();
        writeNames(data);
        return data;
    }

    public void setFromData(IData data) {
        readNames(data);
    }

    public NSReference[] getDependencies() {
        return NSReference.REFERENCE_NONE;
    }

    public boolean nodeChanged(NSName oldName, NSName newName) {
        return false;
    }

    /** A field-by-field copy of the same class; subclasses copy their own state on top. */
    public Object deepClone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
