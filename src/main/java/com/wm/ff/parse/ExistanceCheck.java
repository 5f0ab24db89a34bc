package com.wm.ff.parse;

import java.util.Arrays;

/**
 * Class to handle checking to see if a node exists in the returned
 * message.  There is an array of boolean values for each field in the document.
 * If a node does not exist, then there is a false value for that item.
 * <P>Since these methods are NOT synchronized, any access to them from
 * more than one thread should be SYNCHRONIZED.</P>
 */
public class ExistanceCheck
{
    boolean[] _buf = new boolean[99];
    NodeUsage[] _usages;
    short _size = 0;
    
    /**
     * reset the items contained in the existance check buffer.
     */ 
    public void reset()
    {
        _size = 0;
        _usages = null;
        if(_buf != null)
        {
            Arrays.fill(_buf, false);
        }
    }
    /**
     * set the node usages.  The position in the buffer corresponds
     * directly to the position of the usage.
     */ 
    public void setUsages(NodeUsage[] usages)
    {
        // Position n in the buffer matches usages[n]; getRef and getName return null for positions
        // past the array.
        _usages = usages;
    }   
    
    /**
     * get the node reference that is associated with the passed in position
     */ 
    public String getRef(short pos)
    {
        String retval = null;
        if(_usages != null ) {
            if(pos < _usages.length) {
                retval = _usages[pos].getKey();
            }
        }
        return(retval);
    }
    
    public String getName(short pos) {
        String retval = null;
        if(_usages != null ) {
            if(pos < _usages.length) {
                retval = _usages[pos].getName();
            }
        }
        return(retval);        
    }

    
    /**
     * get the number of items contained in the buffer
     */ 
    public short getSize()
    {
        return(_size);
    }
    
    /**
     * set a value in the existance check buffer.
     */ 
    public void setValue(short pos, boolean val)
    {
        // Size becomes the highest position set plus one, so unset lower positions read as false.
        if(pos >= _size)
        {
            _size = (short)(pos + 1);
        }
        
        if(_size > _buf.length)
        {
            // need to expand the existing buffer
            boolean[] buf = new boolean[Math.max(_buf.length * 2, _size)];
            System.arraycopy(_buf, 0, buf, 0, _buf.length);
            _buf = buf;
        }
        _buf[pos] = val;
    }
    
    /**
     * get a value out of the existance check buffer.
     */ 
    public boolean getValue(short pos)
    {
        if(pos >= 0 && pos < _size)
        {
            return (_buf[pos]);
        }
        // Positions at or beyond the current size throw even if the buffer has room.
        throw new ArrayIndexOutOfBoundsException();
    }
    public String toString() {
        String retval = "";
        for( int i = 0; i < _size; i++) {
            retval = retval + (_buf[i] ? "T" : "F");
        }
        return(retval);
    }
}
