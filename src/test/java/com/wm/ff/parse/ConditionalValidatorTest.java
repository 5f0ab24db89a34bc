/*
 * Feeds condition strings to ConditionalValidator and validates ExistanceCheck objects that mark
 * which positions of a record are present; a non-null result means the rule failed and null means
 * it held.
 */
package com.wm.ff.parse;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** A syntax rule read by ConditionParser, checked against the fields a record has. */
class ConditionalValidatorTest {

    /**
     * Position i of the check is set from argument i, starting at zero, so fields(true, false)
     * marks the first field present and the second missing.
     */
    static ExistanceCheck fields(boolean... present) {
        ExistanceCheck check = new ExistanceCheck();
        for (short i = 0; i < present.length; i++)
            check.setValue(i, present[i]);
        return check;
    }

    @Test
    void pairedRuleRejectsARecordWithOnlyOneOfThePair() throws Exception {
        NodeValidatorImpl.ConditionalValidator validator = new NodeValidatorImpl.ConditionalValidator();
        validator.setConditionString("P0102");
        Parser status = NodeValidatorImplTest.status();

        assertNotNull(validator.validate(fields(true, false), status));
        assertNull(validator.validate(fields(true, true), status));
        assertNull(validator.validate(fields(false, false), status));
    }

    @Test
    void edifactRuleNamesPositionsInTensAndAnEmptyPositionIsAFormatError() throws Exception {
        NodeValidatorImpl.ConditionalValidator validator = new NodeValidatorImpl.ConditionalValidator();
        // The results below match those of P0102 in the first test, so 010 and 020 name the same
        // two positions that 01 and 02 name there.
        validator.setConditionString("D2(010,020)");
        Parser status = NodeValidatorImplTest.status();

        assertNotNull(validator.validate(fields(true, false), status));
        assertNull(validator.validate(fields(true, true), status));
        assertThrows(SEFFormatException.class, () -> validator.setConditionString("D2(010,)"));
    }
}
