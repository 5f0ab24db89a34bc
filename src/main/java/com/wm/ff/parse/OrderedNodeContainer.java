/*
 * Stores an ordered list of NodeHolder entries, each pairing a NodeUsage with an optional nested
 * container, which forms a tree of permitted nodes. The tree is built with addNode and addAsChild,
 * written to IData as an array under "Nodes", and copied by encoding and decoding that IData. The
 * nested OrderedContainerIterator walks one level with a cursor index. isAllowed searches forward
 * from the cursor for a name or alternate name and remembers the first mandatory entry it passes,
 * which getSkippedNode then reports. getAllowedChildren and getChildIterator descend into the
 * current entry's children. The list is created lazily, and size, lookups and serialization treat
 * a null list as empty.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

/**
 * A container which allows for a hierarchical mapping of data to a
 * document structure.
 */
public class OrderedNodeContainer implements interfaces.NodeUsageContainer {

  public static final String NODES_KEY = "Nodes";

  /**
   * Holds NodeHolder elements and stays null until the first addNode call or a setIData call with
   * a non-empty array.
   */
  List _nodes;


  /**
   * Appends at the end, and children may be null for a leaf entry.
   */
  public void addNode(NodeUsage usage, interfaces.NodeUsageContainer children) {
    NodeHolder holder = new NodeHolder();
    holder.usage = usage;
    holder.children = children;
    if (_nodes == null) {
      _nodes = new ArrayList();
    }
    _nodes.add(holder);
  }


  /**
   * Counts entries with a non-null usage and recurses only into children that are
   * OrderedNodeContainers. For example, two entries where the second has a child container of
   * three usages gives 2 + 3 = 5.
   */
  public int getTotalSize() {
    int retval = 0;

    for (int i = 0; _nodes != null && i < _nodes.size(); i++) {
      NodeHolder tmp = (NodeHolder) _nodes.get(i);
      if (tmp.usage != null) {
        retval++;
      }
      if (tmp.children != null && tmp.children instanceof OrderedNodeContainer) {
        retval += ((OrderedNodeContainer) tmp.children).getTotalSize();
      }
    }
    return retval;
  }

  /**
   * ArrayList.add throws if pos is greater than size, so on a new container only pos 0 is
   * accepted.
   */
  public void addNode(NodeHolder holder, int pos) {
    if (_nodes == null) {
      _nodes = new ArrayList();
    }
    _nodes.add(pos, holder);
  }

  public void removeNode(int pos) {
    if (_nodes != null) {
      _nodes.remove(pos);
    }
  }

  /**
   * Attaches the usage under the last entry, creating that entry's child container if needed. An
   * empty container returns null and adds nothing, and children of another container type cause a
   * ClassCastException.
   */
  public OrderedNodeContainer addAsChild(NodeUsage usage) {
    OrderedNodeContainer retval = null;
    if (_nodes != null && !_nodes.isEmpty()) {
      int end = _nodes.size() - 1;
      NodeHolder holder = (NodeHolder) _nodes.get(end);
      if (holder.children == null) {
        holder.children = new OrderedNodeContainer();
      }
      retval = (OrderedNodeContainer) holder.children;
      retval.addNode(usage, null);
    }
    return retval;
  }

  /**
   * Out-of-range indexes, -1 included, give null rather than an exception.
   */
  public NodeUsage getUsageAt(int i) {
    NodeUsage retval = null;
    if (_nodes != null && i >= 0 && _nodes.size() > i) {
      retval = ((NodeHolder) _nodes.get(i)).usage;
    }
    return retval;
  }

  public interfaces.NodeUsageContainer getChildrenAt(int i) {
    interfaces.NodeUsageContainer retval = null;
    if (_nodes != null && i >= 0 && _nodes.size() > i) {
      retval = ((NodeHolder) _nodes.get(i)).children;
    }
    return retval;
  }

  /**
   * There is no null or bounds check here, so an empty container or a bad index throws.
   */
  public NodeHolder getHolderAt(int i) {
    return (NodeHolder) _nodes.get(i);
  }

  public int size() {
    return _nodes == null ? 0 : _nodes.size();
  }

  /**
   * Each call returns a new iterator positioned before the first entry, and the same class serves
   * as both iterator kinds.
   */
  public interfaces.NodeUsageIterator getNodeUsageIterator() {
    return new OrderedContainerIterator(this);
  }

  public interfaces.NodeContainerIterator getContainerIterator() {
    return new OrderedContainerIterator(this);
  }

  public interfaces.NodeUsageIterator getAlternateNameIterator() {
    return new OrderedContainerIterator(this, true);
  }

  /**
   * A missing key or an empty array leaves the existing list untouched rather than clearing it,
   * and each element must be a NodeHolder.
   */
  public void setIData(IData data) {
    if (data != null) {
      IDataCursor cur = data.getCursor();
      try {
        if (cur.first(NODES_KEY)) {
          IDataCodable[] nodes = (IDataCodable[]) cur.getValue();
          if (nodes != null && nodes.length > 0) {
            _nodes = new ArrayList(nodes.length);
            for (int i = 0; i < nodes.length; i++) {
              _nodes.add((NodeHolder) nodes[i]);
            }
          }
        }
      }
      finally {
        cur.destroy();
      }
    }
  }

  public IData getIData() {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    try {
      // An empty container writes no "Nodes" key, so reading it back through setIData leaves the
      // list null.
      if (_nodes != null && _nodes.size() > 0) {
        NodeHolder[] nodes = new NodeHolder[_nodes.size()];
        nodes = (NodeHolder[]) _nodes.toArray(nodes);
        cur.insertAfter(NODES_KEY, nodes);
      }
    }

    finally {
      cur.destroy();
    }
    return retval;
  }

  public String toString() {
    String retval = "OrderedNodeContainer";
    boolean started = false;
    for (int i = 0; _nodes != null && i < _nodes.size(); i++) {
      if (started) {
        retval += ", ";
      }
      started = true;
      NodeUsage nu = getUsageAt(i);
      retval += Util.getBytes(nu.getName()) +
        (nu.isManditory() ? ";M" : ";O") + ";" + nu.getMaxOccur() + " ";

      retval += "";
    }

    if (!started) {
      retval += "\tempty";
    }
    return retval;
  }

  /**
   * Iterator used to walk over container
   */
  public static class OrderedContainerIterator implements interfaces.NodeUsageIterator,
    interfaces.NodeContainerIterator {
    /**
     * _index is -1 before the first match, and _skippedIndex is -1 when the last search passed no
     * mandatory entry.
     */
    int _index;
    int _skippedIndex;
    OrderedNodeContainer _container;
    boolean _useAltName;

    OrderedContainerIterator(OrderedNodeContainer container) {
      _container = container;
      _index = -1;
    }

    OrderedContainerIterator(OrderedNodeContainer container, boolean altName) {
      this(container);
      _useAltName = altName;
    }

    public interfaces.NodeUsageContainer getContainer() {
      return _container;
    }

    public interfaces.NodeUsageIterator getNewNodeUsageIterator() {
      return new OrderedContainerIterator(_container, _useAltName);
    }

    public boolean isAllowed(String key) {
      return isAllowed(key, false);
    }

    /**
     * If the current entry may occur only once, the search starts after it, otherwise at it, which
     * allows repeats. For example, with [A max 1, B mandatory, C] and the cursor on A,
     * isAllowed("C") starts at 1, records B as skipped at 1 and moves the cursor to 2. A miss
     * returns false and leaves _index unchanged.
     */
    public boolean isAllowed(String key, boolean validateWithoutRecordIdentifier) {
      boolean retval = false;
      _skippedIndex = -1;
      int size = _container.size();
      if(key != null && !validateWithoutRecordIdentifier) {
      // start at the current node, or after it if it may occur only once

      int start = -1;
      NodeUsage node = null;

      if (_index == -1) {
        start = 0;
      }
      else {
        start = _index;
        if (_index < size) {
          node = _container.getUsageAt(_index);
          if (node.getMaxOccur() == 1) {
            start++;
          }
        }
      }

      for (int i = start; i < size; i++) {
        node = _container.getUsageAt(i);
        String toCompare;
        if (!_useAltName) {
          toCompare = node.getName();
        }
        else {
          toCompare = node.getAlternateName();
        }
        if (toCompare.equals(key)) {
          retval = true;
          _index = i;
          break;
        }
        if (_skippedIndex == -1 && i != _index && node.isManditory()) {
          _skippedIndex = i;
        }
      }
      }
      else if(validateWithoutRecordIdentifier){
    	  // With this flag set the key is ignored, every call succeeds and the cursor resets to
    	  // the first entry.
    	  retval = true;
    	  _index = 0;
      }
      return retval;
    }

    public NodeUsage getNodeUsage() {
      return _container.getUsageAt(_index);
    }

    public interfaces.NodeUsageIterator getAllowedChildren() {
      interfaces.NodeUsageIterator retval = null;
      interfaces.NodeUsageContainer tmp = _container.getChildrenAt(_index);
      if (tmp != null) {
        retval = tmp.getNodeUsageIterator();
      }
      return retval;
    }

    /**
     * Each call returns the next mandatory entry between _skippedIndex and the cursor and moves
     * _skippedIndex past it. In the example above, the first call returns B and the second returns
     * null and resets _skippedIndex to -1.
     */
    public NodeUsage getSkippedNode() {
      NodeUsage retval = null;
      if (_skippedIndex != -1) {
        for (int i = _skippedIndex;
             i < _index && i < _container.size(); i++) {
          NodeUsage node = _container.getUsageAt(i);
          if (node.isManditory()) {
            _skippedIndex = i + 1;
            retval = node;
            break;
          }
        }
        if (retval == null) {
          _skippedIndex = -1;
        }
      }
      return retval;
    }

    /**
     * Moves the cursor to the first mandatory entry after it and clears the skipped marker. When
     * none is found it returns null and leaves the cursor where it was.
     */
    public NodeUsage nextManditory() {
      NodeUsage retval = null;
      NodeUsage node = null;
      _skippedIndex = -1;

      int start = (_index == -1) ? 0 : _index + 1;
      for (int i = start; i < _container.size(); i++) {
        node = _container.getUsageAt(i);
        if (i != _index && node.isManditory()) {
          _index = i;
          retval = node;
          break;
        }
      }
      return retval;
    }

    public String toString() {
      return _container.toString() + ": " + _index;
    }

    /**
     * Advances by exactly one entry, and returns false without moving when already on the last
     * entry.
     */
    public boolean next() {
      boolean retval = false;
      if (_index + 1 < _container.size()) {
        retval = true;
        _index++;
      }
      return retval;
    }
    
    public interfaces.NodeUsageContainer getChildContainer() {
      return _container.getChildrenAt(_index);
    }
    public interfaces.NodeContainerIterator getChildIterator() {
      interfaces.NodeContainerIterator retval = null;
      interfaces.NodeUsageContainer tmp = _container.getChildrenAt(_index);
      if (tmp != null) {
        retval = tmp.getContainerIterator();
      }
      return retval;
    }
  }

  /**
   * Goes through Util.encodeIData and Util.decodeString, and the new container gets its own list
   * from setIData rather than sharing this one.
   */
  public interfaces.NodeUsageContainer copy() {
    String tmp = Util.encodeIData(getIData());
    IData copy = Util.decodeString(tmp);
    OrderedNodeContainer retval = new OrderedNodeContainer();
    retval.setIData(copy);
    return retval;
  }


}
