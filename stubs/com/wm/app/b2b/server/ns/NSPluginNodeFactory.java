/* Stand-in for the integration server's NSPluginNodeFactory: makes the nodes of one node_type from their saved Values. */
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

import java.util.Locale;

public interface NSPluginNodeFactory {
    String getNSType();

    String getDisplayName(Locale locale);

    String getDisplayInfo(Locale locale);

    NSNode createFromNodeDef(com.wm.app.b2b.server.Package pkg, NSName name, Values nodeDef);
}
