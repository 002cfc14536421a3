/*
 * Keeps a version-controlled object library in a local folder, using an XML index that is held in
 * memory as a list of Rec entries and a set of folder paths, plus one data file per version that
 * has contents. Every public method that reads or changes entries is synchronized (or passes to
 * one that is) and calls load first, which rereads the index only when its modification time or
 * length differs from what this instance last read or wrote. The method then works on the
 * in-memory lists, and a change ends with save, which rewrites the whole index. Names are
 * dot-separated paths whose last part is the object name, and folders exist either in the folder
 * set or implicitly through object names. Searches filter the Rec list and return sorted
 * LibraryRecordImpl copies.
 */
package com.elranex.system.sdk.library;

import com.elranex.common.i18n.IString;
import com.elranex.library.common.LibraryUtil;
import com.elranex.library.common.SearchConstants;
import com.elranex.library.component.AttributeObject;
import com.elranex.library.component.FolderObject;
import com.elranex.library.component.SearchClause;
import com.elranex.library.exception.InvalidObjectNameException;
import com.elranex.library.exception.LibraryException;
import com.elranex.library.exception.LibraryObjectNotFoundException;
import com.elranex.library.exception.VersionControlException;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.LibraryACLUtils;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.PublishInfo;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.pse.PSEStatusListener;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The local library: a folder on this machine (the profile's <code>Sys_LocalLibraryDir</code>,
 * see {@link SysLibrary#getResolvedLocalLibraryDir(ConnectionProfile)}). The index of all
 * objects and folders is the file <code>librecs.xml</code>; the contents of each object version
 * are kept in <code>objects/&lt;id&gt;.dat</code>. Object names are dot separated folder paths
 * followed by the object name. The index is read again whenever another library instance
 * has changed it.
 * <p>
 * The local library has no users: access rights are not supported, every object may be
 * altered, and access list and group calls change nothing.
 */
public class FileSysLibraryImpl implements Library
{
    /**
     * Passed to every IString message this class builds.
     */
    private static final transient Class CLASS = FileSysLibraryImpl.class;

    /** The name of the index file. */
    public static final String INDEX_FILE = "librecs.xml";

    /**
     * Data files lie in this subfolder of the library folder; their relative paths use a forward
     * slash, which java.io.File also accepts on Windows.
     */
    private static final String OBJECT_DIR = "objects";

    /** One object version of the index. */
    private static final class Rec
    {
        /**
         * A random UUID given to each version when it is published or copied; it names the data
         * file. The id parameter of fetch is matched against name, not against this field.
         */
        String id;
        /**
         * The full dot-separated path ending in the object name; publish replaces, and move, copy
         * and relocate refuse, a second record with the same name and version.
         */
        String name;
        Version version;
        int type;
        String subType;
        String author;
        String description;
        /**
         * Milliseconds at publish or copy time; ensureSystemComponents compares it with the time
         * of the installed component jar.
         */
        long date;
        /**
         * Name and value pairs of two non-null strings; publish and the update methods drop any
         * other pair.
         */
        List<String[]> attrs = new ArrayList<String[]>();
        List<String[]> refs = new ArrayList<String[]>();
        /**
         * Path relative to the library folder, or null when the version has no contents.
         */
        String file;

        String folder()
        {
            // For example "a.b.obj" lies in "a.b", and "obj" has no dot and lies at the top, in
            // "".
            int dot = name.lastIndexOf('.');
            return (dot < 0) ? "" : name.substring(0, dot);
        }

        String objectName()
        {
            // Without a dot, lastIndexOf gives -1, so the whole name is the object name.
            return name.substring(name.lastIndexOf('.') + 1);
        }
    }

    private ConnectionProfile profile;
    private File dir;
    /**
     * load replaces this list instead of changing it in place, so a list taken before a reread is
     * not changed by the reread.
     */
    private List<Rec> records = new ArrayList<Rec>();
    /**
     * Sorted, so save writes the paths and getHierarchyTree lists them in order; it holds folders
     * created or implied by publish, move, copy and relocate, and getHierarchyTree adds the
     * folders that object names imply.
     */
    private TreeSet<String> folders = new TreeSet<String>();
    /**
     * Time and length of the index as last read or written; -1 means no index has been read, and
     * load compares both with the file to decide whether to reread.
     */
    private long indexStamp = -1;
    private long indexLength = -1;
    private int notificationMode;
    /**
     * Neither duplicates nor null are added.
     */
    private List<PSEStatusListener> pseListeners = new ArrayList<PSEStatusListener>();

    /**
     * Opens the local library of a profile.
     *
     * @param profile a local connection profile
     * @throws LibraryException if the profile is not local
     */
    public FileSysLibraryImpl(ConnectionProfile profile) throws LibraryException
    {
        setConnectionProfile(profile);
    }

    /** Returns the folder of this library. */
    public File getLibraryDir()
    {
        return dir;
    }

    public synchronized ConnectionProfile getConnectionProfile()
    {
        return profile;
    }

    public synchronized void setConnectionProfile(ConnectionProfile profile) throws LibraryException
    {
        // The folder is resolved before any field changes, so if resolving throws, the previous
        // profile and cache stay in place.
        this.dir = SysLibrary.getResolvedLocalLibraryDir(profile);
        this.profile = profile;
        this.records = new ArrayList<Rec>();
        this.folders = new TreeSet<String>();
        // Resetting the stamp forces load to read the new folder's index even if its time and
        // length happen to equal those of the old one.
        this.indexStamp = -1;
        this.indexLength = -1;
        load();
    }

    public boolean libraryAvailable()
    {
        // The folder is not checked: a missing folder only means an empty library until save
        // creates it.
        return true;
    }

    /**
     * Publishes the installation's meta-models (<code>lib/components</code>) when this library
     * lacks the system component root, or when the installed <code>component.jar</code> is newer
     * than the published root (the checks of {@link SysLibrary#checkLibraryForPublishAll}).
     *
     * @throws LibraryException if publishing fails
     */
    public synchronized void ensureSystemComponents() throws LibraryException
    {
        File compDir = LibraryUtil.getInstalledComponentsDir();
        // Without an installed components folder, nothing is checked or published.
        if (compDir == null || !compDir.isDirectory())
            return;
        load();
        // The root is the highest version of the object named EsiTypes.COMPONENT, and load runs
        // first so that a root published by another instance is seen.
        Rec root = latest(EsiTypes.COMPONENT, Version.LATEST);
        File comp = new File(compDir, LibraryUtil.COMPONENT_JAR);
        // A missing root always triggers publishing; otherwise a jar modified at 2000 ms against a
        // root dated 1500 ms triggers it, while a missing jar does not.
        if (root == null || (comp.isFile() && comp.lastModified() > root.date))
            LibraryUtil.publishInstalledMM(this);
    }

    // ------------------------------------------------------------------ index

    private File indexFile()
    {
        return new File(dir, INDEX_FILE);
    }

    /** Reads the index if it changed since it was last read. */
    private void load() throws LibraryException
    {
        File f = indexFile();
        // When an index read earlier has disappeared, the cache is emptied, so a deleted index
        // file empties this library too; when no index was ever read, the current state is kept.
        if (!f.isFile()) {
            if (indexStamp != -1) {
                records = new ArrayList<Rec>();
                folders = new TreeSet<String>();
                indexStamp = -1;
                indexLength = -1;
            }
            return;
        }
        // The cache is reused only when both the modification time and the length match the last
        // read or write.
        if (f.lastModified() == indexStamp && f.length() == indexLength)
            return;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            Document doc = dbf.newDocumentBuilder().parse(f);
            // The index is parsed into fresh collections that replace the cache only after the
            // whole file has parsed, so a broken index leaves the previous cache and stamp in
            // place and the next load tries again.
            List<Rec> recs = new ArrayList<Rec>();
            TreeSet<String> fold = new TreeSet<String>();
            NodeList nl = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (!(n instanceof Element))
                    continue;
                Element e = (Element)n;
                if (e.getTagName().equals("folder")) {
                    fold.add(e.getAttribute("path"));
                }
                else if (e.getTagName().equals("record")) {
                    Rec r = new Rec();
                    r.id = e.getAttribute("id");
                    r.name = e.getAttribute("name");
                    r.version = Version.create(e.getAttribute("version"));
                    // A missing or non-numeric type, version or date attribute throws inside the
                    // try and fails the whole load.
                    r.type = Integer.parseInt(e.getAttribute("type"));
                    r.subType = attrOrNull(e, "subtype");
                    r.author = attrOrNull(e, "author");
                    r.date = Long.parseLong(e.getAttribute("date"));
                    r.file = attrOrNull(e, "file");
                    NodeList cl = e.getChildNodes();
                    for (int j = 0; j < cl.getLength(); j++) {
                        if (!(cl.item(j) instanceof Element))
                            continue;
                        Element c = (Element)cl.item(j);
                        // Only description, attr and ref child elements are read; all other
                        // elements are skipped.
                        if (c.getTagName().equals("description"))
                            r.description = c.getTextContent();
                        else if (c.getTagName().equals("attr"))
                            r.attrs.add(new String[] { c.getAttribute("name"), c.getAttribute("value") });
                        else if (c.getTagName().equals("ref"))
                            r.refs.add(new String[] { c.getAttribute("name"), c.getAttribute("version") });
                    }
                    recs.add(r);
                }
            }
            records = recs;
            folders = fold;
            indexStamp = f.lastModified();
            indexLength = f.length();
        }
        catch (Exception e) {
            throw new LibraryException(e, new IString(CLASS, -1,
                "Unable to read the library index {0}.", f.getAbsolutePath()));
        }
    }

    private static String attrOrNull(Element e, String name)
    {
        // DOM's getAttribute returns an empty string for a missing attribute, so this check keeps
        // an absent value apart from an empty one.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** Writes the index. */
    private void save() throws LibraryException
    {
        File f = indexFile();
        try {
            // The library folder is created on the first save.
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("Cannot create " + dir.getAbsolutePath());
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("librecs");
            doc.appendChild(root);
            for (String path : folders) {
                Element e = doc.createElement("folder");
                e.setAttribute("path", path);
                root.appendChild(e);
            }
            for (Rec r : records) {
                Element e = doc.createElement("record");
                e.setAttribute("id", r.id);
                e.setAttribute("name", r.name);
                e.setAttribute("version", r.version.toString());
                e.setAttribute("type", String.valueOf(r.type));
                if (r.subType != null)
                    e.setAttribute("subtype", r.subType);
                if (r.author != null)
                    e.setAttribute("author", r.author);
                e.setAttribute("date", String.valueOf(r.date));
                if (r.file != null)
                    e.setAttribute("file", r.file);
                if (r.description != null) {
                    Element d = doc.createElement("description");
                    d.setTextContent(r.description);
                    e.appendChild(d);
                }
                for (String[] a : r.attrs) {
                    Element c = doc.createElement("attr");
                    c.setAttribute("name", a[0]);
                    c.setAttribute("value", a[1]);
                    e.appendChild(c);
                }
                for (String[] a : r.refs) {
                    Element c = doc.createElement("ref");
                    c.setAttribute("name", a[0]);
                    c.setAttribute("version", a[1]);
                    e.appendChild(c);
                }
                root.appendChild(e);
            }
            // The index is written completely to a temporary file and then moved over the old one,
            // so a failed transform leaves the old index in place.
            File tmp = new File(dir, INDEX_FILE + ".tmp");
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(tmp));
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The stamp is taken after the move, so this instance does not reread its own write.
            indexStamp = f.lastModified();
            indexLength = f.length();
        }
        catch (Exception e) {
            throw new LibraryException(e, new IString(CLASS, -1,
                "Unable to write the library index {0}.", f.getAbsolutePath()));
        }
    }

    private File dataFile(Rec r)
    {
        // Null for a version without contents.
        return (r.file == null) ? null : new File(dir, r.file);
    }

    private LibraryRecordImpl toRecord(Rec r)
    {
        // New outer arrays are built, but the inner pairs are the same arrays the Rec holds.
        String[][] attrs = r.attrs.toArray(new String[r.attrs.size()][]);
        String[][] refs = r.refs.toArray(new String[r.refs.size()][]);
        return new LibraryRecordImpl(r.id, r.name, r.version, r.type, r.subType, r.author, r.description,
            new Date(r.date), attrs, refs, dataFile(r));
    }

    private List<LibraryRecord> toRecords(List<Rec> l)
    {
        List<LibraryRecord> result = new ArrayList<LibraryRecord>();
        for (Rec r : l)
            result.add(toRecord(r));
        // The raw cast lets the records sort by LibraryRecordImpl's natural order.
        Collections.sort((List)result);
        return result;
    }

    /** Returns the highest version of the name that the version (pattern) includes, or null. */
    private Rec latest(String name, Version version)
    {
        Rec best = null;
        for (Rec r : records) {
            if (!r.name.equals(name))
                continue;
            // A null version matches every version; otherwise a record matches when it equals the
            // version or the version pattern includes it.
            if (version != null && !version.equals(r.version) && !version.includes(r.version))
                continue;
            // The highest version by compareTo wins, and among equal versions the first in index
            // order is kept.
            if (best == null || r.version.compareTo(best.version) > 0)
                best = r;
        }
        return best;
    }

    private Rec find(String name, Version version) throws LibraryException
    {
        Rec r = latest(name, version);
        if (r == null)
            throw new LibraryObjectNotFoundException(new IString(CLASS, -1,
                "Library object {0} version {1} not found.", name, (version == null) ? Version.LATEST : version));
        return r;
    }

    /** Refuses a name and version that an object of the library already holds. */
    private void checkFree(String name, Version version) throws LibraryException
    {
        // Only an exact name and version equality counts as a clash.
        for (Rec o : records) {
            if (o.name.equals(name) && o.version.equals(version))
                throw new VersionControlException(new IString(CLASS, -1,
                    "Library object {0} version {1} already exists.", name, version));
        }
    }

    private List<Rec> allVersions(String name) throws LibraryException
    {
        List<Rec> l = new ArrayList<Rec>();
        for (Rec r : records) {
            if (r.name.equals(name))
                l.add(r);
        }
        if (l.isEmpty())
            throw new LibraryObjectNotFoundException(new IString(CLASS, -1, "Library object {0} not found.", name));
        return l;
    }

    private static void checkName(String name) throws LibraryException
    {
        // Refuses, for example, "", "  ", ".a", "a." and "a..b", while "a.b" passes.
        if (name == null || name.trim().length() == 0 || name.startsWith(".") || name.endsWith(".")
            || name.indexOf("..") >= 0)
            throw new InvalidObjectNameException(new IString(CLASS, -1, "Invalid library name \"{0}\".", name));
    }

    private void addFolders(String path)
    {
        // For example "a.b.c" adds "a.b.c", "a.b" and "a"; a null or empty path adds nothing.
        while (path != null && path.length() > 0) {
            folders.add(path);
            int dot = path.lastIndexOf('.');
            path = (dot < 0) ? null : path.substring(0, dot);
        }
    }

    private static boolean inFolder(String name, String folder)
    {
        // "a.b" lies in "a" and in "a.b" itself, but "ab" does not lie in "a", because a dot is
        // appended before the prefix test.
        return name.equals(folder) || name.startsWith(folder + ".");
    }

    // ------------------------------------------------------------------ objects

    public synchronized LibraryRecord fetch(String id, Version version, boolean followRefs) throws LibraryException
    {
        load();
        // The id is matched against object names, and the returned record refers to the version's
        // data file.
        return toRecord(find(id, version));
    }

    public synchronized void publish(String name, Version version, int type, String subtype, String author,
        String description, String[][] references, List aclObjectList, byte[] fileByteArray,
        String[][] attributes) throws LibraryException
    {
        checkName(name);
        // A version pattern cannot be published; only a specific version names one record.
        if (version == null || !version.isSpecific())
            throw new VersionControlException(new IString(CLASS, -1,
                "Library object {0} needs a specific version, not {1}.", name, version));
        load();
        // An existing record with the same name and version is remembered, so republishing
        // replaces it.
        Rec old = null;
        for (Rec r : records) {
            if (r.name.equals(name) && r.version.equals(version))
                old = r;
        }
        Rec r = new Rec();
        // Even a replacement gets a new id and so a new data file, and the old record and file are
        // removed only after the new bytes are written; a failed write therefore leaves the old
        // version intact.
        r.id = UUID.randomUUID().toString();
        r.name = name;
        r.version = version;
        r.type = type;
        r.subType = subtype;
        // A null author falls back to the library default.
        r.author = (author == null) ? SysLibrary.getDefaultAuthor() : author;
        r.description = description;
        r.date = System.currentTimeMillis();
        if (attributes != null) {
            for (String[] a : attributes) {
                // Pairs with fewer than two entries or with a null entry are dropped, and entries
                // beyond the second are ignored.
                if (a != null && a.length > 1 && a[0] != null && a[1] != null)
                    r.attrs.add(new String[] { a[0], a[1] });
            }
        }
        if (references != null) {
            for (String[] a : references) {
                if (a != null && a.length > 1 && a[0] != null && a[1] != null)
                    r.refs.add(new String[] { a[0], a[1] });
            }
        }
        // An empty array still creates an empty data file, while null creates no file.
        if (fileByteArray != null) {
            r.file = OBJECT_DIR + "/" + r.id + ".dat";
            try {
                File f = dataFile(r);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), fileByteArray);
            }
            catch (IOException e) {
                throw new LibraryException(e, new IString(CLASS, -1,
                    "Unable to store library object {0} version {1}.", name, version));
            }
        }
        if (old != null) {
            records.remove(old);
            deleteData(old);
        }
        records.add(r);
        // The object's folder and every parent folder become explicit folders.
        addFolders(r.folder());
        save();
    }

    public void publish(PublishInfo pi) throws LibraryException
    {
        // The feature and the file name from the info are stored as ordinary attributes after the
        // info's own name and value pairs.
        List<String[]> attrs = new ArrayList<String[]>();
        if (pi.nameValues != null)
            Collections.addAll(attrs, pi.nameValues);
        if (pi.feature != null && pi.feature.length() > 0)
            attrs.add(new String[] { "feature", pi.feature });
        if (pi.filename != null && pi.filename.length() > 0)
            attrs.add(new String[] { SearchConstants.FILE_NAME, pi.filename });
        publish(pi.name, pi.version, pi.type, pi.subType, pi.author, pi.description, pi.references, pi.acls,
            pi.theBytes, attrs.toArray(new String[attrs.size()][]));
    }

    private void deleteData(Rec r)
    {
        File f = dataFile(r);
        // Versions without contents have no file to delete.
        if (f != null)
            f.delete();
    }

    public synchronized void delete(String name, Version version) throws LibraryException
    {
        load();
        // With a version pattern, only the single highest matching version is deleted.
        Rec r = find(name, version);
        records.remove(r);
        deleteData(r);
        save();
    }

    public synchronized void delete(String name) throws LibraryException
    {
        load();
        // allVersions returns a separate list, so removing from records inside this loop does not
        // disturb the iteration; it throws when no version exists.
        for (Rec r : allVersions(name)) {
            records.remove(r);
            deleteData(r);
        }
        save();
    }

    /** Renames or copies one object version to the destination folder. */
    private void moveOrCopy(Rec r, String destination, boolean copy) throws LibraryException
    {
        // For example, "a.b.x" moved to "c" becomes "c.x", and moved to an empty or null
        // destination it becomes "x" at the top.
        String newName = (destination == null || destination.length() == 0)
            ? r.objectName() : destination + "." + r.objectName();
        checkName(newName);
        // The clash is checked before anything changes, so a refused move or copy leaves the index
        // as it was.
        checkFree(newName, r.version);
        if (copy)
            records.add(copyRec(r, newName));
        else
            r.name = newName;
        // The destination and its parents become explicit folders even when the object lands at
        // the top.
        addFolders(destination);
    }

    private Rec copyRec(Rec r, String newName) throws LibraryException
    {
        Rec c = new Rec();
        // A copy gets its own id, date and copy of the data file; the attribute and reference
        // lists are new, but their pairs are shared with the original.
        c.id = UUID.randomUUID().toString();
        c.name = newName;
        c.version = r.version;
        c.type = r.type;
        c.subType = r.subType;
        c.author = r.author;
        c.description = r.description;
        c.date = System.currentTimeMillis();
        c.attrs = new ArrayList<String[]>(r.attrs);
        c.refs = new ArrayList<String[]>(r.refs);
        if (r.file != null) {
            c.file = OBJECT_DIR + "/" + c.id + ".dat";
            try {
                // The target name comes from a fresh UUID, so it does not already exist.
                Files.copy(dataFile(r).toPath(), dataFile(c).toPath());
            }
            catch (IOException e) {
                throw new LibraryException(e, new IString(CLASS, -1,
                    "Unable to copy library object {0} version {1}.", r.name, r.version));
            }
        }
        return c;
    }

    public synchronized void move(String name, Version version, String destination) throws LibraryException
    {
        load();
        moveOrCopy(find(name, version), destination, false);
        save();
    }

    public synchronized void move(String name, String destination) throws LibraryException
    {
        load();
        // Only the version that Version.LATEST selects is moved, not every version of the name.
        moveOrCopy(find(name, Version.LATEST), destination, false);
        save();
    }

    public synchronized void copy(String name, Version version, String destination) throws LibraryException
    {
        load();
        moveOrCopy(find(name, version), destination, true);
        save();
    }

    public synchronized void copy(String name, String destination) throws LibraryException
    {
        load();
        moveOrCopy(find(name, Version.LATEST), destination, true);
        save();
    }

    public synchronized void updateAttributeList(String name, Version version, String[][] attributes)
        throws LibraryException
    {
        load();
        Rec r = find(name, version);
        // All attributes are replaced; null attributes leave the version with none.
        r.attrs.clear();
        if (attributes != null) {
            for (String[] a : attributes) {
                if (a != null && a.length > 1 && a[0] != null && a[1] != null)
                    r.attrs.add(new String[] { a[0], a[1] });
            }
        }
        save();
    }

    /**
     * Replaces the contents (when the record holds them in memory) and the attributes (when
     * given) of an object version. The comment is not kept.
     */
    public synchronized void updateLibraryRecord(LibraryRecord libRec, String[][] attributes, String comment)
        throws LibraryException
    {
        load();
        // The version is located by the record's folder path, object name and version.
        Rec r = find(libRec.getFolderPathAndObjectName(), libRec.getVersion());
        // Only a LibraryRecordImpl that has no data file is treated as holding its bytes in
        // memory; other records leave the stored contents untouched.
        if (libRec instanceof LibraryRecordImpl && ((LibraryRecordImpl)libRec).getDataFile() == null) {
            byte[] b = libRec.getBytes();
            if (b != null) {
                if (r.file == null)
                    r.file = OBJECT_DIR + "/" + r.id + ".dat";
                try {
                    File f = dataFile(r);
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), b);
                }
                catch (IOException e) {
                    throw new LibraryException(e, new IString(CLASS, -1,
                        "Unable to store library object {0} version {1}.", r.name, r.version));
                }
            }
        }
        // Unlike updateAttributeList, null attributes here keep the existing ones.
        if (attributes != null) {
            r.attrs.clear();
            for (String[] a : attributes) {
                if (a != null && a.length > 1 && a[0] != null && a[1] != null)
                    r.attrs.add(new String[] { a[0], a[1] });
            }
        }
        save();
    }

    // ------------------------------------------------------------------ search

    /**
     * Returns every object version that has all the given attribute values (names and values
     * compared ignoring case).
     */
    public synchronized List find(List names, List values) throws LibraryException
    {
        load();
        List<Rec> l = new ArrayList<Rec>();
        for (Rec r : records) {
            boolean ok = true;
            // The names decide the number of conditions, and a name without a value matches any
            // value of that attribute: names [author, type] with values [x] need author x and any
            // type.
            for (int i = 0; ok && i < names.size(); i++) {
                // String.valueOf turns a null element into the text "null".
                String n = String.valueOf(names.get(i));
                String v = (i < values.size()) ? String.valueOf(values.get(i)) : null;
                boolean has = false;
                for (String[] a : r.attrs) {
                    if (a[0].equalsIgnoreCase(n) && (v == null || a[1].equalsIgnoreCase(v)))
                        has = true;
                }
                ok = has;
            }
            if (ok)
                l.add(r);
        }
        return toRecords(l);
    }

    public synchronized List findByFolderName(String folderName) throws LibraryException
    {
        load();
        // A null folder means the top level, and only objects directly in the folder are returned,
        // not those in subfolders.
        String folder = (folderName == null) ? "" : folderName;
        List<Rec> l = new ArrayList<Rec>();
        for (Rec r : records) {
            if (r.folder().equals(folder))
                l.add(r);
        }
        return toRecords(l);
    }

    /**
     * Returns the references of an object version as {name, version} pairs.
     */
    public synchronized List getReferenceList(String name, Version version) throws LibraryException
    {
        load();
        // The list is a copy, but its pairs are the record's own arrays.
        return new ArrayList<String[]>(find(name, version).refs);
    }

    public synchronized List findByReference(String name, Version version) throws LibraryException
    {
        load();
        List<Rec> l = new ArrayList<Rec>();
        for (Rec r : records) {
            for (String[] ref : r.refs) {
                if (!ref[0].equals(name))
                    continue;
                try {
                    Version rv = Version.create(ref[1], true);
                    // A reference matches when its version equals the given one or either includes
                    // the other, and a null version matches every reference to the name.
                    if (version == null || rv.equals(version) || rv.includes(version) || version.includes(rv)) {
                        l.add(r);
                        // Stopping at the first matching reference lists each record once.
                        break;
                    }
                }
                catch (VersionException e) {
                    // an unreadable reference version matches nothing
                }
            }
        }
        return toRecords(l);
    }

    public synchronized List advancedFind(SearchClause searchClause) throws LibraryException
    {
        load();
        List<Rec> l = new ArrayList<Rec>();
        for (Rec r : records) {
            if (matches(r, searchClause))
                l.add(r);
        }
        return toRecords(l);
    }

    private boolean matches(Rec r, SearchClause c)
    {
        // Any operator other than AND combines by OR; an empty clause matches under AND and fails
        // under OR.
        boolean and = c.getBooleanOperator() == SearchConstants.AND;
        boolean any = false;
        for (AttributeObject a : c.getAttributes()) {
            boolean m = matches(r, a);
            if (and && !m)
                return false;
            any |= m;
        }
        for (SearchClause sub : c.getClauses()) {
            boolean m = matches(r, sub);
            if (and && !m)
                return false;
            any |= m;
        }
        return and || any;
    }

    /** Returns the value of a search attribute of an object version (a column name or an attribute). */
    private String valueOf(Rec r, String attr)
    {
        // Column names map to the record's built-in fields, and any other name is looked up among
        // the attributes, where the first pair with that name wins.
        if (attr.equalsIgnoreCase(SearchConstants.COL_OM_OBJECTNAME))
            return r.objectName();
        if (attr.equalsIgnoreCase(SearchConstants.COL_OM_PACKAGENAME))
            return r.folder();
        if (attr.equalsIgnoreCase(SearchConstants.COL_OM_OBJECTTYPE))
            return String.valueOf(r.type);
        if (attr.equalsIgnoreCase(SearchConstants.COL_OM_OBJECTSUBTYPE))
            return r.subType;
        if (attr.equalsIgnoreCase(SearchConstants.COL_OM_DESCRIPTION))
            return r.description;
        if (attr.equalsIgnoreCase(SearchConstants.COL_OVM_AUTHOR))
            return r.author;
        if (attr.equalsIgnoreCase(SearchConstants.COL_OVM_VERSIONID))
            return r.version.toString();
        if (attr.equalsIgnoreCase(SearchConstants.COL_OVM_CREATEDATE))
            return new SimpleDateFormat(SearchConstants.SEARCH_DATE_FORMAT).format(new Date(r.date));
        for (String[] a : r.attrs) {
            if (a[0].equalsIgnoreCase(attr))
                return a[1];
        }
        return null;
    }

    private boolean matches(Rec r, AttributeObject a)
    {
        String attr = a.getAttributeName();
        String v = (attr == null) ? null : valueOf(r, attr);
        // Without an operator, the test is for equality.
        String op = (a.getOperator() == null) ? SearchConstants.OPR_EQUALTO : a.getOperator().trim();
        String want = a.getValue();
        // When either side is missing, only the negative operators match, so a record lacking an
        // attribute passes a not-equal or not-like test.
        if (v == null || want == null)
            return op.equals(SearchConstants.OPR_NOTEQUALTO) || op.equals(SearchConstants.OPR_NOTLIKE);
        // The LIKE, NOT LIKE and BETWEEN operator texts are recognized ignoring case, while the
        // others must match the constants exactly; any other operator matches nothing.
        if (op.equalsIgnoreCase(SearchConstants.OPR_LIKE))
            return like(v, want);
        if (op.equalsIgnoreCase(SearchConstants.OPR_NOTLIKE))
            return !like(v, want);
        if (op.equalsIgnoreCase(SearchConstants.OPR_BETWEEN))
            return compare(attr, v, want) >= 0 && a.getValue2() != null && compare(attr, v, a.getValue2()) <= 0;
        int c = compare(attr, v, want);
        if (op.equals(SearchConstants.OPR_EQUALTO))
            return c == 0;
        if (op.equals(SearchConstants.OPR_NOTEQUALTO))
            return c != 0;
        if (op.equals(SearchConstants.OPR_GREATERTHAN))
            return c > 0;
        if (op.equals(SearchConstants.OPR_LESSTHAN))
            return c < 0;
        if (op.equals(SearchConstants.OPR_GREATERTHANEQUALTO))
            return c >= 0;
        if (op.equals(SearchConstants.OPR_LESSTHANEQUALTO))
            return c <= 0;
        return false;
    }

    /** SQL LIKE: % any text, _ one character, ignoring case. */
    private static boolean like(String value, String pattern)
    {
        StringBuilder re = new StringBuilder();
        // For example "ab%_" becomes the quoted a and b, then ".*" and "."; it matches "abc" and
        // "abxyz" but not "ab".
        for (char ch : pattern.toCharArray()) {
            if (ch == '%')
                re.append(".*");
            else if (ch == '_')
                re.append('.');
            else
                re.append(Pattern.quote(String.valueOf(ch)));
        }
        // matches tests the whole value, and DOTALL lets % also span line breaks.
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** Compares as versions, dates or numbers when the attribute or both texts allow, else as text ignoring case. */
    private static int compare(String attr, String a, String b)
    {
        try {
            // A version column compares as versions and a date column as dates; any failure falls
            // back to text ignoring case.
            if (attr.equalsIgnoreCase(SearchConstants.COL_OVM_VERSIONID))
                return Version.create(a).compareTo(Version.create(b, true));
            if (attr.equalsIgnoreCase(SearchConstants.COL_OVM_CREATEDATE)) {
                SimpleDateFormat f = new SimpleDateFormat(SearchConstants.SEARCH_DATE_FORMAT);
                return f.parse(a).compareTo(f.parse(b));
            }
            // For example "10" against "9" compares numerically and is greater, while "b" against
            // "A" fails to parse and compares as text, also greater.
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        }
        catch (Exception e) {
            return a.compareToIgnoreCase(b);
        }
    }

    // ------------------------------------------------------------------ folders

    /**
     * Returns every folder as a {@link FolderObject} whose ID is its dot separated path, whose
     * parent ID is the path of its parent (empty at the top) and whose package name is the
     * parent path.
     */
    public synchronized List getHierarchyTree() throws LibraryException
    {
        load();
        // Folders implied by object names are added, so "a.b.x" contributes "a.b" and "a" even
        // when neither is in the folder set.
        TreeSet<String> all = new TreeSet<String>(folders);
        for (Rec r : records) {
            String f = r.folder();
            while (f.length() > 0) {
                all.add(f);
                int dot = f.lastIndexOf('.');
                f = (dot < 0) ? "" : f.substring(0, dot);
            }
        }
        List<FolderObject> l = new ArrayList<FolderObject>();
        for (String path : all) {
            int dot = path.lastIndexOf('.');
            String parent = (dot < 0) ? "" : path.substring(0, dot);
            // For example "a.b" gets parent "a" and name "b", and "a" gets parent "" and name "a",
            // because a dot index of -1 plus one is 0.
            FolderObject fo = new FolderObject(path, parent, path.substring(dot + 1), LibraryACLUtils.ALTER_RIGHT);
            fo.setPackageName(parent);
            l.add(fo);
        }
        return l;
    }

    public synchronized void createFolders(String folderPath) throws LibraryException
    {
        checkName(folderPath);
        load();
        addFolders(folderPath);
        save();
    }

    public synchronized void deleteFolder(String folderPath) throws LibraryException
    {
        checkName(folderPath);
        load();
        // The folder counts as found when it is explicit or when any object lies in it or in a
        // subfolder; objects and subfolders are removed with it.
        boolean found = folders.contains(folderPath);
        for (Iterator<Rec> it = records.iterator(); it.hasNext(); ) {
            Rec r = it.next();
            if (inFolder(r.folder(), folderPath)) {
                it.remove();
                deleteData(r);
                found = true;
            }
        }
        for (Iterator<String> it = folders.iterator(); it.hasNext(); ) {
            if (inFolder(it.next(), folderPath))
                it.remove();
        }
        if (!found)
            throw new LibraryObjectNotFoundException(new IString(CLASS, -1, "Library folder {0} not found.", folderPath));
        save();
    }

    /**
     * Renames every folder and object below oldSpec to lie below newSpec; with copy, adds copies
     * instead.
     */
    private void relocate(String oldSpec, String newSpec, boolean copy) throws LibraryException
    {
        checkName(oldSpec);
        checkName(newSpec);
        // Refuses, for example, moving "a" to "a.b", but allows "a" to "ab".
        if (inFolder(newSpec, oldSpec))
            throw new InvalidObjectNameException(new IString(CLASS, -1,
                "Library folder {0} cannot be placed inside itself ({1}).", oldSpec, newSpec));
        load();
        // Every clash is refused before anything moves, so a refused rename leaves the folder whole.
        for (Rec r : records) {
            if (inFolder(r.folder(), oldSpec))
                checkFree(newSpec + r.name.substring(oldSpec.length()), r.version);
        }
        boolean found = false;
        List<String> newFolders = new ArrayList<String>();
        for (Iterator<String> it = folders.iterator(); it.hasNext(); ) {
            String f = it.next();
            if (inFolder(f, oldSpec)) {
                newFolders.add(newSpec + f.substring(oldSpec.length()));
                if (!copy)
                    it.remove();
                found = true;
            }
        }
        // Copies are collected apart and added after the loop, because adding to records while
        // iterating over it would throw a ConcurrentModificationException.
        List<Rec> added = new ArrayList<Rec>();
        for (Rec r : records) {
            String folder = r.folder();
            if (inFolder(folder, oldSpec)) {
                String n = newSpec + r.name.substring(oldSpec.length());
                if (copy)
                    added.add(copyRec(r, n));
                else
                    r.name = n;
                // Each object's new folder is recorded, so folders that were only implied by names
                // still exist after the move.
                newFolders.add(newSpec + folder.substring(oldSpec.length()));
                found = true;
            }
        }
        if (!found)
            throw new LibraryObjectNotFoundException(new IString(CLASS, -1, "Library folder {0} not found.", oldSpec));
        records.addAll(added);
        // addFolders also adds every parent of each new path.
        for (String f : newFolders)
            addFolders(f);
        save();
    }

    public synchronized void renameFolder(String oldSpec, String newSpec) throws LibraryException
    {
        relocate(oldSpec, newSpec, false);
    }

    public synchronized void moveFolder(String sourcePath, String targetPath) throws LibraryException
    {
        // For example "a.b" moved into "c" becomes "c.b", and moved into an empty target it
        // becomes "b" at the top.
        relocate(sourcePath, childPath(sourcePath, targetPath), false);
    }

    public synchronized void copyFolder(String sourcePath, String targetPath) throws LibraryException
    {
        relocate(sourcePath, childPath(sourcePath, targetPath), true);
    }

    /** The path the folder sourcePath gets inside targetPath. */
    private static String childPath(String sourcePath, String targetPath)
    {
        // Without a dot the whole source path is taken as its last part.
        String last = sourcePath.substring(sourcePath.lastIndexOf('.') + 1);
        return (targetPath == null || targetPath.length() == 0) ? last : targetPath + "." + last;
    }

    // ------------------------------------------------------------------ access rights and groups

    public boolean isAccessRightsSupported()
    {
        return false;
    }

    /** Every existing object may be altered. */
    public synchronized String checkAccessRights(String name) throws LibraryException
    {
        load();
        // This only checks that the object exists, throwing when no version does.
        allVersions(name);
        return LibraryACLUtils.ALTER_RIGHT;
    }

    public synchronized String checkAccessRights(String name, Version version) throws LibraryException
    {
        load();
        // Throws when no version matches.
        find(name, version);
        return LibraryACLUtils.ALTER_RIGHT;
    }

    public String checkFolderAccessRights(String folderPath)
    {
        // No check is made that the folder exists.
        return LibraryACLUtils.ALTER_RIGHT;
    }

    public String getAccessTypeinSystemRole(String systemRole)
    {
        return LibraryACLUtils.ALTER_RIGHT;
    }

    /**
     * Changes nothing, because the local library keeps no access lists.
     */
    public void manageAccessRights(String name, List aclObjectList)
    {
    }

    public void manageAccessRights(String name, Version version, List aclObjectList)
    {
    }

    public void renameUserInACL(String oldID, String newID)
    {
    }

    public void addDefaultACL(String folder, int priority, String id, String accessType, String accessLevel)
    {
    }

    public void removeDefaultACL(String folder, int priority, String id, String accessType, String accessLevel)
    {
    }

    public List getFolderAccessList(String folderPath)
    {
        return new ArrayList();
    }

    public void setFolderAccessList(String folderPath, List aclList)
    {
    }

    public List getObjectAccessList(String name)
    {
        return new ArrayList();
    }

    public List getObjectAccessList(String name, Version version)
    {
        return new ArrayList();
    }

    public List getDefaultACL(String folderPath)
    {
        return new ArrayList();
    }

    public void manageDefaultACL(List aclList, String folderPath)
    {
    }

    public void addGroup(String groupName, String groupDescription)
    {
    }

    public void removeGroup(String groupName)
    {
    }

    public void addMember(String groupName, List memberAry)
    {
    }

    public void removeMember(String groupName, List memberAry)
    {
    }

    public void checkGroupACLStatus(String groupName, String userName)
    {
    }

    public void manageGroup(String groupOldName, List groupInfoList)
    {
    }

    public List getAllGroups()
    {
        return new ArrayList();
    }

    public List getAllMembersOfGroup(String groupName)
    {
        return new ArrayList();
    }

    public void updateGroupDescription(String groupName, String description)
    {
    }

    // ------------------------------------------------------------------ notification

    public void setNotificationMode(int notifType, Frame parentFrame)
    {
        // Only the mode is kept; the frame is not stored.
        this.notificationMode = notifType;
    }

    /** Returns the notification mode last set. */
    public int getNotificationMode()
    {
        return notificationMode;
    }

    public synchronized void addPSEStatusLister(PSEStatusListener pseStatusListener)
    {
        if (pseStatusListener != null && !pseListeners.contains(pseStatusListener))
            pseListeners.add(pseStatusListener);
    }

    public synchronized void removePSEStatusListener(PSEStatusListener pseStatusListener)
    {
        pseListeners.remove(pseStatusListener);
    }
}
