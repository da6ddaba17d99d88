/*
 * Adapts the wrapped d to java.io.OutputStream. Single-byte writes are narrowed to a byte and
 * passed to W, array writes go to V with their offset and count unchanged, and close and flush do
 * nothing.
 */
package w;

import java.io.OutputStream;

public class c extends OutputStream {

    public final d b;

    public c(d buffer) {
        this.b = buffer;
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public String toString() {
        return this.b + ".outputStream()";
    }

    @Override
    public void write(int value) {
        this.b.W((byte) value);
    }

    @Override
    public void write(byte[] data, int offset, int byteCount) {
        this.b.V(data, offset, byteCount);
    }
}
