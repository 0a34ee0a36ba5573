/*
 * End-to-end tests that start the whole program once, then press its buttons and menu items, fill
 * its fields and answer its option dialogs. TestServer starts afresh for each test. Every Swing
 * access goes through onEdt, and every wait goes through await, which polls a condition on the
 * event thread for up to 10 seconds. Clicks are posted with invokeLater and return at once, so
 * each step waits for the dialog or state that follows before going on. FtpView.closed, 0 while
 * connected and 1 after a disconnect, is what the tests wait on and what teardown checks.
 */
package ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the window does, clicked as a user clicks it, against the test server. */
public class FtpViewTest {
    /**
     * These are static because the program starts only once for the whole class.
     */
    private static JFrame frame;
    private static FtpView view;

    @BeforeClass
    public static void startProgram() throws Exception {
        // main returns before the window is showing, hence the wait before the frame and view are
        // read.
        FtpApp.main(new String[0]);
        await(() -> FtpApp.getApplication().getMainFrame().isShowing());
        frame = FtpApp.getApplication().getMainFrame();
        view = (FtpView) FtpApp.getApplication().getMainView();
    }

    @Before
    public void startServer() {
        TestServer.start();
    }

    @After
    public void disconnectAndStopServer() throws Exception {
        // A test that left a connection open is disconnected here, so the next test starts
        // unconnected.
        if (FtpView.closed == 0) {
            disconnect("stoplinkbtn");
        }
        TestServer.stop();
    }

    @Test
    public void startShowsTheFilledWindow() throws Exception {
        assertEquals("FTP 客户端", frame.getTitle());
        assertEquals("连接", ((AbstractButton) find("linkbtn")).getText());
        assertEquals("站点", ((JMenu) find("sitemenu")).getText());
        assertEquals("ctrl pressed N", ((JMenuItem) find("newlinkmenu")).getAccelerator().toString());
        assertEquals("我的连接", view.thetree.root.toString());
        assertNotNull(((JLabel) find("statusAnimationLabel")).getIcon());
    }

    @Test
    public void connectFromToolbarShowsRepliesFilesAndFolders() throws Exception {
        connect("127.0.0.1", "secret");
        await(() -> FtpView.closed == 0);
        // The greeting (220), login (230) and command success (200) replies must all have reached
        // the message area.
        assertTrue(text(), text().contains("220 ") && text().contains("230 ") && text().contains("200 "));
        // the listing's total line is a row without a name
        assertEquals(new HashSet<>(Arrays.asList("", "incoming", "pub", "readme.txt")), new HashSet<>(names()));
        // files and the total line stay out of the tree
        assertEquals(new HashSet<>(Arrays.asList("incoming", "pub")), new HashSet<>(children(view.thetree.root)));
    }

    @Test
    public void connectMistakesLeaveTheProgramUnconnected() throws Exception {
        connect("127.0.0.1", "secret");
        await(() -> FtpView.closed == 0);
        disconnect("stoplinkbtn");
        // an invalid address does not log in again with the earlier one
        connect("127.000.000.0001", "secret");
        answer("输入的IP无效", JOptionPane.OK_OPTION);
        // A download attempt after the refused address shows that no connection was made.
        click("downloadbtn");
        answer("连接已关闭！！！！", JOptionPane.OK_OPTION);
        connect("127.0.0.1", "wrong");
        // A wrong password brings the server's 530 reply into the message area as an IOException.
        await(() -> text().contains("IOException: 530 "));
        connect("127.0.0.2", "secret");
        await(() -> text().contains("Connection refused"));
        // After all three failures the program still counts as unconnected.
        assertEquals(1, (int) onEdt(() -> FtpView.closed));
    }

    @Test
    public void connectFromMenuWithoutUserLogsInAsAnonymous() throws Exception {
        click("newlinkmenu");
        // The menu asks for address, user and password in turn; cancelling the user prompt leads
        // to an anonymous login, an account that TestServer has.
        answer("Please input a ftp", "127.0.0.1");
        answer("Please input your countnumber", JOptionPane.CANCEL_OPTION);
        answer("Please input your passwd", "x");
        await(() -> FtpView.closed == 0);
        assertEquals("anonymous", FtpView.ftpUtil.getSUser());
        // There are four rows: the listing's total line and the three entries of the root.
        assertEquals(4, names().size());
    }

    @Test
    public void treeExpandsCollapsesAndListsFolders() throws Exception {
        connect("127.0.0.1", "secret");
        await(() -> FtpView.closed == 0);
        DefaultMutableTreeNode root = view.thetree.root, pub = child(root, "pub");
        expand(root);
        expand(pub);
        assertEquals("[docs]", children(pub).toString());
        DefaultMutableTreeNode docs = child(pub, "docs");
        expand(docs);
        assertEquals("[old]", children(docs).toString());
        // Collapsing docs and reloading lists its parent /pub, which holds notes.txt.
        onEdt(() -> {
            view.thetree.tree.collapsePath(new TreePath(docs.getPath()));
            view.loadList();
            return null;
        });
        assertTrue(names().contains("notes.txt"));
        // a top-level folder collapses to "/", and expanding it again keeps what it loaded
        onEdt(() -> {
            view.thetree.tree.collapsePath(new TreePath(pub.getPath()));
            view.loadList();
            return null;
        });
        assertTrue(names().contains("readme.txt"));
        expand(pub);
        assertEquals("[docs]", children(pub).toString());
        assertEquals("[old]", children(child(pub, "docs")).toString());

        clickNode(root);
        assertTrue(names().contains("readme.txt"));
        clickNode(docs);
        // The leading empty name is the listing's total line.
        assertEquals("[, old]", names().toString());
    }

    @Test
    public void downloadSavesTheSelectedFileInTheWorkingFolder() throws Exception {
        File saved = new File("readme.txt");
        // The file is deleted first, so the file read afterwards can only come from this download.
        saved.delete();
        connect("127.0.0.1", "secret");
        await(() -> FtpView.closed == 0);
        onEdt(() -> {
            ((JList) find("serverlist")).setSelectedIndex(names().indexOf("readme.txt"));
            return null;
        });
        click("downloadbtn");
        await(() -> text().contains("正在在下载文件......"));
        // The server's CR LF is kept, so the window downloads readme.txt byte for byte.
        assertEquals("hello\r\nworld\r\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void uploadStoresThePickedFileUnderItsName() throws Exception {
        File picked = new File("picked.txt").getAbsoluteFile();
        Files.write(picked.toPath(), "picked content".getBytes("UTF-8"));
        connect("127.0.0.1", "secret");
        await(() -> FtpView.closed == 0);
        click("uploadbtn");
        // the file dialog as this toolkit draws it: type the path into its file name field, then OK
        await(() -> find(view.dialog, c -> c instanceof Button) != null);
        onEdt(() -> {
            List<Component> fields = new ArrayList<>();
            // The predicate adds each text field it meets and returns false, so find walks the
            // whole dialog and fields collects all of them in tree order; the last one is taken as
            // the file name field.
            find(view.dialog, c -> c instanceof TextField && !fields.add(c));
            ((TextField) fields.get(fields.size() - 1)).setText(picked.getPath());
            Button ok = (Button) find(view.dialog, c -> c instanceof Button && "OK".equals(((Button) c).getLabel()));
            // Dispatching the action event directly runs the OK button's listeners as a click
            // would.
            ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
            return null;
        });
        await(() -> text().contains(" 「picked.txt」 File has been uploaded。"));
        // The uploaded text also appears in the message area.
        assertTrue(text().contains("picked content"));
        assertEquals("picked content", TestServer.contents("/picked.txt"));
    }

    @Test
    public void disconnectFromToolbarAndMenuClosesTheConnection() throws Exception {
        for (String button : new String[] {"stoplinkbtn", "stoplinkmenu"}) {
            connect("127.0.0.1", "secret");
            await(() -> FtpView.closed == 0);
            disconnect(button);
            // The server list model is empty after the disconnect.
            assertEquals(0, view.mymodel.size());
            assertTrue(text().endsWith("连接已关闭!"));
        }
    }

    @Test
    public void actionsWithoutConnectionShowTheirDialogs() throws Exception {
        click("downloadbtn");
        answer("连接已关闭！！！！", JOptionPane.OK_OPTION);
        click("uploadbtn");
        answer("连接已关闭！！！！", JOptionPane.OK_OPTION);
        click("stoplinkmenu");
        answer("没有连接可以关闭！！！！", JOptionPane.OK_OPTION);
    }

    @Test
    public void exitEndsTheProgramOnlyAfterYes() throws Exception {
        List<Integer> exits = new ArrayList<>();
        // This manager lets every permission check pass, while System.exit records its status and
        // throws instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click("exitbtn");
            answer("你要退出程序吗！！", JOptionPane.NO_OPTION);
            // After No, no exit was attempted and the window is still showing.
            assertTrue(onEdt(() -> exits.isEmpty() && frame.isShowing()));
            click("exitmenu");
            answer("你要退出程序吗！！", JOptionPane.YES_OPTION);
            await(() -> !exits.isEmpty());
            // Exactly one exit was attempted, with status 0.
            assertEquals("[0]", exits.toString());
        } finally {
            // The manager is removed in finally, so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void aboutShowsAuthorsAndTheAboutBox() throws Exception {
        click("aboutmenu");
        // The authors' message comes first, and the about box appears only after it is answered.
        answer("设计人:  0604 张三 , 0603 李四", JOptionPane.OK_OPTION);
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FtpAboutBox && w.isShowing()));
        Window box = Arrays.stream(Window.getWindows()).filter(w -> w instanceof FtpAboutBox).findFirst().get();
        assertEquals("FTP 客户端", ((JLabel) find(box, c -> "titleLabel".equals(c.getName()))).getText());
        onEdt(() -> {
            ((AbstractButton) find(box, c -> "closeButton".equals(c.getName()))).doClick();
            return null;
        });
        // doClick ran the close action on the event thread inside onEdt, so the box is already
        // disposed here.
        assertFalse(box.isShowing());
    }

    private static void connect(String server, String password) throws Exception {
        onEdt(() -> {
            ((JTextField) find("ipfield")).setText(server);
            ((JTextField) find("username")).setText("tester");
            ((JTextField) find("passwd")).setText(password);
            return null;
        });
        // The fields are set in an event task queued before the click, so the click sees them.
        click("linkbtn");
    }

    private static void disconnect(String button) throws Exception {
        click(button);
        answer("你要关闭当前连接吗！！", JOptionPane.YES_OPTION);
        await(() -> FtpView.closed == 1);
    }

    private static void expand(DefaultMutableTreeNode node) throws Exception {
        onEdt(() -> {
            view.thetree.tree.expandPath(new TreePath(node.getPath()));
            return null;
        });
    }

    private static void clickNode(DefaultMutableTreeNode node) throws Exception {
        JTree tree = view.thetree.tree;
        onEdt(() -> {
            tree.setSelectionPath(new TreePath(node.getPath()));
            // A synthetic single click at 0,0 reaches the tree's mouse listeners, and the node in
            // question is given by the selection set just before it.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false));
            return null;
        });
    }

    private static List<String> names() throws Exception {
        // Only the first mymodel.size() entries of alllist are taken, matching the rows of the
        // list model.
        return onEdt(() -> Arrays.asList(view.alllist).subList(0, view.mymodel.size()));
    }

    private static List<String> children(DefaultMutableTreeNode node) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildAt(i).toString());
        }
        return names;
    }

    private static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String name) {
        // For a missing name indexOf gives -1, and getChildAt then throws, which fails the test.
        return (DefaultMutableTreeNode) node.getChildAt(children(node).indexOf(name));
    }

    private static String text() throws Exception {
        return onEdt(((JTextArea) find("messagefield"))::getText);
    }

    private static void click(String name) {
        // The click is posted and not waited for, because it may open a modal dialog that returns
        // only when answered.
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(name)).doClick());
    }

    /** Waits for the message dialog that says message, and answers it with a button or a typed text. */
    private static void answer(String message, Object value) throws Exception {
        // String.valueOf also covers messages that are not strings, and a match on part of the
        // message is enough.
        Predicate<Component> asks = c -> c instanceof JOptionPane && String.valueOf(((JOptionPane) c).getMessage()).contains(message);
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && find(w, asks) != null));
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Each showing window is searched, and every matching pane is answered, not only
                // the first.
                JOptionPane pane = w.isShowing() ? (JOptionPane) find(w, asks) : null;
                if (pane != null && value instanceof String) {
                    // An input dialog needs the typed text as its input value and OK as its value;
                    // setting the value closes the dialog the pane sits in.
                    pane.setInputValue(value);
                    pane.setValue(JOptionPane.OK_OPTION);
                } else if (pane != null) {
                    pane.setValue(value);
                }
            }
            return null;
        });
    }

    private static Component find(String name) {
        return find(frame, c -> name.equals(c.getName()));
    }

    /**
     * Searches depth-first and returns the first component in tree order that matches, or null.
     */
    private static Component find(Component c, Predicate<Component> wanted) {
        if (wanted.test(c)) {
            return c;
        }
        // A JMenu holds its items in its popup, not as child components, so getMenuComponents is
        // needed to reach menu items.
        Component[] inside = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component k : inside) {
            Component found = find(k, wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // On the event thread the call runs directly, because queuing it and waiting there would
        // never return.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        // Waits at most 10 seconds and throws TimeoutException if the task has not run by then.
        return task.get(10, TimeUnit.SECONDS);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // 200 polls, 50 ms apart, make up the 10-second limit.
        for (int i = 0; i < 200; i++) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("waited 10 s in vain");
    }
}
