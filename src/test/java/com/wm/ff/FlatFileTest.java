/*
 * Tests the commands end to end against a temporary namespace. start saves a dictionary and a
 * schema once; the tests then read them back, parse and compose text through the same commands a
 * user types, and check the status, standard output and standard error. Helpers wrap FlatFile.run
 * to capture its output, write data files into the shared root and walk the decoded documents by
 * path. All tests share the root and its saved nodes, so a name saved again by a later test
 * replaces the earlier node. Some tests call Parser, NodeUsage and the deployer's asset handler
 * directly, to reach what the commands don't show.
 */
package com.wm.ff;

import static org.junit.jupiter.api.Assertions.*;

import com.softwareag.is.metadata.assets.ns.FlatFileDictionaryAsset;
import com.softwareag.is.metadata.assets.ns.FlatFileSchemaAsset;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.assets.deployer.FlatFileAssetHandler;
import com.wm.ff.parse.Config;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.DocumentPartHolder;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.NodeUtil;
import com.wm.ff.parse.ParseError;
import com.wm.ff.parse.ParseException;
import com.wm.ff.parse.Parser;
import com.wm.ff.parse.SEFFormatException;
import com.wm.ff.parse.StorageException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start's commands as its user runs them (schemas and dictionaries in and back out, parse,
 * compose, the SEF build), and the parts the server calls on the nodes they save.
 */
class FlatFileTest {

    /**
     * Static, so one directory is the namespace root for the whole class, and nodes saved by one
     * test stay visible to the others.
     */
    @TempDir
    static Path root;

    @BeforeAll
    static void start() throws Exception {
        // Set before FlatFile.init so that everything saved lands under the temporary root, as the
        // node.ndf check in the first test shows.
        System.setProperty("com.wm.ff.parse.nsroot", root.toString());
        // The Demo package directory that every save names; saving into a package without one
        // fails, as badNameOrPackageIsRefused expects.
        Files.createDirectories(root.resolve(".packages/Demo"));
        // The SEF build's configuration files are copied into the EDI package's config directory
        // before any sef test runs.
        Path edi = Files.createDirectories(root.resolve(".packages/WmEDI/config"));
        Files.copy(Path.of(resource("sef/sefparse.cnf")), edi.resolve("sefparse.cnf"));
        Files.copy(Path.of(resource("sef/format.xml")), edi.resolve("format.xml"));
        FlatFile.init();
        // The dictionary is saved first because the schema names demo.orders:dict as its
        // dictionary.
        assertEquals(0, FlatFile.run(new String[] {"dictionary", "demo.orders:dict", "Demo", resource("dictionary.xml")}));
        assertEquals(0, FlatFile.run(new String[] {"schema", "demo.orders:schema", "Demo", resource("schema.xml")}));
    }

    static String resource(String name) {
        // A bare name is looked up under xmlgen/ and a name with a slash as given: "schema.xml"
        // gives src/test/resources/xmlgen/schema.xml and "sef/order.sef" gives
        // src/test/resources/sef/order.sef. basedir, when set, replaces the working directory as
        // the base.
        return new File(System.getProperty("basedir", "."), "src/test/resources/" + (name.contains("/") ? "" : "xmlgen/") + name).getPath();
    }

    static String data(String name, String text) throws Exception {
        // Writes the text under root and returns its path; a file name used again is overwritten.
        return Files.writeString(root.resolve(name), text).toString();
    }

    /** Runs a command: its exit status, standard output and standard error. */
    static String[] run(String... args) throws Exception {
        // The streams are restored in finally, so an exception from FlatFile.run reaches the
        // caller, as the assertThrows tests need, and later output is not captured.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream(), errBuf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBuf, true, "UTF-8"));
        System.setErr(new PrintStream(errBuf, true, "UTF-8"));
        try {
            int status = FlatFile.run(args);
            return new String[] {String.valueOf(status), outBuf.toString("UTF-8"), errBuf.toString("UTF-8")};
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    static String out(String... args) throws Exception {
        String[] result = run(args);
        // A non-zero status fails the test, with standard error as the failure message.
        assertEquals("0", result[0], result[2]);
        return result[1];
    }

    /** The value at a path such as "DTL/1/Quantity/Unit" (numbers index arrays). */
    static Object at(Object data, String path) {
        for (String step : path.split("/")) {
            // Only an array step is parsed as a number. In "DTL/1/Quantity/Unit", DTL gives the
            // Object[] of records, 1 its second element, and Quantity and Unit are keys.
            data = data instanceof Object[] ? ((Object[]) data)[Integer.parseInt(step)] : ValuesEmulator.get((IData) data, step);
        }
        return data;
    }

    /** Parses the text, composes what parse printed, and gives the text composed. */
    static String composedBack(String schema, String text, String... options) throws Exception {
        // One array serves both commands. The options sit from index 3, parse's standard output
        // becomes document.xml at index 2, and only the command word changes, so options such as
        // encoding or validate apply to parse and compose alike.
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 3, options.length);
        args[0] = "parse";
        args[1] = schema;
        args[2] = data("data.txt", text);
        args[2] = data("document.xml", out(args));
        args[0] = "compose";
        return out(args);
    }

    /** Parses text against a saved schema; the document printed. */
    static Values parse(String schema, String text, String... options) throws Exception {
        String[] args = new String[options.length + 3];
        args[0] = "parse";
        args[1] = schema;
        args[2] = data("data.txt", text);
        System.arraycopy(options, 0, args, 3, options.length);
        // The printed document is decoded from UTF-8, the encoding that run's captured streams
        // use.
        return new XMLCoder().decode(new ByteArrayInputStream(out(args).getBytes(StandardCharsets.UTF_8)));
    }

    /** Reads XML back in under another name and gives it out again. */
    static String again(String command, String name, String xml) throws Exception {
        // ':' is replaced in the file name, so demo.orders:copy is written as
        // demo.orders_copy.xml. The node is saved into Demo and read back through the matching
        // -xml command.
        Path file = Files.writeString(root.resolve(name.replace(':', '_') + ".xml"), xml);
        assertEquals(0, FlatFile.run(new String[] {command, name, "Demo", file.toString()}));
        return out(command + "-xml", name);
    }

    @Test
    void schemaSavedGivenBackAndReadInUnchanged() throws Exception {
        // The saved name demo.orders:schema is stored as demo/orders/schema under the root.
        assertTrue(Files.exists(root.resolve("demo/orders/schema/node.ndf")));
        String xml = out("schema-xml", "demo.orders:schema");

        assertTrue(xml.contains("<CodeList>NEW,CHG</CodeList>"), xml);
        assertTrue(xml.contains("<ConditionString>P0102</ConditionString>"), xml);
        assertTrue(xml.contains("<DictionaryName>demo.orders:dict</DictionaryName>"), xml);
        // Saving the printed XML under a new name and printing it again must give the same text.
        assertEquals(xml, again("schema", "demo.orders:copy", xml));
    }

    @Test
    void fixedLengthSchemaSavedAndReadInUnchanged() throws Exception {
        String xml = again("schema", "demo.orders:fixed", Files.readString(Path.of(resource("fixed.xml"))));
        // A fixed-length schema keeps its RecordLength and positions, and no LengthValidator is
        // added along the way.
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
        // The regex has no DOTALL flag, so only a FieldDelimInfo element written on one line is
        // removed.
        String xml = Files.readString(Path.of(resource("schema.xml"))).replaceAll("<FieldDelimInfo>.*</FieldDelimInfo>", "");
        Path file = Files.writeString(root.resolve("bad.xml"), xml);
        assertEquals(1, FlatFile.run(new String[] {"schema", "demo.orders:bad", "Demo", file.toString()}));
        // The error gives status 1, and no directory is made for the name.
        assertFalse(Files.exists(root.resolve("demo/orders/bad")));
    }

    @Test
    void badNameOrPackageIsRefused() {
        // A space in the name is refused by storage, and the StorageException comes out of
        // FlatFile.run rather than becoming a status.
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
        // The second save under the same name replaces the first, so the changed code list comes
        // back.
        String changed = again("schema", "demo.orders:replaced", xml.replace("NEW,CHG", "NEW,DEL"));
        assertTrue(changed.contains("<CodeList>NEW,DEL</CodeList>"), changed);
    }

    @Test
    void delimitedFileWithRepeatingRecordAndComposite() throws Exception {
        // '*' separates fields and ':' the Quantity composite's parts. Two DTL records make an
        // array, while the single HDR is a record.
        Values doc = parse("demo.orders:schema", "HDR*ORD1*NEW\nDTL*ITEM1*5:EA\nDTL*ITEM2*7:KG\n");
        assertEquals("ORD1", at(doc, "HDR/OrderId"));
        assertEquals(2, ((Object[]) at(doc, "DTL")).length);
        assertEquals("KG", at(doc, "DTL/1/Quantity/Unit"));
    }

    @Test
    void validationReportsEachBrokenRuleAndCanBeTurnedOff() throws Exception {
        // Each line breaks a rule: the first HDR has an over-long OrderId and the code XXX, a
        // second HDR follows, and there is a third DTL. Each is reported with its path, position
        // and code.
        String file = data("bad.txt", "HDR*ORD12345678901*XXX\nHDR*ORD2\nDTL*A*1:EA\nDTL*B*1:EA\nDTL*C*1:EA\n");
        String[] result = run("parse", "demo.orders:schema", file);
        assertEquals("1", result[0]);
        for (String expected : new String[] {"/HDR/OrderId (position 1, code 4): [FFP.0011.0004] Element too long",
                "/HDR/Kind (position 2, code 7)", "/HDR (position 2, code 10)", "/HDR/HDR (position 2, code 12)",
                "/DTL[2] (position 5, code 14)"}) {
            assertTrue(result[2].contains(expected), result[2]);
        }
        result = run("parse", "demo.orders:schema", data("nohdr.txt", "DTL*A*1:EA\n"));
        // With no HDR at all, the missing mandatory record is reported at position 0.
        assertTrue(result[2].contains("/HDR (position 0, code 1): [FFP.0011.0001] Missing mandatory element"), result[2]);

        // validate=false turns all of these off: status 0 and nothing on standard error.
        result = run("parse", "demo.orders:schema", file, "validate=false");
        assertEquals("0", result[0]);
        assertEquals("", result[2]);
    }

    /** Saves demo.orders:open, the delimited schema that keeps undefined data under DTL. */
    static void saveOpenSchema() throws Exception {
        String xml = Files.readString(Path.of(resource("schema.xml")));
        // UndefinedDataAllowed goes after DocumentStructure, and AllowUndefinedData on the DTL
        // record, which then keeps the lines that match no record.
        again("schema", "demo.orders:open", xml.replace("</DocumentStructure>", "</DocumentStructure><UndefinedDataAllowed>true</UndefinedDataAllowed>")
            .replace("<RecordId>DTL</RecordId>", "<RecordId>DTL</RecordId><AllowUndefinedData>true</AllowUndefinedData>"));
    }

    /** Saves demo.orders:variable, the delimited schema's records as variable-length ones. */
    static void saveVariableSchema() throws Exception {
        String xml = Files.readString(Path.of(resource("schema.xml")));
        // The record delimiter is removed because variable-length records carry their length
        // instead, as fixedAndVariableLengthRecords shows.
        again("schema", "demo.orders:variable", xml.replace("<DelimitedParser/>", "<VariableLengthParser/>")
            .replaceAll("<RecordDelimInfo>.*</RecordDelimInfo>", ""));
    }

    @Test
    void undefinedRecordsKeptWhenTheSchemaAllowsThemAndComposedBackUnderWmEncodings() throws Exception {
        saveOpenSchema();
        String text = "HDR*ORD1*NEW\nDTL*A*1:EA\nXYZ*what\n";
        // XYZ matches no record, so its line, delimiter included, is kept as unDefData of the DTL
        // before it.
        assertEquals("XYZ*what\n", at(parse("demo.orders:open", text), "DTL/0/unDefData"));
        assertEquals(text, composedBack("demo.orders:open", text, "encoding=WM_ISO-8859-1"));
        // a multi-byte WM_ encoding reads fixed-length records by bytes and keeps undefined ones as unDefBytes
        again("schema", "demo.orders:fixedOpen", Files.readString(Path.of(resource("fixed.xml")))
            .replace("</DocumentStructure>", "</DocumentStructure><UndefinedDataAllowed>true</UndefinedDataAllowed>")
            .replace("<RecordId>HDR</RecordId>", "<RecordId>HDR</RecordId><AllowUndefinedData>true</AllowUndefinedData>"));
        // Each record is 12 bytes. The middle one, XYZ, w, h, ä, t, two spaces and 12, is 11
        // characters, but ä takes two bytes in UTF-8, making 12.
        text = "HDRORD001   XYZwh\u00e4t  12HDRORD02    ";
        assertEquals(text, composedBack("demo.orders:fixedOpen", text, "encoding=WM_UTF-8"));
    }

    @Test
    void emptyOrUnknownDataEndsInTheCodesMessage() throws Exception {
        // An empty file and a file of unknown records both end in a ParseException thrown out of
        // run, not in a status.
        for (String text : new String[] {"", "XXX*1\nYYY*2\n"}) {
            ParseException e = assertThrows(ParseException.class, () -> run("parse", "demo.orders:schema", data("none.txt", text)));
            assertEquals("[FFP.0012.0004] Found no valid records", e.getMessage());
        }
    }

    @Test
    void fixedAndVariableLengthRecords() throws Exception {
        again("schema", "demo.orders:fixed", Files.readString(Path.of(resource("fixed.xml"))));
        // OrderId takes positions 3 to 9, so the second 12-character record gives ORD002.
        assertEquals("ORD002", at(parse("demo.orders:fixed", "HDRORD001   HDRORD002   "), "HDR/1/OrderId"));

        saveVariableSchema();
        // Each record follows two bytes of length: \0\14 is 12, the length of HDR*ORD1*NEW, and
        // \0\12 is 10, the length of DTL*A*1:EA.
        Values doc = parse("demo.orders:variable", "\0\14HDR*ORD1*NEW\0\12DTL*A*1:EA");
        assertEquals("NEW", at(doc, "HDR/Kind"));
        assertEquals("A", at(doc, "DTL/0/Item"));
    }

    @Test
    void aStreamThatGivesItsBytesALittleAtATimeAndAnUnmappableByteStillParse() throws Exception {
        again("schema", "demo.orders:fixed", Files.readString(Path.of(resource("fixed.xml"))));
        // Reads return at most 5 bytes and available() is 0, so the parser must keep reading to
        // fill each 12-byte record.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream("HDRORD001   HDRORD002   ".getBytes(StandardCharsets.UTF_8))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 5));
            }

            @Override
            public int available() {
                return 0;
            }
        };
        IData doc = new Parser(trickle, "WM_UTF-8", FlatFile.load("demo.orders:fixed")).parseDocument();
        assertEquals("ORD002", at(doc, "HDR/1/OrderId"));
        // windows-1252 has no character for 0x81: it reads as the replaceWith character
        Path file = Files.write(root.resolve("w.txt"), new byte[] {'H', 'D', 'R', 'O', 'R', 'D', (byte) 0x81, '1', ' ', ' ', ' ', ' '});
        String xml = out("parse", "demo.orders:fixed", file.toString(), "encoding=WM_windows-1252");
        assertEquals("ORD?1 ", at(new XMLCoder().decode(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), "HDR/0/OrderId"));
    }

    @Test
    void ediDelimitersComeFromTheInterchangeHeader() throws Exception {
        again("schema", "demo.orders:edi", Files.readString(Path.of(resource("edi.xml"))));
        String edi = Files.readString(Path.of(resource("parse/order.edi")));
        // The second text swaps the field and segment delimiters, so both must be read from the
        // interchange header.
        for (String text : new String[] {edi, edi.replace('*', '|').replace('~', '\'')}) {
            Values doc = parse("demo.orders:edi", text);
            assertEquals("1", at(doc, "ISA/Control"));  // through demo.format:number
            assertEquals(2, ((Object[]) at(doc, "N1")).length);
            assertEquals("1 MAIN ST", at(doc, "N1/0/N3/Street"));
        }
        // A letter in the control number fails the number format at position 13 of ISA.
        String[] result = run("parse", "demo.orders:edi", data("x.edi", edi.replace("000000001*0", "00000000X*0")));
        assertTrue(result[2].contains("/ISA/Control (position 13, code 17): [FFP.0011.0017] String could not be formatted properly. not a number: 00000000X"), result[2]);
    }

    @Test
    void delimitedFixedLengthAndEdiComposeBackToTheSameText() throws Exception {
        // The ?* inside OR?*D1 must come back exactly as written.
        String text = "HDR*OR?*D1*NEW\nDTL*ITEM1*5:EA\nDTL*ITEM2*7:KG\n";
        assertEquals(text, composedBack("demo.orders:schema", text));
        again("schema", "demo.orders:fixed", Files.readString(Path.of(resource("fixed.xml"))));
        assertEquals("HDRORD001   HDRORD02    ", composedBack("demo.orders:fixed", "HDRORD001   HDRORD02    "));
        again("schema", "demo.orders:edi", Files.readString(Path.of(resource("edi.xml"))));
        String edi = Files.readString(Path.of(resource("parse/order.edi")));
        // For EDI the segment delimiter is given on compose as record=~.
        assertEquals(edi, composedBack("demo.orders:edi", edi, "record=~"));
        // a composite whose subfields are listed out of their positions' order
        again("schema", "demo.orders:composite", Files.readString(Path.of(resource("schema.xml"))).replaceAll(
            "(?s)<FieldUsage>\\s*<FieldName>Kind</FieldName>.*?</FieldUsage>", "<CompositeUsage><CompositeName>Kind</CompositeName>"
            + "<CompositeExtractor><FieldPosition>2</FieldPosition></CompositeExtractor><Composite><CompositeDefinition><CompositeElements>"
            + subfield("A", 0) + subfield("C", 2) + subfield("B", 1) + "</CompositeElements></CompositeDefinition></Composite></CompositeUsage>"));
        // Subfields listed as A, C, B at positions 0, 2, 1 must still compose in position order,
        // giving x:y:z.
        assertEquals("HDR*ORD1*x:y:z\n", composedBack("demo.orders:composite", "HDR*ORD1*x:y:z\n", "validate=false"));
        // a fixed-length ID that doesn't start the record is written at its own offset only
        again("schema", "demo.orders:fixedAt6", Files.readString(Path.of(resource("fixed.xml")))
            .replace("<StartPos>0</StartPos><EndPos>3</EndPos>", "<StartPos>6</StartPos><EndPos>9</EndPos>")
            .replace("<StartPos>3</StartPos><EndPos>9</EndPos>", "<StartPos>0</StartPos><EndPos>6</EndPos>"));
        // Only the ID is written, at positions 6 to 9, and the rest of the 12-character record is
        // spaces.
        assertEquals("      HDR   ", out("compose", "demo.orders:fixedAt6",
            data("noorder.xml", "<Values><record name=\"HDR\"><value name=\"Note\">x</value></record></Values>")));
    }

    static String subfield(String name, int position) {
        // One subfield's FieldUsage with its position and an empty field definition.
        return "<FieldUsage><FieldName>" + name + "</FieldName><NthFieldExtractor><FieldPosition>" + position
            + "</FieldPosition></NthFieldExtractor><Field><FieldDefinition/></Field></FieldUsage>";
    }

    @Test
    void aRecordThatCannotBeComposedEndsInAnErrorNotInAnotherRecord() throws Exception {
        // DTL's composite comes from a dictionary that no longer holds it
        String dict = out("dictionary-xml", "demo.orders:dict");
        again("dictionary", "demo.orders:quantities", dict.replace("demo.orders:dict", "demo.orders:quantities"));
        again("dictionary", "demo.orders:lines", dict.replaceFirst("(<CompositeReference>\\s*<DictionaryName>)demo.orders:dict", "$1demo.orders:quantities"));
        again("schema", "demo.orders:linesSchema", Files.readString(Path.of(resource("schema.xml"))).replace("demo.orders:dict", "demo.orders:lines"));
        // lines takes its composite from quantities, and emptying quantities after the schema is
        // saved leaves DTL's composite unresolved.
        run("dictionary", "demo.orders:quantities", "Demo", data("empty.xml", "<FFDictionary/>"));
        String document = data("lines.xml", "<Values><record name=\"HDR\"><value name=\"OrderId\">ORD1</value></record>"
            + "<array name=\"DTL\" type=\"record\"><record><value name=\"Item\">A</value></record></array></Values>");
        // Compose must then throw IOException rather than write the DTL as some other record.
        assertThrows(IOException.class, () -> run("compose", "demo.orders:linesSchema", document));

        // a variable-length record longer than its 2-byte length can give
        saveVariableSchema();
        // 70000 characters of OrderId make a record larger than 65535 bytes, the most a two-byte
        // length holds, and the message gives its size.
        String big = data("big.xml", "<Values><record name=\"HDR\"><value name=\"OrderId\">" + "x".repeat(70000) + "</value></record></Values>");
        IOException e = assertThrows(IOException.class, () -> run("compose", "demo.orders:variable", big));
        assertTrue(e.getMessage().contains("record of 70005 bytes"), e.getMessage());
    }

    @Test
    void composeValidationFindsFieldsByTheirNamesAndReportsADefinitionItCannotFind() throws Exception {
        // DTL's field Article is the entry Item of demo.orders:fields
        String dict = out("dictionary-xml", "demo.orders:dict");
        again("dictionary", "demo.orders:fields", dict.replace("demo.orders:dict", "demo.orders:fields"));
        again("dictionary", "demo.orders:articles", dict.replace("<FieldName>Item</FieldName>", "<FieldName>Article</FieldName>")
            .replaceFirst("demo.orders:dict", "demo.orders:fields"));
        again("schema", "demo.orders:articlesSchema", Files.readString(Path.of(resource("schema.xml"))).replace("demo.orders:dict", "demo.orders:articles"));
        NodeUsage dtl = FlatFile.load("demo.orders:articlesSchema").lookupNodeUsage("DTL");
        // Validation is turned on directly on the DTL node usage, with no parse before it.
        dtl.setValidate(true);
        // TOOLONGITEM is too long for Item and gives code 4, the code the parse test shows as
        // Element too long.
        assertEquals("[4]", composeErrors(dtl, "TOOLONGITEM"));
        // With null data compose has nothing to check and must not throw.
        dtl.compose(null, null, false);  // no record, nothing to check
        run("dictionary", "demo.orders:fields", "Demo", data("empty.xml", "<FFDictionary/>"));
        // Once demo.orders:fields is empty, Article's definition cannot be found, and that is
        // reported as code 11 instead.
        assertEquals("[11]", composeErrors(dtl, "ITEM1"));
    }

    /** Composes a DTL record with the article given; the codes of the errors that validation puts in it. */
    static String composeErrors(NodeUsage record, String article) throws Exception {
        IData data = IDataFactory.create(new Object[][] {{"Article", article}});
        // compose puts the validation errors into the record's data, under errorArray.
        record.compose(data, null, false);
        List<String> codes = new ArrayList<>();
        for (IData error : (IData[]) ValuesEmulator.get(data, "errorArray")) {
            codes.add(ValuesEmulator.getString(error, ParseError.IDATA_ERROR_CODE_KEY));
        }
        return codes.toString();
    }

    @Test
    void undefinedDataInTheTemporaryStoreComposesBackWhole() throws Exception {
        saveOpenSchema();
        String text = "HDR*ORD1*NEW\nDTL*A*1:EA\nX" + "\u00e4".repeat(3000) + "\n";
        // A threshold of 100 is far below the 6000 bytes of three thousand two-byte ä characters.
        // It is reset to -1 in finally because Config is shared with the other tests.
        Config.setBigDocThreshold(100);
        try {
            IData document = new Parser(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8",
                FlatFile.load("demo.orders:open")).parseDocument();
            // The DTL carries a _RID_, yet compose without options must give back every byte, the
            // undefined line included.
            assertNotNull(at(document, "DTL/0/_RID_"));
            assertEquals(text, new String(FlatFile.compose(FlatFile.load("demo.orders:open"), document, new Properties()), StandardCharsets.UTF_8));
        } finally {
            Config.setBigDocThreshold(-1);
        }
    }

    @Test
    void aFloatingRecordOutOfPlaceIsLeftOutWhenUnexpectedSegmentsAreNotReported() throws Exception {
        String xml = Files.readString(Path.of(resource("schema.xml")));
        again("schema", "demo.orders:floating", xml.replace("</DocumentStructure>", "</DocumentStructure><FloatingRecord>HDR</FloatingRecord>"));
        Parser parser = new Parser(new ByteArrayInputStream("HDR*ORD1*NEW\nDTL*A*1:EA\nHDR*ORD2*NEW\n".getBytes(StandardCharsets.UTF_8)),
            "UTF-8", FlatFile.load("demo.orders:floating"));
        // With unexpected segments not reported, the second HDR, out of place as a floating
        // record, is left out, while the first HDR and the DTL parse as usual.
        parser.setReportUnexpectedSegments(false);
        IData document = parser.parseDocument();
        assertEquals("ORD1", at(document, "HDR/OrderId"));
        assertEquals("A", at(document, "DTL/0/Item"));
    }

    @Test
    void repeatingFieldValuesAreJoinedAndEachReleased() throws Exception {
        String xml = Files.readString(Path.of(resource("schema.xml")));
        // An IDFieldExtractor at position 2 makes Kind a record holding an array of codes, as the
        // second compose below shows.
        again("schema", "demo.orders:repeat", xml.replace("<NthFieldExtractor><FieldPosition>2</FieldPosition></NthFieldExtractor>",
            "<IDFieldExtractor><FieldPosition>2</FieldPosition></IDFieldExtractor>"));
        String text = "HDR*ORD1*NEW^C?*G\nDTL*A*5:EA\n";
        // NEW^C?*G holds the repeat delimiter ^ and the sequence ?*, and both must compose back as
        // written with repeat=^.
        assertEquals(text, composedBack("demo.orders:repeat", text, "repeat=^", "validate=false"));
        // An empty code array still writes the field's delimiter, giving HDR*ORD1* with nothing
        // after it.
        assertEquals("HDR*ORD1*\n", out("compose", "demo.orders:repeat", data("nocodes.xml", "<Values><record name=\"HDR\">"
            + "<value name=\"OrderId\">ORD1</value><record name=\"Kind\"><array name=\"code\" type=\"value\"></array></record></record></Values>"), "repeat=^"));
    }

    /** Builds the 850 set of order.sef into the dictionary x12.v4010:dict (made empty first). */
    static String[] sef(String schema, String... options) throws Exception {
        // The dictionary is emptied first, so each build starts from the same state; the options
        // follow the five fixed arguments.
        run("dictionary", "x12.v4010:dict", "Demo", data("empty.xml", "<FFDictionary/>"));
        String[] args = new String[options.length + 5];
        System.arraycopy(new String[] {"sef", resource("sef/order.sef"), "x12.v4010:dict", schema, "Demo"}, 0, args, 0, 5);
        System.arraycopy(options, 0, args, 5, options.length);
        return run(args);
    }

    @Test
    void sefBuildsASchemaThatParsesItsDataAndComposesItBack() throws Exception {
        // Level 8 lets the build's FF.2.33 start message reach standard error; the property is
        // cleared in finally.
        System.setProperty("journal.level", "8");
        try {
            assertTrue(sef("x12.v4010:T850", "sets=850")[2].contains("[FF.2.33] Starting to build documents"));
        } finally {
            System.clearProperty("journal.level");
        }
        // XX is not among BEG02's codes, so parse reports it but still prints the document that
        // compose reads back.
        String edi = Files.readString(Path.of(resource("sef/order.edi"))).replace("BEG*00*NE", "BEG*00*XX");
        String[] result = run("parse", "x12.v4010:T850", data("order.edi", edi));
        assertTrue(result[2].contains("/BEG/BEG02 (position 2, code 7): [FFP.0011.0007] Invalid code"), result[2]);
        Values doc = new XMLCoder().decode(new ByteArrayInputStream(result[1].getBytes(StandardCharsets.UTF_8)));
        assertEquals("1 MAIN ST", at(doc, "ST/N1/0/N3/N301"));
        assertEquals("5", at(doc, "ST/QTY/QTY02/C00102"));  // through format.xml's service for R
        // The composed text runs from ST* up to GE*, with the quantity 05 coming back as 5.
        String body = edi.substring(edi.indexOf("ST*"), edi.indexOf("GE*")).replace("EA:05", "EA:5");
        assertEquals(body, out("compose", "x12.v4010:T850", data("order.xml", result[1]), "record=~"));
    }

    @Test
    void segmentTextGivesTheSegmentAndItsElementsTheirDescriptions() throws Exception {
        sef("x12.v4010:described", "sets=850");
        // The description keeps its leading CR LF, escaped as &#xd;&#xa;, and BEG01's description
        // is nested under the segment's ChildDescriptions.
        assertTrue(out("schema-xml", "x12.v4010:described").contains("<DescriptionText>&#xd;&#xa;Beginning of an order</DescriptionText>\n"
            + "                <ChildDescriptions>\n                  <reference>BEG01</reference>\n                  <LocalDescription>\n"
            + "                    <DescriptionText>&#xd;&#xa;The purpose of the order</DescriptionText>"));
    }

    @Test
    void alternateCodeSetNarrowsTheCodeListUnlessTurnedOff() throws Exception {
        String edi = resource("sef/order.edi");
        // With no sets option the alternate code sets apply, so the first N1's N101 is reported.
        sef("x12.v4010:alternate");
        assertTrue(run("parse", "x12.v4010:alternate", edi)[2].contains("/N1[1]/N101 (position 1, code 7)"));
        // ffconfig in the working directory turns alternate code sets off for this build, and it
        // is deleted in finally so later builds use them again.
        Files.writeString(Path.of("ffconfig"), "useAlternateCodeSets=false\n");
        try {
            sef("x12.v4010:plain", "overwrite=true");
        } finally {
            Files.delete(Path.of("ffconfig"));
        }
        assertFalse(run("parse", "x12.v4010:plain", edi)[2].contains("N101"));
    }

    @Test
    void envelopeBuildWrapsTheSetAndComposesTheWholeInterchangeBack() throws Exception {
        // envelope=true wraps the set, so the whole interchange parses and composes back, with
        // EA:05 again written as EA:5.
        sef("x12.v4010:envelope", "envelope=true", "overwrite=true");
        String edi = Files.readString(Path.of(resource("sef/order.edi")));
        String[] result = run("parse", "x12.v4010:envelope", resource("sef/order.edi"));
        assertFalse(result[2].contains("/ST"), result[2]);  // the alternate code set stays on N1, not on ST
        assertEquals(edi.replace("EA:05", "EA:5"), out("compose", "x12.v4010:envelope", data("interchange.xml", result[1]), "record=~"));
    }

    @Test
    void eachSetOfOneBuildGetsItsOwnHLStructureAndABlankLineEndsNoSection() throws Exception {
        String sef = resource("sef/hl.sef");
        run("dictionary", "x12.hl:dict", "Demo", data("empty.xml", "<FFDictionary/>"));
        // 856 and 857 are built together, then 857 alone.
        out("sef", sef, "x12.hl:dict", "x12.hl:both", "Demo", "sets=856,857");
        out("sef", sef, "x12.hl:dict", "x12.hl:alone", "Demo", "sets=857", "overwrite=true");
        String alone = out("schema-xml", "x12.hl:alone");
        assertTrue(alone.contains("<RecordId>PRF</RecordId>"), alone);  // PRF is defined after a blank line
        // Both builds must give the same schema, and PRF, defined after a blank line, must be in
        // it.
        assertEquals(alone, out("schema-xml", "x12.hl:both"));  // 856, built first, has HL loops too
    }

    @Test
    void unknownSetOrFileNotStartingWithVerEndInTheCodesMessage() throws Exception {
        // order.sef defines no set 810.
        SEFFormatException e = assertThrows(SEFFormatException.class, () -> sef("x12.v4010:T810", "sets=810"));
        assertEquals("[FFP.0000.0002] Transaction set not defined: 810", e.getMessage());
        // A file that starts with .SETS instead of its version line is a format error.
        e = assertThrows(SEFFormatException.class, () -> run("sef", data("bad.sef", ".SETS\n850=[ST]\n"), "x12.v4010:dict", "x12.v4010:bad", "Demo"));
        assertEquals("[FFP.0000.0001] SEF format error", e.getMessage());
    }

    /** The type and the design references of the deployer's component config for a saved node. */
    static String extract(String name) throws Exception {
        NSNode node = Namespace.current().getNode(NSName.create(name));
        // The asset type follows the node's class: a DocumentDefinition becomes a schema asset,
        // and anything else a dictionary asset.
        ComponentConfig config = new FlatFileAssetHandler().extract(node instanceof DocumentDefinition
            ? new FlatFileSchemaAsset(node) : new FlatFileDictionaryAsset(node), null);
        StringBuilder refs = new StringBuilder(config.getType());
        // After the config's type, each reference is printed as its parts joined by '|'.
        config.getReferences().forEach(r -> refs.append(' ').append(String.join("|", r)));
        return refs.toString();
    }

    @Test
    void savedNodesComeBackThroughTheirFactoriesAndGiveTheirDesignReferences() throws Exception {
        NSNode schema = Namespace.current().getNode(NSName.create("demo.orders:schema"));
        assertTrue(schema instanceof DocumentDefinition);
        assertEquals("schema", ((DocumentDefinition) schema).getName());
        assertEquals("Demo", schema.getPackage().getName());
        assertTrue(Namespace.current().getNode(NSName.create("demo.orders:dict")) instanceof DocumentPartHolder);
        assertEquals("ffschema demo.orders:dict|dict|demo.orders:dict|design", extract("demo.orders:schema"));
        assertEquals("ffdictionary demo.orders:dict|dict|demo.orders:dict|design", extract("demo.orders:dict"));
        again("schema", "demo.orders:edi", Files.readString(Path.of(resource("edi.xml"))));
        // The EDI schema refers to the format service demo.format:number rather than to a
        // dictionary.
        assertEquals("ffschema demo.format:number|number|demo.format:number|design", extract("demo.orders:edi"));
    }

    @Test
    void aSchemaHearsOfARenamedDictionaryOnceTheNewNameResolves() throws Exception {
        String xml = Files.readString(Path.of(resource("schema.xml")));
        again("schema", "demo.orders:renamed", xml);
        again("schema", "demo.orders:unrenamed", xml);
        // nodeChanged gives false while the new name resolves to nothing.
        assertFalse(Namespace.current().getNode(NSName.create("demo.orders:unrenamed"))
            .nodeChanged(NSName.create("demo.orders:dict"), NSName.create("demo.orders:nothing")));

        again("dictionary", "demo.orders:items", out("dictionary-xml", "demo.orders:dict"));
        NSNode schema = Namespace.current().getNode(NSName.create("demo.orders:renamed"));
        // Once demo.orders:items exists the schema takes the new name, and after it is saved,
        // extract reports the new reference.
        assertTrue(schema.nodeChanged(NSName.create("demo.orders:dict"), NSName.create("demo.orders:items")));
        NodeUtil.saveDocument("demo.orders:renamed", (DocumentDefinition) schema);
        assertEquals("ffschema demo.orders:items|items|demo.orders:items|design", extract("demo.orders:renamed"));
    }
}
