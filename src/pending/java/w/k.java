/*
 * Writes gzip output. The constructor puts the header into the wrapped sink's buffer, write adds
 * each chunk to a CRC32 before handing it to a g_2 that raw-deflates it, and close finishes
 * deflation and then writes the CRC value and the count of bytes the Deflater read. f makes close
 * run only once.
 */
package w;

import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class k implements v_2 {
    public boolean f;
    public final CRC32 g_4 = new CRC32();
    public final g_2 d;
    /**
     * With nowrap set to true, the Deflater emits raw deflate data with no zlib header, because
     * the gzip framing is written here instead; -1 selects the default level.
     */
    public final Deflater c = new Deflater(-1, true);
    public final e b;

    public k(v_2 sink) {
        this.b = n_2.c(sink);
        this.d = new g_2(this.b, this.c);
        // Gzip header: magic, deflate method, flags, modification time, extra flags, OS.
        d buffer = this.b.a();
        buffer.b0(8075);
        buffer.W(8);
        buffer.W(0);
        buffer.Z(0);
        buffer.W(0);
        buffer.W(0);
    }

    @Override
    public void close() throws IOException {
        if (!this.f) {
            Throwable thrown = null;
            try {
                g_2 deflaterSink = this.d;
                // Finishing and draining the g_2 directly, instead of calling its close, keeps it
                // from closing b before the trailer is written.
                deflaterSink.c.finish();
                deflaterSink.b(false);
                this.b.j((int) this.g_4.getValue());
                this.b.j((int) this.c.getBytesRead());
            } catch (Throwable error) {
                thrown = error;
            }
            try {
                this.c.end();
            } catch (Throwable error) {
                if (thrown == null) {
                    thrown = error;
                }
            }
            try {
                this.b.close();
            } catch (Throwable error) {
                if (thrown == null) {
                    thrown = error;
                }
            }
            this.f = true;
            if (thrown != null) {
                y.e(thrown);
                throw null;
            }
        }
    }

    @Override
    public void flush() throws IOException {
        this.d.flush();
    }

    @Override
    public x_2 timeout() {
        return this.b.timeout();
    }

    @Override
    public void write(d source, long byteCount) throws IOException {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        } else if (byteCount != 0) {
            t_2 segment = source.b;
            long remaining = byteCount;
            // Walks the segments through f without consuming them, so the CRC covers exactly
            // byteCount bytes before g_2.write consumes those same bytes.
            while (remaining > 0) {
                int min = (int) Math.min(remaining, (long) (segment.c - segment.b));
                this.g_4.update(segment.a, segment.b, min);
                remaining -= (long) min;
                segment = segment.f;
            }
            this.d.write(source, byteCount);
        }
    }
}
