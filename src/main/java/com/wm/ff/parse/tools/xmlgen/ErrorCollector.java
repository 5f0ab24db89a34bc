package com.wm.ff.parse.tools.xmlgen;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a mechanism for storing error and warning messages
 * located in a hierachy format.  All of the compoents in this package have this
 * type of information available, but this class provides a centralized way to store and
 * access this information.
 *
 */
public class ErrorCollector {

  public static final String SEPARATOR= "/";

  /**
   * Layers act as a stack of path names; index 0 is the root and is never removed by balanced
   * calls.
   */
  protected ArrayList _layers = new ArrayList();

  /**
   * Named layers form a separate stack, entered only by enteringNamedLayer, so the two paths can
   * differ in depth.
   */
  protected ArrayList _namedLayers = new ArrayList();

  protected ArrayList _warnings = new ArrayList();
  protected ArrayList _errors = new ArrayList();

  protected ArrayList _namedWarnings = new ArrayList();
  protected ArrayList _namedErrors = new ArrayList();

  protected int _maxErrors;
  protected boolean _isGEFEG;

  /**
   * Constructor for an ErrorCollector.  The max number of errors is set to the default of no limit.
   *
   * @param root the root of the error tree, meaning all errors will be rooted to this.
   *
   * @exclude
   */
  public ErrorCollector(String root) {
    this(root,-1);
  }

  /**
   * Constructor for an ErrorCollector.
   *
   * @param root the root of the error tree, meaning all errors will be rooted to this.
   * @param errorCount the maximum number of allowable errors.  The value -1 specifies unlimited errors.
   *
   * @exclude
   */
  public ErrorCollector(String root,int errorCount) {
    _layers.add(root);
    _namedLayers.add(root);
    _maxErrors = errorCount;
  }

  /**
   * Enter a new level in the error tree.
   *
   * @param name the name of the level that is being entered
   *
   * @exclude
   */
  public void enteringLayer(String name) {
    _layers.add(name);
  }


  /**
   * Enter a new named level in the error tree.
   *
   * @param name the name & key of the level that is being entered
   *
   * @exclude
   */
  public void enteringNamedLayer(String name) {
    _namedLayers.add(name);
  }

  /**
   * Enter a new level in the error tree with an index.
   *
   * @param name the name of the level that is being entered
   * @param index the index associated with this level
   *
   * @exclude
   */
  public void enteringLayer(String name, int index) {
    enteringLayer(name+"["+index+"]");
  }

  /**
   * Exit the current level in the error tree.
   *
   * @exclude
   */
  public void exitingLayer() {
    // Calls must be paired with enteringLayer; an extra call can remove the root, and calling on
    // an empty list throws.
    _layers.remove(_layers.size()-1);
  }

  /**
   * Exit the current named level in the error tree.
   *
   * @exclude
   */
  public void exitingNamedLayer() {
    _namedLayers.remove(_namedLayers.size()-1);
  }

  /**
   * Add an error to the error collector.  The Exception will have its
   * toString() method called
   *
   * @param e the exception that caused the error
   * @exclude
   */
  public void addError(Exception e) {
    addError(e.toString());
  }

  /**
   * Add an warning to the error collector.
   *
   * @param warningMsg the warning message
   * @exclude
   */
  public void addWarning(String warningMsg){
    // Warnings never count toward the error limit.
    _warnings.add(getLayerName()+": "+warningMsg);
    _namedWarnings.add(getNamedLayer()+": "+warningMsg);
  }

  /**
   * Add an error to the error collector.
   *
   * @param errorMsg the error message
   *
   * @exclude
   */
  public void addError(String errorMsg) {
    _errors.add(getLayerName()+": "+errorMsg);
    _namedErrors.add(getNamedLayer()+": "+errorMsg);
    // The limit is checked after recording, so the error that reaches the limit is kept before the
    // exception; with -1 or 0 there is no limit.
    if(_maxErrors > 0 && _errors.size() == _maxErrors)
      throw new TooManyErrorsException();
  }

  /**
   * Get the list of warnings in the order they were collected.
   *
   * @return an array of warnings that have been reported
   *
   * @exclude
   */
  public String [] getWarnings() {
    return listToStringArray(_warnings);
  }

  /**
   * Get the list of errors in the order they were collected.
   *
   * @return an array of errors that have been reported
   *
   * @exclude
   */
  public String [] getErrors() {
    return listToStringArray(_errors);
  }


  /**
   * Get the list of warnings in the order they were collected with the
   * node keys instead of the names.
   *
   * @return an array of warnings that have been reported with keys
   *
   * @exclude
   */
  public String [] getNamedWarnings() {
    return listToStringArray(_namedWarnings);
  }

  /**
   * Get the list of errors in the order they were collected with the
   * node keys instead of the names.
   *
   * @return an array of errors that have been reported with keys
   *
   * @exclude
   */
  public String [] getNamedErrors() {
    return listToStringArray(_namedErrors);
  }


  /**
   * Utility method to change a list to a String[].
   *
   * @exclude
   */
  protected String [] listToStringArray(List list) {
    // Returns null, not an empty array, when nothing was collected, so callers must check for
    // null.
    String [] retval = null;
    int size = list.size();
    if(size > 0) {
      retval = new String[size];
      list.toArray(retval);
    }
    return retval;
  }

  /**
   * Convert an array of Strings representing locations into an identifying String.
   *
   * @return return the identifying string created by concatenating the name of all layers
   *
   * @exclude
   */
  protected String getLayerName() {
    return getLayerName(_layers);
  }

  /**
   * Convert an array of Strings representing locations into an identifying String.
   *
   * @return return the identifying string created by concatenating the name of all layers
   *
   * @exclude
   */
  protected String getNamedLayer() {
    return getLayerName(_namedLayers);
  }

  /**
   * Convert an array of Strings representing locations into an identifying String.
   *
   * @return return the identifying string created by concatenating the name of all layers
   *
   * @exclude
   */
  protected static String getLayerName(ArrayList layers) {
    int size = layers.size();
    StringBuffer retval = new StringBuffer();

    // The root at index 0 has no leading separator, e.g. root "doc" with "FieldDelimInfo" gives
    // "doc/FieldDelimInfo".
    retval.append((String)layers.get(0));
    for(int i=1;i<size;i++) {
      retval.append(SEPARATOR);
      retval.append((String)layers.get(i));
    }
    return retval.toString();
  }

  /**
   * Sets a flag depending on whether this top node we are dealing with is a gefeg node.
   *
   * @exclude
   * @param val true if the top node is a gefeg node
   */
  public void setIsGEFEG(boolean val) {
    _isGEFEG = val;
  }

  /**
   * Returns whether this top node is known to be a gefeg node.
   *
   * @exclude
   * @return true if the top node is a gefeg node
   */
  public boolean isGEFEG() {
    return _isGEFEG;
  }

}
