/*
 * Holds the record, composite and field entries of a flat-file dictionary and converts them
 * between a DocumentPartHolder, an IData tree and back. One constructor pairs each name of a kind
 * from a DocumentPartHolder with its definition; the other reads IData arrays stored under the
 * three entry keys. getAsBoundClass rebuilds a DocumentPartHolder through addEntries, while
 * getAsIData writes the arrays back under the same keys. Each conversion handles kinds in record,
 * composite, field order, and the two output methods push and pop ErrorCollector layers so errors
 * are reported against the entry being handled.
 */
package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.DocumentPartHolder;
import com.wm.ff.parse.NodeDefinition;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;

public class FFDictionary
{

//--- <Static Variables> ---

  public static final String RECORD_DICTIONARY_ENTRY_KEY = "RecordDictionaryEntry";
  public static final String COMPOSITE_DICTIONARY_ENTRY_KEY = "CompositeDictionaryEntry";
  public static final String FIELD_DICTIONARY_ENTRY_KEY = "FieldDictionaryEntry";

//--- <\Static Variables> ---

//--- <Class Variables> ---

  protected RecordDictionaryEntry[] _recordDictionaryEntry;

  protected CompositeDictionaryEntry[] _compositeDictionaryEntry;

  protected FieldDictionaryEntry[] _fieldDictionaryEntry;

//--- <\Class Variables> ---

//--- <Constructors> ---

  public FFDictionary() {
    super();
  }

  
  /**
   * When getAllNames returns null for a kind, that array is left null rather than empty, so later
   * conversions skip that kind.
   */
  public FFDictionary(DocumentPartHolder ffDictionary) {
    String[] names;

    names = ffDictionary.getAllNames(NodeDefinition.RECORD_DEF);
    if (names != null) {
      _recordDictionaryEntry = new RecordDictionaryEntry[names.length];
      for (int i = 0; i < names.length; i++) {
        _recordDictionaryEntry[i] = new RecordDictionaryEntry(names[i],
                  ffDictionary.getDefinition(names[i], NodeDefinition.RECORD_DEF));
      }

    }
    
    // The kind passed to getAllNames and getDefinition must match, or names would be paired with
    // definitions of another kind.
    names = ffDictionary.getAllNames(NodeDefinition.COMPOSITE_DEF);
    if (names != null) {
      _compositeDictionaryEntry = new CompositeDictionaryEntry[names.length];
      for (int i = 0; i < names.length; i++) {
        _compositeDictionaryEntry[i] = new CompositeDictionaryEntry(names[i],
                  ffDictionary.getDefinition(names[i], NodeDefinition.COMPOSITE_DEF));
      }

    }
    
    names = ffDictionary.getAllNames(NodeDefinition.FIELD_DEF);
    if (names != null) {
      _fieldDictionaryEntry = new FieldDictionaryEntry[names.length];
      for (int i = 0; i < names.length; i++) {
        _fieldDictionaryEntry[i] = new FieldDictionaryEntry(names[i],
                  ffDictionary.getDefinition(names[i], NodeDefinition.FIELD_DEF));
      }

    }
    
  }


  /**
   * A kind is read only when its key is present and holds a non-null array; each element is parsed
   * with the shared collector, which can end parsing by throwing TooManyErrorsException.
   */
  public FFDictionary(IData data,
                      ErrorCollector errors) 
  {
    IDataCursor cur;
    IData[] val;


    cur = data.getCursor();
    try {
      if (cur.first(RECORD_DICTIONARY_ENTRY_KEY)) {
        val =(IData[])cur.getValue();
        if (val != null) {
          _recordDictionaryEntry = new RecordDictionaryEntry[val.length];
          for (int i = 0; i < val.length; i++) {
            _recordDictionaryEntry[i] = new RecordDictionaryEntry(val[i],
                                               errors);
          }
        }
      }
      if (cur.first(COMPOSITE_DICTIONARY_ENTRY_KEY)) {
        val =(IData[])cur.getValue();
        if (val != null) {
          _compositeDictionaryEntry = new CompositeDictionaryEntry[val.length];
          for (int i = 0; i < val.length; i++) {
            _compositeDictionaryEntry[i] = new CompositeDictionaryEntry(val[i],
                                                      errors);
          }
        }
      }
      if (cur.first(FIELD_DICTIONARY_ENTRY_KEY)) {
        val =(IData[])cur.getValue();
        if (val != null) {
          _fieldDictionaryEntry = new FieldDictionaryEntry[val.length];
          for (int i = 0; i < val.length; i++) {
            _fieldDictionaryEntry[i] = new FieldDictionaryEntry(val[i],
                                                errors);
          }
        }
      }
    }
    catch (TooManyErrorsException ex) {
      // later kinds stay unset
    }
    finally {
      // In finally so the cursor is released even when the error limit ends parsing early.
      cur.destroy();
    }
  }


//--- <\Constructors> ---


//--- <Public Methods> ---

  public DocumentPartHolder getAsBoundClass(Namespace ns, NSPackage pkg,
                                            NSName nsName,
                                            ErrorCollector errors)
  {
    DocumentPartHolder retval;
    

    // If the error limit is hit, the catch below swallows it and this holder is returned with only
    // the definitions added so far; the result is never null.
    retval = new DocumentPartHolder(ns, pkg, nsName);
    try {
      addEntries(retval, _recordDictionaryEntry, errors,
                                         RECORD_DICTIONARY_ENTRY_KEY);
      addEntries(retval, _compositeDictionaryEntry, errors,
                      COMPOSITE_DICTIONARY_ENTRY_KEY);
      addEntries(retval, _fieldDictionaryEntry, errors,
                      FIELD_DICTIONARY_ENTRY_KEY);
    }
    catch (TooManyErrorsException ex) {
    }

    return retval;
  }


  /**
   * Adds each entry's converted definition to dict under the entry's name. Around each entry it
   * enters an indexed layer and a named layer for the kind, and around the conversion a named
   * layer for the entry name, exiting all of them in the same iteration so the layer depth is
   * unchanged between entries. A null entries array adds nothing.
   */
  protected static void addEntries(DocumentPartHolder dict,
                                   DictionaryEntry[] entries,
                                   ErrorCollector errors,
                                   String errorKey) {
    Definition def;
    String name;

    if (entries != null) {
      for (int i = 0; i < entries.length; i++) {
        errors.enteringLayer(errorKey, i);
        errors.enteringNamedLayer(errorKey);
        def = entries[i].getDefinition();
        if (def != null) {
          name = entries[i].getEntryName();
          errors.enteringNamedLayer(name);
          // The definition is converted with the same collector while the name layer is active, so
          // its errors are reported under this entry's name.
          dict.addDefinition(name, def.getAsBoundClass(errors));
          errors.exitingNamedLayer();
        }
        else {
          // a DictionaryEntry without a Definition is an error
          errors.addError(Resources.getLocalizedMessage(Resources.NULL_DEFINITION));
        }
        errors.exitingLayer();
        errors.exitingNamedLayer();
      }
    }
  }




  /**
   * Each kind's array is filled completely before it is put, so if TooManyErrorsException stops a
   * kind partway, that kind and the later ones are absent from the result while earlier kinds
   * remain.
   */
  public IData getAsIData(ErrorCollector errors) {
    IData retval;
    IDataCursor cur;
    IData[] val;

    retval = IDataFactory.create();
    cur = retval.getCursor();
    try {
      if (_recordDictionaryEntry != null) {
        val = new IData[_recordDictionaryEntry.length];
        for (int i = 0; i < _recordDictionaryEntry.length; i++) {
          errors.enteringLayer(RECORD_DICTIONARY_ENTRY_KEY, i);
          val[i] = _recordDictionaryEntry[i].getAsIData(errors);
          errors.exitingLayer();
        }
        IDataUtil.put(cur, RECORD_DICTIONARY_ENTRY_KEY, val);
      }
      if (_compositeDictionaryEntry != null) {
        val = new IData[_compositeDictionaryEntry.length];
        for (int i = 0; i < _compositeDictionaryEntry.length; i++) {
          errors.enteringLayer(COMPOSITE_DICTIONARY_ENTRY_KEY, i);
          val[i] = _compositeDictionaryEntry[i].getAsIData(errors);
          errors.exitingLayer();
        }
        IDataUtil.put(cur, COMPOSITE_DICTIONARY_ENTRY_KEY, val);
      }
      if (_fieldDictionaryEntry != null) {
        val = new IData[_fieldDictionaryEntry.length];
        for (int i = 0; i < _fieldDictionaryEntry.length; i++) {
          errors.enteringLayer(FIELD_DICTIONARY_ENTRY_KEY, i);
          val[i] = _fieldDictionaryEntry[i].getAsIData(errors);
          errors.exitingLayer();
        }
        IDataUtil.put(cur, FIELD_DICTIONARY_ENTRY_KEY, val);
      }
    }
    catch (TooManyErrorsException ex) {
    }
    // Reached whether or not the error limit was hit, because that exception is caught above.
    cur.destroy();
    return retval;
  }

//--- <\Public Methods> ---

  public RecordDictionaryEntry[] getRecordDictionaryEntry()
  {
    return _recordDictionaryEntry;
  }

  /**
   * Stores the given array reference itself; a null array makes both conversions skip records.
   */
  public void setRecordDictionaryEntry(RecordDictionaryEntry[]
                                              recordDictionaryEntry)
  {
    _recordDictionaryEntry = recordDictionaryEntry;
  }

  public CompositeDictionaryEntry[] getCompositeDictionaryEntry()
  {
    return _compositeDictionaryEntry;
  }

  public void setCompositeDictionaryEntry(CompositeDictionaryEntry[]
                                                  compositeDictionaryEntry)
  {
    _compositeDictionaryEntry = compositeDictionaryEntry;
  }

  public FieldDictionaryEntry[] getFieldDictionaryEntry()
  {
    return _fieldDictionaryEntry;
  }

  public void setFieldDictionaryEntry(FieldDictionaryEntry[]
                                                fieldDictionaryEntry)
  {
    _fieldDictionaryEntry = fieldDictionaryEntry;
  }

}
