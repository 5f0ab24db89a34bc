/* Stand-in for the integration server's NSLockManager: locks on node names, held in memory. */
package com.wm.app.b2b.server.ns;

import java.util.HashSet;
import java.util.Set;

public class NSLockManager {
    private static final Set<String> locked = new HashSet<>();

    public static synchronized boolean isLocked(String name) {
        return locked.contains(name);
    }

    public static synchronized boolean lock(String name) {
        locked.add(name);
        return true;
    }

    public static synchronized void unLock(String name) {
        locked.remove(name);
    }
}
