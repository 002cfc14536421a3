package com.elranex.system.sdk.metamodel;

import com.elranex.library.common.LibraryUtil;
import com.elranex.sdk.metamodel.MMReference;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a meta-model descriptor, the XML file that a plug-in jar names in its manifest:
 * <pre>
 * &lt;MetaModel name=".." version=".." supername=".." superversion=".."&gt;
 *   &lt;Requires&gt;&lt;SystemRelease&gt;2.1+&lt;/SystemRelease&gt;
 *     &lt;Reference name=".." version=".." type="jar|library|program|data|metamodel"
 *        filename=".." libname=".." id=".." platforms="a;b" sharedloader="true"/&gt;&lt;/Requires&gt;
 *   &lt;DisplayName/&gt; &lt;Description/&gt; &lt;LongDescription/&gt; &lt;Feature/&gt; &lt;I18N&gt;pkg.Messages&lt;/I18N&gt;
 *   &lt;Editor type=".." name=".."&gt;class&lt;/Editor&gt; &lt;UserHelp type=".." index=".." helpset=".."&gt;path&lt;/UserHelp&gt;
 *   &lt;Icon&gt;path&lt;/Icon&gt; &lt;Runtime type=".."&gt;class&lt;/Runtime&gt; &lt;PluginTypeName&gt;..&lt;/PluginTypeName&gt;
 *   &lt;PreferencesPanel&gt;class&lt;/PreferencesPanel&gt; &lt;PostProcessor&gt;class&lt;/PostProcessor&gt;
 *   &lt;Handler default="true"&gt;class&lt;/Handler&gt; &lt;Visualizer&gt;class&lt;/Visualizer&gt;
 *   &lt;Variables&gt;..Variable elements..&lt;/Variables&gt; &lt;Preferences&gt;..Variable elements..&lt;/Preferences&gt;
 * &lt;/MetaModel&gt;
 * </pre>
 * The <code>Variables</code> and <code>Preferences</code> elements are kept as XML text, to be
 * read into variables by the model reader when they are first asked for.
 */
public class MetaModelSAXHandler extends DefaultHandler
{
    private static final transient Class CLASS = MetaModelSAXHandler.class;

    /** The meta-model name. */
    public String mMetaModelName;
    /** The meta-model version. */
    public Version mMetaModelVersion;
    /** The name of the super (parent) meta-model, or null. */
    public String mSupername;
    /** The version (pattern) of the super meta-model, or null. */
    public Version mSuperversion;
    /** The optional feature. */
    public String mFeature;
    /** The required system release, e.g. "2.1+", or null. */
    public String mSystemRelease;
    /** The libraries needed, as {@link MMReference}s. */
    public List<MMReference> mRefs = new ArrayList<MMReference>();
    /** The plug-in type names, as Strings. */
    public List mPluginTypeNames = new ArrayList();

    /** The display name, may start with "i18n:". */
    public String mDisplayName;
    /** The description. */
    public String mDescription;
    /** The long description. */
    public String mLongDescription;
    /** The base name of the resource bundle, or null. */
    public String mI18N;
    /** The icon resource path, or null. */
    public String mIcon;
    /** The user help resource path, or null. */
    public String mUserHelp;
    /** The type attribute of the user help, or null. */
    public String mUserHelpType;
    /** The index (or helpset) attribute of the user help, or null. */
    public String mHelpIndex;
    /** The runtime classes by runtime type ("" when the type is not given), in document order. */
    public Map<String, String> mRuntimes = new LinkedHashMap<String, String>();
    /** The editor classes: editor type to (editor name to class). */
    public Map<String, Map<String, String>> mEditors = new LinkedHashMap<String, Map<String, String>>();
    /** The preference panel class, or null. */
    public String mPreferencesPanel;
    /** The post-processor class, or null. */
    public String mPostProcessor;
    /** The handler classes, in document order. */
    public List<String> mHandlers = new ArrayList<String>();
    /** The default handler class, or null. */
    public String mHandlerDefault;
    /** The visualizer class, or null. */
    public String mVisualizer;
    /** The <code>&lt;Variables&gt;</code> element as XML text, or null. */
    public String mVariablesXml;
    /** The <code>&lt;Preferences&gt;</code> element as XML text, or null. */
    public String mPreferencesXml;

    private StringBuilder text = new StringBuilder();
    private StringBuilder captured;
    private int captureDepth;
    private Attributes currentAttrs;
    private int depth;

    /**
     * Returns the super (parent) meta-model, looked up through the MetaModelManager.
     *
     * @return the super meta-model, or null if this meta-model has none
     * @throws MetaModelException if the super meta-model cannot be found
     */
    public MetaModel getSuper() throws MetaModelException
    {
        if (mSupername == null || mSupername.length() == 0)
            return null;
        Version v = (mSuperversion == null) ? Version.LATEST : mSuperversion;
        return MetaModelManager.instance().lookupMetaModel(mSupername, v);
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs)
        throws SAXException
    {
        depth++;
        if (captured != null) {
            captureDepth++;
            appendStartTag(qName, attrs);
            return;
        }
        text.setLength(0);
        // the parser may reuse its Attributes object once startElement returns
        currentAttrs = new org.xml.sax.helpers.AttributesImpl(attrs);
        if (depth == 1) {
            if (!"MetaModel".equals(qName))
                throw new SAXException("Not a meta-model descriptor: root element <" + qName + ">");
            mMetaModelName = trimToNull(attrs.getValue("name"));
            mMetaModelVersion = toVersion(attrs.getValue("version"), false);
            mSupername = trimToNull(attrs.getValue("supername"));
            mSuperversion = toVersion(attrs.getValue("superversion"), true);
        }
        else if ("Reference".equals(qName)) {
            String type = attrs.getValue("type");
            mRefs.add(new MMReferenceImpl(attrs.getValue("id"), attrs.getValue("name"),
                attrs.getValue("filename"), attrs.getValue("libname"),
                toVersion(attrs.getValue("version"), true),
                (type == null) ? 0 : LibraryUtil.nameToType(type),
                attrs.getValue("platforms"), "true".equalsIgnoreCase(attrs.getValue("sharedloader"))));
        }
        else if ("Variables".equals(qName) || "Preferences".equals(qName)) {
            captured = new StringBuilder();
            captureDepth = 1;
            appendStartTag(qName, attrs);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        depth--;
        if (captured != null) {
            captured.append("</").append(qName).append('>');
            if (--captureDepth == 0) {
                if ("Variables".equals(qName))
                    mVariablesXml = captured.toString();
                else
                    mPreferencesXml = captured.toString();
                captured = null;
            }
            return;
        }
        String value = trimToNull(text.toString());
        text.setLength(0);
        if ("SystemRelease".equals(qName))
            mSystemRelease = value;
        else if ("DisplayName".equals(qName))
            mDisplayName = value;
        else if ("Description".equals(qName))
            mDescription = value;
        else if ("LongDescription".equals(qName))
            mLongDescription = value;
        else if ("Feature".equals(qName))
            mFeature = value;
        else if ("I18N".equals(qName))
            mI18N = value;
        else if ("Icon".equals(qName))
            mIcon = value;
        else if ("UserHelp".equals(qName)) {
            mUserHelp = value;
            mUserHelpType = currentAttrs.getValue("type");
            mHelpIndex = currentAttrs.getValue("index");
            if (mHelpIndex == null)
                mHelpIndex = currentAttrs.getValue("helpset");
        }
        else if ("Runtime".equals(qName)) {
            if (value != null) {
                String type = currentAttrs.getValue("type");
                mRuntimes.put(type == null ? "" : type, value);
            }
        }
        else if ("Editor".equals(qName)) {
            if (value != null) {
                String type = currentAttrs.getValue("type");
                String name = currentAttrs.getValue("name");
                type = (type == null) ? "" : type;
                Map<String, String> m = mEditors.get(type);
                if (m == null) {
                    m = new LinkedHashMap<String, String>();
                    mEditors.put(type, m);
                }
                m.put(name == null ? "Standard" : name, value);
            }
        }
        else if ("PluginTypeName".equals(qName)) {
            if (value != null && !mPluginTypeNames.contains(value))
                mPluginTypeNames.add(value);
        }
        else if ("PreferencesPanel".equals(qName))
            mPreferencesPanel = value;
        else if ("PostProcessor".equals(qName))
            mPostProcessor = value;
        else if ("Handler".equals(qName)) {
            if (value != null) {
                mHandlers.add(value);
                if ("true".equalsIgnoreCase(currentAttrs.getValue("default")))
                    mHandlerDefault = value;
            }
        }
        else if ("Visualizer".equals(qName))
            mVisualizer = value;
        // attributes belong to the element just ended only
        currentAttrs = EMPTY;
    }

    public void characters(char[] ch, int start, int length)
    {
        if (captured != null)
            escape(captured, new String(ch, start, length), false);
        else
            text.append(ch, start, length);
    }

    public void endDocument() throws SAXException
    {
        if (mMetaModelName == null)
            throw new SAXException("Meta-model descriptor has no name.");
        if (mMetaModelVersion == null)
            throw new SAXException("Meta-model descriptor " + mMetaModelName + " has no version.");
    }

    private void appendStartTag(String qName, Attributes attrs)
    {
        captured.append('<').append(qName);
        for (int i = 0; i < attrs.getLength(); i++) {
            captured.append(' ').append(attrs.getQName(i)).append("=\"");
            escape(captured, attrs.getValue(i), true);
            captured.append('"');
        }
        captured.append('>');
    }

    private static void escape(StringBuilder sb, String s, boolean attr)
    {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': if (attr) sb.append("&quot;"); else sb.append(c); break;
                default: sb.append(c);
            }
        }
    }

    private static String trimToNull(String s)
    {
        if (s == null)
            return null;
        s = s.trim();
        return (s.length() == 0) ? null : s;
    }

    private static Version toVersion(String s, boolean pattern) throws SAXException
    {
        s = trimToNull(s);
        if (s == null)
            return null;
        try {
            return Version.create(s, pattern);
        }
        catch (VersionException e) {
            SAXException se = new SAXException(e.getMessage());
            se.initCause(e);
            throw se;
        }
    }

    private static final Attributes EMPTY = new org.xml.sax.helpers.AttributesImpl();
}
