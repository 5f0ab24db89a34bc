/*
 * Holds NodeUsage entries keyed by name, each wrapped in a NodeHolder with an optional child
 * container, and puts no order on them. Adding or removing a node updates the name map and the set
 * of mandatory names, then drops the alternate-name tables. buildAltTable rebuilds those tables on
 * demand, keyed by each usage's alternate name. UnorderedNodeUsageIterator checks incoming keys
 * against one of the tables, using up required names and refusing repeats of single-occurrence
 * nodes. UnorderedNodeContainerIterator walks every holder and its children. State is saved as an
 * IData holding a Vector of holders under NODES_KEY, and copy uses that form to build a new
 * container.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class UnorderedNodeContainer 
    implements
        interfaces.NodeUsageContainer,
        IDataCodable
{
    /**
     * Counts holders by distinct name, so adding twice under the same name leaves the size
     * unchanged.
     */
    public int size()
    {
        return _allNodes == null ? 0 : _allNodes.size();
    }
    public static final String NODES_KEY = "AllNodes";
    /**
     * Keyed by NodeUsage.getName(); adding a holder under a name already present replaces the
     * earlier holder.
     */
    protected HashMap _allNodes = new HashMap();
    /**
     * Names of mandatory usages. A TreeSet keeps them in natural string order, which sets the
     * order nextManditory hands them out.
     */
    protected TreeSet _requiredNodes = new TreeSet();
    /**
     * Null until buildAltTable runs, and reset to null by modified() after each change.
     */
    protected TreeSet _altRequired;
    protected HashMap _altAllNodes;
    public void addNodeUsage( NodeUsage node, interfaces.NodeUsageContainer children )
    {
        NodeHolder holder = new NodeHolder( node, children );
        addNodeUsage( holder );
    }
    /**
     * Must run after every change to _allNodes, so the next alternate-name request rebuilds its
     * tables from the current contents.
     */
    protected void modified()
    {
        _altRequired = null;
        _altAllNodes = null;
    }
    /**
     * Builds the tables only when they are null, so repeated calls between changes cost nothing.
     * If two usages share an alternate name, whichever the HashMap yields later overwrites the
     * other.
     */
    protected void buildAltTable()
    {
        if( _altAllNodes == null )
        {
            _altAllNodes = new HashMap();
            _altRequired = new TreeSet();
            Iterator it = _allNodes.keySet().iterator();
            while( it.hasNext() )
            {
                String key = (String)it.next();
                NodeHolder holder = (NodeHolder)_allNodes.get( key );
                NodeUsage usage = holder.getUsage();
                String altName = usage.getAlternateName();
                _altAllNodes.put( altName, holder );
                if( usage.isManditory() )
                {
                    _altRequired.add( altName );
                }
            }
        }
    }
    public void addNodeUsage( NodeHolder holder )
    {
        NodeUsage node = holder.getUsage();
        String key = node.getName();
        _allNodes.put( key, holder );
        if( node.isManditory() )
        {
            _requiredNodes.add( key );
        }
        modified();
    }
    /**
     * modified() runs even when the key was absent, so the alternate tables are rebuilt on next
     * use either way.
     */
    public void removeNode( String key )
    {
        NodeHolder holder = (NodeHolder)_allNodes.remove( key );
        if( holder != null )
        {
            // a name with no holder is no longer required, whatever its last usage said
            _requiredNodes.remove( key );
        }
        modified();
    }
    /**
     * Lists each entry on its own tab-indented line, with a non-null child container nested
     * between Kids-of markers. The required names follow, or a note that there are none.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();        
        sb.append( "UnorderedNodeContainer:\n" );
        Iterator it = _allNodes.keySet().iterator();
        boolean started = false;
        while( it.hasNext() )
        {
            if( started )
            {
                sb.append( "\n" );
            }
            else
            {
                started = true;
            }
            String key = (String)it.next();
            NodeHolder holder = (NodeHolder)_allNodes.get( key );
            sb.append( "\t" + key + ": " + holder.getUsage() );
            if( holder.getChildren() != null ) 
            {
                sb.append( "\n<Kids of: " + key + "> " + 
                        holder.getChildren().toString() + 
                        "</Kids of: " + key + ">" );
            }
        }
        
        if( _requiredNodes.size() > 0 )
        {    
            it = _requiredNodes.iterator();
            while( it.hasNext() )
            {
                sb.append( "\t" + it.next() );
            }    
        }
        else
        {
            sb.append( "\n No Required Nodes" );
        }
        return sb.toString();
    }
    /**
     * The iterator shares the name map but clones the required set, so working through it leaves
     * the container's required set unchanged.
     */
    public interfaces.NodeUsageIterator getNodeUsageIterator()
    {
        return new UnorderedNodeUsageIterator( this );
    }
    /**
     * The alternate-name iterator's constructor clones _altRequired, so the tables have to exist
     * before it is built.
     */
    public interfaces.NodeUsageIterator getAlternateNameIterator()
    {
        buildAltTable();
        return new UnorderedNodeUsageIterator( this, true );
    }
    public interfaces.NodeContainerIterator getContainerIterator()
    {
        return new UnorderedNodeContainerIterator( this );
    }
    protected boolean containsKey( String key )
    {
        return _allNodes.containsKey( key );
    }
    public NodeHolder getHolder( String key )
    {
        return (NodeHolder)_allNodes.get( key );
    }

    /**
     * Set the state of the instance based on the contents of the IData data.
     * 
     * @param data - The IData structure containing the state values for the
     * member variables in this instance.
     */
    public void setIData( IData data )
    {
        IDataCursor cur = data.getCursor();
        try
        {
            // Holders go through addNodeUsage one at a time, so the required set and alternate
            // tables stay consistent. Current entries are kept, and an incoming holder replaces
            // one with the same name.
            if( cur.first( NODES_KEY ) )
            {
                Vector tmp = (Vector)cur.getValue();
                Iterator it = tmp.iterator();
                while( it.hasNext() )
                {
                    NodeHolder holder = (NodeHolder) it.next();
                    addNodeUsage( holder );
                }
            }
        }        
        catch( Throwable e )
        {
            // Any failure, such as a value under NODES_KEY that is not a Vector of NodeHolder, is
            // printed and swallowed, leaving whatever holders were added before it.
            e.printStackTrace();
        }
    }
    
    /**
     * Return the state of the instance of this class encoded in the
     * IData format.
     * 
     * @return The IData representation of this instances internal state.
     */
    public IData getIData()
    {
        // Only the holders are saved, in HashMap iteration order; the required set is not stored
        // because setIData recomputes it from each usage.
        Vector tmp = new Vector();
        Iterator it = _allNodes.keySet().iterator();
        while( it.hasNext() )
        {
            tmp.addElement( _allNodes.get( it.next() ) );
        }
        return IDataFactory.create(
            new Object[][] 
            {
                { 
                    NODES_KEY, 
                    tmp
                }
            });    
    }
    
    /**
     * Answers, key by key, whether a node may appear next. It remembers the last accepted holder
     * so its usage and children can be fetched, and tracks which required names are still
     * outstanding.
     */
    public class UnorderedNodeUsageIterator
        implements
            interfaces.NodeUsageIterator
    {
        UnorderedNodeContainer _container;
        /**
         * Keys of nodes with maxOccur 1 that have already been accepted once.
         */
        TreeSet _foundNodes;
        TreeSet _requiredNodes;
        /**
         * Holder accepted by the last isAllowed call; null after a rejection.
         */
        NodeHolder _holder;
        boolean _useAltName;
        /**
         * Points at the container's map, not a copy. In alternate mode it is the table that
         * existed at construction, which a later change to the container replaces rather than
         * updates.
         */
        HashMap _nodes;
        public UnorderedNodeUsageIterator( UnorderedNodeContainer container )
        {
            this( container, false );
        }

        public UnorderedNodeUsageIterator( UnorderedNodeContainer container, boolean useAltName )
        {
            _container = container;
            _useAltName = useAltName;
            if( useAltName )
            {
                // Cloned so that isAllowed and nextManditory can remove names without touching the
                // container's set.
                _requiredNodes = (TreeSet)container._altRequired.clone();
                _nodes = container._altAllNodes;
            }
            else
            {
                _requiredNodes = (TreeSet)container._requiredNodes.clone();
                _nodes = container._allNodes;
            }
            _foundNodes =  new TreeSet();
        }
        public interfaces.NodeUsageContainer getContainer()
        {
            return _container;
        }        
        public boolean isAllowed( String key )
        {
            return isAllowed( key, false );
        }
        /**
         * For example, with node A at maxOccur 1, the first isAllowed("A") returns true and
         * records A, and a second call returns false with no holder. A node with any other
         * maxOccur is accepted every time.
         */
        public boolean isAllowed( String key, boolean validateWithoutRecordIdentifier )
        {
            if( key == null )
            {
                _holder = null;
                return false;
            }
            else
            {
                // A required key is crossed off as soon as it is offered, before checking whether
                // it is accepted.
                if( _requiredNodes.contains( key ) ) _requiredNodes.remove( key );
                boolean retval = _nodes.containsKey( key );

                if( retval )
                {
                    _holder = (NodeHolder)_nodes.get( key );
                    if( _foundNodes.contains( key ) )
                    {
                        retval = false;
                        _holder = null;
                    }
                    else
                    {
                        // Reads the holder assigned just above.
                        NodeUsage tmp = getNodeUsage();
                        if( tmp.getMaxOccur() == 1 )
                        {
                            _foundNodes.add( key );
                        }
                    }
                }
                else
                {
                    _holder = null;
                }
                return retval;
            }
        }
        public NodeUsage getNodeUsage()
        {
            NodeUsage retval = null;
            if( _holder != null )
            {
                retval = _holder.getUsage();
            }
            return retval;
        }
        /**
         * Returns a fresh iterator over the last accepted node's children, or null when nothing
         * was accepted or the node has no child container.
         */
        public interfaces.NodeUsageIterator getAllowedChildren()
        {
            interfaces.NodeUsageIterator retval = null;
            if( _holder != null )
            {
                interfaces.NodeUsageContainer tmp = _holder.getChildren();
                if( tmp!= null)
                {
                    retval = tmp.getNodeUsageIterator();
                }
            }
            return retval;
        }
        public interfaces.NodeUsageContainer getChildContainer()
        {
            interfaces.NodeUsageContainer retval = null;
            if( _holder != null )
            {
                retval = _holder.getChildren();
            }
            return retval;
        }
        /**
         * Hands out the smallest remaining required name in string order and removes it. For
         * example, with required {A, B}, after isAllowed("A") the first call returns B's usage and
         * the next returns null.
         */
        public NodeUsage nextManditory()
        {
            NodeUsage retval = null;
            if( _requiredNodes.size() > 0 )
            {
                String key = (String)_requiredNodes.first();
                // keys are alternate names when iterating by alternate name
                NodeHolder tmp = (NodeHolder)_nodes.get( key );
                retval = tmp.getUsage();
                _requiredNodes.remove( key );
            }
            return retval;
        }
        public NodeUsage getSkippedNode()
        {
            return null;
        }
        
        /**
         * Starts over with the container's full required set and no found nodes, using the same
         * key mode as this iterator.
         */
        public interfaces.NodeUsageIterator getNewNodeUsageIterator() {
                return new UnorderedNodeUsageIterator( _container, _useAltName ); 
        }
    }
    
    /**
     * Visits every holder in the name map's key order. It uses a live key-set iterator, so
     * changing the container during a walk causes the HashMap iterator to throw
     * ConcurrentModificationException.
     */
    public class UnorderedNodeContainerIterator
        implements
            interfaces.NodeContainerIterator
    {
        UnorderedNodeContainer _container;
        Iterator _iterator;
        NodeHolder _current;
        public UnorderedNodeContainerIterator( UnorderedNodeContainer container )
        {
            _container = container;
            _iterator = _container._allNodes.keySet().iterator();
        }
        /**
         * Must be called before the getters, which return null until the first successful call.
         * After the last entry, _current keeps the final holder.
         */
        public boolean next()
        {
            boolean retval = _iterator.hasNext();
            if( retval )
            {
                String key = (String)_iterator.next();
                _current = (NodeHolder)_container._allNodes.get( key );
            }
            return retval;
        }
        public NodeUsage getNodeUsage()
        {
            NodeUsage retval = null; 
            if( _current != null )
            {
                retval = _current.getUsage();
            }
            return retval;
        }
        public interfaces.NodeUsageContainer getChildContainer()
        {
            if( _current != null )
            {
                return _current.getChildren();
            }
            return null;
        }
        public interfaces.NodeContainerIterator getChildIterator()
        {
            interfaces.NodeContainerIterator retval = null;
            if( _current != null )
            {
                interfaces.NodeUsageContainer tmp = _current.getChildren();
                if( tmp != null )
                {
                    retval = tmp.getContainerIterator();
                }
            }
            return retval;
        }
    }
    public interfaces.NodeUsageContainer copy()
    {
        // Round-trips through the encoded string, so the copy's holders come from decoding rather
        // than being the same objects as this container's.
        String tmp = Util.encodeIData( getIData() );
        IData copy = Util.decodeString( tmp );
        UnorderedNodeContainer retval = new UnorderedNodeContainer();
        retval.setIData( copy );
        return retval;
    }
}
