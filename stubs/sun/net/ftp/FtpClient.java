/*
 * Stand-in for the FTP client that JDK 6 and before carried as sun.net.ftp.FtpClient; JDK 17
 * has no such API. Only the members this program calls, written for this project and handed
 * on to commons-net's FTPClient for the protocol and its passive data connections. Every
 * command the server refuses throws IOException with the server's reply.
 */
package sun.net.ftp;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;

public class FtpClient {
    private final Client ftp = new Client();
    private boolean binary;
    /** The data connection of the transfer in progress, or null. */
    private Socket data;

    /** Opens the control connection to host on port 21 and reads the greeting. */
    public void openServer(String host) throws IOException {
        try {
            closeServer();
        } catch (IOException e) {
            // the server had dropped the old connection; closeServer has let it go all the same
        }
        ftp.connect(host);
        ftp.enterLocalPassiveMode();
        check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
    }

    /** The last reply's text, its line end included. */
    public String getResponseString() {
        return ftp.getReplyString();
    }

    public void login(String user, String password) throws IOException {
        end(data);
        check(ftp.login(user, password));
    }

    public void binary() throws IOException {
        type(FTP.BINARY_FILE_TYPE);
        binary = true;
    }

    public void ascii() throws IOException {
        type(FTP.ASCII_FILE_TYPE);
        binary = false;
    }

    public void cd(String dir) throws IOException {
        end(data);
        check(ftp.changeWorkingDirectory(dir));
    }

    /** The current folder's LIST lines, as the server sends them. */
    public TelnetInputStream list() throws IOException {
        Socket s = open("LIST", null);
        return new TelnetInputStream(s.getInputStream(), false, () -> end(s));
    }

    public TelnetInputStream get(String filename) throws IOException {
        Socket s = open("RETR", filename);
        return new TelnetInputStream(s.getInputStream(), binary, () -> end(s));
    }

    public TelnetOutputStream put(String filename) throws IOException {
        Socket s = open("STOR", filename);
        return new TelnetOutputStream(s.getOutputStream(), binary, () -> end(s));
    }

    public void closeServer() throws IOException {
        if (ftp.isConnected()) {
            try {
                end(data);
                ftp.logout();
            } finally {
                ftp.disconnect();
            }
        }
    }

    private void type(int fileType) throws IOException {
        end(data);
        check(ftp.setFileType(fileType));
    }

    private Socket open(String command, String arg) throws IOException {
        end(data);
        data = ftp.open(command, arg);
        check(data != null);
        return data;
    }

    /** Closes transfer s if it is still in progress and reads the server's reply to it. */
    private void end(Socket s) throws IOException {
        if (s != null && s == data) {
            data = null;
            s.close();
            check(ftp.completePendingCommand());
        }
    }

    private void check(boolean done) throws IOException {
        if (!done) {
            throw new IOException(ftp.getReplyString().trim());
        }
    }

    private static class Client extends org.apache.commons.net.ftp.FTPClient {
        Socket open(String command, String arg) throws IOException {
            return _openDataConnection_(command, arg);
        }
    }
}
