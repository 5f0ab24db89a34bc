/*
 * Checks that an anonymous subclass of BuildUtil, built from one target holder and an array of
 * source holders, finds a definition in a source by key and kind, names the holder that owns it,
 * and stores new definitions in the target.
 */
package com.wm.ff.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.lang.ns.NSName;

import org.junit.jupiter.api.Test;

/** A builder that a subclass makes from the holders it already has. */
class BuildUtilTest {

    @Test
    void subclassBuilderSearchesItsSourcesAndAddsToItsTarget() {
        DocumentPartHolder target = new DocumentPartHolder(null, null, NSName.create("test:target"));
        DocumentPartHolder source = new DocumentPartHolder(null, null, NSName.create("test:source"));
        NodeDefinition field = new NodeDefinition((short) 2);
        source.addDefinition("F1", field);
        BuildUtil util = new BuildUtil(target, new DocumentPartHolder[] {source}, false) {};

        assertSame(field, util.getFromSource("F1", (short) 2));
        // getTarget returns the source holder that holds F1, not the target, which the toString
        // compare shows.
        assertEquals("test:source", util.getTarget("F1", (short) 2).toString());
        NodeDefinition record = new NodeDefinition((short) 0);
        util.addToTarget("R1", record);
        assertSame(record, target.getDefinition("R1", (short) 0));
    }
}
