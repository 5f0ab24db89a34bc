/*
 * Validators are built from IData pairs, bound through getAsBoundClass and turned back into IData
 * with getAsIData, with every problem going to an ErrorCollector. A null from getErrors means
 * nothing was recorded. The data helper here is also used by UsageConversionTest.
 */
package com.wm.ff.parse.tools.xmlgen;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeValidatorImpl;

import org.junit.jupiter.api.Test;

/** Code lists and conditions go from their IData form to bound validators and back. */
class ValidatorConversionTest {

    /**
     * Each inner pair is {key, value}. A value may itself be IData, which nests records such as a
     * CodeList inside a CodeListValidator.
     */
    static IData data(Object[][] pairs) {
        return IDataFactory.create(pairs);
    }

    @Test
    void fieldCodeListToBoundClassAndBack() {
        ErrorCollector errors = new ErrorCollector("field");
        // The comma list sits under "*body" in a nested CodeList record, and the round trip must
        // bring it back at that same place.
        IData list = data(new Object[][] {{"CodeList", data(new Object[][] {{"*body", "A,B,C"}})}});
        FieldDefinition field = new FieldDefinition(data(new Object[][] {{"CodeListValidator", list}}), errors);
        NodeDefinition bound = field.getAsBoundClass(errors);

        assertTrue(bound.getValidator() instanceof NodeValidatorImpl.EDIChoiceValidator);
        IData back = new FieldDefinition(bound).getAsIData(errors);
        // The two nested lookups walk back through CodeListValidator and then CodeList to reach
        // the body.
        IData codeList = (IData) ValuesEmulator.get((IData) ValuesEmulator.get(back, "CodeListValidator"), "CodeList");
        assertEquals("A,B,C", ValuesEmulator.get(codeList, "*body"));
        assertNull(errors.getErrors());
    }

    @Test
    void emptyCodeListIsAnError() {
        ErrorCollector errors = new ErrorCollector("field");
        // A code list of only a blank gives no choices, so it records exactly one NO_CHOICES
        // error.
        new CodeListValidator(data(new Object[][] {{"CodeList", " "}}), errors);
        assertEquals(1, errors.getErrors().length);
        assertTrue(errors.getErrors()[0].contains(Resources.getLocalizedMessage(Resources.NO_CHOICES)));
    }

    @Test
    void recordConditionToBoundClassAndBack() {
        ErrorCollector errors = new ErrorCollector("record");
        RecordValidator validator = new RecordValidator(data(new Object[][] {{"ConditionString", "P0102"}}), errors);
        // A valid condition binds to a ConditionalValidator that keeps the string unchanged, and
        // converting it back to IData gives "P0102" again.
        NodeValidatorImpl.ConditionalValidator bound = (NodeValidatorImpl.ConditionalValidator) validator.getAsBoundClass(errors);

        assertEquals("P0102", bound.getConditionString());
        assertEquals("P0102", ValuesEmulator.get(new RecordValidator(bound).getAsIData(errors), "ConditionString"));
        assertNull(errors.getErrors());
    }

    @Test
    void missingOrBadConditionIsAnError() {
        ErrorCollector errors = new ErrorCollector("record");
        // Without ConditionString the validator is empty. "Q01" cannot be bound, so it gives null,
        // and the two cases together leave two errors.
        assertTrue(new RecordValidator(data(new Object[][] {}), errors).isEmpty());
        assertNull(new RecordValidator(data(new Object[][] {{"ConditionString", "Q01"}}), errors).getAsBoundClass(errors));
        assertEquals(2, errors.getErrors().length);
    }
}
