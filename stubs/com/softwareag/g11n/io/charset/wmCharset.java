/* Stand-in for the server's g11n wmCharset: a charset whose decoder and encoder work character by character over a JDK charset. */
package com.softwareag.g11n.io.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class wmCharset extends Charset {
    final Charset jdk;

    wmCharset(String name, Charset jdk) {
        super(name, null);
        this.jdk = jdk;
    }

    public boolean isStateful() {
        return false;
    }

    public boolean contains(Charset cs) {
        return jdk.contains(cs);
    }

    public CharsetDecoder newDecoder() {
        return new wmCharsetDecoder(this, jdk.newDecoder());
    }

    public CharsetEncoder newEncoder() {
        return new wmCharsetEncoder(this, jdk.newEncoder());
    }
}
