package com.elranex.common.generator.gui;

import com.elranex.common.Util;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.generator.SourceFile;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Bean that lets the user pick a file on local DISK and the package (jar directory) it is to be
 * placed in within the generated jar. The jar path is the package followed by the file name.
 */
public class SourceFileBean
    extends JPanel
{
    private transient static final Class CLASS = SourceFileBean.class;

    /** The property id given to the source files made by this bean. */
    private int propertyId;

    protected JLabel        lblLocalPath    = new JLabel();
    protected JTextField    txtLocalPath    = new JTextField();
    protected JButton       btnBrowse       = new JButton();
    protected JLabel        lblJarPath      = new JLabel();
    protected JTextField    txtJarPath      = new JTextField();

    /** Set once the user typed in the package field, so a new local path no longer replaces it. */
    private boolean jarPathEdited = false;
    /** Set while the bean itself fills the package field. */
    private boolean updating = false;

    /**
     * Constructs the bean.
     * @param propertyId The property id of the source files it makes, e.g. ID_SUPPORTINGFILES.
     */
    public SourceFileBean(int propertyId)
    {
        super();
        this.propertyId = propertyId;
        init();
    }

    private void init()
    {
        setLayout(new GridBagLayout());

        lblLocalPath.setText(ResMgr.getMessage(CLASS, -1, "Local File"));
        btnBrowse.setText(ResMgr.getMessage(CLASS, -1, "Browse..."));
        lblJarPath.setText(ResMgr.getMessage(CLASS, -1, "Jar Package"));
        txtJarPath.setToolTipText(ResMgr.getMessage(CLASS, -1,
            "The directory within the jar file, e.g. com/yourcompany/yourdept"));

        Insets insets = new Insets(5, 5, 5, 5);
        add(lblLocalPath, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, insets, 0, 0));
        add(txtLocalPath, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(btnBrowse, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, insets, 0, 0));
        add(lblJarPath, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, insets, 0, 0));
        add(txtJarPath, new GridBagConstraints(1, 1, 2, 1, 1, 0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(new JLabel(), new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, insets, 0, 0));

        btnBrowse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                browse();
            }
        });
        // Until the user edits the package, it follows the local path.
        txtLocalPath.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { localPathChanged(); }
            public void removeUpdate(DocumentEvent e) { localPathChanged(); }
            public void changedUpdate(DocumentEvent e) { localPathChanged(); }
        });
        txtJarPath.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { jarPathChanged(); }
            public void removeUpdate(DocumentEvent e) { jarPathChanged(); }
            public void changedUpdate(DocumentEvent e) { jarPathChanged(); }
        });
    }

    private void browse()
    {
        JFileChooser chooser = new JFileChooser(IOUtil.getLastOpenDir());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File f = chooser.getSelectedFile();
        if (f != null)
        {
            IOUtil.setLastOpenDir(f);
            txtLocalPath.setText(f.getPath());
        }
    }

    private void localPathChanged()
    {
        if (jarPathEdited)
            return;
        String localPath = txtLocalPath.getText().trim();
        updating = true;
        try
        {
            txtJarPath.setText(localPath.length() == 0 ? ""
                : getJarPathOnly(SourceFile.generateJarPath(localPath)));
        }
        finally
        {
            updating = false;
        }
    }

    private void jarPathChanged()
    {
        if (!updating)
            jarPathEdited = true;
    }

    /**
     * Returns a new source file for the chosen local file, or null if no file was chosen. Its jar
     * path is the package followed by the file name; without a package it is generated from the
     * local path.
     */
    public SourceFile getSourceFile()
    {
        String localPath = txtLocalPath.getText().trim();
        if (localPath.length() == 0)
            return null;
        SourceFile sf = new SourceFile(propertyId);
        sf.setLocalPath(localPath);
        String pkg = txtJarPath.getText().trim().replace('\\', '/').replace('.', '/');
        if (pkg.length() > 0)
            sf.setJarPath(appendFileName(pkg, localPath));
        return sf;
    }

    /**
     * Shows a source file in the bean.
     * @param sf The file; null clears the bean.
     */
    public void setSourceFile(SourceFile sf)
    {
        updating = true;
        try
        {
            txtLocalPath.setText(sf == null || sf.getLocalPath() == null ? "" : sf.getLocalPath());
            txtJarPath.setText(sf == null ? "" : Util.toStr(getJarPathOnly(sf.getJarPath())));
        }
        finally
        {
            updating = false;
        }
        jarPathEdited = false;
    }

    /**
     * Returns the directory part of a jar path: "com/acme/icon.gif" gives "com/acme", a path
     * without a directory gives "" and null gives null.
     * @param jarPath The jar path of a file.
     */
    public static String getJarPathOnly(String jarPath)
    {
        if (jarPath == null)
            return null;
        String path = jarPath.replace('\\', '/');
        int idx = path.lastIndexOf('/');
        return (idx < 0) ? "" : path.substring(0, idx);
    }

    /**
     * Appends the file name of a local path to a jar package: "com/acme" and "/tmp/icon.gif" give
     * "com/acme/icon.gif". An empty package gives the file name alone.
     * @param pkg The jar directory, with "/" separators.
     * @param localPath The path of the file on local DISK.
     */
    public static String appendFileName(String pkg, String localPath)
    {
        String fileName = "";
        if (localPath != null)
        {
            String path = localPath.replace('\\', '/');
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }
        String dir = (pkg == null) ? "" : pkg;
        while (dir.endsWith("/"))
            dir = dir.substring(0, dir.length() - 1);
        while (dir.startsWith("/"))
            dir = dir.substring(1);
        if (dir.length() == 0)
            return fileName;
        return dir + "/" + fileName;
    }
}
