/*
 * Runs the main window of a Swing FTP client built on the Swing Application Framework. The toolbar
 * fields or the New Connection prompts pass a host, user and password to the shared static
 * FtpUtil, which connects. loadList and loadtree then read the server's listing into a flat list
 * and a folder tree. The static flag closed (1 for no connection, 0 for connected) decides whether
 * the download, upload and disconnect handlers act. Expanding, collapsing or clicking tree nodes
 * moves the server's working directory with cd. loadList rebuilds the list so that row i and
 * alllist[i] describe the same entry, which download depends on. Log text collects in
 * ftpUtil.totalstr, and each handler moves it into the message area. The status bar follows
 * TaskMonitor events.
 */
package ftp;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

import sun.net.TelnetInputStream;

/**
 * The application's main frame.
 */
public class FtpView extends FrameView {

    /**
     * Static, so every handler and every instance works on one connection and one totalstr log
     * buffer.
     */
    public static FtpUtil ftpUtil = new FtpUtil();
    public static int issend = 0;
    public static int isrecv = 0;
    /**
     * Starts at 1. It becomes 0 only after connect returns without an exception, and goes back to
     * 1 only after closeConnect succeeds.
     */
    public static int closed = 1;
    /**
     * Stays 0 until the first tree-will-expand event arrives; treeTreeWillExpand uses it to skip
     * that first event.
     */
    int click = 0;
    /**
     * A load dialog with no owner frame, reused by every upload; its directory and file fields
     * give the local path.
     */
    FileDialog dialog = new FileDialog((Frame) null, "FS", FileDialog.LOAD);
    /**
     * The model that serverlist is built on in initComponents; it holds one raw listing line per
     * row.
     */
    DefaultListModel mymodel = new DefaultListModel();
    /**
     * Its tree takes the place of the designer's JTree in initComponents, and its root is filled
     * by loadtree on each connect.
     */
    mytree thetree = new mytree();
    /**
     * File names cut from the listing lines, where alllist[i] matches row i of mymodel. loadList
     * doubles the array when it fills up, and entries past the latest listing's count keep their
     * old values.
     */
    String[] alllist = new String[20];
    String[] allfold = new String[20];
    // the file name starts at a fixed column of the listing line
    public String getDir(String s) {
        // The name is taken to start at column 55 of each listing line. A line shorter than 55
        // characters, such as the total line that ls -l starts with, holds no name and gives "".
        // For a 70-character line, characters 55 to 69 are kept and trimmed, which also drops a
        // trailing CR.
        final int c = 55;
        return s.length() < c ? "" : s.substring(c).trim();
    }
    /**
     * Reads the whole listing of the server's current directory one byte at a time, and each byte
     * becomes one char. Every LF ends a line. The raw line goes into mymodel and the name getDir
     * cuts from it goes into alllist at the same index. Bytes after the last LF are not added,
     * because only an LF flushes buf.
     */
    public void loadList() {
        StringBuffer buf = new StringBuffer();
        int ch = 0, i = 0;
        String foldstr;
        // Clearing the model and starting i at 0 make the list and alllist both restart at index 0
        // for this listing.
        mymodel.removeAllElements();
        try {
            TelnetInputStream t = ftpUtil.ftpClient.list();
            t.setStickyCRLF(true);

            while ((ch = t.read()) >= 0) {
                if (ch == 0x0A) {
                    mymodel.addElement(buf.toString());
					foldstr=getDir(buf.toString());
					// When i reaches the array length, the array doubles. A 25-line listing grows
					// it once, from 20 to 40, at i = 20, and a 45-line listing grows it again to
					// 80.
					if (i == alllist.length) alllist = Arrays.copyOf(alllist, i * 2);
                    alllist[i] = foldstr;
					i++;
                    buf.setLength(0);
                } else
                    buf.append((char) ch);
            }
            t.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
		// Re-lays out the list after its model changed.
		serverlist.validate();
    }
	/**
	 * Reads the listing of the server's current directory and adds one child under c for each name
	 * that looks like a folder. The caller must first cd to the directory that c stands for. Each
	 * new folder node gets a placeholder child with the same name, so the JTree draws it as
	 * expandable. treeTreeWillExpand later removes that placeholder, which sits at index 0 because
	 * it was added first.
	 */
	public void loadtree(DefaultMutableTreeNode c){
		StringBuffer buf = new StringBuffer();
        int ch = 0;
        String foldstr;
        try {
            TelnetInputStream t = ftpUtil.ftpClient.list();
            t.setStickyCRLF(true);
			DefaultMutableTreeNode curnext;
            while ((ch = t.read()) >= 0) {
                if (ch == 0x0A) {
					foldstr=getDir(buf.toString());
					// names with a dot among the last four characters are taken as files and skipped,
					// and so are empty names
					if(foldstr.length()==0);
					else if(foldstr.length()>=4&&foldstr.charAt(foldstr.length()-4)=='.');
					else if(foldstr.length()>=3&&foldstr.charAt(foldstr.length()-3)=='.');
					else if(foldstr.length()>=2&&foldstr.charAt(foldstr.length()-2)=='.');
					else if(foldstr.length()>=1&&foldstr.charAt(foldstr.length()-1)=='.');
					else{
						System.out.println(foldstr);
						// For example, "docs" is added, while "notes.md", with its dot at length
						// minus 3, is skipped by the checks above.
						c.add(curnext=new DefaultMutableTreeNode(foldstr));
						curnext.add(new DefaultMutableTreeNode(foldstr));
					}
                    buf.setLength(0);
                } else
                    buf.append((char) ch);
            }
            t.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
							
	}
    /**
     * initComponents must run first, because the timers and the task listener below use the status
     * labels and the progress bar it creates.
     */
    public FtpView(SingleFrameApplication app) {
        super(app);

        initComponents();

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        // Fires once, messageTimeout milliseconds after a start or restart, and blanks the status
        // message. Each new message restarts it, so the latest text gets the full delay.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Loads the 15 animation frames from resource keys StatusBar.busyIcons[0] through
        // StatusBar.busyIcons[14].
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Steps through the frames in a loop: after index 14, (14 + 1) % 15 gives 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // "started" begins the animation from frame 0 if it is not already running and shows an
        // indeterminate bar. "done" stops it and resets everything. "message" shows the text, with
        // null shown as "". "progress" switches the bar to the given determinate value.
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // Unboxing cast, so the event's new value must be a non-null Integer.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
    }

    /**
     * Registered in the view's action map under the name showAboutBox, which initComponents binds
     * to the About menu item. The box is built once, on first use, centred on the main frame, and
     * reused after that.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = FtpApp.getApplication().getMainFrame();
            aboutBox = new FtpAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        FtpApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        linkbtn = new javax.swing.JButton();
        downloadbtn = new javax.swing.JButton();
        uploadbtn = new javax.swing.JButton();
        stoplinkbtn = new javax.swing.JButton();
        exitbtn = new javax.swing.JButton();
        jToolBar2 = new javax.swing.JToolBar();
        jLabel1 = new javax.swing.JLabel();
        ipfield = new javax.swing.JTextField();
        username = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        // Built on mymodel, so changes made by loadList appear in the list directly.
        serverlist = new javax.swing.JList(mymodel);
        passwd = new javax.swing.JPasswordField();
        jScrollPane3 = new javax.swing.JScrollPane();
        messagefield = new javax.swing.JTextArea();
        jScrollPane1 = new javax.swing.JScrollPane();
        tree = new javax.swing.JTree();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu sitemenu = new javax.swing.JMenu();
        newlinkmenu = new javax.swing.JMenuItem();
        stoplinkmenu = new javax.swing.JMenuItem();
        javax.swing.JMenuItem exitmenu = new javax.swing.JMenuItem();
        javax.swing.JMenu helpmenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutmenu = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        mainPanel.setName("mainPanel"); // NOI18N

        jToolBar1.setRollover(true);
        jToolBar1.setName("jToolBar1"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(ftp.FtpApp.class).getContext().getResourceMap(FtpView.class);
        linkbtn.setText(resourceMap.getString("linkbtn.text")); // NOI18N
        linkbtn.setFocusable(false);
        linkbtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        linkbtn.setName("linkbtn"); // NOI18N
        linkbtn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        linkbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                linkbtnActionPerformed(evt);
            }
        });
        jToolBar1.add(linkbtn);

        downloadbtn.setText(resourceMap.getString("downloadbtn.text")); // NOI18N
        downloadbtn.setFocusable(false);
        downloadbtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        downloadbtn.setName("downloadbtn"); // NOI18N
        downloadbtn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        downloadbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downloadbtnActionPerformed(evt);
            }
        });
        jToolBar1.add(downloadbtn);

        uploadbtn.setText(resourceMap.getString("uploadbtn.text")); // NOI18N
        uploadbtn.setFocusable(false);
        uploadbtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        uploadbtn.setName("uploadbtn"); // NOI18N
        uploadbtn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // The upload button gets both a mouse listener, whose handler is empty, and an action
        // listener; the action listener does the work.
        uploadbtn.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                uploadbtnMouseClicked(evt);
            }
        });
        uploadbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadbtnActionPerformed(evt);
            }
        });
        jToolBar1.add(uploadbtn);

        stoplinkbtn.setText(resourceMap.getString("stoplinkbtn.text")); // NOI18N
        stoplinkbtn.setFocusable(false);
        stoplinkbtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        stoplinkbtn.setName("stoplinkbtn"); // NOI18N
        stoplinkbtn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        stoplinkbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stoplinkbtnActionPerformed(evt);
            }
        });
        jToolBar1.add(stoplinkbtn);

        exitbtn.setText(resourceMap.getString("exitbtn.text")); // NOI18N
        exitbtn.setFocusable(false);
        exitbtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        exitbtn.setName("exitbtn"); // NOI18N
        exitbtn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        exitbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitbtnActionPerformed(evt);
            }
        });
        jToolBar1.add(exitbtn);

        jToolBar2.setRollover(true);
        jToolBar2.setName("jToolBar2"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jToolBar2.add(jLabel1);

        ipfield.setText(resourceMap.getString("ipfield.text")); // NOI18N
        ipfield.setName("ipfield"); // NOI18N
        jToolBar2.add(ipfield);

        username.setBackground(resourceMap.getColor("username.background")); // NOI18N
        username.setText(resourceMap.getString("username.text")); // NOI18N
        username.setName("username"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        serverlist.setDragEnabled(true);
        serverlist.setBorder(BorderFactory.createTitledBorder("服务器文件目录"));
        serverlist.setName("serverlist"); // NOI18N
        jScrollPane2.setViewportView(serverlist);

        passwd.setBackground(resourceMap.getColor("passwd.background")); // NOI18N
        passwd.setText(resourceMap.getString("passwd.text")); // NOI18N
        passwd.setName("passwd"); // NOI18N

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        messagefield.setColumns(20);
        messagefield.setRows(5);
        messagefield.setName("messagefield"); // NOI18N
        jScrollPane3.setViewportView(messagefield);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // This name goes to the designer's JTree. The next line replaces the field with thetree's
        // JTree, so the listeners and the scroll pane below are attached to that tree instead.
        tree.setName("tree"); // NOI18N
		
		tree=thetree.tree;
		// Will-expand and will-collapse events arrive before the tree changes, so a handler can
		// refuse the change by throwing ExpandVetoException.
		tree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
            public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt)throws javax.swing.tree.ExpandVetoException {
                treeTreeWillCollapse(evt);
            }
            public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt)throws javax.swing.tree.ExpandVetoException {
                treeTreeWillExpand(evt);
            }
        });
		tree.addMouseListener(new java.awt.event.MouseAdapter(){
			public void mouseClicked(java.awt.event.MouseEvent evt){
				treeMouseClicked(evt);
			}
		});
        jScrollPane1.setViewportView(tree);

        // Horizontally, both tool bars span the full width. Below them, the left column holds the
        // user label and field above the tree, and the right column holds the password above the
        // file list and the message area.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jToolBar2, GroupLayout.DEFAULT_SIZE, 499, Short.MAX_VALUE)
                    .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 499, Short.MAX_VALUE)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addGap(18, 18, 18)
                                .addComponent(username, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGap(26, 26, 26)
                                .addComponent(jScrollPane1)
                                .addGap(25, 25, 25)))
                        .addGap(36, 36, 36)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addGap(18, 18, 18)
                                .addComponent(passwd, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jScrollPane3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE))
                                .addGap(22, 22, 22)))))
                .addContainerGap())
        );
        // Vertically, the tool bars come first, then the user and password row lined up on
        // baselines, then the list over the message area beside the taller tree pane.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jToolBar2, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(username, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                    .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(passwd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE)
                        .addGap(25, 25, 25))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                        .addGap(31, 31, 31))))
        );

        menuBar.setName("menuBar"); // NOI18N

        sitemenu.setText(resourceMap.getString("sitemenu.text")); // NOI18N
        sitemenu.setName("sitemenu"); // NOI18N

        // Ctrl+N opens the prompt-based connection dialogs; Alt+Q, set below, closes the
        // connection.
        newlinkmenu.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
        newlinkmenu.setText(resourceMap.getString("newlinkmenu.text")); // NOI18N
        newlinkmenu.setName("newlinkmenu"); // NOI18N
        newlinkmenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newlinkmenuActionPerformed(evt);
            }
        });
        sitemenu.add(newlinkmenu);

        stoplinkmenu.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.ALT_MASK));
        stoplinkmenu.setText(resourceMap.getString("stoplinkmenu.text")); // NOI18N
        stoplinkmenu.setName("stoplinkmenu"); // NOI18N
        stoplinkmenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stoplinkmenuActionPerformed(evt);
            }
        });
        sitemenu.add(stoplinkmenu);

        exitmenu.setText(resourceMap.getString("exitmenu.text")); // NOI18N
        exitmenu.setName("exitmenu"); // NOI18N
        exitmenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitmenuActionPerformed(evt);
            }
        });
        sitemenu.add(exitmenu);

        menuBar.add(sitemenu);

        helpmenu.setText(resourceMap.getString("helpmenu.text")); // NOI18N
        helpmenu.setName("helpmenu"); // NOI18N

        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(ftp.FtpApp.class).getContext().getActionMap(FtpView.class, this);
        // The item gets the showAboutBox action and also a listener, so choosing it runs both. The
        // text set on the next line replaces the text taken from the action.
        aboutmenu.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutmenu.setText(resourceMap.getString("aboutmenu.text")); // NOI18N
        aboutmenu.setName("aboutmenu"); // NOI18N
        aboutmenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutmenuActionPerformed(evt);
            }
        });
        helpmenu.add(aboutmenu);

        menuBar.add(helpmenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 519, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 345, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(statusMessageLabel)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3))
        );

        // Hands the built panel, menu bar and status panel to FrameView for the main frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>

    /**
     * Asks for host, user and password in three prompts, one after another. Cancelling a prompt
     * gives null.
     */
    private void newlinkmenuActionPerformed(java.awt.event.ActionEvent evt) {
        final boolean anonymous;
        String host, user, password;
        host = JOptionPane.showInputDialog("Please input a ftp");
        user = JOptionPane.showInputDialog("Please input your countnumber");
        password = JOptionPane.showInputDialog("Please input your passwd");
        // Only a host string of at most 15 characters, the longest dotted IPv4 address, sets the
        // login info and connects. Otherwise the error dialog is shown and nothing is connected.
        if (host != null && host.length() <= 15) {
            // The non-short-circuit | checks both values; if either prompt was cancelled, the
            // anonymous login is used. For example, a user name entered with the password prompt
            // cancelled logs in as anonymous/anonymous.
            anonymous = user == null | password == null;
            if (anonymous)
                ftpUtil.setLoginInfo(host, "anonymous", "anonymous");
            else
                ftpUtil.setLoginInfo(host, user, password);
        } else {
            JOptionPane.showMessageDialog(null, "输入的IP无效", "waning", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // After a successful connect, the list is loaded first. Then the old tree nodes are
            // dropped and reload tells the tree about it, before loadtree fills the root from the
            // login directory. If connect throws, closed keeps its previous value and neither view
            // is refreshed.
            ftpUtil.connect();
            closed = 0;
			loadList();
			thetree.root.removeAllChildren();
			thetree.model.reload();
			loadtree(thetree.root);
			thetree.validate();
        }catch (IOException re) {
            System.out.println("IOException" + re);
            ftpUtil.totalstr = ftpUtil.totalstr + re + "\n";
        }
        // totalstr collects log text from ftpUtil plus any exception text. It is appended to the
        // message area and then cleared, so each entry appears once.
        this.messagefield.append(ftpUtil.totalstr);
        ftpUtil.totalstr = "";
    }

    /**
     * Acts only while connected, after a yes/no confirmation. On success it clears the list and
     * the tree and sets closed to 1. If the user declines, only the pending log text is flushed.
     */
    private void stoplinkmenuActionPerformed(java.awt.event.ActionEvent evt) {
        if (closed != 1) {
            int res = JOptionPane.showConfirmDialog(null, "你要关闭当前连接吗！！", "confirm",JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION && ftpUtil != null) {
                try {
                    ftpUtil.closeConnect();
					mymodel.removeAllElements();
					serverlist.validate();
					thetree.removeAll();
					thetree.validate();
                    closed = 1;
                } catch (IOException ex) {
                    System.out.println("IOException  " + ex);
                    ftpUtil.totalstr = ftpUtil.totalstr + ex + '\n';
                }
            }
            this.messagefield.append(ftpUtil.totalstr);
            ftpUtil.totalstr = "";
            // The "closed" note is appended only when closeConnect succeeded in this call, since
            // that is the only place here that sets closed back to 1.
            if (ftpUtil == null) this.messagefield.append("没有连接可以关闭!");
            else if (closed == 1) this.messagefield.append("连接已关闭!");
        } else JOptionPane.showMessageDialog(null, "没有连接可以关闭！！！！", "waning", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * On yes, System.exit(0) ends the JVM at once, without calling closeConnect.
     */
    private void exitmenuActionPerformed(java.awt.event.ActionEvent evt) {
        int res = JOptionPane.showConfirmDialog(null, "你要退出程序吗！！", "confirm", JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.YES_OPTION) System.exit(0);
    }

    private void exitbtnActionPerformed(java.awt.event.ActionEvent evt) {
        int res = JOptionPane.showConfirmDialog(null, "你要退出程序吗！！", "confirm",JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.YES_OPTION) System.exit(0);
    }

    /**
     * Same steps as the Close Connection menu handler, run from the tool bar button.
     */
    private void stoplinkbtnActionPerformed(java.awt.event.ActionEvent evt) {
        if (closed != 1) {
            int res = JOptionPane.showConfirmDialog(null, "你要关闭当前连接吗！！", "confirm", JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION && ftpUtil != null) {
                try {
                    ftpUtil.closeConnect();
					mymodel.removeAllElements();
					serverlist.validate();
					thetree.removeAll();
					thetree.validate();
                    closed = 1;
                } catch (IOException ex) {
                    System.out.println("IOException  " + ex);
                    ftpUtil.totalstr = ftpUtil.totalstr + ex + '\n';
                }
            }
            this.messagefield.append(ftpUtil.totalstr);
            ftpUtil.totalstr = "";
            if (ftpUtil == null) this.messagefield.append("没有连接可以关闭!");
            else if (closed == 1) this.messagefield.append("连接已关闭!");
        } else JOptionPane.showMessageDialog(null, "没有连接可以关闭！！！！", "waning", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Same steps as the menu handler, but the values come from the tool bar fields. An empty host
     * field gives "", which passes the length check with length 0 and is handed to setLoginInfo.
     */
    private void linkbtnActionPerformed(java.awt.event.ActionEvent evt) {
        final boolean anonymous;
        String host, user, password;
        host = this.ipfield.getText();
        user = this.username.getText();
        password = this.passwd.getText();
        if (host != null && host.length() <= 15) {
            anonymous = user == null | password == null;
            if (anonymous)
                ftpUtil.setLoginInfo(host, "anonymous", "anonymous");
            else
                ftpUtil.setLoginInfo(host, user, password);
        } else {
            JOptionPane.showMessageDialog(null, "输入的IP无效", "waning",JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            ftpUtil.connect();
            closed = 0;
			loadList();
			thetree.root.removeAllChildren();
			thetree.model.reload();
			loadtree(thetree.root);
			thetree.validate();
        } catch (IOException re) {
            System.out.println("IOException" + re);
            ftpUtil.totalstr = ftpUtil.totalstr + re + "\n";
        }
        this.messagefield.append(ftpUtil.totalstr);
        ftpUtil.totalstr = "";
    }

    /**
     * Downloads the selected row by the name stored at the same index in alllist. With no
     * selection the index is -1 and nothing is fetched. Any error text is flushed to the message
     * area.
     */
    private void downloadbtnActionPerformed(java.awt.event.ActionEvent evt) {
		int index;
        if (closed == 0) {
            try {
                index=serverlist.getSelectedIndex();
                if (index >= 0) ftpUtil.getbinary(alllist[index]);
            }catch(IOException re) {
                System.out.println("IOException" + re);
                ftpUtil.totalstr = ftpUtil.totalstr + re + "\n";
            }
            this.messagefield.append(ftpUtil.totalstr);
            ftpUtil.totalstr = "";
        } else JOptionPane.showMessageDialog(null, "连接已关闭！！！！","waning", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The file dialog is modal, so the code after show() runs after the user picks or cancels. The
     * chosen path is written into ipfield, replacing the host text there. When a file was picked,
     * up to 10240 of its bytes are shown as a preview, and then the file is uploaded under its
     * bare name.
     */
    private void uploadbtnActionPerformed(java.awt.event.ActionEvent evt) {
        if (closed != 1) {
            dialog.show();
            String str = dialog.getDirectory() + dialog.getFile();
            this.ipfield.setText("");
            this.ipfield.setText(str);
            if (dialog.getFile() != null) {
                // A single read fills at most 10240 bytes. For a 50000-byte file at most the first
                // 10240 bytes are previewed, and the read may return fewer. The text is decoded
                // with the platform's default charset.
                byte[] buf = new byte[10240];
                try {
                    FileInputStream fis = new FileInputStream(str);
                    int len = fis.read(buf);
                    if (len > 0) this.messagefield.append(new String(buf, 0, len));
                    fis.close();
                    ftpUtil.uploadFile(str, dialog.getFile());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ftpUtil.totalstr = ftpUtil.totalstr + ex + "\n";
                }
                this.messagefield.append(ftpUtil.totalstr);
                ftpUtil.totalstr = "";
            }
        } else JOptionPane.showMessageDialog(null, "连接已关闭！！！！", "waning", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Does nothing; the upload work is done by uploadbtnActionPerformed.
     */
    private void uploadbtnMouseClicked(java.awt.event.MouseEvent evt) {
    }

	// k == 0: path of the node itself; otherwise the path of its parent. The root's path is "/".
	public String getpath(DefaultMutableTreeNode ev,int k){
		// getPath returns the nodes from the root down to ev. Index 0, the root, is skipped. For
		// root > pub > docs, k = 0 gives "/pub/docs" and k = 1 gives "/pub", while a first-level
		// node with k = 1 gives "" and therefore "/".
		TreeNode []cut=ev.getPath();
		int i=cut.length;
		String str="";
		if(k==0){
			for(int j=1;j<i;j++){
				str+="/"+cut[j].toString();
			}
		}else{
			for(int j=1;j<i-1;j++){
				str+="/"+cut[j].toString();
			}
		}
		if(str.length()==0) str="/";
		System.out.println(str+":"+i);
	    return str;
	}
	/**
	 * Runs before a node opens. st is the server path built from the node's place in the tree.
	 */
	private void treeTreeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
        TreePath ev=evt.getPath();
		DefaultMutableTreeNode cu=(DefaultMutableTreeNode)ev.getLastPathComponent();
		String st=getpath(cu,0);
		System.out.println(st);
		// The first expand event only sets click to 1 and loads nothing. Every later one changes
		// the server directory to the node's path, or vetoes the expand if the server refuses, and
		// appends the folders of a node expanded for the first time. The root is loaded on connect.
		if(click!=0){
			try{
			   ftpUtil.ftpClient.cd(st);
			}catch(IOException evr){
				evr.printStackTrace();
				throw new javax.swing.tree.ExpandVetoException(evt);
		    }
			// The root is left out because the connect handlers load it. hasBeenExpanded is false
			// only before a node's first expansion, so its children are loaded once, and remove(0)
			// then drops the placeholder added by loadtree.
			if(cu!=thetree.root&&!thetree.tree.hasBeenExpanded(ev)){
				loadtree(cu);
				cu.remove(0);
			}
		}
		else click=1;
		thetree.validate();
    }
    /**
     * On collapse, the server's directory moves to the parent of the closing node, matching the
     * level that stays open. A root collapse leaves the directory as it is. A failed cd is only
     * printed and does not stop the collapse.
     */
    private void treeTreeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
        TreePath ev=evt.getPath();
		DefaultMutableTreeNode cu=(DefaultMutableTreeNode)ev.getLastPathComponent();
		if(cu!=thetree.root){
			try{
			   ftpUtil.ftpClient.cd(getpath(cu,1));
			}catch(IOException evr){
			evr.printStackTrace();
		    }
		}
    }
	/**
	 * Uses the current selection rather than the clicked point; if nothing is selected there is
	 * nothing to list.
	 */
	private void treeMouseClicked(MouseEvent evt){
		JTree ctree=(JTree)evt.getSource();
		if(ctree.getSelectionPath()==null) return;
		DefaultMutableTreeNode cu=(DefaultMutableTreeNode)ctree.getSelectionPath().getLastPathComponent();
		String strlist=getpath(cu,0);
		// For the root, "/" is used. Either way the file list is rebuilt from the new directory.
		if(cu!=thetree.root){
			try{
			   ftpUtil.ftpClient.cd(strlist);
			   loadList();
			}catch(IOException evr){
			   evr.printStackTrace();
		    }
		}
		else{
			try{
				ftpUtil.ftpClient.cd("/");
				loadList();
			}catch(IOException evr){
				evr.printStackTrace();
		    }
		}
	}
	
    /**
     * Shows a fixed information dialog. It runs together with the showAboutBox action bound to the
     * same menu item, so both windows appear.
     */
    private void aboutmenuActionPerformed(java.awt.event.ActionEvent evt) {
        JOptionPane.showMessageDialog(null,"You never know what you can do till you try!!\n\n设计人:  0604 张三 , 0603 李四","关于本程序",JOptionPane.INFORMATION_MESSAGE);
    }

    // Variables declaration
    private javax.swing.JButton downloadbtn;
    private javax.swing.JButton exitbtn;
    private javax.swing.JTextField ipfield;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToolBar jToolBar2;
    private javax.swing.JButton linkbtn;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JTextArea messagefield;
    private javax.swing.JMenuItem newlinkmenu;
    private javax.swing.JPasswordField passwd;
    private javax.swing.JList serverlist;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JButton stoplinkbtn;
    private javax.swing.JMenuItem stoplinkmenu;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JTree tree;
    private javax.swing.JButton uploadbtn;
    private javax.swing.JTextField username;
    // End of variables declaration
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Fifteen frames, matching the fifteen resource keys the constructor reads.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;
    /**
     * Null until showAboutBox first runs; after that the same dialog is shown each time.
     */
    private JDialog aboutBox;
}
