/*
 * Base for nodes given either by a dictionary reference or by an inline definition, together with
 * an ordinal. Subclasses supply the IData keys and the factories that build the reference or
 * definition objects; this class reads and writes those keys and reports a DEF_AND_REF or
 * DEF_OR_REF error when both or neither are present. The two setters keep the pair exclusive:
 * storing one clears the other, and null is ignored.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.StorageException;

abstract class DefOrRef {
  public static String ORDINAL_IDATA_KEY  = "Ordinal";

  private DictionaryReference _reference;
  private Definition _definition;
  /**
   * Defaults to 0; getAsIData writes it only when greater than 0.
   */
  private int _ordinal;
  public DefOrRef() {
  }
  /**
   * If reading the related node throws StorageException, no definition is set, so the object holds
   * neither a reference nor a definition.
   */
  protected DefOrRef(NodeUsage usage) {
      if (usage.isReference()) {
          this.setReference(this.newReferenceFromBoundClass(usage));
      } else { //if no reference, then build own definition
      	try {
      		this.setDefinition(this.newDefinitionFromBoundClass(usage.getRelatedNode()));
      	} catch(StorageException ex ) {
      	}
    }
    _ordinal = usage.getOrdinal();
  }
  /**
   * When both keys are present the reference is set first and then replaced by setDefinition, so
   * the definition is kept and a DEF_AND_REF error is added. The ordinal is read from this same
   * top-level map, not from inside the reference or definition; only the error layer differs.
   */
  protected DefOrRef(IData data, ErrorCollector errors) {
    IDataCursor cur = data.getCursor();
    //either ref or definition.  Both will result in an error
    boolean hasRef = false;
    boolean hasDef = false;
    if(cur.first(getReferenceKey())) {
      hasRef = true;
      errors.enteringLayer(getReferenceKey());
      this.setReference(newReferenceFromIData((IData)cur.getValue(), errors));
      getOrdinal(cur, errors);
      errors.exitingLayer();
    }
    if(cur.first(getDefinitionKey())) {
      hasDef = true;
      errors.enteringLayer(getDefinitionKey());
      Object tmp = cur.getValue();
      // A value that is not an IData is replaced by an empty map, so a definition object is still
      // built instead of a ClassCastException being thrown.
      if(!(tmp instanceof IData)) {
        tmp = IDataFactory.create();
      }
      this.setDefinition(newDefinitionFromIData((IData) tmp, errors));
      getOrdinal(cur, errors);
      errors.exitingLayer();
    }
    if(hasRef && hasDef) {
      errors.addError(Resources.getLocalizedMessage(Resources.DEF_AND_REF));
    }
    cur.destroy();
  }
  /**
   * A missing Ordinal key leaves _ordinal unchanged. "3" gives 3, while "abc" adds the
   * NumberFormatException as an error and keeps the previous value.
   */
  protected void getOrdinal(IDataCursor cur, ErrorCollector errors)  {
    if(cur.first(ORDINAL_IDATA_KEY)) {
    	String tmp = (String)cur.getValue();
    	try {
    		_ordinal = Integer.parseInt(tmp);
    	} catch(NumberFormatException ex) {
    		errors.addError(ex);
    	}
    }
  }
  /**
   * Returns the reference's bound usage, or, for an inline definition, a new NodeUsage named after
   * the caller's name; it returns null when neither is set, and the ordinal is applied only to a
   * non-null result.
   */
  public NodeUsage getAsBoundClass(ErrorCollector errors, String name) {
    NodeUsage retval =null;
    boolean hasRef = false;
    boolean hasDef = false;
    if(isReference()) {
      errors.enteringLayer(getReferenceKey());
      retval = _reference.getAsBoundClass(errors);
      errors.exitingLayer();
      hasRef=true;
    }
    if(_definition!=null) {
      errors.enteringLayer(getDefinitionKey());
      NodeDefinition def = _definition.getAsBoundClass(errors);
      errors.exitingLayer();
      retval = new NodeUsage(name, def, false, 0, 1, false);
      hasDef=true;
    }
    if(hasRef && hasDef) {
      errors.addError(Resources.getLocalizedMessage(Resources.DEF_AND_REF));
    }
    //if it has either retval should not be null
    if(retval!=null) {
    	retval.setOrdinal(_ordinal);
    }
    return retval;
  }
  public IData getAsIData(ErrorCollector errors) {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    //error out if both or neither exist
    boolean hasRef = false;
    boolean hasDef = false;
    if(_reference!=null) {
      errors.enteringLayer(getReferenceKey());
      IDataUtil.put(cur, getReferenceKey(), _reference.getAsIData(errors));
      errors.exitingLayer();
      hasRef = true;
    }
    if(_definition!=null) {
      errors.enteringLayer(getDefinitionKey());
      IData def = _definition.getAsIData(errors);
      IDataUtil.put(cur,getDefinitionKey(), def);
      errors.exitingLayer();
      hasDef = true;
    }
    //output _ordinal, either the layer we got it from or the usage I was built from
    if(_ordinal>0) {
    	IDataUtil.put(cur, ORDINAL_IDATA_KEY, String.valueOf(_ordinal));
    }
    if(hasRef && hasDef) {
      errors.addError(Resources.getLocalizedMessage(Resources.DEF_AND_REF));
    } else if(!hasRef && !hasDef) {
      errors.addError(Resources.getLocalizedMessage(Resources.DEF_OR_REF,getReferenceKey(), getDefinitionKey()));
    }
    cur.destroy();
    return retval;
  }
  public boolean isReference() {
    boolean retval = false;
    if(_reference!=null) {
      retval=true;
    }
    return retval;
  }
  public DictionaryReference getReference() {
    return _reference;
  }
  /**
   * A null argument leaves both fields as they were; a non-null one also drops any definition.
   */
  public void setReference(DictionaryReference ref) {
    if(ref!=null) {
      _reference=ref;
      _definition=null;
    }
  }
  public Definition getDefinition() {
    return _definition;
  }
  public void setDefinition(Definition def) {
	  if(def!=null) {
      _definition = def;
      _reference = null;
	  }
  }
  public void setOrdinal(int ordinal) {
    _ordinal = ordinal;
  }
  public int getOrdinal() {
    return _ordinal;
  }
  /**
   * Hooks each subclass fills in: the key names used in IData, and how to build its reference and
   * definition objects from a bound class or from IData.
   */
  protected abstract String getReferenceKey();
  protected abstract String getDefinitionKey();
  protected abstract DictionaryReference newReferenceFromBoundClass(NodeUsage usage);
  protected abstract Definition newDefinitionFromBoundClass(NodeDefinition def);
  protected abstract DictionaryReference newReferenceFromIData(IData data, ErrorCollector errors);
  protected abstract Definition newDefinitionFromIData(IData data, ErrorCollector errors);
}
