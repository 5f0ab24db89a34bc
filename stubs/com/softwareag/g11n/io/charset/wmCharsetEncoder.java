/*
 * Stand-in for the server's g11n wmCharsetEncoder: a JDK encoder with a pad character (and its
 * encoded byte) and a bounded encode into a byte array.
 */
package com.softwareag.g11n.io.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class wmCharsetEncoder extends CharsetEncoder {
    private final CharsetEncoder jdk;
    private char padChar = ' ';

    wmCharsetEncoder(wmCharset charset, CharsetEncoder jdk) {
        super(charset, jdk.averageBytesPerChar(), jdk.maxBytesPerChar(), jdk.replacement());
        this.jdk = jdk;
    }

    public char getPadChar() {
        return padChar;
    }

    public void setPadChar(char padChar) {
        this.padChar = padChar;
    }

    public byte getPadByte() {
        return ((wmCharset) charset()).jdk.encode(String.valueOf(padChar)).get(0);
    }

    /** Encodes whole characters of s into target[start..start+length) with this encoder's settings and returns the bytes written. */
    public int encodeToBytes(String s, byte[] target, int start, int length, boolean flush) {
        ByteBuffer out = ByteBuffer.wrap(target, start, length);
        reset();
        encode(CharBuffer.wrap(s), out, flush);
        return out.position() - start;
    }

    protected void implOnUnmappableCharacter(CodingErrorAction action) {
        jdk.onUnmappableCharacter(action);
    }

    protected void implOnMalformedInput(CodingErrorAction action) {
        jdk.onMalformedInput(action);
    }

    protected void implReplaceWith(byte[] replacement) {
        if (jdk != null) { // the super constructor sets the first replacement before jdk is known
            jdk.replaceWith(replacement);
        }
    }

    protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
        return jdk.encode(in, out, false);
    }

    protected CoderResult implFlush(ByteBuffer out) { // the JDK encoder is told of the end of input only here
        CoderResult cr = jdk.encode(CharBuffer.allocate(0), out, true);
        return cr.isUnderflow() ? jdk.flush(out) : cr;
    }

    protected void implReset() {
        jdk.reset();
    }
}
