/*
 * Compresses bytes written to it with a java.util.zip.Deflater and passes the output to the
 * wrapped e. write feeds each readable segment of the source to the Deflater and drains after
 * every segment, while flush drains with SYNC_FLUSH before flushing e. close finishes the stream,
 * ends the Deflater and closes e, keeping the first failure; d makes a repeated close do nothing.
 */
package w;

import java.io.IOException;
import java.util.zip.Deflater;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

public final class g_2 implements v_2 {
    public boolean d;
    public final Deflater c;
    public final e b;

    public g_2(e sink, Deflater deflater) {
        if (deflater == null) {
            throw new IllegalArgumentException("inflater == null");
        }
        this.b = sink;
        this.c = deflater;
    }

    @IgnoreJRERequirement
    public final void b(boolean syncFlush) throws IOException {
        int deflate;
        d buffer = this.b.a();
        while (true) {
            t_2 writableSegment = buffer.K(1);
            if (syncFlush) {
                Deflater deflater = this.c;
                byte[] data = writableSegment.a;
                int limit = writableSegment.c;
                // Mode 2 is Deflater.SYNC_FLUSH, which pushes all pending output out; the plain
                // call below may hold data back. The space offered is 8192 minus the segment's c,
                // so c = 100 leaves 8092 bytes.
                deflate = deflater.deflate(data, limit, 8192 - limit, 2);
            } else {
                Deflater deflater = this.c;
                byte[] data = writableSegment.a;
                int limit = writableSegment.c;
                deflate = deflater.deflate(data, limit, 8192 - limit);
            }
            // Draining continues while output appears. It stops only when nothing was produced and
            // the Deflater needs input.
            if (deflate > 0) {
                writableSegment.c += deflate;
                buffer.c += (long) deflate;
                this.b.p();
            } else if (this.c.needsInput()) {
                // Release the segment if nothing was written into it.
                if (writableSegment.b == writableSegment.c) {
                    buffer.b = writableSegment.a();
                    u_2.a(writableSegment);
                }
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (!this.d) {
            Throwable thrown = null;
            try {
                this.c.finish();
                b(false);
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
            this.d = true;
            if (thrown != null) {
                y.e(thrown);
                throw null;
            }
        }
    }

    @Override
    public void flush() throws IOException {
        b(true);
        this.b.flush();
    }

    @Override
    public x_2 timeout() {
        return this.b.timeout();
    }

    @Override
    public String toString() {
        return "DeflaterSink(" + this.b + ")";
    }

    @Override
    public void write(d source, long byteCount) throws IOException {
        y.b(source.c, 0L, byteCount);
        while (byteCount > 0) {
            t_2 segment = source.b;
            // Each pass takes at most one segment, limited by both the bytes still requested and
            // what the head segment holds. With 5 readable bytes in the head and a byteCount of
            // 12, this pass takes 5 and the next takes up to 7.
            int min = (int) Math.min(byteCount, (long) (segment.c - segment.b));
            this.c.setInput(segment.a, segment.b, min);
            // Draining right after setInput lets the Deflater take this segment's bytes before the
            // segment is advanced and possibly recycled.
            b(false);
            long consumed = (long) min;
            source.c -= consumed;
            segment.b += min;
            if (segment.b == segment.c) {
                source.b = segment.a();
                u_2.a(segment);
            }
            byteCount -= consumed;
        }
    }
}
