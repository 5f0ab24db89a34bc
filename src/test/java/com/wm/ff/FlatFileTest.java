package com.wm.ff;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.ff.parse.StorageException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Schemas and dictionaries from their XML descriptions, saved, and given back, as the start runs them. */
class FlatFileTest {

    @TempDir
    static Path root;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("com.wm.ff.parse.nsroot", root.toString());
        Files.createDirectories(root.resolve(".packages/Demo"));
        FlatFile.init();
        assertEquals(0, FlatFile.run(new String[] {"dictionary", "demo.orders:dict", "Demo", resource("dictionary.xml")}));
    }

    static String resource(String name) {
        return new File("src/test/resources/xmlgen/" + name).getPath();
    }

    static String out(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            assertEquals(0, FlatFile.run(args));
        } finally {
            System.setOut(saved);
        }
        return buf.toString("UTF-8");
    }

    /** Reads XML back in under another name and gives it out again. */
    static String again(String command, String name, String xml) throws Exception {
        Path file = Files.writeString(root.resolve(name.replace(':', '_') + ".xml"), xml);
        assertEquals(0, FlatFile.run(new String[] {command, name, "Demo", file.toString()}));
        return out(command + "-xml", name);
    }

    @Test
    void schemaSavedGivenBackAndReadInUnchanged() throws Exception {
        assertEquals(0, FlatFile.run(new String[] {"schema", "demo.orders:schema", "Demo", resource("schema.xml")}));
        assertTrue(Files.exists(root.resolve("demo/orders/schema/node.ndf")));
        String xml = out("schema-xml", "demo.orders:schema");

        assertTrue(xml.contains("<CodeList>NEW,CHG</CodeList>"), xml);
        assertTrue(xml.contains("<ConditionString>P0102</ConditionString>"), xml);
        assertTrue(xml.contains("<DictionaryName>demo.orders:dict</DictionaryName>"), xml);
        assertEquals(xml, again("schema", "demo.orders:copy", xml));
    }

    @Test
    void fixedLengthSchemaSavedAndReadInUnchanged() throws Exception {
        String xml = again("schema", "demo.orders:fixed", Files.readString(Path.of(resource("fixed.xml"))));
        assertTrue(xml.contains("<RecordLength>12</RecordLength>") && xml.contains("<EndPos>9</EndPos>"), xml);
        assertFalse(xml.contains("<LengthValidator>"), xml);
        assertEquals(xml, again("schema", "demo.orders:fixed2", xml));
    }

    @Test
    void dictionaryGivenBackAndReadInUnchanged() throws Exception {
        String xml = out("dictionary-xml", "demo.orders:dict");
        assertTrue(xml.contains("<FieldDictionaryEntry>") && xml.contains("<CompositeDictionaryEntry>"), xml);
        assertEquals(xml, again("dictionary", "demo.orders:dict2", xml));
    }

    @Test
    void schemaWithAnErrorIsNotSaved() throws Exception {
        String xml = Files.readString(Path.of(resource("schema.xml"))).replaceAll("<FieldDelimInfo>.*</FieldDelimInfo>", "");
        Path file = Files.writeString(root.resolve("bad.xml"), xml);
        assertEquals(1, FlatFile.run(new String[] {"schema", "demo.orders:bad", "Demo", file.toString()}));
        assertFalse(Files.exists(root.resolve("demo/orders/bad")));
    }

    @Test
    void badNameOrPackageIsRefused() {
        StorageException e = assertThrows(StorageException.class,
            () -> FlatFile.run(new String[] {"schema", "demo orders:x", "Demo", resource("schema.xml")}));
        assertTrue(e.getMessage().contains("is not a valid name"));
        e = assertThrows(StorageException.class,
            () -> FlatFile.run(new String[] {"schema", "demo.orders:x", "NoSuchPackage", resource("schema.xml")}));
        assertTrue(e.getMessage().contains("package does not exist"));
    }

    @Test
    void savingUnderAnExistingNameReplacesTheSchema() throws Exception {
        String xml = Files.readString(Path.of(resource("schema.xml")));
        again("schema", "demo.orders:replaced", xml);
        String changed = again("schema", "demo.orders:replaced", xml.replace("NEW,CHG", "NEW,DEL"));
        assertTrue(changed.contains("<CodeList>NEW,DEL</CodeList>"), changed);
    }
}
