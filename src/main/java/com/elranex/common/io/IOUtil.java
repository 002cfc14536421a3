package com.elranex.common.io;

import com.elranex.common.i18n.IString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File and stream helpers.
 */
public class IOUtil {

    private static final transient Class CLASS = IOUtil.class;

    /** Characters that may not appear in a file name on any platform. */
    private static final String BAD_NAME_CHARS = "\\/:*?\"<>|";

    /** The directory last used in a file dialog; null until one is set. */
    private static File lastOpenDir = null;

    private IOUtil() {
    }

    /**
     * Creates the directory with its missing parents.
     *
     * @return true if the directory exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        if (dir == null)
            return false;
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /**
     * @return the directory for this user's temporary files, created if
     * needed: fiper.system.templocal if set, otherwise
     * "elranex-&lt;user&gt;" in java.io.tmpdir.
     */
    public static File getLocalTempDirectory() {
        String dir = System.getProperty("fiper.system.templocal");
        File f;
        if (dir != null && dir.length() > 0)
            f = new File(dir);
        else
            f = new File(System.getProperty("java.io.tmpdir"),
                    "elranex-" + scrubFileName(System.getProperty("user.name", "user")));
        mkdirs(f);
        return f;
    }

    /**
     * Copies the rest of the input to the output. Neither is closed.
     *
     * @return the number of bytes copied.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        long n = in.transferTo(out);
        out.flush();
        return n;
    }

    /**
     * Reads the rest of the stream. The stream is not closed.
     *
     * @param sizeHintKB the expected size in kilobytes, or 0 if unknown.
     */
    public static byte[] readStream(InputStream in, int sizeHintKB) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(8192, sizeHintKB * 1024));
        in.transferTo(bos);
        return bos.toByteArray();
    }

    /**
     * @return the whole content of the file.
     */
    public static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Gets the file name of a path, with '/' and '\' both taken as
     * separators: "C:\a\b.txt" and "/a/b.txt" give "b.txt".
     *
     * @param removeExtension true to drop the extension ("b").
     */
    public static String extractFileNamePart(String path, boolean removeExtension) {
        if (path == null)
            return null;
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        String name = path.substring(sep + 1);
        if (removeExtension) {
            int dot = name.lastIndexOf('.');
            if (dot > 0)
                name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * @return the extension of the file name without the dot ("txt" for
     * "a/b.txt"), or "" if it has none.
     */
    public static String extractFileExtensionPart(String path) {
        String name = extractFileNamePart(path, false);
        if (name == null)
            return "";
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(dot + 1) : "");
    }

    /**
     * Replaces each character that cannot be used in a file name (path
     * separators, wildcards, quotes, control characters) with '_'.
     */
    public static String scrubFileName(String name) {
        if (name == null)
            return null;
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(c < ' ' || BAD_NAME_CHARS.indexOf(c) >= 0 ? '_' : c);
        }
        return sb.toString();
    }

    /**
     * Creates a new empty file with a unique name in the local temporary
     * directory. The name starts with the given name (without the
     * extension) and ends with the extension, so the unique part never
     * lands inside the extension.
     *
     * @param name the base name; an ending ".ext" is dropped.
     * @param ext the extension without the dot; null or "" for none.
     */
    public static File createUniqueLocalTempFile(String name, String ext) throws IOException {
        String base = (name == null ? "tmp" : scrubFileName(name));
        String suffix = (ext == null || ext.length() == 0 ? "" : "." + ext);
        if (suffix.length() > 0 && base.toLowerCase().endsWith(suffix.toLowerCase()))
            base = base.substring(0, base.length() - suffix.length());
        // File.createTempFile needs a prefix of at least three characters.
        while (base.length() < 3)
            base = base + "_";
        return File.createTempFile(base + "_", (suffix.length() == 0 ? null : suffix), getLocalTempDirectory());
    }

    /**
     * @return the directory last used in a file dialog, or the user's home
     * directory if none was set.
     */
    public static synchronized File getLastOpenDir() {
        if (lastOpenDir == null)
            return new File(getUserHomeDirectoryName());
        return lastOpenDir;
    }

    /**
     * Remembers the directory of a file dialog's selection. For a file
     * (or a name that is not an existing directory) its parent directory
     * is kept.
     */
    public static synchronized void setLastOpenDir(File f) {
        if (f == null)
            return;
        File dir = (f.isDirectory() ? f : f.getAbsoluteFile().getParentFile());
        if (dir != null)
            lastOpenDir = dir;
    }

    /**
     * @return the user's home directory, or "" if it is not known.
     */
    public static String getUserHomeDirectoryName() {
        String home = System.getProperty("user.home");
        return (home == null ? "" : home);
    }

    /**
     * Lists the files of several directories.
     *
     * @param dirs the directory names; missing directories are skipped.
     * @param filter the filter, or null for all files.
     * @return the matching files of all directories, in order.
     */
    public static File[] listFiles(List<String> dirs, FilenameFilter filter) {
        List<File> result = new ArrayList<File>();
        if (dirs != null) {
            for (String d : dirs) {
                if (d == null)
                    continue;
                File[] files = new File(d).listFiles(filter);
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile())
                            result.add(f);
                    }
                }
            }
        }
        return result.toArray(new File[result.size()]);
    }

    /**
     * @return the name of the platform's default character encoding.
     */
    public static String getLocalEncoding() {
        return Charset.defaultCharset().name();
    }

    /**
     * Extracts every entry of the zip stream below the directory. The
     * stream is not closed.
     *
     * @param overwrite false to keep files that already exist.
     * @throws IOException if an entry would land outside the directory, or
     * on a read or write error.
     */
    public static void extractZip(ZipInputStream zis, File dir, boolean overwrite) throws IOException {
        File root = dir.getCanonicalFile();
        mkdirs(root);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File target = new File(root, entry.getName()).getCanonicalFile();
            if (!target.toPath().startsWith(root.toPath()))
                throw new ElranexIOException(new IString(CLASS, -1,
                        "The zip entry {0} lies outside the target directory.", entry.getName()));
            if (entry.isDirectory()) {
                mkdirs(target);
            } else if (overwrite || !target.exists()) {
                mkdirs(target.getParentFile());
                try (OutputStream out = new FileOutputStream(target)) {
                    zis.transferTo(out);
                }
            }
            zis.closeEntry();
        }
    }
}
