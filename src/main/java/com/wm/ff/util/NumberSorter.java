/*
 * Orders objects by their toString form: nulls first, then values that parse as int in numeric
 * order, then all other values in plain String order. Numeric order means "9" sorts before "10",
 * where a text comparison would put "10" first.
 */
package com.wm.ff.util;

import java.util.Comparator;

/**
 * Handles sorting of values in numeric or alphabetical order.  Also handles a mixture of both.
 */
public class NumberSorter implements Comparator
    {
    public NumberSorter()
        {
        }
    
    public int compare(Object o1, Object o2)
        {
        int retval = 0;
        // Two nulls leave retval at 0, so they compare equal.
        if (o1 == null)
            {
            if (o2 != null)
                {
                retval = -1;
                }
            }
        else if (o2 == null)
            {
            if (o1 != null)
                {
                retval = 1;
                }
            }
        else // both are non-null
            {
            int num1 = 0;
            int num2 = 0;
            boolean oneIsNum = false;
            boolean twoIsNum = false;
            String one = o1.toString();
            String two = o2.toString();
            try 
                {
                // Any text that is not an int literal fails to parse and is treated as text,
                // including decimals and digits beyond the int range, such as "99999999999".
                num1 = Integer.parseInt(one);
                oneIsNum = true;
                }
            catch (NumberFormatException e)
                {
                }                
            try 
                {
                num2 = Integer.parseInt(two);
                twoIsNum = true;
                }
            catch (NumberFormatException e)
                {
                }                
            
            if (oneIsNum && twoIsNum)
                {
                // Equal parsed values return 0 even when the text differs, so "007" and "7"
                // compare equal.
                if (num1 != num2)
                    {
                    if (num1 < num2)
                        retval = -1;
                    else
                        retval = 1;
                    }
                }
            else if (oneIsNum)
                {
                retval = -1;
                }
            else if (twoIsNum)
                {
                retval = 1;
                }
            else // neither is a number
                {
                // This comparison is case-sensitive and works on UTF-16 code units, so "B" sorts
                // before "a".
                retval = one.compareTo(two);
                }
            }
            
        return retval;
        }

}
