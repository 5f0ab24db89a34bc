/*
 * A field usage and a composite usage, both built from IData that names no definition, each add an
 * error ending in the NULL_DEFINITION message when bound, even with the collector set for GEFEG
 * checks.
 */
package com.wm.ff.parse.tools.xmlgen;

import static com.wm.ff.parse.tools.xmlgen.ValidatorConversionTest.data;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Field and composite usages go from their IData form to bound usages. */
class UsageConversionTest {

    @Test
    void aUsageWithoutItsDefinitionIsReportedAlsoWhenCheckedForGefeg() {
        ErrorCollector errors = new ErrorCollector("usage");
        errors.setIsGEFEG(true);
        new FieldUsage(data(new Object[][] {{"FieldName", "F"}, {"NthFieldExtractor", data(new Object[][] {{"FieldPosition", "1"}})}}), errors)
            .getAsBoundClass(errors);
        new CompositeUsage(data(new Object[][] {{"CompositeName", "C"}}), errors).getAsBoundClass(errors);

        // Two usages give two errors, one for each.
        assertEquals(2, errors.getErrors().length);
        for (String error : errors.getErrors()) {
            assertTrue(error.endsWith(Resources.getLocalizedMessage(Resources.NULL_DEFINITION)), error);
        }
    }
}
