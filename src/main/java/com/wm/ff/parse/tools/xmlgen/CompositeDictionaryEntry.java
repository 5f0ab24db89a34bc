/*
 * Dictionary entry holding a CompositeDefinition; its createDefinition factories build one from
 * IData or from a bound NodeDefinition, and getKey returns the definition key shared with
 * Composite.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;

public class CompositeDictionaryEntry extends DictionaryEntry {

  /**
   * Constructor.
   */
  public CompositeDictionaryEntry() {
    super();
  }

  protected CompositeDictionaryEntry(String key, NodeDefinition definition) {
    super(key, definition);
  }

  public CompositeDictionaryEntry(IData data, ErrorCollector errors) {
    super(data, errors);
  }

  public void setCompositeDefinition(CompositeDefinition def) {
    super.setDefinition(def);
  }

  public CompositeDefinition getCompositeDefinition() {
    // The cast fails with ClassCastException if the stored definition is a Definition other than a
    // CompositeDefinition.
    return (CompositeDefinition) super.getDefinition();
  }

  protected Definition createDefinition(IData data, ErrorCollector errors) {
    return new CompositeDefinition(data, errors);
  }

  protected Definition createDefinition(NodeDefinition def) {
    return new CompositeDefinition(def);
  }

  protected String getKey() {
    return Composite.COMPOSITE_DEFINITION_KEY;
  }

}
