/* Stand-in for the integration server's Reservation: a sized block of the temporary store, kept in a temporary file. */
package com.wm.util.tspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Reservation {
    final File file;
    long size;

    Reservation(File file, long size) {
        this.file = file;
        this.size = size;
    }

    public long getReservationSize() {
        return size;
    }

    public long getUsed() {
        return file.length();
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file, true);
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
