package com.wm.ff;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ff.parse.Config;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.DocumentFactory;
import com.wm.ff.parse.DocumentPartHolder;
import com.wm.ff.parse.DocumentPartHolderFactory;
import com.wm.ff.parse.NodeUtil;
import com.wm.ff.parse.io.FFFactory;
import com.wm.ff.parse.tools.xmlgen.ErrorCollector;
import com.wm.ff.parse.tools.xmlgen.FFDictionary;
import com.wm.ff.parse.tools.xmlgen.FFSchema;
import com.wm.lang.ns.NSName;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The start: does the server's part (settings, encodings, node factories) and runs the command
 * its user names.
 */
public class FlatFile {

    static final String USAGE = "usage: FlatFile schema NAME PACKAGE FILE.xml | schema-xml NAME"
        + " | dictionary NAME PACKAGE FILE.xml | dictionary-xml NAME";

    /** The elements that the xmlgen readers take as arrays, even when they occur once. */
    static final String[] ARRAYS = {"RecordDictionaryEntry", "CompositeDictionaryEntry",
        "FieldDictionaryEntry", "CompositeElements/FieldUsage", "FormatDelimInfo", "ChildDescriptions", "RecordElement",
        "DocumentAreas"};

    public static void main(String[] args) throws Exception {
        init();
        int status;
        try {
            status = run(args);
        } catch (ServiceException e) {
            // the code's own message (a bad name, an unknown package, a missing node...)
            System.err.println(e.getMessage());
            status = 1;
        }
        System.exit(status);
    }

    /** The server's part: the settings of the ffconfig file, the encodings and the node factories. */
    public static void init() {
        Config.init(new File("ffconfig"));
        FFFactory.init();
        Namespace.registerFactory(new DocumentFactory());
        Namespace.registerFactory(new DocumentPartHolderFactory());
    }

    /** Runs one command; returns the exit status. */
    public static int run(String[] args) throws Exception {
        String command = args.length > 0 ? args[0] : "";
        if (command.equals("schema") && args.length == 4) {
            return schema(args[1], args[2], args[3]);
        } else if (command.equals("dictionary") && args.length == 4) {
            return dictionary(args[1], args[2], args[3]);
        } else if (command.equals("schema-xml") && args.length == 2) {
            ErrorCollector errors = new ErrorCollector(args[1]);
            System.out.print(toXml("FFSchema", new FFSchema(NodeUtil.getDocument(args[1])).getAsIData(errors)));
            return report(errors);
        } else if (command.equals("dictionary-xml") && args.length == 2) {
            DocumentPartHolder holder = NodeUtil.getDocumentPartHolder(args[1]);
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

    /** Prints the warnings and errors with their paths; 1 when there was an error. */
    static int report(ErrorCollector errors) {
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
            IData pipe = IDataFactory.create(new Object[][] {{"$filestream", in}, {"arrays", ARRAYS}});
            Service.doInvoke("pub.xml", "xmlStringToXMLNode", pipe);
            Service.doInvoke("pub.xml", "xmlNodeToDocument", pipe);
            IDataCursor cur = ((IData) IDataUtil.get(pipe.getCursor(), "document")).getCursor();
            cur.first();
            return (IData) cur.getValue();
        }
    }

    static String toXml(String root, IData content) throws Exception {
        IData pipe = IDataFactory.create(new Object[][] {{"document", IDataFactory.create(new Object[][] {{root, content}})}});
        Service.doInvoke("pub.xml", "documentToXMLString", pipe);
        return IDataUtil.getString(pipe.getCursor(), "xmldata");
    }
}
