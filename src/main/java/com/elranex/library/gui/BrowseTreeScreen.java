package com.elranex.library.gui;

import com.elranex.common.i18n.IString;
import com.elranex.library.component.FolderObject;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel showing the folder tree of the current Library. The root node stands for the top of the
 * Library (folder path ""); every other node is a folder, known by its dotted path such as
 * "com.acme.pumps".
 */
public class BrowseTreeScreen
    extends JPanel
{
    private transient static final Class CLASS = BrowseTreeScreen.class;

    /** The folder tree. Callers may place it in a scroll pane of their own. */
    public JTree browseTree;

    private DefaultMutableTreeNode root;
    private DefaultTreeModel treeModel;

    /**
     * Constructs the panel and reads the folders of the Library.
     */
    public BrowseTreeScreen()
    {
        super(new BorderLayout());
        root = new DefaultMutableTreeNode(new Folder("", ResMgr.getMessage(CLASS, -1, "Library")));
        // every node is a folder, shown as one even when it holds no sub-folders
        treeModel = new DefaultTreeModel(root, true);
        browseTree = new JTree(treeModel);
        browseTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        browseTree.setRootVisible(true);
        add(new JScrollPane(browseTree), BorderLayout.CENTER);
        loadFolders();
    }

    /**
     * Reads the folders of the Library into the tree again.
     */
    public void loadFolders()
    {
        root.removeAllChildren();
        try
        {
            Library lib = SysLibrary.getLibrary();
            List tree = (lib == null) ? null : lib.getHierarchyTree();
            if (tree != null)
            {
                List<String> paths = new ArrayList<String>();
                for (Object o : tree)
                {
                    if (o instanceof FolderObject)
                    {
                        FolderObject fo = (FolderObject)o;
                        paths.add(fo.getFullName());
                    }
                    else if (o != null)
                        paths.add(o.toString());
                }
                // parents sort before their children
                Collections.sort(paths);
                for (String path : paths)
                    getNode(path);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.showError(this, ex,
                new IString(CLASS, -1, "Cannot read the library folders"),
                new IString(CLASS, -1, "Library"));
        }
        treeModel.reload();
        browseTree.setSelectionPath(new TreePath(root.getPath()));
    }

    /**
     * Selects the folder with the given dotted path. A folder not yet in the Library is added to
     * the tree, so that it can be chosen as the place of a new object.
     * @param path The dotted folder path, e.g. "com.acme"; "" selects the root.
     */
    public void setSelectedPath(String path)
    {
        if (path == null)
            return;
        DefaultMutableTreeNode node = getNode(path.trim());
        TreePath tp = new TreePath(node.getPath());
        browseTree.expandPath(tp);
        browseTree.setSelectionPath(tp);
        browseTree.scrollPathToVisible(tp);
    }

    /**
     * Returns the dotted paths of the selected folders ("" for the root), or an empty array when
     * nothing is selected.
     */
    public String[] getSelectedPaths()
    {
        TreePath[] sel = browseTree.getSelectionPaths();
        if (sel == null)
            return new String[0];
        String[] result = new String[sel.length];
        for (int i = 0; i < sel.length; i++)
        {
            Object o = ((DefaultMutableTreeNode)sel[i].getLastPathComponent()).getUserObject();
            result[i] = ((Folder)o).path;
        }
        return result;
    }

    /**
     * Finds the node of a dotted folder path, creating it and its parents when missing.
     */
    private DefaultMutableTreeNode getNode(String path)
    {
        DefaultMutableTreeNode node = root;
        if (path.length() == 0)
            return node;
        String prefix = "";
        for (String name : path.split("\\."))
        {
            if (name.length() == 0)
                continue;
            prefix = (prefix.length() == 0) ? name : prefix + "." + name;
            DefaultMutableTreeNode child = null;
            int insertAt = node.getChildCount();
            for (int i = 0; i < node.getChildCount(); i++)
            {
                DefaultMutableTreeNode c = (DefaultMutableTreeNode)node.getChildAt(i);
                int cmp = ((Folder)c.getUserObject()).name.compareTo(name);
                if (cmp == 0)
                {
                    child = c;
                    break;
                }
                if (cmp > 0)
                {
                    insertAt = i;
                    break;
                }
            }
            if (child == null)
            {
                child = new DefaultMutableTreeNode(new Folder(prefix, name));
                treeModel.insertNodeInto(child, node, insertAt);
            }
            node = child;
        }
        return node;
    }

    /**
     * A folder of the tree: its dotted path and the name shown.
     */
    private static class Folder
    {
        final String path;
        final String name;

        Folder(String path, String name)
        {
            this.path = path;
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }
}
