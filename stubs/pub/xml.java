/*
 * Stand-in for the integration server's pub.xml services. xmlStringToXMLNode parses "$filestream"
 * or "xmldata" into "node"; xmlNodeToDocument turns "node" into "document": an element holding
 * only text is a String, else (an empty element too) an IData with its attributes under "@name",
 * its text under "*body" and its child elements by name; a repeated element, or one named in
 * "arrays" (by its name, or as "Parent/Child"), is an array.
 * documentToXMLString turns "document" back into "xmldata".
 */
package pub;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.XMLCoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class xml {

    public static void xmlStringToXMLNode(IData pipeline) throws ServiceException {
        IDataCursor cur = pipeline.getCursor();
        Object stream = IDataUtil.get(cur, "$filestream");
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            InputSource source = stream != null ? new InputSource((InputStream) stream)
                : new InputSource(new StringReader(IDataUtil.getString(cur, "xmldata")));
            IDataUtil.put(cur, "node", factory.newDocumentBuilder().parse(source));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    public static void xmlNodeToDocument(IData pipeline) {
        IDataCursor cur = pipeline.getCursor();
        Element root = ((Document) IDataUtil.get(cur, "node")).getDocumentElement();
        String[] arrays = (String[]) IDataUtil.get(cur, "arrays");
        List<String> arrayNames = arrays == null ? List.of() : Arrays.asList(arrays);
        IData document = IDataFactory.create();
        IDataUtil.put(document.getCursor(), root.getTagName(), toValue(root, arrayNames));
        IDataUtil.put(cur, "document", document);
    }

    private static Object toValue(Element e, List<String> arrayNames) {
        NamedNodeMap attributes = e.getAttributes();
        Map<String, List<Object>> children = new LinkedHashMap<>();
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.computeIfAbsent(((Element) n).getTagName(), k -> new ArrayList<>()).add(toValue((Element) n, arrayNames));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (attributes.getLength() == 0 && children.isEmpty() && text.length() > 0) {
            return text.toString();
        }
        IData data = IDataFactory.create();
        IDataCursor cur = data.getCursor();
        for (int i = 0; i < attributes.getLength(); i++) {
            cur.insertAfter("@" + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        if (text.toString().trim().length() > 0) {
            cur.insertAfter("*body", text.toString());
        }
        for (Map.Entry<String, List<Object>> child : children.entrySet()) {
            List<Object> values = child.getValue();
            boolean forced = arrayNames.contains(child.getKey()) || arrayNames.contains(e.getTagName() + "/" + child.getKey());
            if (values.size() == 1 && !forced) {
                cur.insertAfter(child.getKey(), values.get(0));
            } else if (values.stream().allMatch(v -> v instanceof String)) {
                cur.insertAfter(child.getKey(), values.toArray(new String[0]));
            } else {
                IData[] array = new IData[values.size()];
                for (int i = 0; i < array.length; i++) {
                    Object v = values.get(i);
                    array[i] = v instanceof IData ? (IData) v : IDataFactory.create(new Object[][] {{"*body", v}});
                }
                cur.insertAfter(child.getKey(), array);
            }
        }
        return data;
    }

    public static void documentToXMLString(IData pipeline) {
        IDataCursor cur = pipeline.getCursor();
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writeChildren(out, (IData) IDataUtil.get(cur, "document"), "");
        IDataUtil.put(cur, "xmldata", out.toString());
    }

    private static void writeChildren(StringBuilder out, IData data, String indent) {
        IDataCursor cur = data.getCursor();
        while (cur.next()) {
            String key = cur.getKey();
            Object value = cur.getValue();
            if (key.startsWith("@") || key.equals("*body") || value == null) {
                continue;
            }
            for (Object item : value instanceof Object[] ? (Object[]) value : new Object[] {value}) {
                writeElement(out, key, item, indent);
            }
        }
    }

    private static void writeElement(StringBuilder out, String name, Object value, String indent) {
        out.append(indent).append('<').append(name);
        if (!(value instanceof IData)) {
            out.append('>').append(XMLCoder.escape(String.valueOf(value))).append("</").append(name).append(">\n");
            return;
        }
        IDataCursor cur = ((IData) value).getCursor();
        boolean children = false;
        while (cur.next()) {
            String key = cur.getKey();
            if (key.startsWith("@")) {
                out.append(' ').append(key.substring(1)).append("=\"").append(XMLCoder.escape(String.valueOf(cur.getValue()))).append('"');
            } else if (!key.equals("*body") && cur.getValue() != null) {
                children = true;
            }
        }
        Object body = IDataUtil.get(cur, "*body");
        out.append('>');
        if (body != null) {
            out.append(XMLCoder.escape(body.toString()));
        }
        if (children) {
            out.append('\n');
            writeChildren(out, (IData) value, indent + "  ");
            out.append(indent);
        }
        out.append("</").append(name).append(">\n");
    }
}
