/*
 * Base for node definitions that keeps an alternate name, an alternate name for record and a
 * description, with blank text normalised to null. Subclasses build their own IData map and bound
 * class, using alterIData and alterBoundClass to copy these shared values across.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeDefinition;

abstract public class Definition {
	public static final String ALTERNATE_NAME_KEY = "AlternateName";
	public static final String DESCRIPTION_KEY    = "Description";
	private String _alternateName;
	private String _alternateNameFoRecord;
	private String _description;
	public Definition() {
	}
	public Definition(NodeDefinition def) {
    setDescription(def.getDescription());
    setAlternateName(def.getAlternateName());
    setAlternateNameFoRecord(def.getAlternateNameForRecord());
	}
	/**
	 * The single AlternateName key fills both the alternate name and the alternate name for
	 * record; there is no separate key for the latter.
	 */
	protected Definition(IData data, ErrorCollector errors) {
		IDataCursor cur = data.getCursor();
		if(cur.first(ALTERNATE_NAME_KEY)) {
			_alternateName = (String)cur.getValue();
			setAlternateName(_alternateName);
			setAlternateNameFoRecord(_alternateName);
		}
		if(cur.first(DESCRIPTION_KEY)) {
			setDescription((String)cur.getValue());
		}
		cur.destroy();
	}
	/**
	 * Null, empty or whitespace-only text, such as "  ", is stored as null.
	 */
	public void setAlternateName(String alternateName) {
		if(alternateName==null || alternateName.trim().length()==0) {
			alternateName=null;
		}
		_alternateName = alternateName;
	}
	public String getAlternateName() {
		return _alternateName;
	}
	/**
	 * Whitespace-only text becomes null, and null stays null.
	 */
	public void setDescription(String description) {
		if(description!=null && description.trim().length()==0) {
			description=null;
		}
		_description = description;
	}
	public String getDescription() {
		return _description;
	}
	protected void alterBoundClass(NodeDefinition def, ErrorCollector error) {
    def.setAlternateName(getAlternateName());
    def.setDescription(getDescription());
    //SetAlternateNameForRecord
    def.setAlternateNameForRecord(getAlternateNameForRecord());
	}
  /**
   * Writes only the non-null alternate name and description. The record variant is not written,
   * and reading back from AlternateName sets it equal to the alternate name.
   */
  protected void alterIData(IDataCursor cur, ErrorCollector errors)  
  {
    if(_alternateName!=null) {
      IDataUtil.put(cur,ALTERNATE_NAME_KEY, _alternateName);
    }
    if(_description!=null) {
      IDataUtil.put(cur,DESCRIPTION_KEY, _description);
    }
  }
  //AlternateNameForRecord
  public String getAlternateNameForRecord() {
    return _alternateNameFoRecord;
  }
  public void setAlternateNameFoRecord(String  alternateName) {
  	if(alternateName==null || alternateName.trim().length()==0) {
  		alternateName=null;
  	}
  	_alternateNameFoRecord = alternateName;
  }
  public abstract IData getAsIData(ErrorCollector errors);
  public abstract NodeDefinition getAsBoundClass(ErrorCollector errors); 
}
