/*
 * Declares a writer interface that extends v_2 and WritableByteChannel. Most of its methods return
 * e itself so calls can be chained, while a() returns the d behind it and z takes a w_2 and
 * returns a long.
 */
package w;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import okio.ByteString;

public interface e extends v_2, WritableByteChannel {
    e A(long value) throws IOException;

    e J(ByteString byteString) throws IOException;

    e O(long value) throws IOException;

    d a();

    e f() throws IOException;

    @Override
    void flush() throws IOException;

    e j(int value) throws IOException;

    e p() throws IOException;

    e v(String string) throws IOException;

    e write(byte[] source) throws IOException;

    e write(byte[] source, int offset, int byteCount) throws IOException;

    e writeByte(int value) throws IOException;

    e writeInt(int value) throws IOException;

    e writeShort(int value) throws IOException;

    long z(w_2 source) throws IOException;
}
