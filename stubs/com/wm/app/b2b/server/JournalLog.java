/* Stand-in for the integration server's JournalLog: hands out the journal's handler and producers. */
package com.wm.app.b2b.server;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;

public class JournalLog {
    private static final JournalLogHandler HANDLER = new JournalLogHandler();

    public static JournalLogHandler getHandler() {
        return HANDLER;
    }

    public static JournalLogProducer newProducer() {
        return new JournalLogProducer();
    }
}
