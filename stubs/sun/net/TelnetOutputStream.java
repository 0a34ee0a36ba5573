/*
 * Stand-in for sun.net.TelnetOutputStream, which JDK 6 and before carried and JDK 17 no longer
 * has: the data stream of one FTP upload, with only the members this program calls.
 * Written for this project; the ASCII conversion is handed on to commons-net.
 */
package sun.net;

import java.io.Closeable;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.io.ToNetASCIIOutputStream;

public class TelnetOutputStream extends FilterOutputStream {
    private final Closeable transfer;

    /** An ASCII stream sends each local line end as CR LF. */
    public TelnetOutputStream(OutputStream fd, boolean binary, Closeable transfer) {
        super(binary ? fd : new ToNetASCIIOutputStream(fd));
        this.transfer = transfer;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /** Ends the upload, so that the server stores the file; a second close does nothing. */
    public void close() throws IOException {
        flush();
        transfer.close();
    }
}
