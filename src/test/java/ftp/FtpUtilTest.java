/*
 * JUnit tests that call FtpUtil's listing, folder change, download and upload methods directly
 * against the in-memory server of TestServer. Before each test a fresh server starts and the
 * client logs in as tester. After each test the connection is closed before the server stops, so
 * files uploaded in one test are gone in the next. Downloads land in the working folder, where the
 * assertions read them back.
 */
package ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** FtpUtil's calls that the window does not reach, against the test server. */
public class FtpUtilTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own client.
     */
    private final FtpUtil ftp = new FtpUtil();

    @Before
    public void connect() throws IOException {
        // The server must be listening before connect opens the control connection and logs in.
        TestServer.start();
        ftp.setLoginInfo("127.0.0.1", "tester", "secret");
        ftp.connect();
    }

    @After
    public void close() throws IOException {
        // The connection is closed before the server stops, so the logout still reaches a running
        // server.
        ftp.closeConnect();
        TestServer.stop();
    }

    @Test
    public void listCdAndGettextReadTheServersFolders() throws Exception {
        // list prints to standard output, so that output is captured for the call and restored in
        // finally even if list throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ftp.cd("/pub");
            ftp.list();
        } finally {
            System.setOut(out);
        }
        // The whole captured output is the failure message, so a failure shows what was listed.
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains(" notes.txt\n"));
        ftp.cd("/");
        // gettext saves into bookmark.htm in the working folder, and the expected text shows the
        // server's CR LF arriving as LF.
        ftp.gettext("readme.txt");
        assertEquals("hello\nworld\n", new String(Files.readAllBytes(new File("bookmark.htm").toPath()), "UTF-8"));
    }

    @Test
    public void uploadsStoreTextBinaryFoldersAndSingleFiles() throws Exception {
        Files.write(new File("text.txt").toPath(), "one\ntwo".getBytes("UTF-8"));
        ftp.uploadtextfile("text.txt");
        // Text mode sends each line end as CR LF, and the expected text also ends with one
        // although the local file has no final line end.
        assertEquals("one\r\ntwo\r\n", TestServer.contents("/text.txt"));

        // A NUL, a CR LF pair, a lone LF and 0xff are bytes an ASCII transfer could alter, so an
        // equal result shows binary mode passing them through.
        byte[] bytes = {0, '\r', '\n', (byte) 0xff, '\n'};
        Files.write(new File("data.bin").toPath(), bytes);
        ftp.uploadbinaryfile("data.bin");
        assertEquals(new String(bytes, "UTF-8"), TestServer.contents("/data.bin"));

        File folder = new File("folder");
        folder.mkdir();
        Files.write(new File(folder, "a.txt").toPath(), "a".getBytes("UTF-8"));
        Files.write(new File(folder, "b.txt").toPath(), "b".getBytes("UTF-8"));
        // a subfolder is no file to send and is passed over
        new File(folder, "sub").mkdir();
        // Only the two files arrive, and they are stored at the server's root, not under the
        // folder's name.
        ftp.uploadFolder("folder");
        assertEquals("a", TestServer.contents("/a.txt"));
        assertEquals("b", TestServer.contents("/b.txt"));

        ftp.uploadFile("data.bin", "copy.bin");
        assertEquals(new String(bytes, "UTF-8"), TestServer.contents("/copy.bin"));
        // totalstr collects FtpUtil's messages, and the upload report names the remote file.
        assertTrue(ftp.totalstr.contains(" 「copy.bin」 File has been uploaded。"));
    }

    @Test
    public void refusedNamesAndFoldersThrow() throws Exception {
        try {
            // The test expects a name with a parent step to be refused with IOException.
            ftp.getbinary("../outside.txt");
            fail("a name outside the working folder was fetched");
        } catch (IOException expected) {
        }
        try {
            ftp.cd("/missing");
            fail("a missing folder was entered");
        } catch (IOException expected) {
        }
        // Unlike gettext above, this download keeps the server's CR LF.
        ftp.getbinary("readme.txt");
        assertEquals("hello\r\nworld\r\n", new String(Files.readAllBytes(new File("readme.txt").toPath()), "UTF-8"));
    }
}
