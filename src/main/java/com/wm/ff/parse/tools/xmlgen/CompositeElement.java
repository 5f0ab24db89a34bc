package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeUsage;

public class CompositeElement {

  public static final String FIELD_USAGE_KEY = "FieldUsage";

  protected FieldUsage[] _fieldUsage;
  
  /**
   * Constructor.
   */
  public CompositeElement() {
    super();
  }

  protected CompositeElement(NodeUsage[] usages) {
    _fieldUsage = new FieldUsage[usages.length];
    for (int i = 0; i < usages.length; i++) {
      _fieldUsage[i] = new FieldUsage(usages[i]);
    }
  }

  /**
   * Field usages are read in order; each gets an error layer holding its index.
   */
  protected CompositeElement(IData data, ErrorCollector errors) {
    IDataCursor cur = data.getCursor();
    if (cur.first(FIELD_USAGE_KEY)) {
      IData[] val = (IData[]) cur.getValue();
      if (val != null) {
        _fieldUsage = new FieldUsage[val.length];
        boolean adjust = false;
        for (int i = 0; i < val.length; i++) {
          errors.enteringLayer(FIELD_USAGE_KEY, i);
          _fieldUsage[i] = new FieldUsage(val[i], errors);
          // check and potentially fix the first field extractor if it has a
          // position of 1
          // basically, check for it to be a nth field extractor, then have
          // the possibility to adjust the index
          FieldExtractor fieldExtractor = _fieldUsage[i].getFieldExtractor();
          if (fieldExtractor instanceof NthFieldExtractor) {
            NthFieldExtractor nthFieldExtractor = (NthFieldExtractor) fieldExtractor;
            int pos = nthFieldExtractor.getFieldPosition();
            // When the first field uses position 1, positions are treated as one-based and every
            // following nth extractor is shifted down by one. For example positions 1,2,3 become
            // 0,1,2, while 0,1,2 stay as they are.
            if ((i == 0) && (pos == 1)) {
              adjust = true;
            }
            if (adjust) {
              nthFieldExtractor.setFieldPosition(pos - 1);
            }
          }
          errors.exitingLayer();
        }
      }
    }
    cur.destroy();
  }

  /**
   * Returns null when no field usages are set.
   */
  public NodeUsage[] getAsBoundClass(ErrorCollector errors) {
    NodeUsage[] retval = null;
    if (_fieldUsage != null) {
      retval = new NodeUsage[_fieldUsage.length];
      for (int i = 0; i < _fieldUsage.length; i++) {
        errors.enteringLayer(FIELD_USAGE_KEY, i);
        retval[i] = _fieldUsage[i].getAsBoundClass(errors);
        errors.exitingLayer();
      }
    }
    return retval;
  }

  public IData getAsIData(ErrorCollector errors) {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    if (_fieldUsage != null) {
      IData[] val = new IData[_fieldUsage.length];
      for (int i = 0; i < _fieldUsage.length; i++) {
        errors.enteringLayer(FIELD_USAGE_KEY, i);
        val[i] = _fieldUsage[i].getAsIData(errors);
        errors.exitingLayer();
      }
      IDataUtil.put(cur, FIELD_USAGE_KEY, val);
    }
    cur.destroy();
    return retval;
  }

  /**
   * Returns an array of field usage objects.
   *
   * @return an array of field usage objects
   */
  public FieldUsage[] getFieldUsage() {
    return _fieldUsage;
  }

  /**
   * Sets an array of field usage objects.
   *
   * @param fieldUsage an array of field usage objects
   */
  public void setFieldUsage(FieldUsage[] fieldUsage) {
    _fieldUsage = fieldUsage;
  }

}
