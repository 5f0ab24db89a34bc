/*
 * Checks that two IData documents hold the same keys in the same order with equal values,
 * recursing into nested documents and document arrays. It throws an Exception describing the first
 * difference, with its path. When compareAts is false, keys starting with "@" are left out on both
 * sides, and "@position" values may differ even when such keys are compared.
 */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

public class CompareIData {

    /**
     * Returns normally when both are null or all entries match. Nested paths add "\" after a
     * document key and "\[i]" after an array key, so field f of item 1 under rec and items is
     * reported as rec\items\[1]f.
     */
    public static void compareIData(
            IData   src1,
            IData   src2,
            String path,
            boolean compareAts
            ) throws Exception {

        if ((src1 == null) && (src2 == null)) {
            return;
        }

        if (((src1 != null) && (src2 == null)) || ((src2 != null) && (src1 == null))) {
            throw new Exception(
                "One object is null, the other is not"
                );
        }

        // Both cursors advance together, one entry per pass, so an extra or reordered key on
        // either side shows up as a key mismatch or a length difference.
        IDataCursor cur1 = src1.getCursor();
        IDataCursor cur2 = src2.getCursor();
        
        try {

            while(cur1.next()) {

                String key1 = cur1.getKey();
                
                // When compareAts is false, keys starting with "@" are skipped, also at the end of
                // either document.
                while (!compareAts && (key1 != null) && (key1.startsWith("@"))) {
                    if (!cur1.next()) {
                        break;
                    }
                    key1 = cur1.getKey();
                }
                // the document ended while skipping: nothing is left to compare
                if (!compareAts && (key1 != null) && (key1.startsWith("@"))) {
                    break;
                }
    
                // src1 still has an entry to compare, so src2 running out here means src1 is
                // longer.
                if(!cur2.next()) {
                    throw new Exception(
                    "One had more data than the other at : " + path + cur1.getKey()
                    );
                }
    
                Object oOne = cur1.getValue();

                String key2 = cur2.getKey();
    
                // If src2 ends while skipping, key2 stays an "@" key and fails the key check
                // below.
                while (!compareAts && (key2 != null) && (key2.startsWith("@"))) {
                    if (!cur2.next()) {
                        break;
                    }
                    key2 = cur2.getKey();
                }
    
                Object oTwo = cur2.getValue();
                    
                if ((key1 != null) && (key2 != null)) {
                    if(!key1.equals(key2)) {
                        throw new Exception(
                            "Key Mismatch at " + path + key1 + " != " + path + key2
                            );
                    }
                } else if ((key1 != null) || (key2 != null)) {
                    throw new Exception(
                        "Key Mismatch at " + path + key1 + " != " + path + key2
                        );
                }

                // Two null values match; one null and one non-null value is a mismatch.
                if ((oOne == null) || (oTwo == null)) {
                    if ((oOne != null) || (oTwo != null)) {
                        throw new Exception(
                            "Object Mismatch at " + path + key1
                            );
                    }
                    continue;
                }
                            
                Class c1 = oOne.getClass();
                Class c2 = oTwo.getClass();

                boolean oneIsArray = false;
                boolean twoIsArray = false;

                // Array values are reduced to their element type, so a document and a document
                // array can be told apart from a plain value.
                if(c1.isArray()) {
                    oneIsArray = true;
                    c1 = c1.getComponentType();
                }
                if(c2.isArray()) {
                    twoIsArray = true;
                    c2 = c2.getComponentType();
                }
    
                // A single document against a document array, in either order, is a cardinality
                // mismatch, and so are document arrays of different lengths.
                if(IData.class.isAssignableFrom(c1) && IData.class.isAssignableFrom(c2)) {
                    if(oneIsArray && twoIsArray) {
                        IData[] array1 = (IData[])oOne;
                        IData[] array2 = (IData[])oTwo;
                        if(array1.length != array2.length) {
                            throw new Exception(
                                "Cardinality mismatch at " + path + key1
                                );
                        }
                        for(int i = 0; i < array1.length; i++) {
                            compareIData(
                                array1[i],
                                array2[i],
                                path + key1 + "\\[" + i + "]",
                                compareAts
                                );
                        }
                    } else if(!oneIsArray && !twoIsArray) {
                        IData idata1 = (IData)oOne;
                        IData idata2 = (IData)oTwo;
    
                        compareIData(
                            idata1,
                            idata2,
                            path + key1 + "\\",
                            compareAts
                            );
                    } else {
                        throw new Exception(
                            "Cardinality mismatch at " + path + key1
                            );
                    }
                } else if(!oOne.equals(oTwo) && !(key1.equals("@position") && key2.equals("@position"))) {
                    throw new Exception(
                        "Mismatch at " + path + key1 + ": " + oOne + " != " + oTwo
                        );
                }
            }
       
            // After src1 is exhausted, src2 may still hold only skippable "@" keys; any other
            // remaining entry means src2 is longer.
            boolean more = cur2.next();
            while (more && !compareAts && (cur2.getKey() != null) && (cur2.getKey().startsWith("@"))) {
                more = cur2.next();
            }
            if(more) {
                   throw new Exception(
                    "Two had more data than the other at : " + path + cur2.getKey()
                    );
               }
               
           } finally {
               // Cursors are released on both the normal and the exception path.
               if (cur1 != null) {
                   cur1.destroy();
               }
               if (cur2 != null) {
                   cur2.destroy();
               }
           }
    }
}
