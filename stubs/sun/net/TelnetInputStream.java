/*
 * Stand-in for sun.net.TelnetInputStream, which JDK 6 and before carried and JDK 17 no longer
 * has: the data stream of one FTP transfer, with only the members this program calls.
 * Written for this project; the ASCII conversion is handed on to commons-net.
 */
package sun.net;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.io.FromNetASCIIInputStream;

public class TelnetInputStream extends FilterInputStream {
    private final InputStream ascii;
    private final Closeable transfer;
    private boolean stickyCRLF;

    /** An ASCII stream turns CR LF into the local line end unless stickyCRLF is set. */
    public TelnetInputStream(InputStream fd, boolean binary, Closeable transfer) {
        super(fd);
        this.ascii = binary ? fd : new FromNetASCIIInputStream(fd);
        this.transfer = transfer;
    }

    /** On: CR LF pass as the server sent them. */
    public void setStickyCRLF(boolean on) {
        stickyCRLF = on;
    }

    public int read() throws IOException {
        return (stickyCRLF ? in : ascii).read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return (stickyCRLF ? in : ascii).read(b, off, len);
    }

    /** Ends the transfer, so that the client can send its next command. */
    public void close() throws IOException {
        transfer.close();
    }
}
