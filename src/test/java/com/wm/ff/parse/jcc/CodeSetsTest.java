/*
 * Each test parses a .CODES alternates line with CodeSets, adds the resulting sets to a
 * CodeSetIndex and looks up a set by segment, by transaction address or by composite. It then
 * applies the set to a choice validator that lists "BT,SE,ST" and checks which codes remain.
 */
package com.wm.ff.parse.jcc;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.ff.parse.NodeValidatorImpl;
import com.wm.ff.parse.sef.CodeSetIndex;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/** The alternate code sets of a .CODES line, indexed as BuildRec.buildCodesIndex does. */
class CodeSetsTest {

    static CodeSetIndex index(String alternates) throws Exception {
        CodeSetIndex index = new CodeSetIndex();
        new CodeSets(new StringReader(alternates)).Input().addSetsToIndex(index);
        return index;
    }

    /**
     * Null when the set's modify gives no validator, otherwise the modified comma-separated choice
     * list.
     */
    static String codes(com.wm.ff.parse.sef.AlternateCodeSet set, String own) throws Exception {
        NodeValidatorImpl.EDIChoiceValidator result = set.modify(new NodeValidatorImpl.EDIChoiceValidator(own));
        return result == null ? null : result.getChoiceList();
    }

    @Test
    void eachAddressKindFindsItsSet() throws Exception {
        // Both N1 element 1 and the 850 address get [BT,ST] in place of their own list. The -[SE]
        // set for C001 element 2 drops SE from BT,SE,ST, which gives the same BT,ST.
        CodeSetIndex index = index("[BT,ST]{//N1/1,850/3///2-1} -[SE]{///C001/2}");
        assertEquals("BT,ST", codes(index.getSegmentAlternate("N1", 1), "BT,SE,ST"));
        assertEquals("BT,ST", codes(index.getAlternateCodeSet("850", 3, 2, 1), "BT,SE,ST"));
        assertEquals("BT,ST", codes(index.getCompositeAlternate("C001", 2), "BT,SE,ST"));
        assertNull(index.getSegmentAlternate("N1", 2));
    }

    @Test
    void referencesAndAdditionsCombineSets() throws Exception {
        // Per the asserts, |#1 joins set 1 ([BT]) to [ST] for N2, and *+[ZZ] appends ZZ to N3's
        // own list.
        CodeSetIndex index = index("[BT]{//N1/1} [ST]|#1{//N2/1} *+[ZZ]{//N3/1}");
        assertEquals("BT,ST", codes(index.getSegmentAlternate("N2", 1), "BT,SE,ST"));
        assertEquals("BT,SE,ST,ZZ", codes(index.getSegmentAlternate("N3", 1), "BT,SE,ST"));
    }

    @Test
    void malformedLineIsRefused() {
        // One line has an address without its element position, and the other has a set with no
        // address at all.
        assertThrows(CodeSets.ParseException.class, () -> index("[BT]{//N1}"));
        assertThrows(CodeSets.ParseException.class, () -> index("[BT]"));
    }
}
