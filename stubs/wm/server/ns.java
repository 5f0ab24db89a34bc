/*
 * Stand-in for the integration server's wm.server.ns services: makeNode and putNode save a node's
 * Values as its node.ndf under the namespace root, isNameValid checks a node name.
 */
package wm.server;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.io.IOException;
import java.util.regex.Pattern;

public class ns {
    private static final Pattern PART = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    /** Saves a node that does not exist yet. */
    public static void makeNode(IData pipeline) throws ServiceException {
        String name = IDataUtil.getString(pipeline.getCursor(), NSNode.KEY_NAME);
        if (Namespace.current().getNode(NSName.create(name)) != null) {
            throw new ServiceException("Node already exists: " + name);
        }
        putNode(pipeline);
    }

    public static void putNode(IData pipeline) throws ServiceException {
        try {
            Namespace.current().saveNode(pipeline);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /** "folder.sub:node": at least one folder, every part a Java-style identifier. */
    public static void isNameValid(IData pipeline) {
        IDataCursor cur = pipeline.getCursor();
        String name = IDataUtil.getString(cur, "nsName");
        String reason = null;
        int colon = name == null ? -1 : name.indexOf(':');
        if (colon < 0 || name.indexOf(':', colon + 1) >= 0) {
            reason = "a name is folder:node, with one ':'";
        } else {
            for (String part : name.split("[.:]", -1)) {
                if (!PART.matcher(part).matches()) {
                    reason = "'" + part + "' is not a valid name part";
                    break;
                }
            }
        }
        IDataUtil.put(cur, "ok", reason == null ? "true" : "false");
        if (reason != null) {
            IDataUtil.put(cur, "reason", reason);
        }
    }
}
