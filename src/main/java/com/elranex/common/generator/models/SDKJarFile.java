package com.elranex.common.generator.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The contents of a plug-in jar as the generator sees them: the jar path of the meta-model
 * descriptor and the jar paths of every file extracted from the jar.
 * </p>
 */
public class SDKJarFile
{
    /** The jar path of the meta-model descriptor (XML) file. */
    private String xmlFile = null;

    /** The jar paths of the files in the jar, in the order they were added. */
    private List<String> fileList = new ArrayList<String>();

    /**
     * Constructs an empty jar file description.
     */
    public SDKJarFile()
    {
    }

    /**
     * Returns the jar path of the meta-model descriptor.
     */
    public String getXmlFile()
    {
        return xmlFile;
    }

    /**
     * Sets the jar path of the meta-model descriptor.
     * @param xmlFile The jar path, e.g. "com/acme/pump/Pump.xml".
     */
    public void setXmlFile(String xmlFile)
    {
        this.xmlFile = xmlFile;
    }

    /**
     * Adds a file to the list of files; a path already listed is not added twice.
     * @param jarPath The jar path of the file.
     */
    public void addFile(String jarPath)
    {
        if (jarPath != null && !fileList.contains(jarPath))
            fileList.add(jarPath);
    }

    /**
     * Removes a file from the list of files. An unknown path is ignored.
     * @param jarPath The jar path of the file.
     */
    public void removeFile(String jarPath)
    {
        fileList.remove(jarPath);
    }

    /**
     * Returns an iterator over the jar paths of the files. The list must not be changed while
     * the iterator is in use.
     */
    public Iterator<String> fileListIterator()
    {
        return fileList.iterator();
    }
}
