package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A hash map that allows multiple objects of the same key value to be stored in it.
 * Also allows getting a value out and removing it.
 */
public class DupHash
{
    HashMap _hashMap;

    /**
     * Keys from the IData are added in cursor order, so repeated keys keep their original relative
     * order.
     */
    public DupHash(IData data)
    {
        _hashMap = new HashMap();

        IDataCursor cur = data.getCursor();
        while (cur.next())
        {
            String key = cur.getKey();
            Object value = cur.getValue();
            put(key, value);
        }
        cur.destroy();
    }

    /**
     * add an item to the hash.  If there is an existing value, this one will
     * be appended to the end of the list.
     */
    public void put(String key, Object value)
    {
        DupElement elem = (DupElement) (_hashMap.get(key));

        // if the element doesn't exist create a new Element.
        if (elem == null)
        {
            elem = new DupElement();
            _hashMap.put(key, elem);
        }

        // if an element exists then add it to the item.
        elem.add(value);
    }

    /**
     * get the first item in the list with a given key and remove it from the
     * list
     */
    public Object getAndRemove(String key)
    {
        Object retval = null;
        DupElement elem = (DupElement) (_hashMap.get(key));
        if (elem != null)
        {
            // Values under one key come back first-in, first-out.
            retval = elem.getAndRemove();
            // if the list is empty then remove it from the hash map
            if (elem.size() == 0)
            {
                _hashMap.remove(key);
            }
        }
        return (retval);
    }

    public DupIterator iterator()
    {
        return (new DupIterator());
    }

    /**
     * Iterates over every stored value of every key.
     */
    public final class DupIterator implements Iterator
    {
        protected Iterator _hashIterator;
        protected Iterator _elemIterator;
        protected String _hashKey;

        public DupIterator()
        {
            _hashIterator = _hashMap.keySet().iterator();
        }

        public boolean hasNext()
        {
            boolean retval = false;
            // The first call has no current list yet, so it must advance to the first key.
            if (_elemIterator == null)
            {
                retval = findNext();
            }
            else
            {
                if (_elemIterator.hasNext())
                {
                    retval = true;
                }
                else
                {
                    retval = findNext();
                }
            }
            return (retval);
        }

        /**
         * find the next set of elements in the iterator.
         */
        protected boolean findNext()
        {
            boolean retval = false;
            // Skips keys whose list is empty and leaves _hashKey on the key whose values are now
            // being returned.
            while (_hashIterator.hasNext())
            {
                _hashKey = (String) (_hashIterator.next());
                DupElement elem = (DupElement) (_hashMap.get(_hashKey));
                _elemIterator = elem.iterator();
                if (_elemIterator.hasNext())
                {
                    retval = true;
                    break;
                }
            }
            return (retval);
        }

        public Object next()
        {
            // Returns null instead of throwing when called before hasNext has found any values.
            Object retval = null;
            if (_elemIterator != null)
            {
                retval = _elemIterator.next();
            }
            return (retval);
        }

        /**
         * the key of the values currently being iterated.
         */
        public String nextKey()
        {
            return (_hashKey);
        }

        public void remove()
        {
            throw new java.lang.UnsupportedOperationException();
        }

    }

    /* The list of values stored under one key. */
    class DupElement
    {
        ArrayList _items;

        public DupElement()
        {
            _items = new ArrayList();
        }

        public void add(Object obj)
        {
            _items.add(obj);
        }

        public Object getAndRemove()
        {
            Object retval = null;
            if (_items.size() > 0)
            {
                retval = _items.remove(0);
            }
            return (retval);
        }

        public int size()
        {
            return (_items.size());
        }

        public Iterator iterator()
        {
            return (_items.iterator());
        }

    }

}
