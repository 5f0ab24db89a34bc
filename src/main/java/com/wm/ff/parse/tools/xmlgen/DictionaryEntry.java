package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeDefinition;

/**
 * Bean representation of the parts of a record definition and/or composite
 * from the old engine now called a dictionary.  A combination of Definition
 * and EntryName.
 *
 */
public abstract class DictionaryEntry {

  public static final String ENTRY_NAME_KEY= "EntryName";
  protected String _entryName;
  protected Definition _definition;


  /**
   * No-arg constructor for bean
   */
  public DictionaryEntry() {
  }

  /**
   * Constructor for this bean class. 
   *
   * @param key the entry name (recorddef or compositedef name)
   * @param d the node definition to wrap
   *
   * @exclude
   */
  protected DictionaryEntry( String key, NodeDefinition d ) {
    _entryName = key;
    _definition = createDefinition(d);
  }

  /**
   * Constructor that accepts IData. 
   *
   * @param data the IData
   *
   * @exclude
   */
  public DictionaryEntry(IData data, ErrorCollector errors){

      // A missing EntryName leaves the name null; a missing definition key leaves the definition
      // null.
      IDataCursor cur = data.getCursor();

      if(cur.first(ENTRY_NAME_KEY))
        _entryName = (String)cur.getValue();

      // getKey is supplied by the subclass, so the stored key differs between record and composite
      // entries.
      if(cur.first(getKey())) {

        // Both the plain and the named layer are entered here, so named errors from the definition
        // carry this key; both must be exited in reverse order.
        errors.enteringLayer(getKey());
        errors.enteringNamedLayer(getKey());

        _definition = createDefinition((IData)cur.getValue(),errors);
        errors.exitingNamedLayer();
        errors.exitingLayer();
      }

      cur.destroy();
  }

  /**
   * Subclasses build their concrete Definition from IData or from a NodeDefinition.
   */
  protected abstract Definition createDefinition(IData data, ErrorCollector errors);
  protected abstract Definition createDefinition(NodeDefinition d);

  protected abstract String getKey();

  /**
   * Convert to an IData. 
   *
   * @exclude
   */
  public IData getAsIData(ErrorCollector errors){

    IData retval = IDataFactory.create();
    IDataCursor cur = retval.getCursor();

    // String.valueOf turns a null name into the text "null" rather than omitting the key.
    IDataUtil.put(cur,ENTRY_NAME_KEY, String.valueOf(_entryName));

    // A missing definition is reported as an error, which may throw TooManyErrorsException when
    // the error limit is reached.
    if(_definition != null) {
      errors.enteringLayer(getKey());
      IDataUtil.put(cur,getKey(),_definition.getAsIData(errors));
      errors.exitingLayer();
    } else {
      errors.addError(Resources.getLocalizedMessage(Resources.NULL_DEFINITION));
    }

    cur.destroy();
    return retval;
  }

  /**
   * Get the entry's name.  
   * <br><b>This method cannot be invoked by a flow service.</b>
   *
   * @return The name of this entry as a String.
   */
  public String getEntryName() {
    return _entryName;
  }

  /**
   * Set the entry name. 
   *
   * @param entryName - name of this entry
   */
  public void setEntryName(String entryName) {
    _entryName = entryName;
  }

  /**
   * Set a definition object for this object. 
   *
   * @param def - definition object for this object
   *
   * @exclude
   */
  public void setDefinition(Definition def) {
    _definition = def;
  }

  /**
   * Get the definition object for this object.  
   * <br><b>This method cannot be invoked by a flow service.</b>
   *
   * @return definition object for this object
   *
   * @exclude
   */
  public Definition getDefinition() {
    return _definition;
  }
}
