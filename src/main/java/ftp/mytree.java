/*
 * Builds a Swing frame holding an editable tree with a single root node; the frame listens to the
 * tree itself and prints a label and the affected node to standard output whenever a branch
 * expands or collapses.
 */
package ftp;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class mytree extends JFrame implements TreeExpansionListener
{
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("我的连接");
    JTree tree=new JTree(root);
    /**
     * Set in the constructor from the tree's own model, so edits made through it show in the
     * displayed tree.
     */
    DefaultTreeModel model;
    mytree()
     {
        // Registering the frame itself is what makes the two callbacks below run.
        tree.addTreeExpansionListener(this);
        tree.setShowsRootHandles(true);
        tree.setEditable(true);
        add(tree);
        model=(DefaultTreeModel)tree.getModel();
     }

    public void treeExpanded(TreeExpansionEvent e)
    {
        
    	System.out.println("展开");
       System.out.println(e.getPath().getLastPathComponent());
        
    }
    public void treeCollapsed(TreeExpansionEvent e)
    {
    	System.out.println("收缩");
       System.out.println(e.getPath().getLastPathComponent());
    }
}
