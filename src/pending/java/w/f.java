/*
 * Declares a reader interface extending w_2 and ReadableByteChannel. It reads single bytes,
 * shorts, ints, longs, byte arrays, ByteStrings and strings in a given charset, checks how much is
 * available through request, and can be exposed as an InputStream through S.
 */
package w;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.ByteString;

public interface f extends w_2, ReadableByteChannel {
    String D() throws IOException;

    int G() throws IOException;

    byte[] I(long byteCount) throws IOException;

    short L() throws IOException;

    long M(v_2 sink) throws IOException;

    void N(long byteCount) throws IOException;

    long Q(byte value) throws IOException;

    long R() throws IOException;

    InputStream S();

    int U(p_2 options) throws IOException;

    /**
     * Marked deprecated; getBuffer returns the same d type without the deprecation.
     */
    @Deprecated
    d a();

    ByteString d(long byteCount) throws IOException;

    d getBuffer();

    byte[] i() throws IOException;

    boolean k() throws IOException;

    void m(d sink, long byteCount) throws IOException;

    long o(ByteString bytes) throws IOException;

    /**
     * Returns another f, so a peek can be read with the same methods as the original.
     */
    f peek();

    long q() throws IOException;

    byte readByte() throws IOException;

    void readFully(byte[] sink) throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    short readShort() throws IOException;

    boolean request(long byteCount) throws IOException;

    String s(long byteCount) throws IOException;

    void skip(long byteCount) throws IOException;

    String y(Charset charset) throws IOException;
}
