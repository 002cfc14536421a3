package com.elranex.system.sdk.metamodel;

import com.elranex.common.i18n.IString;
import com.elranex.library.common.LibraryUtil;
import com.elranex.library.common.SearchConstants;
import com.elranex.library.exception.LibraryException;
import com.elranex.library.exception.LibraryObjectNotFoundException;
import com.elranex.sdk.library.Library;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.metamodel.MMReference;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.metamodel.exceptions.MetaModelNotFoundException;
import com.elranex.sdk.metamodel.exceptions.MetaModelReadException;
import com.elranex.sdk.model.VersionScope;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.library.FileSysLibraryImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

/**
 * The MetaModelManager that reads meta-models from the library of the current connection
 * ({@link SysLibrary#getLibrary()}). A meta-model is a library object of type
 * {@link SearchConstants#LIB_TYPE_METAMODEL} whose contents are its jar; the jar is copied
 * to a cache directory of this JVM and its descriptor read once per name and version.
 * Browsing uses the library attributes {@link SearchConstants#MM_NAME} (the subtype) and
 * {@link SearchConstants#PLUGIN_NAME} (the plug-in type names).
 * <p>
 * When no library has been set (no logon yet), the local library of the installation's
 * <code>standalone.cpr</code> is set up, so that programs that do not log on still find the
 * meta-models. A local library that lacks the system components is given those of the
 * installation (<code>lib/components</code>) first.
 */
public class MetaModelLibraryLoader extends MetaModelManager
{
    private static final transient Class CLASS = MetaModelLibraryLoader.class;

    /** The root meta-models and the subtype of their descendants. */
    private static final String[][] ROOTS = {
        { EsiTypes.COMPONENT, SearchConstants.MM_TYPE_COMPONENT },
        { EsiTypes.VARIABLE, SearchConstants.MM_TYPE_DATATYPE },
        { EsiTypes.PLUGIN, SearchConstants.MM_TYPE_PLUGIN },
        { EsiTypes.VISUAL, SearchConstants.MM_TYPE_VISUAL },
        { EsiTypes.UNIT, SearchConstants.MM_TYPE_UNIT },
        { EsiTypes.LIMIT, SearchConstants.MM_TYPE_LIMIT } };

    /** Meta-models read, by name and then by version. */
    private final Map<String, Map<Version, MetaModelImpl>> cache = new HashMap<String, Map<Version, MetaModelImpl>>();

    /** The library whose system components have been checked. */
    private Library checkedLibrary;

    private File cacheDir;

    /**
     * Creates the manager. The library is looked up on first use.
     */
    public MetaModelLibraryLoader()
    {
    }

    /**
     * Returns the subtype ("component", "datatype", ...) of the meta-models below a root
     * meta-model.
     *
     * @param rootName the name of a root meta-model
     * @return the subtype, or null if the name is not a root
     */
    public static String subtypeOfRoot(String rootName)
    {
        for (int i = 0; i < ROOTS.length; i++) {
            if (ROOTS[i][0].equals(rootName))
                return ROOTS[i][1];
        }
        return null;
    }

    /**
     * Returns the library to read meta-models from.
     */
    protected synchronized Library getLibrary() throws MetaModelException
    {
        Library lib = null;
        try {
            lib = SysLibrary.getLibrary();
        }
        catch (LibraryException e) {
            lib = null;
        }
        catch (RuntimeException e) {
            lib = null;
        }
        catch (LinkageError e) {
            lib = null;
        }
        if (lib == null)
            lib = initStandaloneLibrary();
        if (lib != checkedLibrary) {
            if (lib instanceof FileSysLibraryImpl) {
                try {
                    ((FileSysLibraryImpl)lib).ensureSystemComponents();
                }
                catch (LibraryException e) {
                    throw new MetaModelReadException(e, new IString(CLASS, -1,
                        "Unable to publish the system components to the local library."));
                }
            }
            checkedLibrary = lib;
        }
        return lib;
    }

    /**
     * Sets the library of the installation's standalone profile as the current library.
     */
    private Library initStandaloneLibrary() throws MetaModelException
    {
        File home = LibraryUtil.getInstallationHome();
        File cpr = (home == null) ? null : new File(home, "standalone.cpr");
        if (cpr == null || !cpr.isFile())
            throw new MetaModelReadException(new IString(CLASS, -1,
                "The library is not initialized and no standalone profile was found in the installation directory {0}.",
                home));
        try {
            SysLibrary.setLibrary(new ConnectionProfile(cpr));
            return SysLibrary.getLibrary();
        }
        catch (Exception e) {
            throw new MetaModelReadException(e, new IString(CLASS, -1,
                "Unable to open the library of profile {0}.", cpr.getAbsolutePath()));
        }
    }

    private synchronized File getCacheDir() throws IOException
    {
        if (cacheDir == null) {
            cacheDir = Files.createTempDirectory("elranex-mm").toFile();
            cacheDir.deleteOnExit();
        }
        return cacheDir;
    }

    private static File writeCacheFile(File dir, String name, byte[] bytes) throws IOException
    {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        f.deleteOnExit();
        return f;
    }

    private MetaModelImpl getCached(String name, Version version)
    {
        Map<Version, MetaModelImpl> m = cache.get(name);
        return (m == null) ? null : m.get(version);
    }

    /**
     * Looks up a meta-model by name and version. The version may be a pattern such as
     * {@link Version#LATEST}; the highest published version it includes is taken.
     *
     * @throws MetaModelNotFoundException if no such meta-model is published
     */
    public synchronized MetaModel lookupMetaModel(String metaModelName, Version version,
        MetaModel invokingModule, VersionScope loadedVersionScope) throws MetaModelException
    {
        if (metaModelName == null || metaModelName.length() == 0)
            throw new MetaModelNotFoundException(new IString(CLASS, -1, "No meta-model name given."));
        Version v = (version == null) ? Version.LATEST : version;
        if (v.isSpecific()) {
            MetaModelImpl mm = getCached(metaModelName, v);
            if (mm != null)
                return mm;
        }
        Library lib = getLibrary();
        LibraryRecord rec;
        try {
            rec = lib.fetch(metaModelName, v, false);
        }
        catch (LibraryException e) {
            if (e instanceof LibraryObjectNotFoundException || e.containsType(LibraryObjectNotFoundException.class))
                throw new MetaModelNotFoundException(e, new IString(CLASS, -1,
                    "Meta-model {0} version {1} not found.", metaModelName, v));
            throw new MetaModelReadException(e, new IString(CLASS, -1,
                "Unable to read meta-model {0} version {1} from the library.", metaModelName, v));
        }
        if (rec == null || rec.getType() != SearchConstants.LIB_TYPE_METAMODEL)
            throw new MetaModelNotFoundException(new IString(CLASS, -1,
                "Meta-model {0} version {1} not found.", metaModelName, v));
        MetaModelImpl mm = getCached(metaModelName, rec.getVersion());
        if (mm == null) {
            mm = load(metaModelName, rec);
            Map<Version, MetaModelImpl> m = cache.get(metaModelName);
            if (m == null) {
                m = new HashMap<Version, MetaModelImpl>();
                cache.put(metaModelName, m);
            }
            m.put(rec.getVersion(), mm);
        }
        return mm;
    }

    /**
     * Reads the meta-model of a library record.
     */
    private MetaModelImpl load(String name, LibraryRecord rec) throws MetaModelException
    {
        File jar;
        try {
            jar = writeCacheFile(getCacheDir(), name + "-" + rec.getVersion() + ".jar", rec.getBytes());
        }
        catch (Exception e) {
            throw new MetaModelReadException(e, new IString(CLASS, -1,
                "Unable to read meta-model {0} version {1} from the library.", name, rec.getVersion()));
        }
        try {
            JarFile jf = new JarFile(jar);
            try {
                for (String path : MetaModelImpl.findMetaModelDescriptors(jf)) {
                    MetaModelSAXHandler h = MetaModelImpl.parseXML(jf, path);
                    if (name.equals(h.mMetaModelName))
                        return new MetaModelImpl(h, jar, this);
                }
            }
            finally {
                jf.close();
            }
        }
        catch (IOException e) {
            throw new MetaModelReadException(e, new IString(CLASS, -1,
                "Unable to read meta-model jar {0}.", jar.getAbsolutePath()));
        }
        throw new MetaModelNotFoundException(new IString(CLASS, -1,
            "The library object {0} version {1} holds no descriptor of that meta-model.", name, rec.getVersion()));
    }

    /**
     * Forgets a meta-model that was read, so the next lookup reads it from the library again.
     *
     * @param name the meta-model name
     * @param version the version; null or a pattern forgets all versions of the name
     */
    public synchronized void forgetMetaModel(String name, Version version)
    {
        if (version == null || !version.isSpecific()) {
            cache.remove(name);
        }
        else {
            Map<Version, MetaModelImpl> m = cache.get(name);
            if (m != null)
                m.remove(version);
        }
    }

    /**
     * Copies a library a meta-model references to the cache directory.
     *
     * @param ref the reference
     * @return the local file
     * @throws MetaModelException if the library object cannot be fetched
     */
    synchronized File fetchReference(MMReference ref) throws MetaModelException
    {
        Version v = (ref.getRefVersion() == null) ? Version.LATEST : ref.getRefVersion();
        try {
            LibraryRecord rec = getLibrary().fetch(ref.getPubName(), v, false);
            String fileName = ref.getFileName();
            if (fileName == null || fileName.length() == 0)
                fileName = rec.getObjectName();
            File dir = new File(getCacheDir(), "ref-" + ref.getPubName() + "-" + rec.getVersion());
            dir.mkdirs();
            dir.deleteOnExit();
            File f = writeCacheFile(dir, new File(fileName).getName(), rec.getBytes());
            if (ref instanceof MMReferenceImpl)
                ((MMReferenceImpl)ref).setLoaded(f, rec.getVersion());
            return f;
        }
        catch (Exception e) {
            throw new MetaModelReadException(e, new IString(CLASS, -1,
                "Unable to fetch library {0} version {1}.", ref.getPubName(), v));
        }
    }

    /**
     * Returns the latest version of each meta-model whose library attribute has the given value.
     */
    private List browse(String attribute, String value) throws MetaModelException
    {
        List found;
        try {
            found = getLibrary().find(Arrays.asList(new String[] { attribute }), Arrays.asList(new String[] { value }));
        }
        catch (LibraryException e) {
            throw new MetaModelReadException(e, new IString(CLASS, -1,
                "Unable to search the library for meta-models with {0}={1}.", attribute, value));
        }
        Map<String, Version> latest = new LinkedHashMap<String, Version>();
        for (Iterator it = found.iterator(); it.hasNext(); ) {
            LibraryRecord rec = (LibraryRecord)it.next();
            if (rec.getType() != SearchConstants.LIB_TYPE_METAMODEL)
                continue;
            String name = rec.getFolderPathAndObjectName();
            Version v = latest.get(name);
            if (v == null || rec.getVersion().compareTo(v) > 0)
                latest.put(name, rec.getVersion());
        }
        List<MetaModel> result = new ArrayList<MetaModel>();
        for (Map.Entry<String, Version> e : latest.entrySet())
            result.add(lookupMetaModel(e.getKey(), e.getValue(), null, null));
        Collections.sort(result);
        return result;
    }

    public List browseMetaModelsByPluginTypeName(String pluginTypeName) throws MetaModelException
    {
        return browse(SearchConstants.PLUGIN_NAME, pluginTypeName);
    }

    public List browseBySubtype(String typeName) throws MetaModelException
    {
        return browse(SearchConstants.MM_NAME, typeName);
    }

    /**
     * Returns the names of the component meta-models that are of the given type.
     */
    public List browseAllComponentsOfType(String modelName) throws MetaModelException
    {
        List<String> names = new ArrayList<String>();
        for (Iterator it = browseBySubtype(SearchConstants.MM_TYPE_COMPONENT).iterator(); it.hasNext(); ) {
            MetaModel mm = (MetaModel)it.next();
            if (mm.isOfType(modelName))
                names.add(mm.getName());
        }
        return names;
    }

    /**
     * Returns the meta-models of the given plug-in type name. The component the plug-ins are
     * for does not narrow the list.
     */
    public List browseComponentPluginByTypeName(String component, MetaModel model) throws MetaModelException
    {
        return browseMetaModelsByPluginTypeName(component);
    }
}
