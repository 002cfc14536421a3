package com.elranex.system.sdk.metamodel;

import com.elranex.common.SysLoader;
import com.elranex.common.i18n.IString;
import com.elranex.library.common.SearchConstants;
import com.elranex.sdk.metamodel.MMReference;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.metamodel.exceptions.MetaModelMissingClassException;
import com.elranex.sdk.metamodel.exceptions.MetaModelMissingResourceException;
import com.elranex.sdk.metamodel.exceptions.MetaModelParseException;
import com.elranex.sdk.metamodel.exceptions.MetaModelValidationException;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.SystemExtension;
import com.elranex.sdk.preferences.PreferenceSet;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.preferences.PreferenceImpl;
import com.elranex.system.sdk.preferences.PreferenceSetImpl;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * A MetaModel read from a meta-model jar: the descriptor named in the jar's manifest,
 * the resources beside it (icons, help, message bundles) and the libraries it references.
 * Classes are loaded through a class loader over the jar and its libraries whose parent is
 * the loader of the super meta-model, so a plug-in sees the classes of the plug-ins it
 * extends and, at the root, those of the system class loader.
 */
public class MetaModelImpl implements MetaModel
{
    private static final transient Class CLASS = MetaModelImpl.class;

    /** The manifest attribute marking a meta-model descriptor. */
    public static final String MANIFEST_METAMODEL = "Meta-Model";

    private final MetaModelSAXHandler desc;
    private final File jarFile;
    private final MetaModelLibraryLoader manager;

    private MetaModel superModel;
    private boolean superResolved;
    private ClassLoader loader;
    private List<Variable> ownProperties;
    private List<Variable> ownParameters;
    private List<Variable> ownSubflow;
    private PreferenceSetImpl preferences;
    private ResourceBundle bundle;
    private boolean bundleResolved;

    /**
     * Creates a meta-model from its parsed descriptor.
     *
     * @param desc the parsed descriptor
     * @param jarFile the local copy of the jar it was read from, may be null
     * @param manager the manager that looks up the super meta-model and the libraries
     */
    public MetaModelImpl(MetaModelSAXHandler desc, File jarFile, MetaModelLibraryLoader manager)
    {
        this.desc = desc;
        this.jarFile = jarFile;
        this.manager = manager;
    }

    // ------------------------------------------------------------------ static helpers

    /**
     * Reads the meta-model descriptor of a jar.
     *
     * @param jar the meta-model jar
     * @return the parsed descriptor
     * @throws Exception if the jar has no valid descriptor or it cannot be read
     */
    public static MetaModelSAXHandler parseXML(File jar) throws Exception
    {
        JarFile jf = new JarFile(jar);
        try {
            String path = findMetaModelDescriptor(jf);
            return parseXML(jf, path);
        }
        finally {
            jf.close();
        }
    }

    /**
     * Reads one descriptor of a jar.
     *
     * @param jf the open jar
     * @param path the jar path of the descriptor
     * @return the parsed descriptor
     * @throws MetaModelException if it cannot be read or parsed
     */
    public static MetaModelSAXHandler parseXML(JarFile jf, String path) throws MetaModelException
    {
        JarEntry entry = jf.getJarEntry(path);
        if (entry == null)
            throw new MetaModelValidationException(new IString(CLASS, -1,
                "Meta-model descriptor {0} not found in {1}.", path, jf.getName()));
        try {
            InputStream in = jf.getInputStream(entry);
            try {
                return parseXML(in);
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            throw new MetaModelParseException(e, new IString(CLASS, -1,
                "Unable to read meta-model descriptor {0} of {1}.", path, jf.getName()));
        }
    }

    /**
     * Reads a descriptor from a stream.
     *
     * @param in the descriptor XML
     * @return the parsed descriptor
     * @throws MetaModelParseException if the XML is not a valid descriptor
     */
    public static MetaModelSAXHandler parseXML(InputStream in) throws MetaModelParseException
    {
        MetaModelSAXHandler handler = new MetaModelSAXHandler();
        try {
            SAXParserFactory f = SAXParserFactory.newInstance();
            f.setNamespaceAware(false);
            f.setValidating(false);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(in), handler);
        }
        catch (Exception e) {
            throw new MetaModelParseException(e, new IString(CLASS, -1,
                "Unable to parse meta-model descriptor: {0}", e.getMessage()));
        }
        return handler;
    }

    /**
     * Returns the jar path of the single meta-model descriptor of a jar: the manifest entry
     * (main section <code>Name</code>, or a named section) marked <code>Meta-Model: true</code>.
     *
     * @param jf the jar
     * @return the jar path of the descriptor
     * @throws MetaModelValidationException if the jar does not hold exactly one descriptor
     */
    public static String findMetaModelDescriptor(JarFile jf) throws MetaModelValidationException
    {
        List<String> all = findMetaModelDescriptors(jf);
        if (all.size() != 1)
            throw new MetaModelValidationException(new IString(CLASS, -1,
                "The jar {0} holds {1} meta-model descriptors; one is expected.",
                jf.getName(), Integer.valueOf(all.size())));
        return all.get(0);
    }

    /**
     * Returns the jar paths of all meta-model descriptors that the manifest of a jar marks
     * with <code>Meta-Model: true</code>, in manifest order.
     *
     * @param jf the jar
     * @return the descriptor paths; empty if there are none
     * @throws MetaModelValidationException if the manifest cannot be read or names a missing entry
     */
    public static List<String> findMetaModelDescriptors(JarFile jf) throws MetaModelValidationException
    {
        List<String> result = new ArrayList<String>();
        Manifest mf;
        try {
            mf = jf.getManifest();
        }
        catch (IOException e) {
            throw new MetaModelValidationException(e, new IString(CLASS, -1,
                "Unable to read the manifest of {0}.", jf.getName()));
        }
        if (mf != null) {
            Attributes main = mf.getMainAttributes();
            String name = main.getValue("Name");
            if (name != null && "true".equalsIgnoreCase(main.getValue(MANIFEST_METAMODEL)))
                result.add(name.trim());
            for (Map.Entry<String, Attributes> e : mf.getEntries().entrySet()) {
                if ("true".equalsIgnoreCase(e.getValue().getValue(MANIFEST_METAMODEL))
                    && !result.contains(e.getKey()))
                    result.add(e.getKey());
            }
        }
        for (String path : result) {
            if (jf.getJarEntry(path) == null)
                throw new MetaModelValidationException(new IString(CLASS, -1,
                    "The manifest of {0} names the meta-model descriptor {1}, which the jar does not hold.",
                    jf.getName(), path));
        }
        return result;
    }

    /**
     * Returns the properties that a descriptor itself declares, by name in document order.
     * Properties the super meta-model declares are left out unless the descriptor declares
     * them again (with another value).
     *
     * @param handler the parsed descriptor
     * @param superModel the super meta-model, may be null
     * @return the properties, by name
     * @throws MetaModelException if the variables cannot be read
     */
    public static Map<String, DtVariable> getPropertyListImpl(MetaModelSAXHandler handler, MetaModel superModel)
        throws MetaModelException
    {
        Map<String, DtVariable> result = new LinkedHashMap<String, DtVariable>();
        for (DtVariable v : readVariables(handler.mMetaModelName, handler.mVariablesXml)) {
            try {
                if (v.getRole() == Variable.ROLE_PROPERTY)
                    result.put(v.getName(), v);
            }
            catch (Exception e) {
                throw new MetaModelException(e);
            }
        }
        return result;
    }

    private static List<DtVariable> readVariables(String mmName, String xml) throws MetaModelException
    {
        if (xml == null)
            return Collections.emptyList();
        try {
            List<DtVariable> l = DtUtils.stringToVariableList(xml);
            return (l == null) ? Collections.<DtVariable>emptyList() : l;
        }
        catch (Exception e) {
            throw new MetaModelParseException(e, new IString(CLASS, -1,
                "Unable to read the variables of meta-model {0}.", mmName));
        }
    }

    // ------------------------------------------------------------------ identity

    /** Returns the parsed descriptor. */
    public MetaModelSAXHandler getDescriptor()
    {
        return desc;
    }

    /** Returns the local copy of the meta-model jar, or null. */
    public File getJarFile()
    {
        return jarFile;
    }

    public String getName()
    {
        return desc.mMetaModelName;
    }

    public Version getVersion()
    {
        return desc.mMetaModelVersion;
    }

    public String getFeature()
    {
        return desc.mFeature;
    }

    public Collection<String> getPluginTypeNameList()
    {
        return Collections.unmodifiableList(desc.mPluginTypeNames);
    }

    public String getDisplayName() throws MetaModelException
    {
        String s = resolveI18n(desc.mDisplayName);
        return (s == null) ? getName() : s;
    }

    /** Returns the description, or null if the descriptor gives none. */
    public String getDescription() throws MetaModelException
    {
        return resolveI18n(desc.mDescription);
    }

    public String getLongDescription() throws MetaModelException
    {
        return resolveI18n(desc.mLongDescription);
    }

    /** Replaces an "i18n:key" text by the bundle's message; other texts are returned as given. */
    private String resolveI18n(String s) throws MetaModelException
    {
        if (s != null && s.startsWith("i18n:")) {
            ResourceBundle rb = getResourceBundle();
            if (rb != null) {
                try {
                    return rb.getString(s.substring(5));
                }
                catch (MissingResourceException e) {
                    // fall back to the key
                }
            }
            return s.substring(5);
        }
        return s;
    }

    public String getMessage(String key) throws MetaModelException
    {
        ResourceBundle rb = getResourceBundle();
        if (rb == null)
            throw new MetaModelMissingResourceException(new IString(CLASS, -1,
                "Meta-model {0} has no message resources.", getName()));
        try {
            return rb.getString(key);
        }
        catch (MissingResourceException e) {
            throw new MetaModelMissingResourceException(e, new IString(CLASS, -1,
                "Meta-model {0} has no message \"{1}\".", getName(), key));
        }
    }

    public synchronized ResourceBundle getResourceBundle() throws MetaModelException
    {
        if (!bundleResolved) {
            if (desc.mI18N != null) {
                try {
                    bundle = ResourceBundle.getBundle(desc.mI18N, Locale.getDefault(), getLoader());
                }
                catch (MissingResourceException e) {
                    throw new MetaModelMissingResourceException(e, new IString(CLASS, -1,
                        "Message resources {0} of meta-model {1} not found.", desc.mI18N, getName()));
                }
            }
            bundleResolved = true;
        }
        return bundle;
    }

    // ------------------------------------------------------------------ hierarchy

    public synchronized MetaModel getSuper() throws MetaModelException
    {
        if (!superResolved) {
            if (desc.mSupername != null) {
                Version v = (desc.mSuperversion == null) ? Version.LATEST : desc.mSuperversion;
                superModel = manager.lookupMetaModel(desc.mSupername, v, this, null);
            }
            superResolved = true;
        }
        return superModel;
    }

    public MetaModel getParentMetaModel()
    {
        try {
            return getSuper();
        }
        catch (MetaModelException e) {
            return null;
        }
    }

    public boolean isOfType(MetaModel type) throws MetaModelException
    {
        if (type == null)
            return false;
        return isOfType(type.getName());
    }

    public boolean isOfType(String className) throws MetaModelException
    {
        if (className == null)
            return false;
        for (MetaModel m = this; m != null; m = m.getSuper()) {
            if (className.equals(m.getName()))
                return true;
        }
        return false;
    }

    /**
     * Returns the library subtype of this meta-model ("component", "datatype", "plug-in",
     * "visual", "unit" or "limit"), given by its root ancestor, or null.
     */
    public String getSubtype() throws MetaModelException
    {
        MetaModel root = this;
        while (root.getSuper() != null)
            root = root.getSuper();
        return MetaModelLibraryLoader.subtypeOfRoot(root.getName());
    }

    // ------------------------------------------------------------------ classes

    public synchronized ClassLoader getLoader() throws MetaModelException
    {
        if (loader == null) {
            MetaModel sup = getSuper();
            ClassLoader parent = (sup != null) ? sup.getLoader() : defaultParentLoader();
            List<URL> urls = new ArrayList<URL>();
            try {
                if (jarFile != null)
                    urls.add(jarFile.toURI().toURL());
                for (MMReference ref : desc.mRefs) {
                    int type = ref.getLibraryType();
                    if (type == SearchConstants.LIB_TYPE_JAR || type == SearchConstants.LIB_TYPE_LIB) {
                        File f = manager.fetchReference(ref);
                        if (f != null && f.getName().toLowerCase().endsWith(".jar"))
                            urls.add(f.toURI().toURL());
                    }
                    else if (type == SearchConstants.LIB_TYPE_METAMODEL) {
                        MetaModel mm = manager.lookupMetaModel(ref.getPubName(), ref.getRefVersion(), this, null);
                        if (mm instanceof MetaModelImpl && ((MetaModelImpl)mm).getJarFile() != null)
                            urls.add(((MetaModelImpl)mm).getJarFile().toURI().toURL());
                    }
                }
            }
            catch (IOException e) {
                throw new MetaModelMissingResourceException(e, new IString(CLASS, -1,
                    "Unable to build the class loader of meta-model {0}.", getName()));
            }
            loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
        }
        return loader;
    }

    private static ClassLoader defaultParentLoader()
    {
        ClassLoader cl = null;
        try {
            cl = SysLoader.getLoader();
        }
        catch (Throwable t) {
            // use the loader of this class
        }
        return (cl != null) ? cl : MetaModelImpl.class.getClassLoader();
    }

    /**
     * Loads a class through this meta-model's loader and creates an instance of it, if it
     * implements the given interface. A SystemExtension is given this meta-model.
     *
     * @param className the class name, may be null
     * @param iface the interface required, or null for any
     * @return the instance, or null if className is null or the class does not implement iface
     * @throws MetaModelException if the class cannot be loaded or created
     */
    public Object createInstance(String className, Class<?> iface) throws MetaModelException
    {
        if (className == null)
            return null;
        Class<?> c;
        try {
            c = Class.forName(className, true, getLoader());
        }
        catch (ClassNotFoundException e) {
            throw new MetaModelMissingClassException(e, new IString(CLASS, -1,
                "Class {0} of meta-model {1} not found.", className, getName()));
        }
        catch (LinkageError e) {
            throw new MetaModelMissingClassException(e, new IString(CLASS, -1,
                "Class {0} of meta-model {1} cannot be loaded.", className, getName()));
        }
        if (iface != null && !iface.isAssignableFrom(c))
            return null;
        Object o;
        try {
            o = c.getDeclaredConstructor().newInstance();
        }
        catch (InvocationTargetException e) {
            throw new MetaModelException(e.getCause(), new IString(CLASS, -1,
                "Class {0} of meta-model {1} failed in its constructor.", className, getName()));
        }
        catch (Exception e) {
            throw new MetaModelException(e, new IString(CLASS, -1,
                "Unable to create an instance of class {0} of meta-model {1}.", className, getName()));
        }
        if (o instanceof SystemExtension)
            ((SystemExtension)o).setMetaModel(this);
        return o;
    }

    /** Returns the first class name of the collection whose class implements iface, or null. */
    private Object createFirst(Collection<String> classNames, Class<?> iface) throws MetaModelException
    {
        for (String cn : classNames) {
            Object o = createInstance(cn, iface);
            if (o != null)
                return o;
        }
        return null;
    }

    public Object getRuntimeClassInstance(Class<?> interface1) throws MetaModelException
    {
        return createFirst(desc.mRuntimes.values(), interface1);
    }

    public Object getEditorClassInstance(Class<?> interface1) throws MetaModelException
    {
        List<String> all = new ArrayList<String>();
        for (Map<String, String> m : desc.mEditors.values())
            all.addAll(m.values());
        return createFirst(all, interface1);
    }

    public Object getEditorClassInstance(Class<?> interface1, String editorClass) throws MetaModelException
    {
        return createInstance(editorClass, interface1);
    }

    public Object getPreferencesPanelClassInstance(Class<?> interface1) throws MetaModelException
    {
        return createInstance(desc.mPreferencesPanel, interface1);
    }

    public Object getPostProcessorClassInstance(Class<?> postProcessorInterface) throws MetaModelException
    {
        return createInstance(desc.mPostProcessor, postProcessorInterface);
    }

    public Object getHandlerClassInstance(Class<?> handlerInterface) throws MetaModelException
    {
        return createFirst(desc.mHandlers, handlerInterface);
    }

    public Object getHandlerDefaultClassInstance() throws MetaModelException
    {
        return createInstance(desc.mHandlerDefault, null);
    }

    public Object getVisualizerClassInstance(Class<?> visualizerInterface) throws MetaModelException
    {
        return createInstance(desc.mVisualizer, visualizerInterface);
    }

    public HashMap<String, String> getRunTimeClassList()
    {
        return new HashMap<String, String>(desc.mRuntimes);
    }

    public HashMap<String, HashMap<String, String>> getEditorClassList()
    {
        HashMap<String, HashMap<String, String>> result = new HashMap<String, HashMap<String, String>>();
        for (Map.Entry<String, Map<String, String>> e : desc.mEditors.entrySet())
            result.put(e.getKey(), new HashMap<String, String>(e.getValue()));
        return result;
    }

    // ------------------------------------------------------------------ variables

    private synchronized void readOwnVariables() throws MetaModelException
    {
        if (ownProperties != null)
            return;
        List<Variable> props = new ArrayList<Variable>();
        List<Variable> parms = new ArrayList<Variable>();
        List<Variable> subflow = new ArrayList<Variable>();
        try {
            for (DtVariable v : readVariables(getName(), desc.mVariablesXml)) {
                int role = v.getRole();
                if (role == Variable.ROLE_PROPERTY)
                    props.add(v);
                else if (role == Variable.ROLE_SUBFLOW)
                    subflow.add(v);
                else
                    parms.add(v);
            }
        }
        catch (MetaModelException e) {
            throw e;
        }
        catch (Exception e) {
            throw new MetaModelParseException(e, new IString(CLASS, -1,
                "Unable to read the variables of meta-model {0}.", getName()));
        }
        ownParameters = parms;
        ownSubflow = subflow;
        ownProperties = props;
    }

    /**
     * Joins inherited and own variables; an own variable replaces an inherited one of the same
     * name, in the inherited one's place.
     */
    private static List<Variable> merge(List<Variable> inherited, List<Variable> own)
    {
        LinkedHashMap<String, Variable> m = new LinkedHashMap<String, Variable>();
        for (Variable v : inherited)
            m.put(v.getName(), v);
        for (Variable v : own)
            m.put(v.getName(), v);
        return new ArrayList<Variable>(m.values());
    }

    private static Variable byName(List<Variable> l, String name)
    {
        for (Variable v : l) {
            if (v.getName().equals(name))
                return v;
        }
        return null;
    }

    public List<Variable> getPropertyList() throws MetaModelException
    {
        return getPropertyList(PROPERTIES_ALL);
    }

    public List<Variable> getPropertyList(int filter) throws MetaModelException
    {
        readOwnVariables();
        MetaModel sup = getSuper();
        List<Variable> inherited = (sup == null) ? new ArrayList<Variable>() : sup.getPropertyList(PROPERTIES_ALL);
        switch (filter) {
            case PROPERTIES_MINE_ONLY:
                return new ArrayList<Variable>(ownProperties);
            case PROPERTIES_PARENT_ONLY:
                return inherited;
            default:
                return merge(inherited, ownProperties);
        }
    }

    public Variable getProperty(String name) throws MetaModelException
    {
        return byName(getPropertyList(PROPERTIES_ALL), name);
    }

    public boolean hasProperty(String name) throws MetaModelException
    {
        return getProperty(name) != null;
    }

    public List<Variable> getSubflowVariableList() throws MetaModelException
    {
        readOwnVariables();
        MetaModel sup = getSuper();
        return merge((sup == null) ? new ArrayList<Variable>() : sup.getSubflowVariableList(), ownSubflow);
    }

    public Variable getSubflowVariable(String name) throws MetaModelException
    {
        return byName(getSubflowVariableList(), name);
    }

    public List<Variable> getParameterList() throws MetaModelException
    {
        readOwnVariables();
        MetaModel sup = getSuper();
        return merge((sup == null) ? new ArrayList<Variable>() : sup.getParameterList(), ownParameters);
    }

    public Variable getParameter(String name) throws MetaModelException
    {
        return byName(getParameterList(), name);
    }

    /**
     * Returns the preferences of this meta-model and its super meta-models. Their values are
     * kept by the PreferencesMgr under the subsystem named after this meta-model, and default
     * to the values of the descriptor.
     */
    public synchronized PreferenceSet getPreferences() throws MetaModelException
    {
        if (preferences == null) {
            List<Variable> own = new ArrayList<Variable>();
            for (DtVariable v : readVariables(getName(), desc.mPreferencesXml))
                own.add(v);
            MetaModel sup = getSuper();
            List<Variable> inherited = new ArrayList<Variable>();
            if (sup != null) {
                for (Iterator it = sup.getPreferences().getPreferences().iterator(); it.hasNext(); )
                    inherited.add(((com.elranex.sdk.preferences.Preference)it.next()).getVariable());
            }
            PreferenceSetImpl set = new PreferenceSetImpl(getName());
            for (Variable v : merge(inherited, own)) {
                if (v instanceof ScalarVariable)
                    set.addPreference(new PreferenceImpl(getName(), (ScalarVariable)v));
            }
            preferences = set;
        }
        return preferences;
    }

    // ------------------------------------------------------------------ resources

    public ImageIcon getIcon(int size) throws MetaModelException
    {
        ImageIcon icon = getIcon();
        if (icon == null || size <= 0 || (icon.getIconWidth() == size && icon.getIconHeight() == size))
            return icon;
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    public ImageIcon getIcon() throws MetaModelException
    {
        byte[] b = getIconBytes();
        return (b == null) ? null : new ImageIcon(b);
    }

    public byte[] getIconBytes() throws MetaModelException
    {
        if (desc.mIcon == null)
            return null;
        URL url = getLoader().getResource(desc.mIcon);
        if (url == null)
            return null;
        try {
            InputStream in = url.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            throw new MetaModelMissingResourceException(e, new IString(CLASS, -1,
                "Unable to read icon {0} of meta-model {1}.", desc.mIcon, getName()));
        }
    }

    /**
     * Returns the help path if the help is of the given type. The type is the descriptor's
     * <code>type</code> attribute of <code>UserHelp</code> (html, javahelp, htmlzip, elranex),
     * or else follows from the file extension (.jar javahelp, .zip htmlzip, other html).
     */
    public String getUserHelp(int type)
    {
        if (desc.mUserHelp == null)
            return null;
        int t;
        String ht = desc.mUserHelpType;
        String lower = desc.mUserHelp.toLowerCase();
        if (ht != null) {
            ht = ht.toLowerCase();
            if (ht.equals("javahelp"))
                t = HELP_TYPE_JAVAHELP;
            else if (ht.equals("htmlzip") || ht.equals("zip"))
                t = HELP_TYPE_HTML_ZIP;
            else if (ht.equals("elranex"))
                t = HELP_TYPE_HTML_ELRANEX;
            else
                t = HELP_TYPE_HTML;
        }
        else if (lower.endsWith(".jar"))
            t = HELP_TYPE_JAVAHELP;
        else if (lower.endsWith(".zip"))
            t = HELP_TYPE_HTML_ZIP;
        else
            t = HELP_TYPE_HTML;
        return (t == type) ? desc.mUserHelp : null;
    }

    public String getHelpIndexName()
    {
        return desc.mHelpIndex;
    }

    public Collection<MMReference> getReferenceList()
    {
        return Collections.unmodifiableList(desc.mRefs);
    }

    public MMReference getReference(String id)
    {
        for (MMReference r : desc.mRefs) {
            if (id != null && id.equals(r.getId()))
                return r;
        }
        return null;
    }

    // ------------------------------------------------------------------ object

    public int compareTo(MetaModel o)
    {
        int rc = getName().compareTo(o.getName());
        if (rc == 0) {
            try {
                rc = getVersion().compareTo(o.getVersion());
            }
            catch (MetaModelException e) {
                rc = 0;
            }
        }
        return rc;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof MetaModel))
            return false;
        MetaModel o = (MetaModel)obj;
        try {
            return getName().equals(o.getName()) && getVersion().equals(o.getVersion());
        }
        catch (MetaModelException e) {
            return false;
        }
    }

    public int hashCode()
    {
        return getName().hashCode();
    }

    public String toString()
    {
        return getName() + "-" + getVersion();
    }
}
