package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.interfaces;

public class CompositeDefinition extends Definition {

  public static final String COMPOSITE_VALIDATOR_KEY = "CompositeValidator";
  public static final String COMPOSITE_ELEMENT_KEY = "CompositeElements";
  public static final String CHECK_FIELDS_KEY = "CheckFields";
  public static final String ID_CODE_KEY = "IDCode";

  protected CompositeValidator _compositeValidator;
  protected CompositeElement _compositeElement;
  protected boolean _checkFields;
  protected String  _idCode;

  protected CompositeDefinition(NodeDefinition compositeDefinition) {
    super(compositeDefinition);
    interfaces.NodeValidator validator = compositeDefinition.getValidator();
    if (validator != null) {
      _compositeValidator = new CompositeValidator(validator);
    }
    NodeUsage[] usage = compositeDefinition.getNodeUsages();
    if (usage != null) {
      _compositeElement = new CompositeElement(usage);
    }
    _checkFields = compositeDefinition.checkFields();
    _idCode = compositeDefinition.getIDCode();
  }

  /**
   * Each child is read inside its own error layer so messages name the key they came from.
   */
  protected CompositeDefinition(IData data, ErrorCollector errors) {
    super(data, errors);
    // grab all of the IData and populate the proper objects
    IDataCursor cur = data.getCursor();
    // now grab the composite validator if it is there
    errors.enteringLayer(COMPOSITE_VALIDATOR_KEY);
    if (cur.first(COMPOSITE_VALIDATOR_KEY)) {
      _compositeValidator = new CompositeValidator((IData) cur.getValue(), errors);
    }
    errors.exitingLayer();
    // next grab the composite element(s)
    errors.enteringLayer(COMPOSITE_ELEMENT_KEY);
    if (cur.first(COMPOSITE_ELEMENT_KEY)) {
      IData val = (IData) cur.getValue();
      if (val != null) {
        _compositeElement = new CompositeElement(val, errors);
      }
    }
    errors.exitingLayer();
    // and last, but not least, grab the field check (assume false not present)
    if (cur.first(CHECK_FIELDS_KEY)) {
      String tmp = (String) cur.getValue();
      if ("true".equalsIgnoreCase(tmp)) {
        _checkFields = true;
      } else {
        _checkFields = false;
      }
    }
    if(cur.first(ID_CODE_KEY)) {
    	_idCode = (String) cur.getValue();
    }
    cur.destroy();
  }

  /**
   * @see com.wm.ff.parse.tools.xmlgen.Definition#getAsBoundClass(ErrorCollector)
   */
  public NodeDefinition getAsBoundClass(ErrorCollector errors) {
    // The node type is fixed at 1 for composite definitions.
    NodeDefinition retval = new NodeDefinition(NodeDefinition.COMPOSITE_DEF);
    retval.setFieldCheck(_checkFields);
    errors.enteringLayer(COMPOSITE_VALIDATOR_KEY);
    if (_compositeValidator != null) {
      retval.setValidator(_compositeValidator.getAsBoundClass(errors));
    }
    errors.exitingLayer();
    if (_compositeElement != null) {
      errors.enteringLayer(COMPOSITE_ELEMENT_KEY);
      retval.setNodeUsages(_compositeElement.getAsBoundClass(errors));
      errors.exitingLayer();
    } else {
      // A composite with no elements is still built, but with a warning.
      errors.addWarning(Resources.getLocalizedMessage(Resources.NO_COMPOSITE_ELEMENTS));
    }
    retval.setIDCode(_idCode);
    alterBoundClass(retval, errors);
    return retval;
  }

  /**
   * @see com.wm.ff.parse.tools.xmlgen.Definition#getAsIData(ErrorCollector)
   */
  public IData getAsIData(ErrorCollector errors) {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    errors.enteringLayer(COMPOSITE_VALIDATOR_KEY);
    // An empty validator is left out of the IData rather than written as an empty entry.
    if ((_compositeValidator != null) && (!_compositeValidator.isEmpty())) {
      IDataUtil.put(cur, COMPOSITE_VALIDATOR_KEY, _compositeValidator.getAsIData(errors));
    }
    errors.exitingLayer();
    if (_compositeElement != null) {
      errors.enteringLayer(COMPOSITE_ELEMENT_KEY);
      IDataUtil.put(cur, COMPOSITE_ELEMENT_KEY, _compositeElement.getAsIData(errors));
      errors.exitingLayer();
    } else {
      errors.addWarning(Resources.getLocalizedMessage(Resources.NO_COMPOSITE_ELEMENTS));
    }
    // Always written, so reading the IData back restores the same value.
    IDataUtil.put(cur, CHECK_FIELDS_KEY, _checkFields ? "true" : "false");
    if(_idCode != null) {
    	IDataUtil.put(cur, ID_CODE_KEY, _idCode);
    }
    // Subclass hook that runs after the composite keys are in place, so it can add to or override
    // them.
    alterIData(cur, errors);
    cur.destroy();
    return retval;
  }

  /**
   * Returns the composite validator object.
   *
   * @return the composite validator object
   */
  public CompositeValidator getCompositeValidator() {
    return _compositeValidator;
  }

  /**
   * Sets the composite validator object.
   *
   * @param compositeValidator the composite validator object
   */
  public void setCompositeValidator(CompositeValidator compositeValidator) {
    _compositeValidator = compositeValidator;
  }

  /**
   * Returns the composite element object.
   *
   * @return the composite element object
   */
  public CompositeElement getCompositeElement() {
    return _compositeElement;
  }

  /**
   * Sets the composite element object.
   *
   * @param compositeElement the composite element object
   */
  public void setCompositeElement(CompositeElement compositeElement) {
    _compositeElement = compositeElement;
  }

  /**
   * Returns the field check of the composite definition (true if exists, false otherwise).
   *
   * @return the field check of the composite definition
   */
  public boolean getCheckFields() {
    return _checkFields;
  }

  /**
   * Sets the field check of the composite definition.
   *
   * @param val true if field check exists; false otherwise
   */
  public void setCheckFields(boolean val) {
    _checkFields = val;
  }

  /**
   * Sets the IDCode of the composite definition.
   * @param idCode the IDCode
   */
  public void setIDCode(String idCode) {
	  _idCode = idCode;
  }
  
  /** 
   * Returns the IDCode of the composite definition.
   * @return the IDCode
   */
  public String getIDCode() {
	  return _idCode;
  }
}
