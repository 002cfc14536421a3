package com.elranex.library.common;

import com.elranex.common.i18n.IString;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.PublishInfo;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MMReference;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.metamodel.MetaModelImpl;
import com.elranex.system.sdk.metamodel.MetaModelLibraryLoader;
import com.elranex.system.sdk.metamodel.MetaModelSAXHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Library helpers: names of the library object types, and publishing of meta-model jars.
 * <p>
 * A meta-model jar holds one or more descriptors, each named in the jar's manifest with
 * <code>Meta-Model: true</code> (see {@link MetaModelImpl#findMetaModelDescriptors(JarFile)}).
 * A jar with one descriptor is published as it is; a jar with several (such as the
 * installation's <code>lib/components/component.jar</code>) is published as one small jar per
 * descriptor, holding the descriptor and the resources it names. Each is published as a
 * library object of type {@link SearchConstants#LIB_TYPE_METAMODEL} named after the
 * meta-model, with the attributes {@link SearchConstants#MM_NAME} (the subtype, given by the
 * root ancestor) and {@link SearchConstants#PLUGIN_NAME} (one per plug-in type name).
 * <p>
 * A publish command file (<code>update*.pub</code> in <code>lib/components</code>) lists
 * lines <code>publish &lt;jar file&gt; [&lt;meta-model name&gt;]</code>, the jar relative to the
 * command file; lines starting with <code>#</code> are comments.
 */
public class LibraryUtil
{
    private static final transient Class CLASS = LibraryUtil.class;

    /** The name of the installation's system component jar. */
    public static final String COMPONENT_JAR = "component.jar";

    private static final String[] TYPE_NAMES = { "none", "model", "metamodel", "jar", "library", "program", "data" };

    private LibraryUtil()
    {
    }

    /**
     * Returns the name of a library object type.
     *
     * @param type one of SearchConstants.LIB_TYPE_*
     * @return "model", "metamodel", "jar", "library", "program", "data", or "none"
     */
    public static String typeToName(int type)
    {
        if (type < 0 || type >= TYPE_NAMES.length)
            return TYPE_NAMES[0];
        return TYPE_NAMES[type];
    }

    /**
     * Returns the library object type of a type name, ignoring case.
     *
     * @param name a name returned by {@link #typeToName(int)}
     * @return one of SearchConstants.LIB_TYPE_*; LIB_TYPE_NONE for an unknown name
     */
    public static int nameToType(String name)
    {
        if (name != null) {
            for (int i = 0; i < TYPE_NAMES.length; i++) {
                if (TYPE_NAMES[i].equalsIgnoreCase(name.trim()))
                    return i;
            }
        }
        return SearchConstants.LIB_TYPE_NONE;
    }

    /**
     * Returns the installation directory: the home of the system configuration, or else the
     * property <code>fiper.system.esihome</code> or the environment variable
     * <code>FIPER_HOME</code>.
     *
     * @return the directory, or null if none is given
     */
    public static File getInstallationHome()
    {
        File home = null;
        try {
            if (SysFiper.getFiperConfig() != null)
                home = SysFiper.getFiperConfig().getFiperHome();
        }
        catch (Throwable t) {
            home = null;
        }
        if (home == null) {
            String s = System.getProperty("fiper.system.esihome");
            if (s == null || s.length() == 0)
                s = System.getenv("FIPER_HOME");
            if (s != null && s.length() > 0)
                home = new File(s);
        }
        return home;
    }

    /**
     * Returns the directory of the installed component jars, <code>lib/components</code> of the
     * installation directory, or null if there is no installation directory.
     */
    public static File getInstalledComponentsDir()
    {
        File home = getInstallationHome();
        return (home == null) ? null : new File(home, "lib/components");
    }

    /**
     * Reads the first publish command of a publish command file.
     *
     * @param pubFile the command file
     * @return the command, with <code>filename</code> and <code>name</code> set (the name is
     * read from the jar when the command does not give it), or null if there is none
     */
    public static PublishInfo getFirstPublishCommand(File pubFile)
    {
        try {
            List<String[]> cmds = readPublishCommands(pubFile);
            if (cmds.isEmpty())
                return null;
            String[] cmd = cmds.get(0);
            PublishInfo pi = new PublishInfo();
            pi.filename = cmd[0];
            pi.name = cmd[1];
            if (pi.name == null) {
                File jar = new File(pubFile.getParentFile(), cmd[0]);
                if (jar.isFile()) {
                    PublishInfo info = new PublishInfo();
                    getMetaModelInformation(jar, info);
                    pi.name = info.name;
                }
            }
            return pi;
        }
        catch (Exception e) {
            SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "Unable to read publish command file {0}", pubFile));
            return null;
        }
    }

    /** Returns {file, name or null} for each publish command of the file. */
    private static List<String[]> readPublishCommands(File pubFile) throws IOException
    {
        List<String[]> cmds = new ArrayList<String[]>();
        BufferedReader r = new BufferedReader(new FileReader(pubFile));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                StringTokenizer st = new StringTokenizer(line);
                if (!"publish".equalsIgnoreCase(st.nextToken()) || !st.hasMoreTokens())
                    continue;
                String file = st.nextToken();
                String name = st.hasMoreTokens() ? st.nextToken() : null;
                cmds.add(new String[] { file, name });
            }
        }
        finally {
            r.close();
        }
        return cmds;
    }

    /**
     * Fills a PublishInfo from the (first) meta-model descriptor of a jar: name, version,
     * type, subtype, description, feature, the attributes mmtype and ptn, the references, the
     * file name and the author. The contents are not read.
     *
     * @param jar the meta-model jar
     * @param pi the PublishInfo to fill
     * @throws LibraryException if the jar holds no readable descriptor
     */
    public static void getMetaModelInformation(File jar, PublishInfo pi) throws LibraryException
    {
        try {
            JarFile jf = new JarFile(jar);
            try {
                List<String> paths = MetaModelImpl.findMetaModelDescriptors(jf);
                if (paths.isEmpty())
                    throw new LibraryException(new IString(CLASS, -1,
                        "The jar {0} holds no meta-model descriptor.", jar.getAbsolutePath()));
                MetaModelSAXHandler h = MetaModelImpl.parseXML(jf, paths.get(0));
                fillPublishInfo(h, subtypeOf(h, new LinkedHashMap<String, MetaModelSAXHandler>()), pi);
                pi.filename = jar.getName();
            }
            finally {
                jf.close();
            }
        }
        catch (LibraryException e) {
            throw e;
        }
        catch (Exception e) {
            throw new LibraryException(e, new IString(CLASS, -1,
                "Unable to read the meta-model information of {0}.", jar.getAbsolutePath()));
        }
    }

    private static void fillPublishInfo(MetaModelSAXHandler h, String subtype, PublishInfo pi)
    {
        pi.name = h.mMetaModelName;
        pi.version = h.mMetaModelVersion;
        pi.type = SearchConstants.LIB_TYPE_METAMODEL;
        pi.subType = subtype;
        pi.author = SysLibrary.getDefaultAuthor();
        String d = (h.mDescription == null) ? "" : h.mDescription;
        pi.description = (d.length() > Library.descMax) ? d.substring(0, Library.descMax) : d;
        pi.feature = h.mFeature;
        // the root meta-models themselves are not listed when browsing by subtype
        if (subtype != null && h.mSupername != null)
            pi.addNameValue(SearchConstants.MM_NAME, subtype);
        for (Object ptn : h.mPluginTypeNames)
            pi.addNameValue(SearchConstants.PLUGIN_NAME, (String)ptn);
        for (MMReference ref : h.mRefs) {
            if (ref.getPubName() != null && ref.getPubName().length() > 0 && ref.getRefVersion() != null)
                pi.addReference(ref.getPubName(), ref.getRefVersion());
        }
    }

    /**
     * Returns the subtype of a descriptor, following its super names first among the
     * descriptors given and then among the published meta-models.
     */
    private static String subtypeOf(MetaModelSAXHandler h, Map<String, MetaModelSAXHandler> local)
        throws MetaModelException
    {
        String name = h.mMetaModelName;
        String sup = h.mSupername;
        Version supVersion = h.mSuperversion;
        Set<String> seen = new HashSet<String>();
        while (sup != null && seen.add(sup)) {
            MetaModelSAXHandler p = local.get(sup);
            if (p == null) {
                MetaModel m = MetaModelManager.instance().lookupMetaModel(sup,
                    (supVersion == null) ? Version.LATEST : supVersion);
                while (m.getSuper() != null)
                    m = m.getSuper();
                return MetaModelLibraryLoader.subtypeOfRoot(m.getName());
            }
            name = p.mMetaModelName;
            sup = p.mSupername;
            supVersion = p.mSuperversion;
        }
        return MetaModelLibraryLoader.subtypeOfRoot(name);
    }

    /**
     * Publishes the meta-models of the installation (<code>lib/components</code>) to the
     * current library: <code>component.jar</code>, the other jars, then the publish command
     * files <code>update*.pub</code> in name order.
     *
     * @throws LibraryException if the library is not set or publishing fails
     */
    public static void publishInstalledMM() throws LibraryException
    {
        publishInstalledMM(SysLibrary.getLibrary());
    }

    /**
     * Publishes the meta-models of the installation to the given library.
     *
     * @param lib the library
     * @throws LibraryException if there is no installation directory or publishing fails
     */
    public static void publishInstalledMM(Library lib) throws LibraryException
    {
        File dir = getInstalledComponentsDir();
        if (dir == null || !dir.isDirectory())
            throw new LibraryException(new IString(CLASS, -1,
                "The installed components directory {0} does not exist.", dir));
        File comp = new File(dir, COMPONENT_JAR);
        if (comp.isFile())
            publishJar(lib, comp);
        String[] names = dir.list();
        Arrays.sort(names);
        for (String n : names) {
            if (n.endsWith(".jar") && !n.equals(COMPONENT_JAR))
                publishJar(lib, new File(dir, n));
        }
        for (String n : names) {
            if (n.startsWith("update") && n.endsWith(".pub"))
                publishCommands(lib, new File(dir, n));
        }
        SysLog.logDebug(new IString(CLASS, -1, "Published the installed components of {0}", dir));
    }

    /**
     * Publishes a meta-model jar, or the jars of a publish command file (<code>.pub</code>),
     * to the current library.
     *
     * @param file the jar or command file
     * @param pr progress display, or null
     * @throws LibraryException if publishing fails
     */
    public static void publishFile(File file, ProgressRange pr) throws LibraryException
    {
        Library lib = SysLibrary.getLibrary();
        if (pr != null)
            pr.setProgress(file.getName());
        if (file.getName().endsWith(".pub"))
            publishCommands(lib, file);
        else
            publishJar(lib, file);
    }

    private static void publishCommands(Library lib, File pubFile) throws LibraryException
    {
        List<String[]> cmds;
        try {
            cmds = readPublishCommands(pubFile);
        }
        catch (IOException e) {
            throw new LibraryException(e, new IString(CLASS, -1,
                "Unable to read publish command file {0}.", pubFile.getAbsolutePath()));
        }
        for (String[] cmd : cmds)
            publishJar(lib, new File(pubFile.getParentFile(), cmd[0]));
    }

    /**
     * Publishes every meta-model of a jar to a library. A jar with one descriptor is
     * published as it is; each descriptor of a jar with several is published as a jar of its
     * own holding the descriptor and the resources it names, super meta-models first.
     *
     * @param lib the library
     * @param jar the meta-model jar
     * @throws LibraryException if the jar holds no descriptor or publishing fails
     */
    public static void publishJar(Library lib, File jar) throws LibraryException
    {
        try {
            JarFile jf = new JarFile(jar);
            try {
                List<String> paths = MetaModelImpl.findMetaModelDescriptors(jf);
                if (paths.isEmpty())
                    throw new LibraryException(new IString(CLASS, -1,
                        "The jar {0} holds no meta-model descriptor.", jar.getAbsolutePath()));
                Map<String, MetaModelSAXHandler> local = new LinkedHashMap<String, MetaModelSAXHandler>();
                Map<String, String> pathOf = new LinkedHashMap<String, String>();
                for (String p : paths) {
                    MetaModelSAXHandler h = MetaModelImpl.parseXML(jf, p);
                    local.put(h.mMetaModelName, h);
                    pathOf.put(h.mMetaModelName, p);
                }
                Set<String> done = new HashSet<String>();
                for (String name : local.keySet())
                    publishOrdered(lib, jar, jf, local, pathOf, name, done, paths.size() == 1);
            }
            finally {
                jf.close();
            }
        }
        catch (LibraryException e) {
            throw e;
        }
        catch (Exception e) {
            throw new LibraryException(e, new IString(CLASS, -1,
                "Unable to publish the meta-models of {0}.", jar.getAbsolutePath()));
        }
    }

    private static void publishOrdered(Library lib, File jar, JarFile jf, Map<String, MetaModelSAXHandler> local,
        Map<String, String> pathOf, String name, Set<String> done, boolean whole) throws Exception
    {
        if (!done.add(name))
            return;
        MetaModelSAXHandler h = local.get(name);
        if (h.mSupername != null && local.containsKey(h.mSupername))
            publishOrdered(lib, jar, jf, local, pathOf, h.mSupername, done, whole);
        PublishInfo pi = new PublishInfo();
        fillPublishInfo(h, subtypeOf(h, local), pi);
        if (whole) {
            pi.filename = jar.getName();
            pi.theBytes = Files.readAllBytes(jar.toPath());
        }
        else {
            pi.filename = h.mMetaModelName + ".jar";
            pi.theBytes = extractDescriptorJar(jf, pathOf.get(name), h);
        }
        lib.publish(pi);
    }

    /**
     * Builds a jar holding one descriptor of a jar, the resources it names (icon, help,
     * message bundles) and a manifest naming the descriptor.
     */
    private static byte[] extractDescriptorJar(JarFile jf, String path, MetaModelSAXHandler h) throws IOException
    {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Name", path);
        mf.getMainAttributes().putValue(MetaModelImpl.MANIFEST_METAMODEL, "true");
        String bundle = (h.mI18N == null) ? null : h.mI18N.replace('.', '/');
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        JarOutputStream jos = new JarOutputStream(bos, mf);
        for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements(); ) {
            JarEntry e = en.nextElement();
            String n = e.getName();
            boolean take = n.equals(path) || n.equals(h.mIcon) || n.equals(h.mUserHelp)
                || (bundle != null && n.startsWith(bundle) && n.endsWith(".properties"));
            if (!take || e.isDirectory())
                continue;
            jos.putNextEntry(new JarEntry(n));
            InputStream in = jf.getInputStream(e);
            try {
                in.transferTo(jos);
            }
            finally {
                in.close();
            }
            jos.closeEntry();
        }
        jos.close();
        return bos.toByteArray();
    }
}
