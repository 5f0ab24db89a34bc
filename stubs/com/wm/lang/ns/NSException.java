/* Stand-in for the integration server's NSException: a namespace failure. */
package com.wm.lang.ns;

public class NSException extends Exception {
    public NSException(String message) {
        super(message);
    }
}
