package com.wm.ff.parse;

/**
 *************************************************************************
 * A parsed element that can be broken down into individual child
 * elements and fields.
 ***/

public interface ParsedElement {
  public String getRawData();
  public String getCleanData();
  /**
   * escapeSeps controls whether separators inside the field are escaped in the returned string.
   */
  public String getFieldString(int index, boolean escapeSeps);
  public ParsedElement get(int index);
  public String getFieldString(int index, int position);
  public ParsedElement get(int index, boolean toAddClone);
  public boolean[] getElementsGotten();
  public int getChildCount();

  public void setPrependRawData(String prependRawData);

//
// Size of the prepended raw data plus the raw data.
//
  public int getRawSize();

  public byte[] getBytes();
}
