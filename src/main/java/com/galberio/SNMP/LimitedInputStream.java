package com.galberio.SNMP;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream over another one that counts down the bytes read:
 * each byte read lowers limit (a limit of -1 means no limit).
 */
public class LimitedInputStream extends FilterInputStream {

    public int limit;

    public LimitedInputStream(InputStream in, int limit) {
        super(in);
        this.limit = limit;
    }

    public int read() throws IOException {
        int b = in.read();
        if (b >= 0)
            limit--;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0)
            limit -= n;
        return n;
    }

    public long skip(long n) throws IOException {
        long s = in.skip(n);
        limit -= (int) s;
        return s;
    }
}
