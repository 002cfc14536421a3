package com.elranex.sdk.generator.controllers;

import com.elranex.common.generator.models.SDKJarFile;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.metamodel.exceptions.MetaModelValidationException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.system.sdk.metamodel.MetaModelImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;

/**
 * This class extracts files from jar files and creates new jar files.
 *
 */
public class JarManager
{

    private static final transient Class CLASS = JarManager.class;

    /**
     * Used to store the root temp directory for all file extractions
     */
    public static String ROOT_TEMP_DIR = null;

    static {
        try {
            // A static block runs in textual order with the field initializers, so it must stay
            // above EXTRACT_DIR, TEMP_FILES_DIR and NEW_JAR_DIR. If it ran after them, those paths
            // would start with "null".
            ROOT_TEMP_DIR = IOUtil.getLocalTempDirectory().getAbsolutePath() + File.separator + "sdkGenerator";
        } catch (Exception ioe) {
            // If the local temp directory cannot be found, the user home directory is used as the
            // root, so the extract, tempFiles and newJar folders sit directly under it.
            ROOT_TEMP_DIR = IOUtil.getUserHomeDirectoryName();
        }
    }

    /**
     * Used to store the list of files in a jar file and temporarily store them
     * to be used later.
     */
    public static String EXTRACT_DIR = ROOT_TEMP_DIR + java.io.File.separator + "extract";

    /**
     * Used to store the files that will need to be copied.
     */
    public static String TEMP_FILES_DIR = ROOT_TEMP_DIR + java.io.File.separator + "tempFiles";

    /**
     * Used to store the newly created jar file in a temp directory
     */
    public static String NEW_JAR_DIR = ROOT_TEMP_DIR + java.io.File.separator + "newJar";

    private File jarFile = null;

    /**
     * Returns the jar file originally used for extraction.
     * @return a java.io.File object to the latest jar
     */
    public File getJarFile()
    {
        return this.jarFile;
    }

    /**
     * Sets the jar file currently used for extraction.
     * @param jar the newly created jar file
     */
    public void setJarFile(File jar)
    {
        this.jarFile = jar;
    }

    /**
     * Returns the xml document object of the model description.xml file.
     * Currently always returns null.
     * @return the xml document
     */
    public Document getDescriptionDoc()
    {
        return null;
    }

    /**
     * Returns a list of files currently extracted from a jar file.
     * Currently always returns null.
     * @return a list of java.io.File objects
     */
    public List getFileList()
    {
        return null;
    }

    private void extractMetaModelJar(File templateJar)
    {
        ZipInputStream zis = null;
        ZipOutputStream zos = null;
    }

    /**
     * Extracts a jar file and returns a list of the files in the jar.
     */
    public static SDKJarFile extractJarFile(File jarFile, String directory) throws IOException, FileNotFoundException
    {
        SDKJarFile returnJar = new SDKJarFile();
        // initialize the directory.
        File outputDirectory = new File(directory);

        JarFile jf = new JarFile(jarFile);
        try {

        try {
            // The metamodel descriptor is looked up before anything is written. A jar without a
            // valid one fails as a FileNotFoundException that wraps the validation cause, and no
            // files are extracted.
            returnJar.setXmlFile(MetaModelImpl.findMetaModelDescriptor(jf));
        } catch (MetaModelValidationException mmve) {
            FileNotFoundException fe = new FileNotFoundException(
                    ResMgr.getMessage(CLASS, 69967, "Failed to extract JAR contents."));
            fe.initCause(mmve);
            throw fe;
        }

        // A canonical path with a trailing separator keeps the prefix test below from accepting a
        // sibling folder. With base "/tmp/out/", an entry that resolves to "/tmp/out2/x" is
        // rejected.
        String basePath = outputDirectory.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }

        Enumeration enumeration = jf.entries();
        Document descriptor = null;
        while (enumeration.hasMoreElements()) {
            JarEntry entry = (JarEntry) enumeration.nextElement();
            String entryName = entry.getName();

            // Directory entries are skipped. Each file's parent folders are created from its own
            // path instead.
            if (!entry.isDirectory()) {
                File outFile = new File(directory, entryName);
                // An entry that resolves outside the target directory, for example through "..",
                // aborts the whole extraction. Files already written are left in place.
                if (!outFile.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Jar entry is outside of the target directory: " + entryName);
                }
                InputStream is = jf.getInputStream(entry);
                try {
                    // Only file entry names are recorded, relative to the jar root.
                    returnJar.addFile(entryName);
                    // Extracted files are removed when the JVM exits normally.
                    outFile.deleteOnExit();
                    IOUtil.mkdirs(outFile.getParentFile());
                    FileOutputStream fileoutputstream = new FileOutputStream(outFile);
                    try {
                        byte buffer[] = new byte[1024];
                        int size = 0;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((size = is.read(buffer)) >= 1) {
                            fileoutputstream.write(buffer, 0, size);
                        }
                        fileoutputstream.flush();
                    } finally {
                        fileoutputstream.close();
                    }
                } finally {
                    is.close();
                }
            }
        }
        return returnJar;
        } finally {
            jf.close();
        }
    }

    /**
     * Creates the parent directory if needed and replaces any existing file of the same name. The
     * returned stream is open, and the caller must close it to finish the jar.
     */
    public static JarOutputStream createJarFile(String parentDirectoryString, String jarName, File manifest)
            throws FileNotFoundException, IOException {
        File parentDirectory = new File(parentDirectoryString);
        IOUtil.mkdirs(parentDirectory);
        File newJarFile = new File(parentDirectory, jarName);

        FileInputStream fis = new FileInputStream(manifest);
        Manifest mf;
        try {
            mf = new Manifest(fis);
        } finally {
            fis.close();
        }

        FileOutputStream fos = new FileOutputStream(newJarFile);
        // JarOutputStream writes the given manifest as the first entry of the jar.
        return new JarOutputStream(fos, mf);
    }
}
