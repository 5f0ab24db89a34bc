/*
 * Pairs a node usage with the container of its children and converts the pair to and from IData
 * under the keys NodeUsage and Children, so that it is coded with the schema that holds it.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

/**
 * An entry of a node container: a node usage and the container of its children, saved with the
 * schema that holds it.
 */
public class NodeHolder implements IDataCodable {

  public static final String USAGE_KEY = "NodeUsage";
  public static final String CHILDREN_KEY = "Children";

  NodeUsage usage;
  interfaces.NodeUsageContainer children;

  /**
   * Used when decoding: the holder is created empty and filled through setIData.
   */
  public NodeHolder() {
  }

  public NodeHolder(NodeUsage usage, interfaces.NodeUsageContainer children) {
    this.usage = usage;
    this.children = children;
  }

  public NodeUsage getUsage() {
    return usage;
  }

  public void setUsage(NodeUsage usage) {
    this.usage = usage;
  }

  public interfaces.NodeUsageContainer getChildren() {
    return children;
  }

  public void setChildren(interfaces.NodeUsageContainer children) {
    this.children = children;
  }

  public void setIData(IData data) {
    IDataCursor cur = data.getCursor();
    try {
      // A missing key leaves that field as it was, and the cursor is destroyed even when a cast
      // fails.
      if (cur.first(USAGE_KEY)) {
        usage = (NodeUsage) cur.getValue();
      }
      if (cur.first(CHILDREN_KEY)) {
        children = (interfaces.NodeUsageContainer) cur.getValue();
      }
    }
    finally {
      cur.destroy();
    }
  }

  public IData getIData() {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    try {
      cur.insertAfter(USAGE_KEY, usage);
      cur.insertAfter(CHILDREN_KEY, children);
    }
    finally {
      cur.destroy();
    }
    return retval;
  }
}
