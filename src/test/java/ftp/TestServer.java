/*
 * Runs a MockFtpServer fake server on the loopback address at port 21, with two accounts, tester
 * and anonymous, both rooted at /. It uses an in-memory Unix file system that tests read back
 * through contents. start builds the file system and server anew, so anything uploaded earlier is
 * gone. stop must come before the next start to free the port.
 */
package ftp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystemEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** An FTP server on 127.0.0.1 port 21, where the program connects, with an in-memory file system. */
class TestServer {
    /**
     * This is package-visible for contents and is shared with first, which reads it while listings
     * are formatted.
     */
    static UnixFakeFileSystem files;
    private static FakeFtpServer server;

    static void start() {
        files = new UnixFakeFileSystem();
        // the common ls -l layout: a total line first, then each entry with its name at column 55
        // as FtpView.getDir reads it
        files.setDirectoryListingFormatter(e -> (first(e) ? "total 8\r\n" : "")
                + String.format("%s %3d %-8s %-8s %8d %s %s",
                e.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--", 1, "ftp", "ftp", e.getSize(),
                new SimpleDateFormat("MMM dd HH:mm", Locale.US).format(e.getLastModified()), e.getName()));
        for (String dir : new String[] {"/", "/incoming", "/pub", "/pub/docs", "/pub/docs/old"}) {
            files.add(new DirectoryEntry(dir));
        }
        files.add(new FileEntry("/readme.txt", "hello\r\nworld\r\n"));
        files.add(new FileEntry("/pub/notes.txt", "notes"));
        server = new FakeFtpServer() {
            {
                // The instance initializer replaces the socket factory, so the port is bound only
                // on the loopback address, with a backlog of 50.
                serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            }
        };
        server.setServerControlPort(21);
        server.setFileSystem(files);
        server.addUserAccount(new UserAccount("tester", "secret", "/"));
        server.addUserAccount(new UserAccount("anonymous", "anonymous", "/"));
        server.start();
    }

    private static boolean first(FileSystemEntry e) {
        // Compares paths with the first entry that listFiles gives for the parent folder, so only
        // that entry's line carries the total prefix.
        return ((FileSystemEntry) files.listFiles(files.getParent(e.getPath())).get(0)).getPath().equals(e.getPath());
    }

    static void stop() {
        server.stop();
    }

    static String contents(String path) throws Exception {
        // The bytes are decoded as UTF-8 for text comparison; a path with no entry, or a folder,
        // makes the call or the cast fail.
        return new String(((FileEntry) files.getEntry(path)).createInputStream().readAllBytes(), "UTF-8");
    }
}
