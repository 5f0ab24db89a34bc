package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DocumentPartHolder;
import com.wm.ff.parse.LocalDescription;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.NodeUtil;
import com.wm.lang.ns.NSName;

/**
 * Bean representation of the in memory reference to the parts of a record
 * definition and/or composite from the old engine now called a dictionary.
 *
 */
public abstract class DictionaryReference {

    public static final String DICTIONARY_NAME_KEY= "DictionaryName";
    public static final String ENTRY_NAME_KEY= "EntryName";
    public static final String LOCAL_DESCRIPTION_KEY= "LocalDescription";

    public static final int DEFAULT_MIN_OCCUR = 0;
    public static final int DEFAULT_MAX_OCCUR = 1;
    public static final boolean DEFAULT_IS_LOOP = false;
    public static final boolean DEFAULT_MANDATORY = false;

    protected String _dictionaryName;
    protected String _entryName;
    protected LocalDescriptionWrapper _localDescription;


    /**
     * No-arg constructor for bean
     */
    public DictionaryReference() {
    }

    /**
     * Constructor for this bean class. 
     *
     * @param reference the node usage this reference is built from
     *
     * @exclude
     */
    protected DictionaryReference(NodeUsage reference) {

        // The part holder's string form is stored as the dictionary name; it is later passed to
        // NSName.create and NodeUtil lookups.
        _dictionaryName = reference.getPartHolder().toString();
        _entryName = reference.getKey();

        LocalDescription ld = reference.getLocalDescription();
        if(ld != null)
            _localDescription = new LocalDescriptionWrapper(ld);
  }

    /**
     * Constructor that accepts IData. 
     *
     * @param data the IData
     *
     * @exclude
     */
    protected DictionaryReference(IData data, ErrorCollector errors)
    {

        IDataCursor cur = data.getCursor();
        if(cur.first(DICTIONARY_NAME_KEY))
          _dictionaryName = (String)cur.getValue();

        if(cur.first(ENTRY_NAME_KEY))
          _entryName = (String)cur.getValue();

        // A LocalDescription key holding null is tolerated: the layer is still entered and exited
        // but no wrapper is created.
        if(cur.first(LOCAL_DESCRIPTION_KEY)) {
          errors.enteringLayer(LOCAL_DESCRIPTION_KEY);
          IData tmp = (IData)cur.getValue();
          if(tmp!= null)
            _localDescription = new LocalDescriptionWrapper(tmp,errors);
          errors.exitingLayer();
        }
        cur.destroy();
    }
    
  //--------- Convert to Bound Class
  /**
   * Convert to a NodeUsage. 
   *
   * @exclude
   */
  public NodeUsage getAsBoundClass(ErrorCollector errors)
  {
    // The usage is always built with the default occurrence and loop values, whatever the source
    // held.
    NodeUsage retval = new NodeUsage(_entryName,
      getReferenceType(),
      NSName.create(_dictionaryName),
      DEFAULT_MANDATORY,
      DEFAULT_MIN_OCCUR,
      DEFAULT_MAX_OCCUR,
      DEFAULT_IS_LOOP);

    // Lookups only produce warnings; any exception here is swallowed so conversion still returns
    // the reference.
    try
    {
      NodeDefinition def = retval.getRelatedNode();
      DocumentPartHolder dictionary = NodeUtil.getDocumentPartHolder(_dictionaryName);
      
      // A missing dictionary takes precedence; the missing-definition warning is only issued when
      // the dictionary was found.
      if(dictionary == null)
      {
        errors.addWarning(Resources.getLocalizedMessage(Resources.COULD_NOT_FIND_DICTIONARY, _dictionaryName));
      }
      else if(def == null)
      {
        Object[] tmp = {NodeDefinition.getTypeName(getReferenceType()),_entryName,_dictionaryName,dictionary.getPackage().getName()};
        errors.addWarning(Resources.getLocalizedMessage(Resources.REFERENCE_NOT_FOUND,tmp));
      }
    }
    catch(Exception e)
    {
      // lookup failures are ignored; the reference is still returned
    }
    if(_localDescription != null) {
      retval.setLocalDescription(_localDescription.getAsBoundClass(errors));
    }

    return retval;
  }

    /**
     * Convert to an IData. 
     *
     * @exclude
     */
    public IData getAsIData(ErrorCollector errors)
    {

        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        // A null dictionary or entry name is written as the text "null".
        IDataUtil.put(cur,DICTIONARY_NAME_KEY, String.valueOf(_dictionaryName));
        IDataUtil.put(cur,ENTRY_NAME_KEY, String.valueOf(_entryName));
        // A local description is omitted when it carries nothing worth saving.
        if(_localDescription != null && _localDescription.hasInterestingData()) {
          IData tmp = _localDescription.getAsIData( errors);
          IDataUtil.put(cur,LOCAL_DESCRIPTION_KEY,tmp);
        }
        cur.destroy();

        return retval;
    }
    
    
  /**
   * Subclasses return the node type code passed to NodeUsage and used in the missing-definition
   * warning.
   */
  protected abstract short getReferenceType();


    /**
     * Convenience method to get the name of the dictionary that
     * contains the node definition we are referencing.
     * <br><br><b>This is a required field and hence it cannot be left empty when mapping the source to target</b>
     *
     * @return the dictionary name
     */
    public String getDictionaryName() {
        return _dictionaryName;
    }

    /**
     * Convenience method to set the name of the dictionary that
     * contains the node definition we are referencing.
     *
     * @param dictionaryName the dictionary name
     */
    public void setDictionaryName(String dictionaryName) {
        this._dictionaryName = dictionaryName;
    }


    /**
     * Convenience method to get the entry name of the node
     * definition that we are referencing.
     *
     * @return the entry name
     */
    public String getEntryName() {
        return _entryName;
    }

    /**
     * Convenience method to set the entry name of the node
     * definition that we are referencing.
     *
     * @param entryName the entry name
     */
    public void setEntryName(String entryName) {
        this._entryName = entryName;
    }
}
