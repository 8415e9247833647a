package com.torrobex.sdk.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads past the end of one gzip member into the next. Each further member gets a child stream
 * over the same pushback stream.
 */
public class MultiMemberGZIPInputStream extends GZIPInputStream {

    // Fields
    private boolean finished = false;
    private MultiMemberGZIPInputStream root = null;
    private MultiMemberGZIPInputStream next = null;
    private int size = 512;

    private MultiMemberGZIPInputStream(
            MultiMemberGZIPInputStream parent, int size) throws IOException {
        super(parent.in, size);

        this.size = size;
        // Every child registers on the root, so root.next is always the newest member and reads on
        // the root go there.
        this.root = parent.root == null ? parent : parent.root;
        this.root.next = this;
        if (parent.root != null) {
            // release the previous member's inflater; the shared stream stays open
            parent.inf.end();
        }
    }

    public MultiMemberGZIPInputStream(InputStream is) throws IOException {
        // The pushback buffer must hold everything the inflater may have over-read, which is at
        // most its 512-byte input buffer.
        super(new PushbackInputStream(is, 1024));
    }

    public void close() throws IOException {
        super.close();
        if (this.next != null) {
            this.next.close();
        }
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int bytesRead = -1;

        if (!this.finished) {
            if (this.next != null) {
                bytesRead = this.next.read(buffer, offset, length);
            } else {
                bytesRead = super.read(buffer, offset, length);
                if (bytesRead == -1) {
                    // push back the bytes read past the end of this member
                    int remaining = inf.getRemaining() - 8;
                    if (remaining > 0) {
                        ((PushbackInputStream) this.in).unread(buf, this.len - remaining,
                                remaining);
                    } else {
                        // Nothing is left over, so one byte is peeked to tell the true end of the
                        // stream from the start of another member.
                        byte[] b = new byte[1];
                        if (this.in.read(b, 0, 1) == -1) {
                            this.finished = true;
                            return bytesRead;
                        }
                        ((PushbackInputStream) this.in).unread(b, 0, 1);
                    }

                    MultiMemberGZIPInputStream child =
                            new MultiMemberGZIPInputStream(this, this.size);
                    bytesRead = child.read(buffer, offset, length);
                }
            }
        }

        return bytesRead;
    }
}
