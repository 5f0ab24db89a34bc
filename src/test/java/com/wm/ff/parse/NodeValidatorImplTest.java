/*
 * Exercises the validators in NodeValidatorImpl: length rules on a missing value,
 * EDIChoiceValidator and ChoiceValidator code lists with partitions, ranges, adds and removes, and
 * Range overlap. A null result means the value passed and a non-null one means it failed.
 */
package com.wm.ff.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.ff.parse.NodeValidatorImpl.ChoiceValidator;
import com.wm.ff.parse.NodeValidatorImpl.EDIChoiceValidator;
import com.wm.ff.parse.NodeValidatorImpl.Range;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** The length and code-list rules that a field's value is checked against, and code lists merged as SEF builds do. */
class NodeValidatorImplTest {

    /**
     * A Parser over an empty stream and an empty DocumentDefinition, used as the status argument
     * that validate takes.
     */
    static Parser status() throws Exception {
        return new Parser(new ByteArrayInputStream(new byte[0]), "UTF-8", new DocumentDefinition(null, null, null));
    }

    @Test
    void aMissingValueMeetsALengthRuleThatAsksForNone() throws Exception {
        assertNull(new NodeValidatorImpl.LengthValidator(0, 5).validate(null, status()));
        assertNull(new NodeValidatorImpl.ByteLengthValidator(0, 5).validate(null, status()));
    }

    @Test
    void codeListsCutTheirPartitionsInPlaceKeepTheirRangesAndTakeCodesAddedAndRemoved() throws Exception {
        Parser status = status();
        // Partitions split by | are matched one after another along the value, so ABCDEF is taken
        // as AB, CDE and F.
        assertNull(new EDIChoiceValidator("AB|CDE|F").validate("ABCDEF", status));

        ChoiceValidator ranges = new ChoiceValidator();
        // Copying through getIData and setIData must keep the range 1:5, so 3 falls inside it.
        ranges.setIData(new ChoiceValidator("1:5").getIData());
        assertNull(ranges.validate("3", status));

        EDIChoiceValidator list = new EDIChoiceValidator("A,C");
        list.add(new EDIChoiceValidator("B"));
        assertNull(list.validate("B", status));
        EDIChoiceValidator partitions = new EDIChoiceValidator("AB|CD|EF");
        // After the add, XY is accepted in the first partition, ahead of CD and EF.
        partitions.add(new EDIChoiceValidator("XY"));
        assertNull(partitions.validate("XYCDEF", status));

        EDIChoiceValidator withRange = new EDIChoiceValidator("B,D,,1:5");
        withRange.remove(new EDIChoiceValidator("A,B,D"));  // A, which it doesn't hold, sorts first
        // Removing B and D leaves two empty slots before the range, and A, which the list never
        // held, changes nothing.
        assertEquals(",,1:5", withRange.getChoiceList());
        assertNotNull(withRange.validate("D", status));
        assertNull(withRange.validate("3", status));
    }

    @Test
    void rangesThatShareAnEndOrEncloseOneAnotherOverlap() throws Exception {
        Range range = new Range("10", "20");
        assertTrue(range.overlapsRange(new Range("20", "30")));
        assertTrue(range.overlapsRange(new Range("05", "30")));
        assertTrue(new Range("BB", "CC").overlapsRange(new Range("AA", "DD")));
    }
}
