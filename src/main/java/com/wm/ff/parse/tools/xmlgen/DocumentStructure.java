package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.UnorderedNodeContainer;
import com.wm.ff.parse.interfaces;

import java.util.ArrayList;

/**
 * Bean representation of the document stucture for an old dictionary containing
 * all of the records, alternate views, etc. present in the dictionary (Excluding node
 * definitions and similar features).
 *
 */
public class DocumentStructure {

    public static final String ORDERED_KEY= "Ordered";
    public static final String RECORD_STRUCTURE_KEY= "RecordStructure";

    protected boolean _ordered;
    protected RecordStructure [] _recordStructure;

    /**
     * No-arg constructor for bean
     */
    public DocumentStructure(){}

    /**
   * Constructor for this bean class. 
     *
     * @exclude
     */
    protected DocumentStructure( interfaces.NodeUsageContainer documentStructure)
    {
      // Only OrderedNodeContainer counts as ordered; every other container type is treated as
      // unordered.
      _ordered = isOrdered(documentStructure);
      _recordStructure = toArray(documentStructure);
    }

    protected static boolean isOrdered(interfaces.NodeUsageContainer container)
    {
      boolean retval = false;
      if(container instanceof OrderedNodeContainer)
      {
        retval = true;
      }
      return retval;
    }

    /**
     * Always returns an array, empty rather than null when the container has no nodes.
     */
    protected static RecordStructure [] toArray(interfaces.NodeUsageContainer container)
    {
      RecordStructure  [] retval = null;
      interfaces.NodeContainerIterator nci = container.getContainerIterator();
      ArrayList list = new ArrayList();

      while(nci.next())
      {
        // Each entry holds the usage together with its child container, so the tree is captured
        // recursively.
        list.add(new RecordStructure(nci.getNodeUsage(),nci.getChildContainer()));
      }

      retval = new RecordStructure[list.size()];
      list.toArray(retval);

      return retval;
    }


    /**
     * Create a NodeUsageContainer from an array of RecordStrucutures.  
     *
     * @param structure an array of RecordStructures
     * @param ordered if true the array is made into an OrderedNodeContainer
     *
     * @return a new NodeUsageContainer
     *
     * @exclude
     */
    protected static interfaces.NodeUsageContainer fromArray(RecordStructure structure [], boolean ordered, ErrorCollector errors)
    {
      interfaces.NodeUsageContainer retval = null;

      if(ordered)
      {
        OrderedNodeContainer tmp = new OrderedNodeContainer();
        // A null or empty array yields an empty container of the requested kind, never null.
        if(structure != null && structure.length > 0)
        {
          for(int i=0;i<structure.length;i++)
          {
            // Layer names get the index, e.g. "RecordStructure[2]", so errors point to the failing
            // element.
            errors.enteringLayer(RECORD_STRUCTURE_KEY,i);
            tmp.addNode(structure[i].getNodeUsage(errors),structure[i].getChildContainer(errors));
            errors.exitingLayer();
          }
        }
        retval = tmp;
      }
      else
      {
        UnorderedNodeContainer tmp = new UnorderedNodeContainer();

        if(structure != null && structure.length > 0)
        {
          for(int i=0;i<structure.length;i++)
          {
            errors.enteringLayer(RECORD_STRUCTURE_KEY,i);
            NodeUsage usage = structure[i].getNodeUsage(errors);
            interfaces.NodeUsageContainer child = structure[i].getChildContainer(errors);
            // Usage and child are fetched first so errors from both are logged under this
            // element's layer.
            tmp.addNodeUsage(usage,child);
            errors.exitingLayer();
          }
        }
        retval = tmp;
      }

      return retval;
    }


    /**
     * Constructor that accepts IData. 
     *
     * @param data the IData
     *
     * @exclude
     */
    protected DocumentStructure(IData data,ErrorCollector errors)
    {

        IDataCursor cur = data.getCursor();
        if(cur.first(ORDERED_KEY))
        {
          // Only the text "true", in any case, sets ordered; any other value, or a non-String
          // value's absence, leaves it false.
          _ordered = "true".equalsIgnoreCase((String)cur.getValue());
        }

        if(cur.first(RECORD_STRUCTURE_KEY))
        {
          Object tmp = cur.getValue();
          IData val[] = null;

          // A single IData is accepted as a one-element array; any other value type leaves the
          // structure null.
          if(tmp instanceof IData [])
          {
            val = (IData [])tmp;
          }
          else if (tmp instanceof IData)
          {
            val = new IData[]{(IData)tmp};
          }

          if(val != null)
          {
            _recordStructure = new RecordStructure[val.length];
            for(int i=0;i<val.length;i++) {
              errors.enteringLayer(RECORD_STRUCTURE_KEY,i);
              _recordStructure[i] = new RecordStructure(val[i],errors);
              errors.exitingLayer();
            }
          }
        }
        cur.destroy();
    }

    /**
     * Test if this document structure is empty
     *
     * @return true if this document structure is null or empty.
     *
     * @exclude
     */
    public boolean isEmpty() {
      boolean retval = false;
      if(_recordStructure == null || _recordStructure.length == 0)
        retval = true;
      return retval;
    }

    /**
     * Get this object as a <code>NodeUsageContainer</code>. 
     *
     * @return <code>NodeUsageContainer</code> representing this document structure.
     *
     * @exclude
     */
    public interfaces.NodeUsageContainer getAsBoundClass(ErrorCollector errors)
    {
      interfaces.NodeUsageContainer c = fromArray(_recordStructure,_ordered, errors);
      return c;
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

        // Ordered is stored as "true" or "false", matching the case-insensitive read in the IData
        // constructor.
        IDataUtil.put(cur,ORDERED_KEY, String.valueOf(_ordered));
        if(_recordStructure != null)
        {
          IData val [] = new IData[_recordStructure.length];
          for(int i=0;i<_recordStructure.length;i++) {
            // The name is built as "RecordStructure[i]", the same form enteringLayer(name, index)
            // produces.
            errors.enteringLayer(RECORD_STRUCTURE_KEY+"["+i+"]");
            val[i] = _recordStructure[i].getAsIData(errors);
            errors.exitingLayer();
          }
          IDataUtil.put(cur,RECORD_STRUCTURE_KEY,val);
        }

        cur.destroy();
        return retval;
    }

    /**
     * Get the ordered attribute. 
     *
     * @return boolean value indicating whether it's an ordered document type.
     */
  public boolean getOrdered() {
    return _ordered;
  }

    /**
     * Set this document structure to be ordered
     *
     * @param ordered is the document ordered or unordered
     */
  public void setOrdered(boolean ordered) {
    this._ordered = ordered;
  }

    /**
     * Get part information about the recursive tree structure. 
     *
     * @return RecordStructure [] that represents the tree of parts
     */
  public RecordStructure[] getRecordStructure() {
    return _recordStructure;
  }

    /**
     *  Set the part information about the recursive tree structure
     *
     * @param recordStructure tree of parts
     */
  public void setRecordStructure(RecordStructure[] recordStructure) {
    this._recordStructure = recordStructure;
  }
}
