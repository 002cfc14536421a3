/*
 * Rebuilds a model manager from model XML produced by ModelWriter, and reads standalone variable
 * lists and model interfaces. readModel parses the document, reads properties and the
 * customization script, then reads the component tree recursively. While doing so it records every
 * component and variable by ID and queues data flows, surrogate links and association lists,
 * because these refer to variables or components that may appear later in the document.
 * resolvePending then turns the queued items into objects, after which the root and submodels are
 * installed, the model interface is built from variable IDs, and each component restores its
 * visuals and is told the model has loaded. The ID maps and queues are instance fields and keep
 * their entries across calls.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.model.ModelLoadOptions;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.model.ModelScript;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.VersionScope;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.DtModelParseException;
import com.elranex.sdk.model.exceptions.DtNotAModelException;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;
import com.elranex.system.sdk.library.LibraryRecordImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads what {@link ModelWriter} writes: a model (zipped or plain XML), lists of variables and
 * model interfaces. Meta-models are looked up in the version scope given; a component whose
 * meta-model cannot be found is read as a plain component that keeps the original type name.
 */
public class ModelReader
{
    private static final transient Class CLASS = ModelReader.class;

    /**
     * Version scope passed to every meta-model lookup and to the new model manager.
     */
    private final VersionScope scope;
    /**
     * May be null; the manager then keeps its own options and visuals are restored.
     */
    private final ModelLoadOptions options;

    /** Every component read, by ID. */
    private final HashMap<String, DtComponentImpl> components = new HashMap<String, DtComponentImpl>();
    /** Every variable read, by ID. */
    private final HashMap<String, DtVariable> variables = new HashMap<String, DtVariable>();
    /** Data flows of each component, read once all variables are known. */
    private final List<Object[]> pendingDataFlows = new ArrayList<Object[]>();
    /** Surrogate links, resolved at the end: {surrogate, ID of the component it stands for}. */
    private final List<Object[]> pendingSurrogates = new ArrayList<Object[]>();
    /** Association lists of approximations: {approximation, element, isInputs}. */
    private final List<Object[]> pendingAssocLists = new ArrayList<Object[]>();

    public ModelReader(VersionScope scope)
    {
        this(scope, null);
    }

    public ModelReader(VersionScope scope, ModelLoadOptions options)
    {
        this.scope = scope;
        this.options = options;
    }

    // ----------------------------------------------------------------- parsing

    private static Document parse(InputSource source) throws DtModelException
    {
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Entity expansion, external entities and the external DTD are switched off where the
            // parser supports them, so a model document does not pull in outside files.
            f.setExpandEntityReferences(false);
            try
            {
                f.setFeature("http://xml.org/sax/features/external-general-entities", false);
                f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (Exception e)
            {
                // parser without these features
            }
            DocumentBuilder b = f.newDocumentBuilder();
            return b.parse(source);
        }
        catch (Exception e)
        {
            // Any parser or I/O failure surfaces as DtModelParseException.
            throw new DtModelParseException(e, new IString(CLASS, -1, "Cannot parse the model XML."));
        }
    }

    /**
     * Opens a stream holding either a zipped model (its first entry is used) or plain XML.
     */
    private static InputStream openModelStream(InputStream in) throws DtModelException
    {
        try
        {
            // mark and reset need a stream that supports them, so any other stream is wrapped in a
            // BufferedInputStream.
            InputStream s = in.markSupported() ? in : new BufferedInputStream(in);
            // Peeks at two bytes and rewinds, so the zip reader or XML parser still sees the
            // stream from its first byte.
            s.mark(4);
            int b0 = s.read();
            int b1 = s.read();
            s.reset();
            // A leading 'P','K' is the zip signature; only the first entry is then read, and an
            // archive with no entries is rejected.
            if (b0 == 'P' && b1 == 'K')
            {
                ZipInputStream zis = new ZipInputStream(s);
                if (zis.getNextEntry() == null)
                    throw new DtNotAModelException(new IString(CLASS, -1, "The zipped model is empty."));
                return zis;
            }
            // read returns -1 at end of stream, so empty input is rejected here and not passed to
            // the XML parser.
            if (b0 < 0)
                throw new DtNotAModelException(new IString(CLASS, -1, "The model data is empty."));
            return s;
        }
        catch (IOException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot read the model data."));
        }
    }

    // ----------------------------------------------------------------- models

    public DtModelManager readModel(InputStream in) throws DtModelException, VariableException
    {
        // Binary input may be zipped; a Reader is always taken as plain XML.
        return readModel(parse(new InputSource(openModelStream(in))));
    }

    public DtModelManager readModel(Reader in) throws DtModelException, VariableException
    {
        return readModel(parse(new InputSource(in)));
    }

    private DtModelManager readModel(Document doc) throws DtModelException, VariableException
    {
        Element root = doc.getDocumentElement();
        if (!"Model".equals(root.getNodeName()))
            throw new DtNotAModelException(new IString(CLASS, -1, "The XML is not a model (root element \"{0}\").",
                root.getNodeName()));
        DtModelManager mgr = DtModelManager.createModelForReader(scope);
        if (options != null)
            mgr.setModelLoadOptions(options);
        // child finds only direct children, so properties, script, root and submodels must sit
        // directly under the Model element; the first Component child is the root.
        Element props = child(root, ModelProperties.MODEL_PROPERTIES);
        if (props != null)
            readProperties(props, mgr.getModelProperties());
        Element custom = child(root, ModelScript.MCS_XML_BLOCK_TAG);
        if (custom != null)
            mgr.setCustomizationScript(readModelScript(custom));
        Element rootElem = child(root, "Component");
        if (rootElem == null)
            throw new DtNotAModelException(new IString(CLASS, -1, "The model has no root component."));
        // Reading the root recursively reads the whole tree and fills the ID maps and the pending
        // queues.
        DtComponentImpl rootComp = readComponent(rootElem);
        List<DtComponentImpl> submodels = new ArrayList<DtComponentImpl>();
        Element subs = child(root, "Submodels");
        if (subs != null)
        {
            for (Element e : children(subs, "Component"))
                submodels.add(readComponent(e));
        }
        // Resolved only after the root and every submodel are read, so data flows and association
        // lists can refer to variables anywhere in the model, submodels included.
        resolvePending();
        mgr.setLoadedModelRootComponent(rootComp);
        for (DtComponentImpl sub : submodels)
            mgr.addComponentAsSubmodel(sub);
        Element mi = child(root, "ModelInterface");
        if (mi != null)
        {
            // Interface variables are looked up by ID among those already read; an ID that matches
            // none is skipped without a warning.
            List<Variable> vars = new ArrayList<Variable>();
            for (Element ref : children(mi, "VariableRef"))
            {
                DtVariable v = variables.get(ref.getAttribute("id"));
                if (v != null)
                    vars.add(v);
            }
            // noQueuing is set only by the exact text true; a missing attribute reads as the empty
            // string and gives false.
            mgr.setModelInterface(DtModelFactory.createModelInterface(mi.getAttribute("name"),
                new DefaultVariableCollection(vars), "true".equals(mi.getAttribute("noQueuing"))));
        }
        boolean visuals = true;
        if (options != null)
            visuals = options.isIncludeGraphTemplates();
        // Runs over every component read, root, nested and submodel alike, in no particular order
        // because components is a HashMap.
        for (DtComponentImpl comp : components.values())
        {
            if (visuals)
                comp.restoreVisuals(mgr);
            try
            {
                // A component that fails to finish loading is only logged; the other components
                // still load and the model is returned.
                comp.getHandler().modelLoaded(null);
            }
            catch (SDKException e)
            {
                SysLog.log(Log.WARNING, e, new IString(CLASS, -1, "Component \"{0}\" could not finish loading.", comp.getName()));
            }
        }
        return mgr;
    }

    /**
     * Each property is applied only when its element exists, and for most an empty text is ignored
     * too, so the manager's default stays; name, description, run directory and save-results are
     * set even when empty.
     */
    private void readProperties(Element props, ModelProperties p) throws DtModelException
    {
        String s;
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_ID)) != null && s.length() > 0)
            p.setModelId(s);
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_NAME)) != null)
            p.setModelName(s);
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_VERSION)) != null && s.length() > 0)
        {
            try
            {
                // A version text that does not parse fails the whole read, unlike the numeric
                // fields, which fall back to defaults.
                p.setModelVersion(Version.create(s));
            }
            catch (VersionException e)
            {
                throw new DtModelParseException(e, new IString(CLASS, -1, "Invalid model version \"{0}\".", s));
            }
        }
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_ICON)) != null && s.length() > 0)
            p.setModelIconString(s);
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_WORKFLOW_ICON)) != null && s.length() > 0)
            p.setWorkflowIconString(s);
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_DESCRIPTION)) != null)
            p.setModelDescription(s);
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_RUN_MODEL_DIR)) != null)
            p.setModelRunDir(s);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
        // non-empty text sets false.
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_IS_SUB_DIRECTORIES_ENABLED)) != null && s.length() > 0)
            p.enableSubDirs(Boolean.parseBoolean(s));
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_SEED_VALUE)) != null && s.length() > 0)
        {
            try
            {
                // A seed that is not a valid long leaves the default seed in place.
                p.setModelSeedValue(Long.parseLong(s.trim()));
            }
            catch (NumberFormatException e)
            {
                // keep the default seed
            }
        }
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_USE_FIXED_SEED)) != null && s.length() > 0)
            p.setUseFixedSeed(Boolean.parseBoolean(s));
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_GENERATE_REPORT)) != null && s.length() > 0)
            p.setGenerateReport(Boolean.parseBoolean(s));
        // The save-results setting is passed as trimmed text, even when that text is empty.
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_SAVE_RESULTS_TO_DISK)) != null)
            p.setSaveResultsToDisk(s.trim());
        // Integer fields fall back to their OFF or NONE constant when the text is not a number,
        // e.g. "x" gives MODEL_DBLUMODE_OFF.
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_DB_LOOKUP_MODE)) != null && s.length() > 0)
            p.setModelDBLookupMode(parseInt(s, ModelProperties.MODEL_DBLUMODE_OFF));
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_DB_LOOKUP_IGNORE_FILES)) != null && s.length() > 0)
            p.setModelDBLookupIgnoreFiles(parseInt(s, ModelProperties.MODEL_DBLU_IGNORE_FILES_NONE));
        if ((s = text(props, ModelProperties.MODEL_PROPERTY_APPROX_STATE)) != null && s.length() > 0)
            p.setModelApproximationState(parseInt(s, ModelProperties.MODEL_APPROX_NONE));
    }

    /**
     * Trims before parsing, so " 3 " gives 3; a missing attribute, which DOM reads as the empty
     * string, gives def.
     */
    private static int parseInt(String s, int def)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    private static ModelScript readModelScript(Element e) throws DtModelException
    {
        Script.Language lang = Script.Language.find(e.getAttribute(ModelScript.MCS_XML_ATTR_LANGUAGE));
        String enabled = e.getAttribute(ModelScript.MCS_XML_ATTR_ENABLED);
        // A missing enabled attribute counts as enabled; otherwise only "true" in any letter case
        // enables the script.
        return new ModelScript(lang, e.getTextContent(), enabled.length() == 0 || Boolean.parseBoolean(enabled));
    }

    // ----------------------------------------------------------------- components

    /**
     * Looks up a meta-model: the version written, else the latest of its major version, else the
     * latest; null when the name is unknown.
     */
    private MetaModel lookup(String type, String versionText)
    {
        // Tries ever wider versions and swallows each failure: a written version V tries V, then
        // the latest minor of V's major, then Version.LATEST, and gives null if all three fail.
        if (type == null || type.length() == 0)
            return null;
        MetaModelManager mm;
        try
        {
            // Without a meta-model manager nothing can be found, so null is returned.
            mm = MetaModelManager.instance();
        }
        catch (MetaModelException e)
        {
            return null;
        }
        Version v = null;
        if (versionText != null && versionText.length() > 0)
        {
            try
            {
                // An unparsable version is treated as none, so only the latest version is tried.
                v = Version.create(versionText, true);
            }
            catch (VersionException e)
            {
                v = null;
            }
        }
        if (v != null)
        {
            try
            {
                return mm.lookupMetaModel(type, v, null, scope);
            }
            catch (Exception e)
            {
                // try a wider pattern
            }
            try
            {
                return mm.lookupMetaModel(type, Version.makeLatestMinor(v.getMajorVersionNumber()), null, scope);
            }
            catch (Exception e)
            {
                // try the latest version
            }
        }
        try
        {
            return mm.lookupMetaModel(type, Version.LATEST, null, scope);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private DtComponentImpl readComponent(Element e) throws DtModelException, VariableException
    {
        String type = e.getAttribute("type");
        String typeVersion = e.getAttribute("typeVersion");
        MetaModel mm = lookup(type, typeVersion);
        boolean missing = mm == null;
        // An unknown type falls back to the generic process type when the element has child
        // components, else to the activity type, then to the base component type; only if none of
        // these exists does reading fail.
        if (missing)
        {
            mm = lookup(child(e, "Components") != null ? EsiTypes.PROCESS_COMPONENT : EsiTypes.ACTIVITY_COMPONENT, null);
            if (mm == null)
                mm = lookup(EsiTypes.COMPONENT, null);
            if (mm == null)
                throw new DtModelException(new IString(CLASS, -1,
                    "Meta-model \"{0}\" of component \"{1}\" not found.", type, e.getAttribute("name")));
        }
        DtComponentImpl comp = (DtComponentImpl) DtModelFactory.createBareComponent(mm, e.getAttribute("name"));
        comp.setID(e.getAttribute("id"));
        if (missing)
        {
            // The placeholder keeps the written type name and version alongside the fallback
            // meta-model.
            comp.setMissingType(type, parseVersion(typeVersion));
            SysLog.log(Log.WARNING, new IString(CLASS, -1,
                "Meta-model \"{0}\" of component \"{1}\" not found; a placeholder is used.", type, comp.getName()));
        }
        setLoadVersion(comp, e);
        // Registered by ID before its children are read; a repeated ID replaces the earlier entry,
        // and surrogate links later resolve against this map.
        components.put(comp.getID(), comp);
        readViewData(e, comp);
        // Properties, parameters and subflow parameters go through readVariableElement, which
        // registers each variable and its aggregate members by ID for the queued data flows.
        for (DtVariable v : readVariableBlock(e, "ComponentProperties"))
            comp.addProperty(v);
        for (DtVariable v : readVariableBlock(e, "Parameters"))
            comp.addParameter(v);
        for (DtVariable v : readVariableBlock(e, "SubflowParameters"))
            comp.addSubFlowParameter(v);
        Element plugins = child(e, "Plugins");
        if (plugins != null)
        {
            for (Element p : children(plugins, "Plugin"))
                comp.addPlugin(readPlugin(p));
        }
        readScripts(e, comp);
        readReference(e, comp);
        readApproximations(e, "Approximations", comp, false);
        readApproximations(e, "SubflowApproximations", comp, true);
        readParameterGroups(e, comp);
        readVPages(e, comp);
        Element kids = child(e, "Components");
        if (kids != null)
        {
            // Children are read depth-first and added before this component's control flows,
            // because flow ends are looked up among the children.
            for (Element k : children(kids, "Component"))
                comp.addComponent(readComponent(k));
        }
        Element cflows = child(e, "ControlFlows");
        if (cflows != null)
        {
            for (Element cf : children(cflows, "ControlFlow"))
            {
                // An empty from or to means the workflow start or end (null); an ID that names no
                // child gives UNKNOWN and the flow is dropped with a warning.
                DtComponent from = findChildById(comp, cf.getAttribute("from"));
                DtComponent to = findChildById(comp, cf.getAttribute("to"));
                if (from == UNKNOWN || to == UNKNOWN)
                {
                    SysLog.log(Log.WARNING, new IString(CLASS, -1,
                        "A control flow of \"{0}\" refers to an unknown component and is dropped.", comp.getName()));
                    continue;
                }
                DtControlFlowImpl flow = (DtControlFlowImpl) DtModelFactory.createControlFlow(from, to);
                // A missing label attribute reads as the empty string.
                flow.setLabel(cf.getAttribute("label"));
                String cond = text(cf, "Condition");
                if (cond != null)
                    flow.setCondition(cond);
                readViewData(cf, flow);
                comp.addControlFlow(flow);
            }
        }
        Element dflows = child(e, "DataFlows");
        if (dflows != null)
        {
            // Data flows are only queued, since their variables may belong to components not read
            // yet.
            for (Element df : children(dflows, "DataFlow"))
                pendingDataFlows.add(new Object[] { comp, df });
        }
        String surrogateOf = e.getAttribute("surrogateOf");
        // The surrogate names the ID of a component that may be read later, so linking waits for
        // resolvePending.
        if (surrogateOf.length() > 0)
            pendingSurrogates.add(new Object[] { comp, surrogateOf });
        return comp;
    }

    private static DtComponent findChildById(DtComponentImpl parent, String id) throws DtModelException
    {
        if (id == null || id.length() == 0)
            return null;
        for (DtComponent c : parent.getComponentList())
        {
            if (id.equals(c.getID()))
                return c;
        }
        // A sentinel instead of null keeps an unknown ID apart from a deliberate workflow start or
        // end.
        return UNKNOWN;
    }

    /** Stands for a component ID that names no child. */
    private static final DtComponent UNKNOWN = new DtComponentImpl(null, null, null);

    private static Version parseVersion(String s)
    {
        if (s == null || s.length() == 0)
            return null;
        try
        {
            return Version.create(s, true);
        }
        catch (VersionException e)
        {
            // An unparsable version text gives null and no error.
            return null;
        }
    }

    private static void setLoadVersion(DtExecutableImpl exe, Element e)
    {
        Version v = parseVersion(e.getAttribute("loadVersion"));
        if (v != null)
        {
            try
            {
                // A version the executable rejects is ignored and no load version is set.
                exe.setLoadVersion(v);
            }
            catch (VersionException ex)
            {
                // keep none
            }
        }
    }

    /**
     * Follows the component pattern: an unknown type falls back to the generic plug-in meta-model
     * and keeps the written type, properties are registered by ID, and nested plug-ins are read
     * recursively.
     */
    private DtPlugin readPlugin(Element e) throws DtModelException, VariableException
    {
        String type = e.getAttribute("type");
        MetaModel mm = lookup(type, e.getAttribute("typeVersion"));
        boolean missing = mm == null;
        if (missing)
        {
            mm = lookup(EsiTypes.PLUGIN, null);
            if (mm == null)
                throw new DtModelException(new IString(CLASS, -1,
                    "Meta-model \"{0}\" of plug-in \"{1}\" not found.", type, e.getAttribute("name")));
        }
        DtPluginImpl plugin = (DtPluginImpl) DtModelFactory.createBarePlugin(mm, e.getAttribute("name"));
        plugin.setID(e.getAttribute("id"));
        if (missing)
            plugin.setMissingType(type, parseVersion(e.getAttribute("typeVersion")));
        setLoadVersion(plugin, e);
        readViewData(e, plugin);
        for (DtVariable v : readVariableBlock(e, "ComponentProperties"))
            plugin.addProperty(v);
        Element plugins = child(e, "Plugins");
        if (plugins != null)
        {
            for (Element p : children(plugins, "Plugin"))
                plugin.addPlugin(readPlugin(p));
        }
        return plugin;
    }

    private static void readScripts(Element e, DtComponentImpl comp) throws DtModelException
    {
        Element scripts = child(e, "Scripts");
        if (scripts == null)
            return;
        Script s;
        // Each script slot is set only when its element exists, so absent ones keep what the
        // component already holds.
        if ((s = readScript(child(scripts, "Prologue"))) != null)
            comp.prologue = s;
        if ((s = readScript(child(scripts, "Epilogue"))) != null)
            comp.epilogue = s;
        if ((s = readScript(child(scripts, "SubflowPrologue"))) != null)
            comp.subflowPrologue = s;
        if ((s = readScript(child(scripts, "SubflowEpilogue"))) != null)
            comp.subflowEpilogue = s;
        Element custom = child(scripts, ModelScript.MCS_XML_BLOCK_TAG);
        if (custom != null)
            comp.customizationScript = readModelScript(custom);
    }

    private static Script readScript(Element e) throws DtModelException
    {
        if (e == null)
            return null;
        // The language comes from the language attribute and the body is the element's full text
        // content.
        return new Script(Script.Language.find(e.getAttribute("language")), e.getTextContent());
    }

    private static void readReference(Element e, DtComponentImpl comp) throws DtModelException
    {
        Element ref = child(e, "Reference");
        if (ref == null)
            return;
        // A missing or non-numeric type gives TYPE_UNKNOWN, which matches no branch below, so the
        // component gets a ReferenceLocation carrying only the fetch mode.
        int type = parseInt(ref.getAttribute("type"), ReferenceLocation.TYPE_UNKNOWN);
        ReferenceLocation loc = new ReferenceLocation();
        loc.setLibraryFetchMode(parseInt(ref.getAttribute("fetchMode"), ReferenceLocation.FETCH_BEFORE_RUN));
        String fullName = ref.getAttribute("fullName");
        // Without a fullName attribute the component name is used.
        if (fullName.length() == 0)
            fullName = comp.getName();
        Version version = parseVersion(ref.getAttribute("version"));
        try
        {
            // A missing or unparsable version means Version.LATEST in both the record and the
            // library location.
            LibraryRecordImpl rec = new LibraryRecordImpl(ref.getAttribute("objectId"), fullName,
                ref.getAttribute("subType"), version == null ? Version.LATEST : version, 1, "", "",
                ref.getAttribute("description"), null, (String[][]) null, (String[][]) null);
            if (type == ReferenceLocation.TYPE_LIBRARY)
                loc.setLibraryLocation(rec, version == null ? Version.LATEST : version);
            else if (type == ReferenceLocation.TYPE_SUBMODEL)
                loc.setSubmodelLocation(rec);
            else if (type == ReferenceLocation.TYPE_PARTNER)
                loc.setSubmodelLocation(rec);
        }
        catch (IException ex)
        {
            throw new DtModelException(ex, new IString(CLASS, -1, "Invalid reference of \"{0}\".", comp.getName()));
        }
        comp.setReferenceLocationQuietly(loc);
    }

    private void readApproximations(Element e, String element, DtComponentImpl comp, boolean subflow)
        throws DtModelException, VariableException
    {
        Element block = child(e, element);
        if (block == null)
            return;
        // An approximation whose ID equals this attribute becomes the active one of its kind.
        String active = block.getAttribute("active");
        for (Element a : children(block, "Approximation"))
        {
            DtApproximationImpl approx = new DtApproximationImpl(a.getAttribute("technique"));
            approx.setID(a.getAttribute("id"));
            approx.displayName = a.getAttribute("name");
            // In a subflow block every approximation is marked subflow; elsewhere only one whose
            // subflow attribute is exactly true.
            approx.subflow = subflow || "true".equals(a.getAttribute("subflow"));
            readViewData(a, approx);
            approx.inputsMinMax = matrix(text(a, "InputsMinMax"));
            approx.outputsMinMax = matrix(text(a, "OutputsMinMax"));
            Element p = child(a, "Plugin");
            if (p != null)
                approx.setTechniquePlugin(readPlugin(p));
            // Association lists refer to variables by ID, so they are queued until every variable
            // is known.
            for (Element l : children(a, "AssocList"))
                pendingAssocLists.add(new Object[] { approx, l });
            if (subflow)
                comp.addSubflowApproximation(approx);
            else
                comp.addApproximation(approx);
            if (active.equals(approx.getID()))
            {
                if (subflow)
                    comp.activeSubflowApproximation = approx;
                else
                    comp.activeApproximation = approx;
            }
        }
    }

    /**
     * Rows are split on ';' keeping empty ones and cells on ',', e.g. "1,2;;3" gives
     * {{1,2},{},{3}}; a cell that is not a number throws NumberFormatException out of the read.
     */
    private static double[][] matrix(String s)
    {
        if (s == null || s.length() == 0)
            return null;
        String[] rows = s.split(";", -1);
        double[][] m = new double[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i].length() == 0)
            {
                m[i] = new double[0];
                continue;
            }
            String[] cells = rows[i].split(",");
            m[i] = new double[cells.length];
            for (int j = 0; j < cells.length; j++)
                m[i][j] = Double.parseDouble(cells[j]);
        }
        return m;
    }

    private void readAssocList(DtApproximationImpl approx, Element l) throws DtModelException
    {
        String name = l.getAttribute("name");
        AssocListImpl list = new AssocListImpl(name);
        try
        {
            for (Element p : children(l, "AssocParm"))
            {
                DtVariable var = variables.get(p.getAttribute("var"));
                // A parameter naming an unknown variable is skipped.
                if (var == null)
                    continue;
                int[] idx = VariableUtil.stringToIndexes(p.getAttribute("indexes"));
                AssocParmImpl parm = new AssocParmImpl(VariableReference.create(var, idx));
                for (Element a : children(p, "Attr"))
                {
                    AttrImpl attr = new AttrImpl(a.getAttribute("name"), a.getAttribute("type"),
                        parseInt(a.getAttribute("rank"), 0));
                    String value = text(a, "Value");
                    if (value != null)
                        attr.getValue().restore(Version.LATEST, value);
                    if (a.getAttribute("displayName").length() > 0)
                        attr.setDisplayName(a.getAttribute("displayName"));
                    Element le = child(a, "Limit");
                    if (le != null)
                    {
                        Limit lim = VarSupport.createLimit(le.getAttribute("type"), attr.getType());
                        // A limit is attached only when one of the named type can be made for the
                        // attribute's value type.
                        if (lim != null)
                        {
                            lim.restore(Version.LATEST, le.getTextContent());
                            attr.setLimit(lim);
                        }
                    }
                    parm.addAttr(attr);
                }
                list.addAssocParm(parm);
            }
        }
        catch (IException e)
        {
            // Any failure building the list is rethrown as DtModelException naming the list.
            throw new DtModelException(e, new IString(CLASS, -1, "Invalid association list \"{0}\".", name));
        }
        // The list named OUTPUTS sets the outputs; any other name, empty included, sets the
        // inputs.
        if (DtApproximationImpl.OUTPUTS.equals(name))
            approx.setOutputVariables(list);
        else
            approx.setInputVariables(list);
    }

    private static void readParameterGroups(Element e, DtComponentImpl comp) throws DtModelException
    {
        Element groups = child(e, "ParameterGroups");
        if (groups == null)
            return;
        for (Element g : children(groups, "Group"))
        {
            ParameterGroupImpl group = new ParameterGroupImpl(comp, g.getAttribute("name"),
                g.hasAttribute("description") ? g.getAttribute("description") : null);
            for (Element m : children(g, "Member"))
            {
                String pname = m.getAttribute("name");
                // Members naming no parameter of the component are skipped.
                if (comp.hasParameter(pname))
                {
                    try
                    {
                        group.addParameter(comp.getParameter(pname));
                    }
                    catch (VariableException ex)
                    {
                        throw new DtModelException(ex);
                    }
                }
            }
        }
    }

    private static void readVPages(Element e, DtComponentImpl comp)
    {
        Element pages = child(e, "VPages");
        if (pages == null)
            return;
        for (Element p : children(pages, "VPage"))
        {
            String page = p.getAttribute("name");
            // Each page is queued first with no visual, then once per Visual child in document
            // order.
            comp.addPendingVisual(page, null, null, null);
            for (Element v : children(p, "Visual"))
                comp.addPendingVisual(page, v.getAttribute("type"), v.getAttribute("version"), v.getTextContent());
        }
    }

    private void resolvePending() throws DtModelException, VariableException
    {
        // Data flows, then surrogate links, then association lists are resolved; each only needs
        // the ID maps to be complete.
        for (Object[] p : pendingDataFlows)
        {
            DtComponentImpl comp = (DtComponentImpl) p[0];
            Element df = (Element) p[1];
            DtVariable from = variables.get(df.getAttribute("from"));
            DtVariable to = variables.get(df.getAttribute("to"));
            // A flow whose end variable is unknown is logged and dropped and does not fail the
            // load.
            if (from == null || to == null)
            {
                SysLog.log(Log.WARNING, new IString(CLASS, -1,
                    "A data flow of \"{0}\" refers to an unknown variable and is dropped.", comp.getName()));
                continue;
            }
            DtDataFlowImpl flow = (DtDataFlowImpl) DtModelFactory.createDataFlow(from, to,
                VariableUtil.stringToIndexes(df.getAttribute("fromIndexes")),
                VariableUtil.stringToIndexes(df.getAttribute("toIndexes")));
            readViewData(df, flow);
            for (Element s : children(df, "Suppressed"))
                flow.addSuppressedId(s.getAttribute("id"));
            comp.addDataFlow(flow);
        }
        for (Object[] p : pendingSurrogates)
        {
            DtComponentImpl of = components.get((String) p[1]);
            // A surrogate pointing at an unknown component ID is skipped without a warning.
            if (of != null)
                of.addSurrogate((DtComponent) p[0]);
        }
        for (Object[] p : pendingAssocLists)
            readAssocList((DtApproximationImpl) p[0], (Element) p[1]);
    }

    // ----------------------------------------------------------------- view data

    private static void readViewData(Element e, DtModelElement elem) throws DtModelException
    {
        Element vd = child(e, "ViewData");
        if (vd == null)
            return;
        // A Data entry with null="true" sets null; otherwise its text, possibly empty, is stored.
        for (Element d : children(vd, "Data"))
            elem.setViewData(d.getAttribute("view"), d.getAttribute("key"),
                "true".equals(d.getAttribute("null")) ? null : d.getTextContent());
    }

    // ----------------------------------------------------------------- variables

    private List<DtVariable> readVariableBlock(Element e, String element) throws DtModelException, VariableException
    {
        Element block = child(e, element);
        List<DtVariable> list = new ArrayList<DtVariable>();
        // A missing block gives an empty list, not null.
        if (block == null)
            return list;
        for (Element v : children(block, "Variable"))
            list.add(readVariableElement(v));
        return list;
    }

    private DtVariable readVariableElement(Element e) throws DtModelException, VariableException
    {
        DtVariable v = readVariable(e);
        register(v);
        return v;
    }

    /**
     * Registers recursively, so aggregate members can be flow ends too; a variable without an ID
     * is not registered, but its members still are.
     */
    private void register(DtVariable v) throws VariableException
    {
        if (v.getID() != null)
            variables.put(v.getID(), v);
        if (v instanceof DtAggregateVariableImpl)
        {
            for (DtVariable m : ((DtAggregateVariableImpl) v).getMemberList())
                register(m);
        }
    }

    /**
     * Reads the <code>Variable</code> children of any element (the root of what
     * {@link ModelWriter#getVariablesXml(List)} writes, or a <code>Variables</code> block of a
     * meta-model descriptor).
     */
    public List<DtVariable> readVariables(Reader reader) throws DtModelException, VariableException
    {
        Document doc = parse(new InputSource(reader));
        // Unlike readVariableBlock, this path does not register the variables in the ID map.
        return readVariables(doc.getDocumentElement());
    }

    /**
     * Reads the <code>Variable</code> children of the element.
     */
    public static List<DtVariable> readVariables(Element parent) throws DtModelException, VariableException
    {
        List<DtVariable> list = new ArrayList<DtVariable>();
        for (Element v : children(parent, "Variable"))
            list.add(readVariable(v));
        return list;
    }

    /**
     * Reads named groups of variables as written by
     * {@link ModelWriter#getGroupMappedVariablesXml(Map)}.
     */
    public Map<String, List<DtVariable>> readGroupMappedVariables(Reader reader)
        throws DtModelException, VariableException
    {
        Document doc = parse(new InputSource(reader));
        Map<String, List<DtVariable>> groups = new LinkedHashMap<String, List<DtVariable>>();
        // LinkedHashMap keeps groups in document order; a repeated name keeps its first position
        // but holds the later list.
        for (Element g : children(doc.getDocumentElement(), "Group"))
            groups.put(g.getAttribute("name"), readVariables(g));
        return groups;
    }

    /**
     * Reads one <code>Variable</code> element into a design-time variable. The element may carry an
     * <code>id</code>, or a <code>tag</code> (the variable then gets the ID ":tag"); role and mode
     * may be numbers or names (parameter, property, subflow; input, output, inout, local); the unit
     * may be an attribute or a <code>Unit</code> child.
     */
    public static DtVariable readVariable(Element e) throws DtModelException, VariableException
    {
        String name = e.getAttribute("name");
        String structure = e.getAttribute("structure");
        // type is null when absent, and array and scalar variables then default to EsiTypes.REAL.
        String type = e.hasAttribute("type") ? e.getAttribute("type") : null;
        // role and mode accept a name from ModelWriter's table, matched ignoring case and mapped
        // to its index, or a number; an empty attribute gives parameter and input, and an
        // unmatched non-number falls back to the same.
        int role = code(e.getAttribute("role"), ModelWriter.ROLE_NAMES, Variable.ROLE_PARAMETER);
        int mode = code(e.getAttribute("mode"), ModelWriter.MODE_NAMES, Variable.MODE_INPUT);
        Version typeVersion = parseVersion(e.getAttribute("typeVersion"));
        // Values are restored with the type version when given, otherwise with Version.LATEST.
        Version valueVersion = typeVersion == null ? Version.LATEST : typeVersion;
        // Without a structure attribute it is inferred: a dims attribute means array, a nested
        // Variable means aggregate, anything else scalar.
        if (structure.length() == 0)
        {
            if (e.hasAttribute("dims"))
                structure = "array";
            else if (child(e, "Variable") != null)
                structure = "aggregate";
            else
                structure = "scalar";
        }
        DtVariableImpl var;
        if ("aggregate".equals(structure))
        {
            DtAggregateVariableImpl agg = new DtAggregateVariableImpl(name, role, mode);
            for (Element m : children(e, "Variable"))
                agg.addMember(readVariable(m));
            var = agg;
        }
        else if ("array".equals(structure))
        {
            int[] dims = VariableUtil.stringToIndexes(e.getAttribute("dims"));
            // When dims yields no indexes, a single dimension of size 0 is used.
            if (dims == null)
                dims = new int[] { 0 };
            DtArrayVariableImpl arr = new DtArrayVariableImpl(name, type == null ? EsiTypes.REAL : type, role, mode,
                dims);
            arr.sizeable = "true".equals(e.getAttribute("sizeable"));
            Element values = child(e, "Values");
            if (values != null)
            {
                // Values are stored in flat order and mapped to indexes by mapToIndexes; V
                // elements beyond the array size are ignored, and one with null="true" leaves its
                // element unset but still advances the position.
                int i = 0;
                for (Element ve : children(values, "V"))
                {
                    if (i >= arr.getSize())
                        break;
                    if (!"true".equals(ve.getAttribute("null")))
                        arr.getValueObj(arr.mapToIndexes(i)).restore(valueVersion, ve.getTextContent());
                    i++;
                }
            }
            Element le = child(e, "Limit");
            // The limit type comes from the Limit element's type attribute, otherwise from the
            // variable's limitType.
            if (le != null)
                arr.setLimitObject(readLimit(le, arr.getType()), limitType(e, le));
            // Per-element limits, units and problem infos are keyed by an index string converted
            // with stringToIndexes.
            for (Element el : children(e, "ElementLimit"))
                arr.setLimit(VariableUtil.stringToIndexes(el.getAttribute("index")), readLimit(el, arr.getType()));
            for (Element eu : children(e, "ElementUnit"))
                arr.setElementUnitQuietly(VariableUtil.stringToIndexes(eu.getAttribute("index")), eu.getTextContent());
            for (Element ep : children(e, "ElementProblemInfo"))
            {
                ProblemInfoImpl pi = new ProblemInfoImpl();
                pi.restore(ep.getTextContent());
                arr.setProblemInfo(VariableUtil.stringToIndexes(ep.getAttribute("index")), pi);
            }
            var = arr;
        }
        else
        {
            DtScalarVariableImpl sc = new DtScalarVariableImpl(name, type == null ? EsiTypes.REAL : type, role, mode);
            Element ve = child(e, "Value");
            // A scalar with no Value, or with null="true", keeps the value it was created with.
            if (ve != null && !"true".equals(ve.getAttribute("null")))
                sc.getValueObj().restore(valueVersion, ve.getTextContent());
            Element le = child(e, "Limit");
            if (le != null)
                sc.setLimitObject(readLimit(le, sc.getType()), limitType(e, le));
            else if (e.getAttribute("limitType").length() > 0)
                sc.setLimitObject(VarSupport.createLimit(e.getAttribute("limitType"), sc.getType()),
                    e.getAttribute("limitType"));
            var = sc;
        }
        if (e.hasAttribute("id") && e.getAttribute("id").length() > 0)
            var.setID(e.getAttribute("id"));
        else if (e.hasAttribute("tag") && e.getAttribute("tag").length() > 0)
            var.setID(":" + e.getAttribute("tag"));
        var.typeVersion = typeVersion;
        String unit = e.getAttribute("unit");
        // A unit attribute takes precedence over a Unit child.
        if (unit.length() == 0)
            unit = text(e, "Unit");
        if (unit != null && unit.length() > 0)
            var.unitType = unit;
        if (e.getAttribute("displayName").length() > 0)
            var.displayName = e.getAttribute("displayName");
        // saveToDB is turned off only by the exact text false; anything else keeps the default.
        if ("false".equals(e.getAttribute("saveToDB")))
            var.saveToDB = false;
        String desc = text(e, "Description");
        if (desc != null)
            var.description = desc;
        readViewData(e, var);
        // Each AppData element adds one app and key entry through VarSupport.setAppData.
        for (Element ad : children(e, "AppData"))
            var.appData = VarSupport.setAppData(var.appData, ad.getAttribute("app"), ad.getAttribute("key"),
                ad.getTextContent());
        String pi = text(e, "ProblemInfo");
        // An empty ProblemInfo element is ignored.
        if (pi != null && pi.length() > 0)
        {
            ProblemInfoImpl info = new ProblemInfoImpl();
            info.restore(pi);
            var.setProblemInfo(info);
        }
        return var;
    }

    /**
     * Returns null instead of the empty string when neither element names a type.
     */
    private static String limitType(Element var, Element limit)
    {
        String t = limit.getAttribute("type");
        if (t.length() == 0)
            t = var.getAttribute("limitType");
        return t.length() == 0 ? null : t;
    }

    private static Limit readLimit(Element le, String valueType) throws VariableException
    {
        String t = le.getAttribute("type");
        // Falls back to the limitType of the enclosing element, which for both Limit and
        // ElementLimit is the variable element.
        if (t.length() == 0 && le.getParentNode() instanceof Element)
            t = ((Element) le.getParentNode()).getAttribute("limitType");
        Limit limit = VarSupport.createLimit(t, valueType);
        // Content is restored with Version.LATEST; when createLimit gives null, nothing is
        // restored and null is returned.
        if (limit != null)
            limit.restore(Version.LATEST, le.getTextContent());
        return limit;
    }

    /**
     * A name equal to entry i, ignoring case, gives i; otherwise the text is parsed as a number,
     * so "2" gives 2 and "abc" gives def.
     */
    private static int code(String s, String[] names, int def)
    {
        if (s == null || s.length() == 0)
            return def;
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equalsIgnoreCase(s))
                return i;
        }
        return parseInt(s, def);
    }

    // ----------------------------------------------------------------- model interfaces

    /**
     * Reads the model interface from a model (its custom interface, else the default one of its
     * root) or from a document written by {@link ModelWriter#writeModelInterface}.
     */
    public ModelInterface readModelInterface(InputStream in) throws DtModelException
    {
        Document doc = parse(new InputSource(openModelStream(in)));
        Element root = doc.getDocumentElement();
        try
        {
            // A document whose root is ModelInterface is read directly; any other root is read as
            // a full model to get its interface.
            if ("ModelInterface".equals(root.getNodeName()))
            {
                List<Variable> vars = new ArrayList<Variable>(readVariables(root));
                return DtModelFactory.createModelInterface(root.getAttribute("name"), new DefaultVariableCollection(vars),
                    "true".equals(root.getAttribute("noQueuing")));
            }
            // readModel fills this reader's ID maps and queues as a side effect.
            return readModel(doc).getModelInterface();
        }
        catch (VariableException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot read the model interface."));
        }
    }

    // ----------------------------------------------------------------- DOM helpers

    static Element child(Element parent, String name)
    {
        // Only direct element children are searched, and the first match wins.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                return (Element) n;
        }
        return null;
    }

    static List<Element> children(Element parent, String name)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                list.add((Element) n);
        }
        return list;
    }

    static String text(Element parent, String name)
    {
        Element c = child(parent, name);
        // getTextContent joins all descendant text, so nested markup adds its text too; a missing
        // child gives null and an empty one the empty string.
        return c == null ? null : c.getTextContent();
    }
}
