package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeExtractorImpl;
import com.wm.ff.parse.interfaces;

/**
 * Description: CompositeExtractor represents an object in the document list
 * usually generated from the IData for a selector. This class can be created
 * from a bound class representation or an IData representation.
 */
public class CompositeExtractor {

  public static final String FIELD_POSITION_KEY = "FieldPosition";
  protected int _fieldPosition;

  /**
   * Default constructor that allocates values for a composite extractor.
   * 
   * @param position
   *          the index value used to extract the field for the extractor
   */
  public CompositeExtractor(int position) {
    _fieldPosition = position;
  }

  /**
   * Constructor that creates a CompositeExtractor out of a bound class
   * CompositeExtractor.
   * 
   * @param compositeExtractor
   *          the bound class representation of a composite extractor
   */
  protected CompositeExtractor(interfaces.NodeExtractor compositeExtractor) {
    _fieldPosition = ((NodeExtractorImpl.CompositeExtractor) compositeExtractor).getFieldIndex();
  }

  /**
   * Constructor for a CompositeExtractor from the IData representation.
   * 
   * @param data
   *          the IData representation of a composite extractor
   * @param errors
   *          the side car used to communicate messages related to this node
   */
  protected CompositeExtractor(IData data, ErrorCollector errors) {
    // A missing key leaves the position at 0.
    IDataCursor cur = data.getCursor();
    errors.enteringLayer(FIELD_POSITION_KEY);
    if (cur.first(FIELD_POSITION_KEY)) {
      String tmp = (String) cur.getValue();
      try {
        _fieldPosition = Integer.parseInt(tmp);
        // A negative value is reported but still stored.
        if (_fieldPosition < 0) {
          errors.addError(Resources.getLocalizedMessage(Resources.MUST_BE_INT_GT_ZERO, tmp));
        }
      } catch (NumberFormatException e) {
        // An unparsable value is reported and the position stays 0.
        errors.addError(Resources.getLocalizedMessage(Resources.MUST_BE_INT_GT_ZERO, tmp));
      }
    }
    errors.exitingLayer();
    cur.destroy();
  }

  /**
   * Returns the bound class (CompositeExtractor) representation of the
   * composite extractor that was defined for this object when the object was
   * initialized.
   * 
   * @param errors
   *          the side car used to communicate messages related to this node
   * @return the bound class representation of the composite extractor for this
   *         object
   */
  public interfaces.NodeExtractor getAsBoundClass(ErrorCollector errors) {
    interfaces.NodeExtractor retval = new NodeExtractorImpl.CompositeExtractor(_fieldPosition);
    return retval;
  }

  /**
   * Returns the IData representation of the composite extractor that was
   * defined for this object when the object was initialized.
   * 
   * @param errors
   *          the side car used to communicate messages related to this node
   * @return the IData representation of the composite extractor for this object
   */
  public IData getAsIData(ErrorCollector errors) {
    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();
    IDataUtil.put(cur, FIELD_POSITION_KEY, String.valueOf(_fieldPosition));
    cur.destroy();
    return retval;
  }

  /**
   * Returns the field position of the composite extractor.
   *
   * @return the field position of the composite extractor
   */
  public int getFieldPosition() {
    return _fieldPosition;
  }

  /**
   * Sets the field position of the composite extractor.
   *
   * @param fieldPosition the field position of the composite extractor
   */
  public void setFieldPosition(int fieldPosition) {
    _fieldPosition = fieldPosition;
  }

}
