/*
 * Tracks a position as a root name plus a stack of integer counters, which toString joins with '~'
 * into a lookup key such as "DOC~2~0". push adds a level, inc and setValue change the counter on
 * top in place, and pop drops the top level.
 */
package com.wm.ff.parse.tools.build;

import com.wm.data.MInteger;

import java.util.Iterator;
import java.util.Stack;

public class ChangedLocation {

  String _root;
  Stack _path = new Stack();
  /**
   * Mirrors the entry on top of the stack so inc and setValue can change that counter in place; it
   * is null when the path is empty.
   */
  MInteger _top;

  public ChangedLocation(String docName) {
    this();
    setRoot(docName);
  }

  protected ChangedLocation() {
  }

  public void setRoot(String root) {
    _root = root;
    _path.clear();
    _top = null;
  }

  public int getPathLength(){
    return _path.size();
  }

  public String toString() {
    StringBuffer retval = new StringBuffer();
    if (_root != null) {
      retval.append(_root);
      if (_path != null) {
        Iterator i = _path.iterator();
        while (i.hasNext()) {
          retval.append('~');
          retval.append(i.next().toString());
        }
      }
    }
    return retval.toString();
  }

  public void push() {
    push(0);
  }

  public void push(int i) {
    _top = new MInteger(i);
    _path.push(_top);
  }

  public void pop() {
    _top = null; // safety first
    if (!_path.isEmpty()) {
      _path.pop();
      if (!_path.isEmpty()) {
        _top = (MInteger) _path.peek();
      }
    }
  }

  /**
   * Needs at least one pushed level, because _top is used without a null check, unlike setValue.
   */
  public void inc(int amount) {
    _top.setValue(_top.getValue() + amount);
  }

  public void inc() {
    inc(1);
  }

  public void setValue(int i) {
    if (_top != null) {
      _top.setValue(i);
    }
  }

}
