/*
 * Stand-in for the server's g11n wmCharsetDecoder: a JDK decoder that also reads one character
 * at a time from a byte stream, telling how many bytes it took (getCount) and, when it returns
 * 65535, why (getLastError).
 */
package com.softwareag.g11n.io.charset;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class wmCharsetDecoder extends CharsetDecoder {
    private static final int MAX_BYTES = 8;
    private final CharsetDecoder jdk;
    private int count;
    private int pending = -1;
    private CoderResult lastError;

    wmCharsetDecoder(wmCharset charset, CharsetDecoder jdk) {
        super(charset, jdk.averageCharsPerByte(), jdk.maxCharsPerByte());
        this.jdk = jdk;
    }

    public int readChar(InputStream in) throws IOException {
        count = 0;
        lastError = null;
        if (pending >= 0) {
            int c = pending;
            pending = -1;
            return c;
        }
        ByteBuffer bytes = ByteBuffer.allocate(MAX_BYTES);
        CharBuffer chars = CharBuffer.allocate(2);
        while (true) {
            int b = in.read();
            if (b < 0) {
                if (count == 0) {
                    return -1;
                }
                lastError = CoderResult.UNDERFLOW;
                return 65535;
            }
            count++;
            bytes.put((byte) b).flip();
            CoderResult cr = jdk.decode(bytes, chars, false);
            bytes.compact();
            if (cr.isError()) {
                lastError = cr;
                return 65535;
            }
            if (chars.position() > 0) {
                chars.flip();
                char c = chars.get();
                if (chars.hasRemaining()) {
                    pending = chars.get();
                }
                return c;
            }
            if (count == MAX_BYTES) {
                lastError = CoderResult.malformedForLength(count);
                return 65535;
            }
        }
    }

    public int readChar(InputStream in, boolean stateful) throws IOException {
        return readChar(in);
    }

    public int getCount() {
        return count;
    }

    public CoderResult getLastError() {
        return lastError;
    }

    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        return jdk.decode(in, out, false);
    }

    protected void implReset() {
        jdk.reset();
        pending = -1;
    }
}
