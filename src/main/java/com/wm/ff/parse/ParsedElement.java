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
   * markGotten marks the field as used, so that it is not reported as an unexpected field.
   */
  public String getFieldString(int index, boolean markGotten);
  public ParsedElement get(int index);
  public String getFieldString(int start, int end);
  public ParsedElement get(int index, boolean markGotten);
  public boolean[] getElementsGotten();
  public int getChildCount();

  public void setPrependRawData(String prependRawData);

//
// Size of the prepended raw data plus the raw data.
//
  public int getRawSize();

  public byte[] getBytes();
}
