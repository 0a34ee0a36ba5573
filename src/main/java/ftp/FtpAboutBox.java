/*
 * A non-resizable dialog over the given frame that shows the application's title, version and
 * description, read from the Swing Application Framework resource map, with one button that
 * disposes the dialog. The button's action is looked up by name from the framework's action map.
 * The constructor builds the components first and only then makes that button the root pane's
 * default, so pressing Enter closes the box. Closing the window by its frame control disposes it
 * too.
 */
package ftp;

import javax.swing.GroupLayout;

import org.jdesktop.application.Action;

/**
 * The about box that FtpView.showAboutBox shows: the application's title, version and
 * description from the application's resources, and a button that closes it.
 */
public class FtpAboutBox extends javax.swing.JDialog {

    public FtpAboutBox(java.awt.Frame parent) {
        super(parent);
        initComponents();
        // This needs closeButton to exist, so it must come after initComponents; Enter in the
        // dialog then fires closeAboutBox.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * The annotation lets the framework's action map expose this method under the name
     * closeAboutBox, which initComponents binds to the button by that string, so renaming the
     * method breaks the binding.
     */
    @Action
    public void closeAboutBox() {
        dispose();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        titleLabel = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Resources are looked up for this class within the FtpApp application instance, so that
        // instance must already exist when the dialog is built.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(ftp.FtpApp.class).getContext().getResourceMap(FtpAboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("aboutBox"); // NOI18N
        setResizable(false);

        // Keeps the label's current style, adds bold and makes it four points larger; a 12-point
        // plain font, for example, becomes 16-point bold.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD, titleLabel.getFont().getSize() + 4));
        titleLabel.setText(resourceMap.getString("Application.title")); // NOI18N
        titleLabel.setName("titleLabel"); // NOI18N

        // versionLabel.text is the key and the Application.version text is passed as its format
        // argument, so a placeholder in the label text receives the version.
        versionLabel.setText(resourceMap.getString("versionLabel.text", resourceMap.getString("Application.version"))); // NOI18N
        versionLabel.setName("versionLabel"); // NOI18N

        descriptionLabel.setText(resourceMap.getString("Application.description")); // NOI18N
        descriptionLabel.setName("descriptionLabel"); // NOI18N

        // The action map is built for this instance, so the closeAboutBox action runs the method
        // on this dialog.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(ftp.FtpApp.class).getContext().getActionMap(FtpAboutBox.class, this);
        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally all four components share one column between container gaps, with the
        // labels aligned left and the button right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(titleLabel)
                    .addComponent(versionLabel)
                    .addComponent(descriptionLabel)
                    .addComponent(closeButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // Vertically they stack with fixed gaps of 12, 6 and 18 pixels between title, version,
        // description and button.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(12, 12, 12)
                .addComponent(versionLabel)
                .addGap(6, 6, 6)
                .addComponent(descriptionLabel)
                .addGap(18, 18, 18)
                .addComponent(closeButton)
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred size, which then stays because the dialog
        // cannot be resized.
        pack();
    }// </editor-fold>

    // Variables declaration
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel versionLabel;
    // End of variables declaration
}
