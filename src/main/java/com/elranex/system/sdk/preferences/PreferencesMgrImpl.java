package com.elranex.system.sdk.preferences;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.preferences.Preference;
import com.elranex.sdk.preferences.PreferenceSet;
import com.elranex.sdk.preferences.PreferencesMgr;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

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
 * The preference store that {@link PreferencesMgr} and
 * {@link com.elranex.sdk.preferences.GenericPreferencesMgr} load by name. Values are strings
 * kept by subsystem and key; points and dimensions are kept as "x,y" and "width,height".
 * The store is read from the user's preference file when first used and written by
 * {@link #savePreferences()}. The file is <code>preferences.xml</code> in the directory
 * named by the system property <code>fiper.preferences.dir</code>, by default
 * <code>${user.home}/.elranex</code>.
 */
public class PreferencesMgrImpl implements PreferencesMgr.PreferencesMgrProxy
{
    private static final transient Class CLASS = PreferencesMgrImpl.class;

    /** The system property naming the directory of the preference file. */
    public static final String PREFERENCES_DIR_PROPERTY = "fiper.preferences.dir";

    private static PreferencesMgrImpl instance;

    /** subsystem -> (key -> value) */
    private final Map<String, Map<String, String>> store = new TreeMap<String, Map<String, String>>();
    private final File file;

    /**
     * Returns the store of this JVM, reading the preference file on first use.
     */
    public static synchronized PreferencesMgrImpl instance()
    {
        if (instance == null)
            instance = new PreferencesMgrImpl(getPreferencesFile());
        return instance;
    }

    /** Returns the preference file of the current user. */
    public static File getPreferencesFile()
    {
        String dir = System.getProperty(PREFERENCES_DIR_PROPERTY);
        if (dir == null || dir.length() == 0)
            dir = new File(System.getProperty("user.home"), ".elranex").getPath();
        return new File(dir, "preferences.xml");
    }

    /**
     * Creates a store kept in the given file, reading it if it exists.
     *
     * @param file the preference file
     */
    protected PreferencesMgrImpl(File file)
    {
        this.file = file;
        load();
    }

    private synchronized void load()
    {
        if (!file.isFile())
            return;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            Document doc = dbf.newDocumentBuilder().parse(file);
            NodeList subs = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < subs.getLength(); i++) {
                Node n = subs.item(i);
                if (!(n instanceof Element) || !((Element)n).getTagName().equals("subsystem"))
                    continue;
                String sub = ((Element)n).getAttribute("name");
                NodeList prefs = n.getChildNodes();
                for (int j = 0; j < prefs.getLength(); j++) {
                    Node p = prefs.item(j);
                    if (p instanceof Element && ((Element)p).getTagName().equals("pref"))
                        subsystem(sub, true).put(((Element)p).getAttribute("key"), ((Element)p).getAttribute("value"));
                }
            }
        }
        catch (Exception e) {
            SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "Unable to read the preferences {0}", file.getAbsolutePath()));
        }
    }

    private Map<String, String> subsystem(String view, boolean create)
    {
        Map<String, String> m = store.get(view);
        if (m == null && create) {
            m = new TreeMap<String, String>();
            store.put(view, m);
        }
        return m;
    }

    /** Writes all preferences to the preference file. */
    public synchronized void savePreferences()
    {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("preferences");
            doc.appendChild(root);
            for (Map.Entry<String, Map<String, String>> s : store.entrySet()) {
                Element se = doc.createElement("subsystem");
                se.setAttribute("name", s.getKey());
                for (Map.Entry<String, String> p : s.getValue().entrySet()) {
                    Element pe = doc.createElement("pref");
                    pe.setAttribute("key", p.getKey());
                    pe.setAttribute("value", p.getValue());
                    se.appendChild(pe);
                }
                root.appendChild(se);
            }
            file.getAbsoluteFile().getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(tmp));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (Exception e) {
            SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "Unable to save the preferences {0}", file.getAbsolutePath()));
        }
    }

    /**
     * Stores a value. A null value removes the key.
     *
     * @throws IllegalArgumentException if the subsystem or key is null
     */
    public synchronized void put(String view, String name, String value) throws IllegalArgumentException
    {
        if (view == null || name == null)
            throw new IllegalArgumentException(new IString(CLASS, -1,
                "A preference needs a subsystem and a key ({0}, {1}).", view, name).getMessage());
        if (value == null) {
            Map<String, String> m = subsystem(view, false);
            if (m != null)
                m.remove(name);
        }
        else {
            subsystem(view, true).put(name, value);
        }
    }

    public synchronized String get(String view, String name, String defaultValue)
    {
        String v = get(view, name);
        return (v == null) ? defaultValue : v;
    }

    public synchronized String get(String view, String name)
    {
        Map<String, String> m = (view == null) ? null : subsystem(view, false);
        return (m == null || name == null) ? null : m.get(name);
    }

    /** Returns the names of the subsystems that hold preferences. */
    public synchronized Iterator getSubsystemIterator()
    {
        return new ArrayList<String>(store.keySet()).iterator();
    }

    public boolean getBoolean(String view, String name, boolean defaultValue)
    {
        String v = get(view, name);
        return (v == null) ? defaultValue : Boolean.valueOf(v.trim()).booleanValue();
    }

    public void putBoolean(String view, String name, boolean value)
    {
        put(view, name, String.valueOf(value));
    }

    public int getInt(String view, String name, int defaultValue)
    {
        String v = get(view, name);
        if (v == null)
            return defaultValue;
        try {
            return Integer.parseInt(v.trim());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putInt(String view, String name, int value)
    {
        put(view, name, String.valueOf(value));
    }

    public Point getPoint(String view, String name)
    {
        return getPoint(view, name, null);
    }

    public Point getPoint(String view, String name, Point defaultValue)
    {
        int[] xy = parsePair(get(view, name));
        return (xy == null) ? defaultValue : new Point(xy[0], xy[1]);
    }

    public void putPoint(String view, String name, Point point)
    {
        put(view, name, (point == null) ? null : point.x + "," + point.y);
    }

    public Dimension getDimension(String view, String name)
    {
        return getDimension(view, name, null);
    }

    public Dimension getDimension(String view, String name, Dimension defaultValue)
    {
        int[] wh = parsePair(get(view, name));
        return (wh == null) ? defaultValue : new Dimension(wh[0], wh[1]);
    }

    public void putDimension(String view, String name, Dimension dimension)
    {
        put(view, name, (dimension == null) ? null : dimension.width + "," + dimension.height);
    }

    /**
     * Parses "a,b" into two integers.
     *
     * @return the pair, or null if s is null or not of that form
     */
    static int[] parsePair(String s)
    {
        if (s == null)
            return null;
        int comma = s.indexOf(',');
        if (comma < 0)
            return null;
        try {
            return new int[] { Integer.parseInt(s.substring(0, comma).trim()),
                Integer.parseInt(s.substring(comma + 1).trim()) };
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the preferences stored for a subsystem, each of type
     * {@link Preference#TYPE_STRING}.
     *
     * @return the preferences, or null if the subsystem holds none
     */
    public synchronized PreferenceSet getPreferences(String subsystemName)
    {
        Map<String, String> m = subsystem(subsystemName, false);
        if (m == null)
            return null;
        PreferenceSetImpl set = new PreferenceSetImpl(subsystemName);
        for (String key : m.keySet())
            set.addPreference(new PreferenceImpl(subsystemName, key, Preference.TYPE_STRING));
        return set;
    }
}
