package com.wm.ff.parse.tools.xmlgen;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.interfaces;

/**
 * The entry that defines the structure of the whole record.
 *
 */
public class RecordStructure
{
    /**
     * Constant used when dealing with the ordered field or property.
     */
    public static final String ORDERED_KEY = "Ordered";
    /**
     * Constant used when dealing with the entry for the base record usage.
     */
    public static final String RECORD_USAGE_KEY = "RecordUsage";
    /**
     * Constant used when dealing with the child nodes of this object.
     */
    public static final String RECORD_STRUCTURE_KEY = "RecordStructure";

    /**
     * Ordered flag.
     */
    protected boolean               _ordered;
    /**
     * Base entry that forms the root of this record structure tree.
     */
    protected RecordUsage           _recordUsage;
    /**
     * Array of components that makes up the children of this root entry.
     */
    protected RecordStructure[]     _recordStructure;

    /**
     * Default constructor.
     */
    public RecordStructure()
    {
        return;
    }

    /**
     * Constructor used to take an object bound entry and convert it into a structure object.
     *
     * @param usage     object bound record usage.
     * @param children  object bound child nodes, or null when there are none.
     */
    protected RecordStructure(NodeUsage usage, interfaces.NodeUsageContainer children)
    {
        this._recordUsage = new RecordUsage(usage);

        if (children != null)
        {
            // When children exist, the ordering flag comes from the container; without children,
            // the constructor defaults it to true.
            this._ordered = DocumentStructure.isOrdered(children);

            this._recordStructure = DocumentStructure.toArray(children);
        }
        else
        {
            this._ordered = true;
        }
    }

    /**
     * Constructor used to create an instance from an IData version of the xml data
     *
     * @param data      IData version of the structure.
     * @param errors    parse error container.
     */
    protected RecordStructure(IData data, ErrorCollector errors)
    {
        IDataCursor cur = data.getCursor();

        if (cur.first(ORDERED_KEY))
        {
            // If the Ordered key is missing, the default is false, which differs from the true
            // default used in the bound constructor for a node with no children.
            this._ordered = "true".equalsIgnoreCase((String)cur.getValue());
        }

        if (cur.first(RECORD_USAGE_KEY))
        {
            errors.enteringLayer(RECORD_USAGE_KEY);
            this._recordUsage = new RecordUsage((IData)cur.getValue(), errors);
            errors.exitingLayer();
        }

        if (cur.first(RECORD_STRUCTURE_KEY))
        {
            Object  tmp = cur.getValue();
            IData[] val = null;

            // A single child may arrive as a plain IData instead of an array, so it is wrapped to
            // be processed the same way. Any other value type leaves the children null.
            if (tmp instanceof IData[])
            {
                val = (IData[])tmp;
            }
            else if (tmp instanceof IData)
            {
                val = new IData[] {(IData)tmp};
            }

            if (val != null)
            {
                this._recordStructure = new RecordStructure[val.length];

                for (int i = 0; i < val.length; i++) 
                {
                    // The index is added to the layer name here, whereas RecordDefinition passes
                    // the index as a separate argument.
                    errors.enteringLayer(RECORD_STRUCTURE_KEY + "[" + i + "]");
                    this._recordStructure[i] = new RecordStructure(val[i], errors);
                    errors.exitingLayer();
                }
            }
        }

        cur.destroy();
    }

    /**
     * This writes out the information maintained by this object as an instance of data that
     * matches the RecordStructure element.
     *
     * @param errors Parse error container.
     *
     * @return an IData object that contains the information from this object.
     */
    public IData getAsIData(ErrorCollector errors)
    {
        IData   retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();

        // Ordered is always written, even when it has its default value.
        IDataUtil.put(cur, ORDERED_KEY, String.valueOf(this._ordered));

        if (this._recordUsage != null)
        {
            errors.enteringLayer(RECORD_USAGE_KEY);
            IDataUtil.put(cur, RECORD_USAGE_KEY, this._recordUsage.getAsIData(errors));
            errors.exitingLayer();
        }

        if (this._recordStructure != null)
        {
            IData[] val = new IData[this._recordStructure.length];

            for (int i = 0; i < this._recordStructure.length; i++) 
            {
                errors.enteringLayer(RECORD_STRUCTURE_KEY + "[" + i + "]");
                val[i] = this._recordStructure[i].getAsIData(errors);
                errors.exitingLayer();
            }

            IDataUtil.put(cur, RECORD_STRUCTURE_KEY, val);
        }

        cur.destroy();

        return(retval);
    }

    /**
     * Used to create the tree structure that will appear under this record.
     * The named layer entered here is left by {@link #getChildContainer(ErrorCollector)}.
     *
     * @param errors    parse error container.
     *
     * @return the node usage that defines this instance.
     */
    protected NodeUsage getNodeUsage(ErrorCollector errors)
    {
        NodeUsage   retval;

        errors.enteringLayer(RECORD_USAGE_KEY);
        // This named layer stays open until getChildContainer closes it. A caller must call both
        // methods in that order, or the error layers will be unbalanced.
        errors.enteringNamedLayer(this._recordUsage.getRecordId());
        // The record usage must be set before this call, or it throws a NullPointerException.
        retval = this._recordUsage.getAsBoundClass(errors);
        errors.exitingLayer();

        return(retval);
    }

    protected interfaces.NodeUsageContainer getChildContainer(ErrorCollector errors)
    {
        interfaces.NodeUsageContainer   retval;

        // Children are converted while the record's named layer is still open, so any error in a
        // child is reported under its parent record.
        retval = DocumentStructure.fromArray(this._recordStructure, this._ordered, errors);

        errors.exitingNamedLayer();

        return(retval);
    }

    /**
     * Returns the flag indicating whether or not the child nodes for this record are
     * ordered.
     *
     * @return true if the children are to be ordered; false if not.
     */
    public boolean getOrdered()
    {
        return(this._ordered);
    }
    /**
     * Sets the value that indicates whether or not the children of this record are in a given
     * order when the record is processed.
     *
     * @param ordered the flag to be set.
     */
    public void setOrdered(boolean ordered)
    {
        this._ordered = ordered;
    }
    /**
     * Returns the value of the nested entity that defines the root of the tree structure
     * described by this object.
     *
     * @return the nested RecordUsage entity. 
     */
    public RecordUsage getRecordUsage()
    {
        return(this._recordUsage);
    }
    /**
     * Sets the root record usage entry.
     *
     * @param recordUsage the root record usage element that defines this tree structure.
     */
    public void setRecordUsage(RecordUsage recordUsage)
    {
        this._recordUsage = recordUsage;
    }
    /**
     * Returns the RecordStructure array that indicates the structure of this tree.
     *
     * @return the children of the root of this record structure definition.
     */
    public RecordStructure[] getRecordStructure()
    {
        return(this._recordStructure);
    }
    /**
     * Sets the value of all of the child structures within the root of this tree.
     *
     * @param recordStructure   an array of record structure pointers.
     */
    public void setRecordStructure(RecordStructure[] recordStructure)
    {
        this._recordStructure = recordStructure;
    }
}
