package com.ixsanor.gus.application.dict;

import com.ixsanor.gus.application.elements.PoleSlownik;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Two-level dictionary shown as a tree: each row hangs under the nearest earlier row whose code
 * begins its own. DisplayDictionaryLevel3 is the same tree one level deeper.
 */
public class DisplayDictionaryLevel2 extends DisplayDictionary
{
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private JTree                  tree;

    public DisplayDictionaryLevel2(PoleSlownik pole)
    {
        this(pole, 2);
    }

    protected DisplayDictionaryLevel2(PoleSlownik pole, int depth)
    {
        super(pole);
        // path holds the last row added and its ancestors; a row's parent is the deepest of them
        // whose code starts its own and which still has room for a level below.
        ArrayList<DefaultMutableTreeNode> path = new ArrayList<DefaultMutableTreeNode>();
        for (Entry entry : readEntries())
        {
            while (!path.isEmpty() && (path.size() >= depth
                || !entry.code.startsWith(((Entry)path.get(path.size() - 1).getUserObject()).code)))
            {
                path.remove(path.size() - 1);
            }
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
            (path.isEmpty() ? root : path.get(path.size() - 1)).add(node);
            path.add(node);
        }
        tree = new JTree(root);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double click on a branch only opens or closes it; a branch code is taken with
                // the button.
                TreePath clicked = tree.getPathForLocation(e.getX(), e.getY());
                if (e.getClickCount() == 2 && clicked != null
                    && ((DefaultMutableTreeNode)clicked.getLastPathComponent()).isLeaf())
                {
                    choose(selectedEntry());
                }
            }
        });
        build(tree);
    }

    protected Entry selectedEntry()
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        return node == null ? null : (Entry)node.getUserObject();
    }

    /**
     * Selects the first entry with this code, opening its branch and scrolling to it; an unknown
     * code clears the selection.
     */
    public void setInitialSelection(String code)
    {
        tree.clearSelection();
        Enumeration<?> nodes = root.preorderEnumeration();
        nodes.nextElement();
        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
            if (((Entry)node.getUserObject()).code.equals(code))
            {
                TreePath treePath = new TreePath(node.getPath());
                tree.setSelectionPath(treePath);
                tree.scrollPathToVisible(treePath);
                break;
            }
        }
    }
}
