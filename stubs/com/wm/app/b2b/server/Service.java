/*
 * Stand-in for the integration server's Service: invokes a service by its name "folder.sub:svc"
 * as the public static method svc(IData) of the class folder.sub, as the server's Java services
 * are laid out. The service works on the pipeline it is given, which is also returned.
 */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Service {
    public static IData doInvoke(NSName service, IData pipeline) throws Exception {
        return doInvoke(service.getInterfaceName().toString(), service.getNodeName().toString(), pipeline);
    }

    public static IData doInvoke(String ifc, String name, IData pipeline) throws Exception {
        Method method;
        try {
            method = Class.forName(ifc).getMethod(name, IData.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new ServiceException("Service not found: " + ifc + ":" + name);
        }
        try {
            method.invoke(null, pipeline);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        return pipeline;
    }
}
