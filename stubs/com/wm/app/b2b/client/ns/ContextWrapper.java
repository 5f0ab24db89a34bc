/* Stand-in for the integration server's client ContextWrapper: a session context that this code only passes along. */
package com.wm.app.b2b.client.ns;

public class ContextWrapper {
}
