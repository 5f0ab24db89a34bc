/*
 * Runs flat-file commands from the command line. main first prepares the server's settings,
 * encodings and node factories through init; run then splits the words into key=value options and
 * plain words and dispatches on the first plain word. The schema and dictionary commands read an
 * XML file through the pub.xml services, bind it into a node and add or replace it in a package,
 * and the -xml commands turn a saved node back into that XML. Parse reads a flat file against a
 * schema loaded through FileNamespace and prints the result in XMLCoder form; compose reads that
 * form back and writes the flat file. Exit status is 0 on success, 1 on reported errors and 2 for
 * an unknown command or a wrong word count.
 */
package com.wm.ff;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.BuildRec;
import com.wm.ff.parse.Config;
import com.wm.ff.parse.Converter;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.DocumentFactory;
import com.wm.ff.parse.DocumentPartHolder;
import com.wm.ff.parse.DocumentPartHolderFactory;
import com.wm.ff.parse.DelimiterHolder;
import com.wm.ff.parse.DelimiterParser;
import com.wm.ff.parse.FileNamespace;
import com.wm.ff.parse.NodeUtil;
import com.wm.ff.parse.ParseError;
import com.wm.ff.parse.Parser;
import com.wm.ff.parse.interfaces;
import com.wm.ff.parse.io.FFDataSink;
import com.wm.ff.parse.io.FFFactory;
import com.wm.ff.parse.tools.xmlgen.ErrorCollector;
import com.wm.ff.parse.tools.xmlgen.FFDictionary;
import com.wm.ff.parse.tools.xmlgen.FFSchema;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.coder.XMLCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The start: does the server's part (settings, encodings, node factories) and runs the command
 * its user names.
 */
public class FlatFile {

    /**
     * Printed by run, with status 2, when the first plain word names no command or the count of
     * plain words does not fit it. Option words are not counted, so "parse S F encoding=X" still
     * has three words.
     */
    static final String USAGE = "usage: FlatFile schema NAME PACKAGE FILE.xml | schema-xml NAME"
        + " | dictionary NAME PACKAGE FILE.xml | dictionary-xml NAME"
        + " | parse SCHEMA FILE [encoding=ENC] [validate=false] [repeat=C]"
        + " | compose SCHEMA FILE.xml [encoding=ENC] [output=FILE] [repeat=C] [record=C] [field=C] [subfield=C] [release=C]"
        + " | sef " + BuildRec.USAGE;

    /** The delimiter options, as the code reads them from a pipeline's "delimiters" document. */
    static final String[] DELIMITERS = {"record", "field", "subfield", "segmentCodeSeparator", "release", "quotedRelease"};

    /** The elements that the xmlgen readers take as arrays, even when they occur once. */
    static final String[] ARRAYS = {"RecordDictionaryEntry", "CompositeDictionaryEntry",
        "FieldDictionaryEntry", "CompositeElements/FieldUsage", "FormatDelimInfo", "ChildDescriptions", "RecordElement",
        "DocumentAreas"};

    /**
     * init must run before any command so that the encodings and node factories are in place. Only
     * ServiceException and IOException become a message and status 1; any other exception leaves
     * main uncaught.
     */
    public static void main(String[] args) throws Exception {
        init();
        int status;
        try {
            status = run(args);
        } catch (ServiceException | IOException e) {
            // the code's own message (a bad name, an unknown package, a missing node, a file...)
            System.err.println(e.getMessage());
            status = 1;
        }
        System.exit(status);
    }

    /** The server's part: the settings of the ffconfig file, the encodings and the node factories. */
    public static void init() {
        // The ffconfig file is taken relative to the working directory.
        Config.init(new File("ffconfig"));
        FFFactory.init();
        // With these factories registered, saved schemas and dictionaries come back from the
        // namespace as DocumentDefinition and DocumentPartHolder nodes.
        Namespace.registerFactory(new DocumentFactory());
        Namespace.registerFactory(new DocumentPartHolderFactory());
    }

    /** Splits the words of a command line into its options (key=value) and the other words. */
    public static Properties options(String[] words, List<String> others) {
        Properties options = new Properties();
        for (String word : words) {
            // Only the first '=' splits a word, so "output=a=b" gives output the value a=b. A word
            // starting with '=' has eq 0 and stays a plain word, and a key given twice keeps its
            // last value.
            int eq = word.indexOf('=');
            if (eq > 0) {
                options.setProperty(word.substring(0, eq), word.substring(eq + 1));
            } else {
                others.add(word);
            }
        }
        return options;
    }

    /** Runs one command (options are given as key=value anywhere after it); returns the exit status. */
    public static int run(String[] words) throws Exception {
        List<String> list = new ArrayList<>();
        Properties options = options(words, list);
        String[] args = list.toArray(new String[0]);
        String command = args.length > 0 ? args[0] : "";
        // sef is matched on the first plain word, but BuildRec gets the raw words after the first
        // one, options included, so it reads its own key=value options such as sets=850.
        if (command.equals("sef")) {
            BuildRec.main(Arrays.copyOfRange(words, 1, words.length));
            return 0;
        } else if (command.equals("schema") && args.length == 4) {
            return schema(args[1], args[2], args[3]);
        } else if (command.equals("dictionary") && args.length == 4) {
            return dictionary(args[1], args[2], args[3]);
        } else if (command.equals("parse") && args.length == 3) {
            return parse(args[1], args[2], options);
        } else if (command.equals("compose") && args.length == 3) {
            return compose(args[1], args[2], options);
        } else if (command.equals("schema-xml") && args.length == 2) {
            ErrorCollector errors = new ErrorCollector(args[1]);
            // The schema's IData is wrapped under the root FFSchema and printed as XML. Problems
            // met on the way go to the collector and, through report, decide the status.
            System.out.print(toXml("FFSchema", new FFSchema(NodeUtil.getDocument(args[1])).getAsIData(errors)));
            return report(errors);
        } else if (command.equals("dictionary-xml") && args.length == 2) {
            DocumentPartHolder holder = NodeUtil.getDocumentPartHolder(args[1]);
            // A name that is not a dictionary gives a message and status 1 rather than an
            // exception.
            if (holder == null) {
                System.err.println("No dictionary: " + args[1]);
                return 1;
            }
            ErrorCollector errors = new ErrorCollector(args[1]);
            System.out.print(toXml("FFDictionary", new FFDictionary(holder).getAsIData(errors)));
            return report(errors);
        }
        System.err.println(USAGE);
        return 2;
    }

    /**
     * Binds the XML file's content into a schema called name in package pkg. If the collector
     * holds any error, or no schema comes back, nothing is saved and the status is 1. An existing
     * node of that name is replaced; otherwise the schema is added to the package.
     */
    static int schema(String name, String pkg, String file) throws Exception {
        ErrorCollector errors = new ErrorCollector(name);
        DocumentDefinition doc = new FFSchema(fromXml(file), errors).getAsBoundClass(Namespace.current(),
            new com.wm.app.b2b.server.Package(pkg), NSName.create(name), errors);
        if (report(errors) != 0 || doc == null) {
            return 1;
        }
        if (NodeUtil.getNode(name) == null) {
            NodeUtil.addDocument(name, pkg, doc);
        } else {
            NodeUtil.saveDocument(name, doc);
        }
        return 0;
    }

    /**
     * Same steps as schema, for a dictionary held in a DocumentPartHolder.
     */
    static int dictionary(String name, String pkg, String file) throws Exception {
        ErrorCollector errors = new ErrorCollector(name);
        DocumentPartHolder holder = new FFDictionary(fromXml(file), errors).getAsBoundClass(Namespace.current(),
            new com.wm.app.b2b.server.Package(pkg), NSName.create(name), errors);
        if (report(errors) != 0 || holder == null) {
            return 1;
        }
        if (NodeUtil.getNode(name) == null) {
            NodeUtil.addDocumentPartHolder(name, pkg, holder);
        } else {
            NodeUtil.saveDocumentPartHolder(name, holder);
        }
        return 0;
    }

    /** Parses the file against the saved schema; prints the document (XMLCoder form), then the errors. */
    static int parse(String schema, String file, Properties options) throws Exception {
        // An unknown name makes load throw ServiceException, which main turns into status 1.
        DocumentDefinition doc = load(schema);
        Parser parser;
        try (InputStream in = new FileInputStream(file)) {
            parser = new Parser(in, options.getProperty("encoding", "UTF-8"), doc);
            // Validation stays on unless the option is exactly "false"; "validate=no" leaves it
            // on.
            parser.setValidation(!"false".equals(options.getProperty("validate")));
            parser.setRepeatFieldDelim(DelimiterHolder.getChar(options.getProperty("repeat", "")));
            parser.setErrorsInStruct(false);
            parser.setErrorsInArray(true);
            // The document goes to standard output and the errors only to standard error, so what
            // is printed here is exactly what compose can decode.
            new XMLCoder().encode(System.out, parser.parseDocument());
        }
        IData[] errors = parser.getErrorsAsIData();
        printErrors(errors, "error: ");
        // A null error array means a clean parse and status 0. Any error gives 1, even though the
        // document was printed.
        return errors == null ? 0 : 1;
    }

    /** Composes the document (the XMLCoder form that parse prints) into a flat file against the saved schema. */
    static int compose(String schema, String file, Properties options) throws Exception {
        // The whole flat file is built in memory before anything is written, so a compose that
        // throws leaves the output file and standard output untouched.
        DocumentDefinition doc = load(schema);
        IData document;
        try (InputStream in = new FileInputStream(file)) {
            document = new XMLCoder().decode(in);
        }
        byte[] composed = compose(doc, document, options);
        String output = options.getProperty("output");
        if (output == null) {
            System.out.write(composed);
            System.out.flush();
        } else {
            // Files.write creates the output file or truncates an existing one.
            Files.write(Paths.get(output), composed);
        }
        return 0;
    }

    /** The document composed into a flat file against the schema, as the options ask. */
    static byte[] compose(DocumentDefinition doc, IData document, Properties options) throws IOException {
        // A "delimiters" document enters the pipeline only when at least one delimiter option is
        // given; with none, the holder gets a pipeline without it. IDataUtil.put replaces the
        // existing entry, so each later match just sets the same document again. Example: record=~
        // gives delimiters {record: "~"}.
        IData pipeline = IDataFactory.create();
        IData delimiters = IDataFactory.create();
        for (String key : DELIMITERS) {
            if (options.getProperty(key) != null) {
                IDataUtil.put(delimiters.getCursor(), key, options.getProperty(key));
                IDataUtil.put(pipeline.getCursor(), "delimiters", delimiters);
            }
        }
        interfaces.RecordParser recordParser = doc.getRecordParser();
        DelimiterHolder holder = DelimiterHolder.createDelimiterHolderCTS(pipeline.getCursor(),
            recordParser instanceof DelimiterParser, doc);
        // The repeat option is set on the holder after it is created, just as parse sets it on the
        // parser, so both commands read it the same way.
        holder.set_repeatFieldDelimiter(DelimiterHolder.getChar(options.getProperty("repeat", "")));
        String encoding = options.getProperty("encoding", "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FFDataSink sink = FFFactory.createFFDataSink(out, encoding, FFDataSink.NO_PAD, ' ');
        // A floating record name is turned into its node usage; a schema without one passes null.
        String floating = doc.getFloatingRecord();
        Converter.cvtToString(sink, encoding, document, doc.getNodeUsageContainer(), doc.getRecordIdentifier(),
            recordParser, holder, false, false, doc.getRecordWithNoID(), false,
            floating == null ? null : doc.lookupNodeUsage(floating), String.valueOf(doc.isValidateWithoutRecordIdentifier()));
        return out.toByteArray();
    }

    /** A saved schema, through FileNamespace (the project's namespace for running outside the server). */
    static DocumentDefinition load(String schema) throws ServiceException {
        NSNode node = new FileNamespace().getNode(NSName.create(schema));
        // A missing node and a node of another kind, such as a dictionary, both end in the
        // ServiceException "No schema: NAME".
        if (!(node instanceof DocumentDefinition)) {
            throw new ServiceException("No schema: " + schema);
        }
        return (DocumentDefinition) node;
    }

    static void printErrors(IData[] errors, String indent) {
        // Prints each error as "PATH (position P, code C): MESSAGE", then its child errors two
        // spaces further in, by recursion. A null array prints nothing, which also ends the
        // recursion; for example "error: /HDR (position 2, code 10): ..." is followed by "  error:
        // ..." for each child.
        for (int i = 0; errors != null && i < errors.length; i++) {
            IDataCursor cur = errors[i].getCursor();
            System.err.println(indent + IDataUtil.getString(cur, ParseError.IDATA_ERROR_PATH_KEY) + " (position "
                + IDataUtil.getString(cur, ParseError.IDATA_POSITION_KEY) + ", code "
                + IDataUtil.getString(cur, ParseError.IDATA_ERROR_CODE_KEY) + "): "
                + IDataUtil.getString(cur, ParseError.IDATA_ERROR_MESSAGE_KEY));
            printErrors((IData[]) IDataUtil.get(cur, ParseError.IDATA_CHILD_ERROR_KEY), "  " + indent);
        }
    }

    /** Prints the warnings and errors with their paths; 1 when there was an error. */
    static int report(ErrorCollector errors) {
        // Warnings are printed first and alone leave the status at 0.
        String[] warnings = errors.getWarnings();
        for (int i = 0; warnings != null && i < warnings.length; i++) {
            System.err.println("warning: " + warnings[i]);
        }
        String[] errs = errors.getErrors();
        for (int i = 0; errs != null && i < errs.length; i++) {
            System.err.println("error: " + errs[i]);
        }
        return errs == null ? 0 : 1;
    }

    /** The content of the XML file's root element, through the pub.xml services. */
    static IData fromXml(String file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            // ARRAYS makes the listed elements arrays even when they occur once, so the FFSchema
            // and FFDictionary readers get one shape either way.
            IData pipe = IDataFactory.create(new Object[][] {{"$filestream", in}, {"arrays", ARRAYS}});
            Service.doInvoke("pub.xml", "xmlStringToXMLNode", pipe);
            Service.doInvoke("pub.xml", "xmlNodeToDocument", pipe);
            IDataCursor cur = ((IData) IDataUtil.get(pipe.getCursor(), "document")).getCursor();
            // cur.first() takes the document's first entry, the root element, and returns its
            // content without the root's name.
            cur.first();
            return (IData) cur.getValue();
        }
    }

    /**
     * The reverse of fromXml: the content is put under the single key root, turned into text by
     * documentToXMLString and read back from xmldata.
     */
    static String toXml(String root, IData content) throws Exception {
        IData pipe = IDataFactory.create(new Object[][] {{"document", IDataFactory.create(new Object[][] {{root, content}})}});
        Service.doInvoke("pub.xml", "documentToXMLString", pipe);
        return IDataUtil.getString(pipe.getCursor(), "xmldata");
    }
}
