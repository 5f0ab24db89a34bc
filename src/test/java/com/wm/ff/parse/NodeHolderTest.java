/*
 * Builds schemas in memory, saves them with getValues and rebuilds a DocumentDefinition from that
 * saved form, to check that the ordered top container, its unordered child container, the EDI
 * extractor and the schema name come back. Also checks that copying a NodeDefinition carries both
 * alternate names, and that removing a key from an UnorderedNodeContainer leaves no mandatory
 * usage under it.
 */
package com.wm.ff.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.lang.ns.NSName;

import org.junit.jupiter.api.Test;

/** Holders in both kinds of container, and a schema's parts coming back whole from their saved form. */
class NodeHolderTest {

    @Test
    void savedSchemaKeepsHoldersOfBothContainers() {
        DocumentDefinition doc = new DocumentDefinition(null, null, NSName.create("test:schema"));
        UnorderedNodeContainer unordered = new UnorderedNodeContainer();
        unordered.addNodeUsage(new NodeUsage("B", new NodeDefinition((short) 1), false, 0, 1, false), null);
        OrderedNodeContainer ordered = new OrderedNodeContainer();
        // The unordered container is passed along with A, so it becomes A's children and is read
        // back through getChildrenAt(0).
        ordered.addNode(new NodeUsage("A", new NodeDefinition((short) 1), true, 1, 1, false), unordered);
        doc.setNodeUsageContainer(ordered);

        // The two-argument constructor rebuilds from what getValues produced, so every check below
        // reads the rebuilt copy, not doc.
        DocumentDefinition back = new DocumentDefinition(null, doc.getValues());

        OrderedNodeContainer top = (OrderedNodeContainer) back.getNodeUsageContainer();
        assertEquals(1, top.size());
        assertEquals("A", top.getHolderAt(0).getUsage().getKey());
        UnorderedNodeContainer kids = (UnorderedNodeContainer) top.getChildrenAt(0);
        assertEquals("B", kids.getHolder("B").getUsage().getKey());
        assertEquals("test:schema", back.getNSName().toString());
    }

    @Test
    void savedSchemaKeepsItsEdiExtractor() {
        EDIExtractor extractor = new EDIExtractor();
        extractor.addExtractorSet("ISA", DelimiterExtractorContainer.getX12EDIExtractor());
        DocumentDefinition doc = new DocumentDefinition(null, null, NSName.create("test:edi"));
        doc.setDelimiterExtractorContainer(extractor);

        // assertEquals compares with equals, so the extractor's own equals decides what counts as
        // kept.
        assertEquals(extractor, new DocumentDefinition(null, doc.getValues()).getDelimiterExtractorContainer());
    }

    @Test
    void savedDefinitionKeepsEachOfItsAlternateNames() {
        NodeDefinition def = new NodeDefinition((short) 0);
        def.setAlternateName("Element");
        def.setAlternateNameForRecord("Record");
        NodeDefinition copy = def.copy();
        assertEquals("Element", copy.getAlternateName());
        assertEquals("Record", copy.getAlternateNameForRecord());

        // Clearing the record name checks that a null is copied as null and the old value is not
        // kept.
        def.setAlternateNameForRecord(null);
        assertNull(def.copy().getAlternateNameForRecord());
    }

    @Test
    void aNameRemovedFromAnUnorderedContainerIsNoLongerRequired() {
        UnorderedNodeContainer container = new UnorderedNodeContainer();
        container.addNodeUsage(new NodeUsage("A", new NodeDefinition((short) 1), true, 1, 1, false), null);
        // Two usages share the key A and only the first is required; removing A must also drop the
        // required one, so no mandatory usage is left.
        container.addNodeUsage(new NodeUsage("A", new NodeDefinition((short) 1), false, 0, 1, false), null);
        container.removeNode("A");
        assertNull(container.getNodeUsageIterator().nextManditory());
    }
}
