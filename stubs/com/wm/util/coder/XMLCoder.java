/*
 * Stand-in for the integration server's XMLCoder: Values to XML and back, in a form of its own.
 * <Values> holds <value name="k">text</value>, <record name="k">...</record> (a nested IData),
 * <array name="k" type="value|record"> of unnamed items, <bytes name="k">Base64</bytes> (a byte[])
 * and <null name="k"/>. Control characters
 * are written as character references (XML 1.1), so delimiters round-trip.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class XMLCoder {

    public void encode(OutputStream out, IData data) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n");
        writeRecord(w, "Values", null, data, "");
        w.flush();
    }

    public Values decode(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return readRecord(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void writeRecord(Writer w, String tag, String name, IData data, String indent) throws IOException {
        w.write(indent + "<" + tag + nameAttr(name) + ">\n");
        IDataCursor cur = data.getCursor();
        while (cur.next()) {
            writeItem(w, cur.getKey(), cur.getValue(), indent + "  ");
        }
        cur.destroy();
        w.write(indent + "</" + tag + ">\n");
    }

    private void writeItem(Writer w, String name, Object value, String indent) throws IOException {
        if (value == null) {
            w.write(indent + "<null" + nameAttr(name) + "/>\n");
        } else if (value instanceof IData) {
            writeRecord(w, "record", name, (IData) value, indent);
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            boolean records = IData.class.isAssignableFrom(array.getClass().getComponentType());
            w.write(indent + "<array" + nameAttr(name) + " type=\"" + (records ? "record" : "value") + "\">\n");
            for (Object o : array) {
                writeItem(w, null, o, indent + "  ");
            }
            w.write(indent + "</array>\n");
        } else if (value instanceof byte[]) {
            w.write(indent + "<bytes" + nameAttr(name) + ">" + java.util.Base64.getEncoder().encodeToString((byte[]) value) + "</bytes>\n");
        } else {
            w.write(indent + "<value" + nameAttr(name) + ">" + escape(value.toString()) + "</value>\n");
        }
    }

    private static String nameAttr(String name) {
        return name == null ? "" : " name=\"" + escape(name) + "\"";
    }

    public static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else if (c == '"') b.append("&quot;");
            else if (c < 0x20 || (c >= 0x7f && c <= 0x9f)) b.append("&#x").append(Integer.toHexString(c)).append(';');
            else b.append(c);
        }
        return b.toString();
    }

    private Values readRecord(Element e) {
        Values v = new Values();
        IDataCursor cur = v.getCursor();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                cur.insertAfter(((Element) n).getAttribute("name"), readItem((Element) n));
            }
        }
        return v;
    }

    private Object readItem(Element e) {
        switch (e.getTagName()) {
            case "null":
                return null;
            case "record":
                return readRecord(e);
            case "bytes":
                return java.util.Base64.getDecoder().decode(e.getTextContent());
            case "array": {
                java.util.List<Object> items = new java.util.ArrayList<>();
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        items.add(readItem((Element) n));
                    }
                }
                return "record".equals(e.getAttribute("type")) ? items.toArray(new IData[0]) : items.toArray(new String[0]);
            }
            default:
                return e.getTextContent();
        }
    }
}
