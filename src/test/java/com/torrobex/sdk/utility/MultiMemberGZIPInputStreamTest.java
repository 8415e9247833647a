package com.torrobex.sdk.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.zip.GZIPOutputStream;

public class MultiMemberGZIPInputStreamTest {
    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    @Test
    public void readsEveryMemberOfABodyThatArrivesMemberByMember() throws Exception {
        final LinkedList<byte[]> chunks = new LinkedList<byte[]>();
        chunks.add(gzip("{\"updated_time\":1,"));
        chunks.add(gzip("\"url\":\"u\","));
        chunks.add(gzip("\"signature\":\"s\"}"));
        // Hands out one gzip member at a time and never reads across a member boundary, as a body
        // arriving piece by piece.
        InputStream network = new InputStream() {
            private byte[] chunk = new byte[0];
            private int pos;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Masking gives 0..255, so a 0xFF byte is not taken for end of stream (-1).
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // The next member is taken only when the current one is used up; -1 follows the
                // last.
                if (pos == chunk.length) {
                    if (chunks.isEmpty()) return -1;
                    chunk = chunks.removeFirst();
                    pos = 0;
                }
                int n = Math.min(len, chunk.length - pos);
                System.arraycopy(chunk, pos, b, off, n);
                pos += n;
                return n;
            }
        };
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // A 7-byte buffer makes reads straddle member boundaries.
        byte[] buf = new byte[7];
        try (MultiMemberGZIPInputStream in = new MultiMemberGZIPInputStream(network)) {
            for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
                text.write(buf, 0, n);
            }
        }
        // All three members, joined in order.
        assertEquals("{\"updated_time\":1,\"url\":\"u\",\"signature\":\"s\"}", text.toString("UTF-8"));
    }
}
