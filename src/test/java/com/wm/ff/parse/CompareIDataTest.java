/*
 * Checks that compareIData skips an @-prefixed key that ends either document, yet still fails when
 * one document has an extra plain key.
 */
package com.wm.ff.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IDataFactory;

import org.junit.jupiter.api.Test;

/** Two documents compared with their attributes left out. */
class CompareIDataTest {

    @Test
    void anAttributeThatEndsOneDocumentIsLeftOutToo() throws Exception {
        // The @position entry is last, so the comparison must skip it after the other document is
        // already used up; the next call swaps the sides.
        assertDoesNotThrow(() -> CompareIData.compareIData(
            IDataFactory.create(new Object[][] {{"A", "1"}, {"@position", "2"}}),
            IDataFactory.create(new Object[][] {{"A", "1"}}), "", false));
        assertDoesNotThrow(() -> CompareIData.compareIData(
            IDataFactory.create(new Object[][] {{"A", "1"}}),
            IDataFactory.create(new Object[][] {{"A", "1"}, {"@position", "2"}}), "", false));
        assertThrows(Exception.class, () -> CompareIData.compareIData(
            IDataFactory.create(new Object[][] {{"A", "1"}}),
            IDataFactory.create(new Object[][] {{"A", "1"}, {"B", "2"}}), "", false));
    }
}
