/* Stand-in for the integration server's ReservationAgent: hands out reservations in the temporary store (temporary files). */
package com.wm.util.tspace;

import java.io.File;
import java.io.IOException;

public class ReservationAgent {
    private static final ReservationAgent AGENT = new ReservationAgent();

    public static ReservationAgent current() {
        return AGENT;
    }

    public Reservation createReservation(long size) throws ReservationException {
        try {
            File file = File.createTempFile("tspace", ".bin");
            file.deleteOnExit();
            return new Reservation(file, size);
        } catch (IOException e) {
            throw new ReservationException("cannot create reservation", e);
        }
    }

    public void resizeReservation(Reservation reservation, long size) throws ReservationException {
        reservation.size = size;
    }
}
