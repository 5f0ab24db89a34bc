package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;

/**
 * Description: Composite is the xml generator container for the composite
 * definition and composite reference for a node in the xml document.
 */
public class Composite extends DefOrRef {

  public static final String COMPOSITE_REFERENCE_KEY = "CompositeReference";
  public static final String COMPOSITE_DEFINITION_KEY = "CompositeDefinition";

  /**
   * Zero-argument constructor to allow for the instantiation of a Composite
   * class and obtain default values.
   */
  public Composite() {
    super();
  }

  /**
   * Constructor that creates a composite container with values related to
   * composite.
   * 
   * @param composite
   *          NodeUsage object used to construct the composite elements of a
   *          composite
   */
  protected Composite(NodeUsage composite) {
    super(composite);
  }

  /**
   * Constructor used to instantiate a Composite object from the IData
   * representation.
   * 
   * @param data
   *          the IData containing the composite container data
   * @param errors
   *          the side car used to communicate messages related to this node
   */
  protected Composite(IData data, ErrorCollector errors) {
    super(data, errors);
  }

  /**
   * Returns the CompositeReference that was set for this composite container.
   * 
   * @return the CompositeReference representing a defined reference for a
   *         composite, or null if there is no CompositeReference that is set
   */
  public CompositeReference getCompositeReference() {
    return (CompositeReference) getReference();
  }

  /**
   * Sets the CompositeReference for the composite container to the value passed
   * in. The value passed in should be pointing to a defined composite
   * definition.
   * 
   * @param ref
   *          the composite reference to be set up as the composite reference
   *          container
   */
  public void setCompositeReference(CompositeReference ref) {
    setReference(ref);
  }

  /**
   * Returns the CompositeDefinition that was set for this composite container.
   * 
   * @return the composite definition set for this composite container, or null
   *         if no composite definition has been set that is retrievable
   */
  public CompositeDefinition getCompositeDefinition() {
    return (CompositeDefinition) getDefinition();
  }

  /**
   * Sets the composite definition to be the definition container for the
   * composite of this object.
   * 
   * @param def
   *          the composite definition that will be the definition of this
   *          container
   */
  public void setCompositeDefinition(CompositeDefinition def) {
    setDefinition(def);
  }

  /**
   * The IData key under which the reference of this container is stored.
   */
  protected String getReferenceKey() {
    return COMPOSITE_REFERENCE_KEY;
  }

  /**
   * The IData key under which the definition of this container is stored.
   */
  protected String getDefinitionKey() {
    return COMPOSITE_DEFINITION_KEY;
  }

  /**
   * Factory hooks let DefOrRef build composite-specific reference and definition types from either
   * representation.
   */
  protected DictionaryReference newReferenceFromBoundClass(NodeUsage usage) {
    return new CompositeReference(usage);
  }

  protected DictionaryReference newReferenceFromIData(IData data, ErrorCollector errors) {
    return new CompositeReference(data, errors);
  }

  protected Definition newDefinitionFromBoundClass(NodeDefinition def) {
    return new CompositeDefinition(def);
  }

  protected Definition newDefinitionFromIData(IData data, ErrorCollector errors) {
    return new CompositeDefinition(data, errors);
  }

}
