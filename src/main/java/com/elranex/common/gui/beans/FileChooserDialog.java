package com.elranex.common.gui.beans;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser that also works with file names: the name to start with and the chosen name as
 * text. It chooses files only, or files and directories.
 */
public class FileChooserDialog extends JFileChooser
{
    /**
     * @param allowDirectories true to allow choosing directories too
     */
    public FileChooserDialog(boolean allowDirectories)
    {
        super();
        setFileSelectionMode(allowDirectories ? FILES_AND_DIRECTORIES : FILES_ONLY);
    }

    /**
     * Preselects the file of this name (a path, or a name in the current directory); null or
     * empty preselects nothing.
     */
    public void setSelectedFileName(String name)
    {
        if (name == null || name.trim().length() == 0) return;
        File f = new File(name.trim());
        if (!f.isAbsolute() && getCurrentDirectory() != null) f = new File(getCurrentDirectory(), name.trim());
        setSelectedFile(f);
    }

    /**
     * The absolute path of the chosen file, or null when none was chosen.
     */
    public String getSelectedFileName()
    {
        File f = getSelectedFile();
        return f == null ? null : f.getAbsolutePath();
    }

    /**
     * A directory is set as is, a file sets its directory, null the user's default directory.
     */
    public void setCurrentDirectory(File dir)
    {
        if (dir != null && dir.isFile()) dir = dir.getParentFile();
        super.setCurrentDirectory(dir);
    }
}
