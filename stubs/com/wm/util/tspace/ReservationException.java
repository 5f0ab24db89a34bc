/* Stand-in for the integration server's ReservationException: a failure of the temporary store. */
package com.wm.util.tspace;

public class ReservationException extends Exception {
    public ReservationException(String message, Throwable cause) {
        super(message, cause);
    }
}
