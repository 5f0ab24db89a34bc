/*
 * Supplies the field-specific pieces of DefOrRef: the IData keys for a field reference and a field
 * definition, and factory methods that build a FieldReference or FieldDefinition either from a
 * bound NodeUsage or NodeDefinition or from IData. The typed getters cast whatever the base class
 * holds, so they rely on it having been built by these factories or stored through the typed
 * setters.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;

public class Field
  extends DefOrRef
{

//--- <Static Constants> ---

  public static final String FIELD_REFERENCE_KEY = "FieldReference";
  public static final String FIELD_DEFINITION_KEY = "FieldDefinition";

//--- </Static Constants> ---


//--- <Constructors> ---

  public Field() {
    super();
  }

  
  protected Field(NodeUsage field) {
    super(field);
  }


  protected Field(IData data,
                                ErrorCollector errors)
  {
    super(data, errors);
  }


//--- <\Constructors> ---


//--- <Public Methods> ---
  public FieldReference getFieldReference()
  {
    // Throws ClassCastException if the stored reference is not a FieldReference.
    return (FieldReference)getReference();
  }

  public FieldDefinition getFieldDefinition()
  {
    return (FieldDefinition)getDefinition();
  }

  public void setFieldReference(FieldReference fieldRef)
  {
    setReference(fieldRef);
  }

  public void setFieldDefinition(FieldDefinition fieldDefinition)
  {
    setDefinition(fieldDefinition);
  }

  @Override
  protected String getReferenceKey() {
    return FIELD_REFERENCE_KEY;
  }

  @Override
  protected String getDefinitionKey() {
    return FIELD_DEFINITION_KEY;
  }


  @Override
  protected DictionaryReference newReferenceFromBoundClass(NodeUsage node) {
    return new FieldReference(node);
  }

  @Override
  protected Definition newDefinitionFromBoundClass(NodeDefinition node) {
    return new FieldDefinition(node);
  }

  @Override
  protected DictionaryReference newReferenceFromIData(IData data, ErrorCollector errors) {
    return new FieldReference(data,errors);
  }

  @Override
  protected Definition newDefinitionFromIData(IData data, ErrorCollector errors) {
    return new FieldDefinition(data,errors);
  }
//--- <\Public Methods> ---
}
