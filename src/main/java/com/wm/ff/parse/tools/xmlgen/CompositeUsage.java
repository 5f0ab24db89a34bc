/*
 * Holds one composite usage (name, mandatory flag, composite definition and optional extractor)
 * and converts it between three forms: a NodeUsage bound class, an IData map keyed by the four
 * constants, and these bean fields. The constructors fill the fields from a NodeUsage or an IData,
 * and getAsBoundClass and getAsIData build the two outputs from them. Every step is wrapped in
 * ErrorCollector enter/exit calls so that reported problems carry the key path where they arose.
 * Those calls must stay paired and in order when steps are added or moved.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.interfaces;

public class CompositeUsage {
  public static final String COMPOSITE_NAME_KEY      = "CompositeName";
  public static final String MANDATORY_KEY           = "Mandatory";
  public static final String COMPOSITE_KEY           = "Composite";
  public static final String COMPOSITE_EXTRACTOR_KEY = "CompositeExtractor";
  protected String            _compositeName;
  protected boolean           _mandatory;
  protected Composite         _composite;
  protected CompositeExtractor _compositeExtractor;
  public CompositeUsage() {
  }
  /**
   * Copies name and mandatory flag straight from the usage and wraps it in a Composite; the
   * extractor is wrapped only when the usage has one, so _compositeExtractor stays null otherwise.
   */
  protected CompositeUsage(NodeUsage compositeUsage) {
    _compositeName = compositeUsage.getName();
    _mandatory   = compositeUsage.isManditory();
    _composite = new Composite(compositeUsage);
    interfaces.NodeExtractor tmp = compositeUsage.getExtractor();
    if(tmp!=null) {
      _compositeExtractor = new CompositeExtractor(tmp);
    }
  }
  /**
   * Each key is read inside its own error layer. A missing key leaves its field at the Java
   * default (null or false), so a map with no Composite key later triggers the NULL_DEFINITION
   * error in getAsBoundClass.
   */
  protected CompositeUsage(IData data, ErrorCollector errors) {
    IDataCursor cur = data.getCursor();
    errors.enteringLayer(COMPOSITE_NAME_KEY);
    if(cur.first(COMPOSITE_NAME_KEY)) {
      _compositeName = (String)cur.getValue();
    }
    errors.exitingLayer();
    errors.enteringLayer(MANDATORY_KEY);
    if(cur.first(MANDATORY_KEY)) {
      // Any casing of "true" gives true; any other text, for example "yes" or "1", gives false.
      _mandatory = "true".equalsIgnoreCase((String)cur.getValue());
    }
    errors.exitingLayer();
    errors.enteringLayer(COMPOSITE_KEY);
    if(cur.first(COMPOSITE_KEY)) {
      _composite = new Composite((IData)cur.getValue(), errors);
    }
    errors.exitingLayer();
    errors.enteringLayer(COMPOSITE_EXTRACTOR_KEY);
    if(cur.first(COMPOSITE_EXTRACTOR_KEY)) {
      _compositeExtractor = new CompositeExtractor((IData)cur.getValue(), errors);
    }
    errors.exitingLayer();
    cur.destroy();
  }
  public NodeUsage getAsBoundClass(ErrorCollector errors) {
    errors.enteringLayer(COMPOSITE_KEY);
    errors.enteringNamedLayer(_compositeName);
    NodeUsage retval;
    if(_composite == null) {
      // a usage built from IData without a Composite key has no definition: reported, and the
      // usage is bound without one
      errors.addError(Resources.getLocalizedMessage(Resources.NULL_DEFINITION));
      retval = new NodeUsage();
    } else {
      retval = _composite.getAsBoundClass(errors, _compositeName);
    }
    errors.exitingLayer();
    // Name and mandatory flag are set after the definition is bound, so they override whatever the
    // Composite produced, and they are applied even to the empty NodeUsage from the null branch.
    retval.setName(_compositeName);
    retval.setManditory(_mandatory);
    errors.enteringLayer(COMPOSITE_EXTRACTOR_KEY);
    if(_compositeExtractor!=null) {
      retval.setExtractor(_compositeExtractor.getAsBoundClass(errors));
    } else {
      // no extractor given, only warn
      errors.addWarning(Resources.getLocalizedMessage(Resources.NO_EXTRACTOR_DEFINED, ""));
    }
    errors.exitingLayer();
    errors.exitingNamedLayer();
    return retval;
  }
  public IData getAsIData(ErrorCollector errors) {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    IDataUtil.put(cur, COMPOSITE_NAME_KEY, String.valueOf(_compositeName));
    // Stored as the text "true" or "false", which the IData constructor reads back through its
    // case-insensitive comparison.
    IDataUtil.put(cur, MANDATORY_KEY, String.valueOf(_mandatory));
    
    errors.enteringLayer(COMPOSITE_KEY);
    // The Composite and extractor keys are written only for non-null fields, so a round trip
    // through the IData constructor leaves those fields null again.
    if(_composite!=null) {
      IDataUtil.put(cur, COMPOSITE_KEY, _composite.getAsIData(errors));
    }
    errors.exitingLayer();
    
    errors.enteringLayer(COMPOSITE_EXTRACTOR_KEY);
    if(_compositeExtractor!=null) {
      IDataUtil.put(cur, COMPOSITE_EXTRACTOR_KEY, _compositeExtractor.getAsIData(errors));
    }
    errors.exitingLayer();
    
    cur.destroy();
    return retval;
  }
  public String getCompositeName() {
    return _compositeName;
  }
  public void setCompositeName(String compositeName) {
    _compositeName = compositeName;
  }
  public boolean getMandatory() {
    return _mandatory;
  }
  public void setMandatory(boolean mandatory) {
    _mandatory = mandatory;
  }
  public Composite getComposite() {
    return _composite;
  }
  public void setComposite(Composite composite) {
    _composite = composite;
  }
  public CompositeExtractor getCompositeExtractor() {
    return _compositeExtractor;
  }
  public void setCompositeExtractor(CompositeExtractor compositeExtractor) {
    _compositeExtractor = compositeExtractor;
  }
}
