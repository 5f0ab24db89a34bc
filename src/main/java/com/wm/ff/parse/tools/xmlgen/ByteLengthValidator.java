/*
 * Keeps the minimum and maximum byte lengths inherited from LengthValidator and converts them into
 * the parser's byte-length validator.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeValidatorImpl;
import com.wm.ff.parse.interfaces;

public class ByteLengthValidator extends LengthValidator {

  public ByteLengthValidator(IData data, ErrorCollector errors) {
    super(data, errors);
  }

  public ByteLengthValidator(short min, short max) {
    super(min, max);
  }

  protected ByteLengthValidator(NodeValidatorImpl.ByteLengthValidator lengthValidator) {
    super(lengthValidator);
  }

  /**
   * @see com.wm.ff.parse.tools.xmlgen.LengthValidator#getAsBoundClass(ErrorCollector)
   */
  public interfaces.NodeValidator getAsBoundClass(ErrorCollector errors) {
    // A RuntimeException from the bound constructor is recorded in errors, and null is returned in
    // place of a validator.
    NodeValidatorImpl.ByteLengthValidator retval = null;
    try {
      retval = new NodeValidatorImpl.ByteLengthValidator(_minLength, _maxLength);
    } catch (RuntimeException e) {
      errors.addError(e);
    }
    return retval;
  }


}
