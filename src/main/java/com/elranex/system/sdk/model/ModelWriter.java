/*
 * Turns a component tree into XML through one StAX stream writer held in the field w. Each public
 * write method creates that writer, writes a whole document, flushes it and clears w in a finally
 * block. The helpers start, end and endText keep the field depth in step with the element nesting,
 * and nl uses depth to indent every tag. The flags rootOnly and inlineSubmodels decide which
 * properties, customization script, submodels and interface go into a model document.
 * writeVariable writes variables recursively and is shared by the model, interface and variable
 * documents; variablesToXml parses that text back into DOM nodes. Because w and depth are instance
 * fields, one writer must not run two writes at the same time.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.model.ModelScript;
import com.elranex.sdk.model.ParameterGroup;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.visual.Visual;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.InputSource;

/**
 * Writes a model (or a component with everything below it) as XML, plain or zipped. A zipped
 * model is a ZIP archive whose first and only entry is the model XML; the XML starts with the
 * model properties, so they can be read without reading the rest.
 * <p>
 * Layout: <code>Model</code> holding <code>Properties</code> (one element per model property),
 * the optional <code>CustomizationScript</code>, the root <code>Component</code>,
 * <code>Submodels</code> and the optional custom <code>ModelInterface</code>. Variables are
 * <code>Variable</code> elements (attributes <code>name</code> and <code>id</code>, aggregate
 * members as nested <code>Variable</code> elements), the same element the meta-model descriptors
 * use.
 */
public class ModelWriter
{
    /**
     * Owner class passed to every IString message built in this class.
     */
    private static final transient Class CLASS = ModelWriter.class;

    /** Version of the layout written. */
    public static final String FORMAT_VERSION = "1.0";
    /** Name of the entry of a zipped model. */
    public static final String MODEL_ENTRY_NAME = "model.xml";
    /** Name of the entry of a zipped model interface. */
    public static final String INTERFACE_ENTRY_NAME = "modelinterface.xml";

    /**
     * When true, a model document is built around the given component as its own root. Its
     * properties come from the component, the customization script is written only if the
     * component is the manager's root, submodels are limited to those its references reach, and no
     * model interface is written. Only writeRootOnly and an extractRoot of true set it, and
     * nothing here clears it.
     */
    private boolean rootOnly = false;
    /**
     * When true, library references are written as submodel references, and the library roots they
     * point to go into Submodels. Set only by the four-argument writeModel.
     */
    private boolean inlineSubmodels = false;
    /**
     * Stream writer of the document being written. It is non-null only inside a public write
     * method, which sets it first and nulls it in finally. Every private helper writes through it,
     * so helpers work only while such a method is running.
     */
    private XMLStreamWriter w;
    /**
     * Current nesting level, used only for indentation. start raises it, and end and endText lower
     * it, so each start needs exactly one matching end or endText or every later line is indented
     * wrongly.
     */
    private int depth = 0;

    /**
     * Both flags start false, so a new writer writes the complete model when given the manager's
     * root component.
     */
    public ModelWriter()
    {
    }

    /**
     * Makes the writer write the given component as the root of a model of its own, with only the
     * submodels it refers to.
     */
    public void writeRootOnly()
    {
        // The setting is never reset here, so it holds for every later write on this instance.
        rootOnly = true;
    }

    // ----------------------------------------------------------------- entry points

    public String getModelXml(DtComponent component) throws DtModelException, VariableException
    {
        // The prolog still declares UTF-8, so a caller that turns this string into bytes should
        // encode it as UTF-8 to match.
        StringWriter sw = new StringWriter();
        writeModel(sw, component);
        return sw.toString();
    }

    /**
     * Wraps the stream in a UTF-8 writer so the bytes match the encoding the prolog declares. The
     * writer is flushed but not closed, which leaves os open for the caller to close.
     */
    public void writeModel(OutputStream os, DtComponent component) throws DtModelException, VariableException
    {
        try
        {
            Writer out = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            writeModel(out, component);
            // OutputStreamWriter buffers encoded bytes, so without this flush the end of the
            // document could stay in the buffer and never reach os.
            out.flush();
        }
        catch (IOException e)
        {
            // Only the flush can raise IOException here; XML errors from the inner call already
            // arrive wrapped as DtModelException.
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write the model."));
        }
    }

    /**
     * Writes the model; library references become submodels of the written model when asked, and
     * the component is written as a root of its own when asked.
     */
    public void writeModel(OutputStream os, DtComponent component, boolean inlineSubmodels, boolean extractRoot)
        throws DtModelException, VariableException
    {
        // Both flags outlive this call. A false extractRoot leaves rootOnly as it was, so an
        // earlier writeRootOnly still applies.
        this.inlineSubmodels = inlineSubmodels;
        if (extractRoot)
            rootOnly = true;
        writeModel(os, component);
    }

    public void writeZippedModel(OutputStream os, DtComponent component) throws DtModelException, VariableException
    {
        try
        {
            // The archive gets a single entry named MODEL_ENTRY_NAME that holds the UTF-8 model
            // XML.
            ZipOutputStream zos = new ZipOutputStream(os);
            zos.putNextEntry(new ZipEntry(MODEL_ENTRY_NAME));
            Writer out = new OutputStreamWriter(zos, StandardCharsets.UTF_8);
            writeModel(out, component);
            // The writer must be flushed before closeEntry. Otherwise encoded bytes still in its
            // buffer would land outside the entry or be lost.
            out.flush();
            zos.closeEntry();
            // finish writes the archive's central directory without closing os, so the caller
            // still owns the stream.
            zos.finish();
            os.flush();
        }
        catch (IOException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write the zipped model."));
        }
    }

    public void writeModel(Writer out, DtComponent component) throws DtModelException, VariableException
    {
        // The manager may be null. In that case Properties is written empty, and there is no
        // customization script, no manager submodel list and no interface.
        if (component == null)
            throw new DtModelException(new IString(CLASS, -1, "Cannot write a model without a root component."));
        DtModelManager mgr = component.getModelManager();
        try
        {
            // A fresh stream writer for each call. The first nl writes only a newline after the
            // prolog, because depth is still zero.
            w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            nl();
            start("Model");
            w.writeAttribute("formatVersion", FORMAT_VERSION);
            writeProperties(mgr, component);
            // The customization script is written when the manager has one and the written
            // component is its root, or when full-model mode is on. writeModelXML writes straight
            // into w, so its own markup is not indented through depth.
            if (mgr != null && mgr.getCustomizationScript() != null && (!rootOnly || component == mgr.getRootComponent()))
            {
                nl();
                mgr.getCustomizationScript().writeModelXML(w);
            }
            // Properties come first, then the script, the root component, Submodels and the
            // interface, so a reader can stop after the properties.
            writeComponent(component);
            writeSubmodels(mgr, component);
            // Interface references are written only for a full model of the manager's root whose
            // interface is not the default one.
            if (mgr != null && !rootOnly && component == mgr.getRootComponent() && !mgr.isDefaultModelInterface())
                writeInterfaceRefs(mgr.getModelInterface());
            end();
            w.writeEndDocument();
            w.flush();
        }
        catch (XMLStreamException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write the model XML."));
        }
        finally
        {
            // Cleared even when writing fails, so the next public call always starts with a writer
            // of its own.
            w = null;
        }
    }

    // ----------------------------------------------------------------- low level

    private void nl() throws XMLStreamException
    {
        // Indents with two spaces per level. At depth 2 it writes a newline and four spaces, as
        // text content of the enclosing element.
        StringBuilder b = new StringBuilder("\n");
        for (int i = 0; i < depth; i++)
            b.append("  ");
        w.writeCharacters(b.toString());
    }

    /**
     * The newline and indent are written at the parent's depth before the tag, then depth rises
     * for the children.
     */
    private void start(String name) throws XMLStreamException
    {
        nl();
        w.writeStartElement(name);
        depth++;
    }

    private void end() throws XMLStreamException
    {
        // Depth is lowered before nl so the closing tag lines up with its opening tag.
        depth--;
        nl();
        w.writeEndElement();
    }

    /** Ends an element that holds text only (no newline before the end tag). */
    private void endText() throws XMLStreamException
    {
        // No newline is written, so a text-only or empty element keeps exactly the text written
        // into it, with no added whitespace.
        depth--;
        w.writeEndElement();
    }

    private void attr(String name, String value) throws XMLStreamException
    {
        // A null value drops the attribute entirely. Readers therefore see it as missing rather
        // than empty.
        if (value != null)
            w.writeAttribute(name, value);
    }

    private void textElement(String name, String text) throws XMLStreamException
    {
        // A null text drops the whole element, while an empty string still writes an empty
        // element.
        if (text == null)
            return;
        start(name);
        characters(text);
        endText();
    }

    /**
     * Writes text; carriage returns are written as character references so that they survive
     * the line end normalization of XML parsers.
     */
    private void characters(String s) throws XMLStreamException
    {
        // Control characters are turned into spaces before splitting. A CR survives clean, so it
        // reaches the loop below.
        s = clean(s);
        int from = 0;
        // For example, "x\r\ny" is written as "x", then the reference &#13;, then "\ny". A parser
        // reading it back gets the CR LF pair unchanged instead of a single LF.
        for (int cr = s.indexOf('\r'); cr >= 0; cr = s.indexOf('\r', from))
        {
            w.writeCharacters(s.substring(from, cr));
            w.writeEntityRef("#13");
            from = cr + 1;
        }
        // The tail after the last CR, or the whole string when it has no CR.
        w.writeCharacters(s.substring(from));
    }

    /**
     * Replaces characters XML 1.0 cannot hold.
     */
    private static String clean(String s)
    {
        // b stays null until the first disallowed character. A string with none is returned as the
        // same instance without copying.
        StringBuilder b = null;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            boolean ok = c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c != 0xFFFE && c != 0xFFFF);
            if (!ok)
            {
                // At the first bad character the good prefix is copied once. After that, each good
                // character is appended one by one.
                if (b == null)
                    b = new StringBuilder(s.substring(0, i));
                b.append(' ');
            }
            else if (b != null)
                b.append(c);
        }
        return b == null ? s : b.toString();
    }

    private static String version(Version v)
    {
        // A null version gives null, which attr and textElement then omit.
        return v == null ? null : v.toString();
    }

    // ----------------------------------------------------------------- model properties

    private void writeProperties(DtModelManager mgr, DtComponent component) throws XMLStreamException, DtModelException
    {
        // Picks where the properties come from. With no manager, nothing is written inside
        // Properties. When extracting a non-root component, they are derived from that component.
        // Otherwise the manager's own properties are used.
        ModelProperties p;
        if (mgr == null)
            p = null;
        else if (rootOnly && component != mgr.getRootComponent())
            p = ModelProperties.getModelProperties(component);
        else
            p = mgr.getModelProperties();
        // Properties is always written, even when empty, so it is always the first child of Model.
        start(ModelProperties.MODEL_PROPERTIES);
        if (p != null)
        {
            // Properties whose getter returns null are omitted. Those built with String.valueOf
            // are always present, because that call never returns null.
            textElement(ModelProperties.MODEL_PROPERTY_ID, p.getModelId());
            textElement(ModelProperties.MODEL_PROPERTY_NAME, p.getModelName());
            textElement(ModelProperties.MODEL_PROPERTY_VERSION, version(p.getModelVersion()));
            textElement(ModelProperties.MODEL_PROPERTY_ICON, p.getModelIconString());
            textElement(ModelProperties.MODEL_PROPERTY_WORKFLOW_ICON, p.getWorkflowIconString());
            textElement(ModelProperties.MODEL_PROPERTY_DESCRIPTION, p.getModelDescription());
            textElement(ModelProperties.MODEL_PROPERTY_RUN_MODEL_DIR, p.getModelRunDir());
            textElement(ModelProperties.MODEL_PROPERTY_IS_SUB_DIRECTORIES_ENABLED, String.valueOf(p.isSubDirsEnabled()));
            textElement(ModelProperties.MODEL_PROPERTY_SEED_VALUE, String.valueOf(p.getModelSeedValue()));
            textElement(ModelProperties.MODEL_PROPERTY_USE_FIXED_SEED, String.valueOf(p.isUseFixedSeedEnabled()));
            textElement(ModelProperties.MODEL_PROPERTY_GENERATE_REPORT, String.valueOf(p.isGenerateReportEnabled()));
            textElement(ModelProperties.MODEL_PROPERTY_SAVE_RESULTS_TO_DISK, p.getSaveResultsToDisk());
            textElement(ModelProperties.MODEL_PROPERTY_DB_LOOKUP_MODE, String.valueOf(p.getModelDBLookupMode()));
            textElement(ModelProperties.MODEL_PROPERTY_DB_LOOKUP_IGNORE_FILES,
                String.valueOf(p.getModelDBLookupIgnoreFiles()));
            textElement(ModelProperties.MODEL_PROPERTY_APPROX_STATE, String.valueOf(p.getModelApproximationState()));
        }
        end();
    }

    // ----------------------------------------------------------------- components

    private void writeComponent(DtComponent comp) throws XMLStreamException, DtModelException, VariableException
    {
        // Attributes must be written right after the start tag, before any child content. So
        // writeExecutableAttributes and surrogateOf come before writeViewData, which starts child
        // elements.
        start("Component");
        writeExecutableAttributes(comp);
        if (comp.getSurrogateOf() != null)
            attr("surrogateOf", comp.getSurrogateOf().getID());
        writeViewData(comp);
        writeVariableList("ComponentProperties", comp.getPropertyList());
        writeVariableList("Parameters", comp.getParameterList());
        // Subflow parameters are read only from DtComponentImpl; other component types write no
        // SubflowParameters element.
        if (comp instanceof DtComponentImpl)
            writeVariableList("SubflowParameters", ((DtComponentImpl) comp).getSubflowParameterDtList());
        writePlugins(comp.getPluginList());
        writeScripts(comp);
        writeReference(comp);
        writeApproximations("Approximations", comp.getApproximationList(), comp.getActiveApproximation());
        writeApproximations("SubflowApproximations", comp.getSubflowApproximationList(),
            comp.getActiveSubflowApproximation());
        writeParameterGroups(comp);
        writeVPages(comp);
        // Children are written recursively inside Components. An empty list writes no wrapper
        // element, and the same holds for the flow lists below.
        if (!comp.getComponentList().isEmpty())
        {
            start("Components");
            for (DtComponent child : comp.getComponentList())
                writeComponent(child);
            end();
        }
        if (!comp.getControlFlowList().isEmpty())
        {
            start("ControlFlows");
            for (DtControlFlow cf : comp.getControlFlowList())
            {
                // a flow whose end is no longer a child has nothing to join
                if ((cf.getFrom() != null && !comp.getComponentList().contains(cf.getFrom()))
                    || (cf.getTo() != null && !comp.getComponentList().contains(cf.getTo())))
                    continue;
                // A null end passes the check above and is written without its from or to
                // attribute.
                start("ControlFlow");
                attr("from", cf.getFrom() == null ? null : cf.getFrom().getID());
                attr("to", cf.getTo() == null ? null : cf.getTo().getID());
                attr("label", cf.getLabel());
                writeViewData(cf);
                // An empty condition is skipped; textElement on its own would still write an empty
                // Condition element.
                if (cf.getCondition() != null && cf.getCondition().length() > 0)
                    textElement("Condition", cf.getCondition());
                end();
            }
            end();
        }
        if (!comp.getDataFlowList().isEmpty())
        {
            start("DataFlows");
            for (DtDataFlow df : comp.getDataFlowList())
            {
                // a flow whose end left the component (with a removed child) has nothing to join
                if (!inScope(comp, df.getFrom()) || !inScope(comp, df.getTo()))
                    continue;
                // Only flows whose two ends passed inScope reach this point. Their ends are given
                // by the owning variable's ID.
                start("DataFlow");
                attr("from", df.getFrom().getID());
                // Index attributes are written only when the flow's reference at that end carries
                // indexes.
                if (df.getFromReference().getIndexes() != null)
                    attr("fromIndexes", df.getFromReference().getIndexesAsString());
                attr("to", df.getTo().getID());
                if (df.getToReference().getIndexes() != null)
                    attr("toIndexes", df.getToReference().getIndexesAsString());
                writeViewData(df);
                // Each suppressed variable ID is written as an empty Suppressed element inside the
                // DataFlow.
                for (String id : df.getSuppressedVarIdList())
                {
                    start("Suppressed");
                    attr("id", id);
                    endText();
                }
                end();
            }
            end();
        }
        end();
    }

    /**
     * True when the variable's owner is the component itself or one of its direct children. A
     * variable owned by a grandchild or by a removed child returns false.
     */
    private static boolean inScope(DtComponent comp, DtVariable var) throws DtModelException
    {
        DtComponent owner = var.getParentComponent();
        return owner == comp || (owner != null && comp.getComponentList().contains(owner));
    }

    /**
     * Writes attributes only, so it must be called right after start. A VersionException from
     * getLoadVersion only leaves loadVersion out.
     */
    private void writeExecutableAttributes(com.elranex.sdk.model.DtExecutable exe)
        throws XMLStreamException, DtModelException
    {
        attr("id", exe.getID());
        attr("name", exe.getName());
        attr("type", exe.getType());
        attr("typeVersion", version(exe.getTypeVersion()));
        try
        {
            attr("loadVersion", version(exe.getLoadVersion()));
        }
        catch (com.elranex.sdk.version.VersionException e)
        {
            // no load version
        }
    }

    private void writeViewData(DtModelElement elem) throws XMLStreamException, DtModelException
    {
        // No view names means no ViewData element at all.
        String[] views = elem.getViewDataViewNames();
        if (views.length == 0)
            return;
        start("ViewData");
        for (String view : views)
        {
            for (String key : elem.getViewDataKeys(view))
            {
                String data = elem.getViewData(view, key);
                start("Data");
                attr("view", view);
                attr("key", key);
                // A null value is marked with null="true", while an empty string writes an empty
                // Data element, so a reader can tell the two apart.
                if (data == null)
                    attr("null", "true");
                else
                    characters(data);
                endText();
            }
        }
        end();
    }

    /**
     * Plugins nest: each plugin writes its own Plugins element through writePlugin, recursively.
     * An empty list writes nothing.
     */
    private void writePlugins(List<DtPlugin> plugins) throws XMLStreamException, DtModelException, VariableException
    {
        if (plugins.isEmpty())
            return;
        start("Plugins");
        for (DtPlugin p : plugins)
            writePlugin(p);
        end();
    }

    private void writePlugin(DtPlugin p) throws XMLStreamException, DtModelException, VariableException
    {
        start("Plugin");
        writeExecutableAttributes(p);
        writeViewData(p);
        writeVariableList("ComponentProperties", p.getPropertyList());
        writePlugins(p.getPluginList());
        end();
    }

    private void writeScripts(DtComponent comp) throws XMLStreamException, DtModelException
    {
        Script pro = comp.getPrologue();
        Script epi = comp.getEpilogue();
        Script spro = comp.getSubflowPrologue();
        Script sepi = comp.getSubflowEpilogue();
        ModelScript custom = comp.getCustomizationScript();
        // When all five scripts are absent, no Scripts element is written. Each absent script is
        // simply skipped by writeScript.
        if (pro == null && epi == null && spro == null && sepi == null && custom == null)
            return;
        start("Scripts");
        writeScript("Prologue", pro);
        writeScript("Epilogue", epi);
        writeScript("SubflowPrologue", spro);
        writeScript("SubflowEpilogue", sepi);
        if (custom != null)
        {
            nl();
            // The customization script writes its own XML straight into w.
            custom.writeModelXML(w);
        }
        end();
    }

    private void writeScript(String element, Script s) throws XMLStreamException
    {
        if (s == null)
            return;
        start(element);
        attr("language", s.getLanguage().getName());
        // Script text goes through characters, so its CRs and line ends survive a later parse.
        characters(s.getText());
        endText();
    }

    private void writeReference(DtComponent comp) throws XMLStreamException, DtModelException, VariableException
    {
        ReferenceLocation loc = comp.getReferenceLocation();
        if (loc == null)
            return;
        int type = loc.getType();
        LibraryRecord rec = loc.getModelDetails();
        String objectId = rec == null ? null : rec.getID();
        // When inlining, a library reference whose root component is present is written as a
        // submodel reference. Its objectId is then the root's ID, which matches the root
        // collectLibraryRoots places under Submodels. Without a root, the reference stays a
        // library reference.
        if (inlineSubmodels && type == ReferenceLocation.TYPE_LIBRARY)
        {
            DtComponent root = comp.getReferenceRoot();
            if (root != null)
            {
                type = ReferenceLocation.TYPE_SUBMODEL;
                objectId = root.getID();
            }
        }
        start("Reference");
        attr("type", String.valueOf(type));
        attr("fetchMode", String.valueOf(loc.getLibraryFetchMode()));
        // objectId, including a replaced one, is written only when the location has a library
        // record.
        if (rec != null)
        {
            attr("objectId", objectId);
            attr("fullName", rec.getFolderPathAndObjectName());
            attr("version", version(rec.getVersion()));
            attr("description", rec.getDescription());
            attr("subType", rec.getSubtype());
        }
        if (loc.getPartnerId() != null)
            attr("partner", loc.getPartnerId().toString());
        // The interface name is written only for DtComponentImpl components that hold a reference
        // interface.
        if (comp instanceof DtComponentImpl && ((DtComponentImpl) comp).getReferenceInterface() != null)
        {
            ModelInterface mi = ((DtComponentImpl) comp).getReferenceInterface();
            attr("interfaceName", mi.getName());
        }
        end();
    }

    private void writeApproximations(String element, List<DtApproximation> list, DtApproximation active)
        throws XMLStreamException, DtModelException, VariableException
    {
        if (list.isEmpty())
            return;
        start(element);
        // The active approximation is named by ID on the wrapper element. It is omitted when there
        // is none.
        if (active != null)
            attr("active", active.getID());
        for (DtApproximation a : list)
        {
            start("Approximation");
            attr("id", a.getID());
            attr("name", a.getDisplayName());
            if (a instanceof DtApproximationImpl)
                attr("technique", ((DtApproximationImpl) a).getTechniqueType());
            attr("subflow", String.valueOf(a.isSubflowApproximation()));
            writeViewData(a);
            // Input and output bounds are stored as matrix text; a null matrix omits the element.
            textElement("InputsMinMax", matrix(a.getInputsMinMax()));
            textElement("OutputsMinMax", matrix(a.getOutputsMinMax()));
            DtPlugin plugin = a instanceof DtApproximationImpl ? ((DtApproximationImpl) a).techniquePlugin
                : a.getTechniquePlugin();
            if (plugin != null)
                writePlugin(plugin);
            // Input then output association lists, each skipped when null.
            writeAssocList(a.getInputVariables());
            writeAssocList(a.getOutputVariables());
            end();
        }
        end();
    }

    /**
     * Rows are joined by ';' and values by ','. For example, {{1,2},{3}} gives "1.0,2.0;3.0". A
     * null row leaves an empty segment, so {{1},null,{2}} gives "1.0;;2.0".
     */
    private static String matrix(double[][] m)
    {
        if (m == null)
            return null;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < m.length; i++)
        {
            if (i > 0)
                b.append(';');
            for (int j = 0; m[i] != null && j < m[i].length; j++)
            {
                if (j > 0)
                    b.append(',');
                b.append(m[i][j]);
            }
        }
        return b.toString();
    }

    private void writeAssocList(AssocList list) throws XMLStreamException, DtModelException, VariableException
    {
        if (list == null)
            return;
        start("AssocList");
        attr("name", list.getName());
        try
        {
            for (AssocParm p : list.getAssocParmList())
            {
                start("AssocParm");
                // Each parameter is identified both by the variable's ID and by its path text.
                Variable var = p.getParameterRef().getVariable();
                attr("var", var.getID());
                attr("path", VariableUtil.getVariablePathAsString(var));
                if (p.getParameterRef().getIndexes() != null)
                    attr("indexes", VariableUtil.indexesToString(p.getParameterRef().getIndexes()));
                for (Object o : p.getAttrList())
                {
                    Attr a = (Attr) o;
                    start("Attr");
                    attr("name", a.getName());
                    attr("type", a.getType());
                    attr("rank", String.valueOf(a.getRank()));
                    // displayName is written only when it differs from name, so its absence means
                    // the two are equal.
                    if (!a.getDisplayName().equals(a.getName()))
                        attr("displayName", a.getDisplayName());
                    textElement("Value", a.getValue().store());
                    // Limits are written only for AttrImpl attributes that hold a limit setting.
                    Limit l = a instanceof AttrImpl ? ((AttrImpl) a).getLimitSetting() : null;
                    if (l != null)
                    {
                        start("Limit");
                        attr("type", VarSupport.limitTypeOf(l));
                        characters(l.store());
                        endText();
                    }
                    end();
                }
                end();
            }
        }
        catch (IException e)
        {
            // IException raised while walking the list is rewrapped with the list's name.
            // XMLStreamException passes through unchanged.
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write association list \"{0}\".", list.getName()));
        }
        end();
    }

    private void writeParameterGroups(DtComponent comp) throws XMLStreamException, DtModelException
    {
        // Group members are written by variable name only; the variables themselves are written
        // elsewhere in the component.
        List<ParameterGroup> groups = comp.getParameterGroupList();
        if (groups.isEmpty())
            return;
        start("ParameterGroups");
        for (ParameterGroup g : groups)
        {
            start("Group");
            attr("name", g.getName());
            attr("description", g.getDescription());
            for (DtVariable v : g.getParameterList())
            {
                start("Member");
                attr("name", v.getName());
                endText();
            }
            end();
        }
        end();
    }

    private void writeVPages(DtComponent comp) throws XMLStreamException, DtModelException
    {
        Collection<String> pages = comp.getVPageNames();
        if (pages.isEmpty())
            return;
        // Visuals are read from DtComponentImpl's vpages, selectedVisuals and pendingVisuals.
        // Other component types write only the page names.
        DtComponentImpl impl = comp instanceof DtComponentImpl ? (DtComponentImpl) comp : null;
        start("VPages");
        for (String page : pages)
        {
            start("VPage");
            attr("name", page);
            if (impl != null && impl.vpages.containsKey(page))
            {
                List<Visual> visuals = impl.vpages.get(page);
                Visual sel = impl.selectedVisuals.get(page);
                // selected is the position of the selected visual in the page list. It is -1 when
                // that visual is not in the list.
                if (sel != null)
                    attr("selected", String.valueOf(visuals.indexOf(sel)));
                for (Visual v : visuals)
                {
                    try
                    {
                        // store runs before start, so a visual that fails to store leaves no
                        // half-written element. Such a failure is logged and the visual skipped,
                        // while XMLStreamException is rethrown to abort the document.
                        String xml = v.store();
                        start("Visual");
                        attr("type", v.getMetaModel() == null ? null : v.getMetaModel().getName());
                        attr("version", v.getMetaModel() == null ? null : version(v.getMetaModel().getVersion()));
                        characters(xml == null ? "" : xml);
                        endText();
                    }
                    catch (XMLStreamException e)
                    {
                        throw e;
                    }
                    catch (Exception e)
                    {
                        com.elranex.sdk.log.SysLog.log(com.elranex.sdk.log.Log.WARNING, e, new IString(CLASS, -1,
                            "A visual on page \"{0}\" of \"{1}\" could not be saved.", page, comp.getName()));
                    }
                }
            }
            if (impl != null && impl.pendingVisuals.containsKey(page))
            {
                // Pending visuals are written from their stored triples: type, version and text,
                // in that order.
                for (String[] def : impl.pendingVisuals.get(page))
                {
                    start("Visual");
                    attr("type", def[0]);
                    attr("version", def[1]);
                    characters(def[2] == null ? "" : def[2]);
                    endText();
                }
            }
            end();
        }
        end();
    }

    // ----------------------------------------------------------------- submodels and interface

    private void writeSubmodels(DtModelManager mgr, DtComponent component)
        throws XMLStreamException, DtModelException, VariableException
    {
        // LinkedHashSet keeps the order roots were found and drops duplicates, so each submodel is
        // written once.
        Set<DtComponent> subs = new LinkedHashSet<DtComponent>();
        if (mgr != null)
        {
            // A full model of the manager's root takes the manager's submodel list. Any other case
            // collects only the submodel roots its own references reach.
            if (!rootOnly && component == mgr.getRootComponent())
                subs.addAll(mgr.getSubmodelList());
            else
                collectReferencedSubmodels(component, subs);
        }
        if (inlineSubmodels)
            collectLibraryRoots(component, subs, new LinkedHashSet<DtComponent>());
        // The written component is removed, so it never appears again under Submodels.
        subs.remove(component);
        if (subs.isEmpty())
            return;
        start("Submodels");
        for (DtComponent sub : subs)
            writeComponent(sub);
        end();
    }

    /**
     * Walks the whole tree. subs.add returning false stops the descent into a root that was
     * already collected, which keeps submodels that refer to each other from recursing forever.
     */
    private static void collectReferencedSubmodels(DtComponent comp, Set<DtComponent> subs) throws DtModelException
    {
        if (comp.getReferenceLocation() != null && comp.getReferenceLocation().getType() == ReferenceLocation.TYPE_SUBMODEL)
        {
            DtComponent root = comp.getReferenceRoot();
            if (root != null && subs.add(root))
                collectReferencedSubmodels(root, subs);
        }
        for (DtComponent c : comp.getComponentList())
            collectReferencedSubmodels(c, subs);
    }

    private static void collectLibraryRoots(DtComponent comp, Set<DtComponent> subs, Set<DtComponent> seen)
        throws DtModelException
    {
        // seen records every visited component, not only roots, so each component is walked at
        // most once, even through cyclic library references.
        if (!seen.add(comp))
            return;
        if (comp.getReferenceLocation() != null && comp.getReferenceLocation().getType() == ReferenceLocation.TYPE_LIBRARY)
        {
            DtComponent root = comp.getReferenceRoot();
            if (root != null && subs.add(root))
                collectLibraryRoots(root, subs, seen);
        }
        for (DtComponent c : comp.getComponentList())
            collectLibraryRoots(c, subs, seen);
    }

    private void writeInterfaceRefs(ModelInterface mi) throws XMLStreamException, DtModelException, VariableException
    {
        // Only the ID and name of each interface variable are written. The full variables are part
        // of the components.
        start("ModelInterface");
        attr("name", mi.getName());
        if (mi instanceof ModelInterfaceImpl)
            attr("noQueuing", String.valueOf(((ModelInterfaceImpl) mi).isNoQueuing()));
        for (Variable v : mi.getVariableCollection().getList())
        {
            start("VariableRef");
            attr("id", v.getID());
            attr("name", v.getName());
            endText();
        }
        end();
    }

    /**
     * Writes a model interface as a document of its own: its name and full copies of its variables.
     */
    public void writeModelInterface(Writer out, ModelInterface mi) throws DtModelException, VariableException
    {
        try
        {
            w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            nl();
            start("ModelInterface");
            attr("name", mi.getName());
            if (mi instanceof ModelInterfaceImpl)
                attr("noQueuing", String.valueOf(((ModelInterfaceImpl) mi).isNoQueuing()));
            for (Variable v : mi.getVariableCollection().getList())
                writeVariable(v instanceof DtVariable ? (DtVariable) v : DtModelFactory.createVariable(v));
            end();
            w.writeEndDocument();
            w.flush();
        }
        catch (XMLStreamException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write the model interface XML."));
        }
        finally
        {
            w = null;
        }
    }

    // ----------------------------------------------------------------- variables

    private void writeVariableList(String element, List<DtVariable> vars)
        throws XMLStreamException, DtModelException, VariableException
    {
        // A null or empty list writes no wrapper element.
        if (vars == null || vars.isEmpty())
            return;
        start(element);
        for (DtVariable v : vars)
            writeVariable(v);
        end();
    }

    /**
     * Writes one variable (with its members) as a <code>Variable</code> element.
     */
    private void writeVariable(DtVariable v) throws XMLStreamException, DtModelException, VariableException
    {
        start("Variable");
        attr("name", v.getName());
        attr("id", v.getID());
        int structure = v.getStructure();
        attr("structure", structureName(structure));
        // Aggregates carry no type attribute; their content is the nested member Variable
        // elements.
        if (structure != Variable.STRUCT_AGGREGATE)
            attr("type", v.getType());
        if (v instanceof DtVariableImpl && ((DtVariableImpl) v).typeVersion != null)
            attr("typeVersion", version(((DtVariableImpl) v).typeVersion));
        attr("role", roleName(v.getRole()));
        attr("mode", modeName(v.getMode()));
        attr("unit", v.getUnitType());
        attr("limitType", v.getLimitType());
        if (v instanceof DtVariableImpl)
            attr("displayName", ((DtVariableImpl) v).getDisplayNameSetting());
        // Only the false case is marked, so an absent attribute corresponds to isSaveToDB
        // returning true.
        if (!v.isSaveToDB())
            attr("saveToDB", "false");
        if (structure == Variable.STRUCT_ARRAY)
        {
            // Array-structured variables are cast to DtArrayVariableImpl, which supplies the
            // dimensions and the flat element access used below.
            DtArrayVariableImpl av = (DtArrayVariableImpl) v;
            attr("dims", VariableUtil.indexesToString(av.getDimSize()));
            attr("sizeable", String.valueOf(av.isSizeable()));
        }
        textElement("Description", v.getDescription());
        writeViewData(v);
        if (v instanceof DtVariableImpl)
        {
            // One AppData element is written for each (app, key) pair, with the value as text.
            Map<String, ? extends Map<String, String>> app = ((DtVariableImpl) v).getAllAppData();
            if (app != null)
            {
                for (Map.Entry<String, ? extends Map<String, String>> e : app.entrySet())
                {
                    for (Map.Entry<String, String> kv : e.getValue().entrySet())
                    {
                        start("AppData");
                        attr("app", e.getKey());
                        attr("key", kv.getKey());
                        characters(kv.getValue());
                        endText();
                    }
                }
            }
        }
        // An empty problem record is not written.
        ProblemInfo pi = v.getProblemInfo();
        if (pi != null && !pi.isEmpty())
            textElement("ProblemInfo", pi.store());
        switch (structure)
        {
        case Variable.STRUCT_SCALAR:
        {
            ScalarVariable sv = (ScalarVariable) v;
            writeValue("Value", null, sv.getValueObj());
            // A scalar's limit is written only when a limit type is set. writeLimit also skips a
            // null or LIMITLESS limit.
            if (v.getLimitType() != null)
                writeLimit("Limit", null, sv.getLimit());
            break;
        }
        case Variable.STRUCT_ARRAY:
        {
            DtArrayVariableImpl av = (DtArrayVariableImpl) v;
            if (v.getLimitType() != null)
                writeLimit("Limit", null, av.getLimit());
            start("Values");
            // Values are written in flat position order 0 to size-1 without an index attribute, so
            // a V element's position is its element's flat index.
            for (int i = 0; i < av.getSize(); i++)
                writeValue("V", null, av.getValueObj(av.mapToIndexes(i)));
            end();
            if (av.getElementLimits() != null)
            {
                // Element limits, units and problem infos are keyed by flat position. Each key is
                // turned into its index tuple with mapToIndexes before being written as text.
                for (Map.Entry<Integer, Limit> e : av.getElementLimits().entrySet())
                    writeLimit("ElementLimit", VariableUtil.indexesToString(av.mapToIndexes(e.getKey().intValue())),
                        e.getValue());
            }
            if (av.getElementUnits() != null)
            {
                for (Map.Entry<Integer, String> e : av.getElementUnits().entrySet())
                {
                    start("ElementUnit");
                    attr("index", VariableUtil.indexesToString(av.mapToIndexes(e.getKey().intValue())));
                    characters(e.getValue());
                    endText();
                }
            }
            if (av.getElementProblemInfos() != null)
            {
                for (Map.Entry<Integer, ProblemInfo> e : av.getElementProblemInfos().entrySet())
                {
                    // Empty element problem records are skipped, like the variable-level one.
                    if (e.getValue().isEmpty())
                        continue;
                    start("ElementProblemInfo");
                    attr("index", VariableUtil.indexesToString(av.mapToIndexes(e.getKey().intValue())));
                    characters(e.getValue().store());
                    endText();
                }
            }
            break;
        }
        case Variable.STRUCT_AGGREGATE:
            // Members are written recursively as nested Variable elements, with any depth of
            // aggregates.
            for (DtVariable m : ((DtAggregateVariable) v).getMemberList())
                writeVariable(m);
            break;
        // An unknown structure writes only the common attributes and elements.
        default:
            break;
        }
        end();
    }

    private void writeValue(String element, String index, Value value) throws XMLStreamException, VariableException
    {
        start(element);
        attr("index", index);
        // A null value or a null stored text is marked null="true". An empty stored text writes an
        // empty element.
        if (value == null)
            attr("null", "true");
        else
        {
            String s = value.store();
            if (s == null)
                attr("null", "true");
            else
                characters(s);
        }
        endText();
    }

    private void writeLimit(String element, String index, Limit limit) throws XMLStreamException, VariableException
    {
        // LIMITLESS is compared by identity, so only that shared instance is skipped, not another
        // limit that happens to have no bounds.
        if (limit == null || limit == VariableUtil.LIMITLESS)
            return;
        start(element);
        attr("index", index);
        attr("type", VarSupport.limitTypeOf(limit));
        characters(limit.store());
        endText();
    }

    /**
     * Indexed by the role and mode numbers. Values past the end are written as their numbers by
     * roleName and modeName.
     */
    static final String[] ROLE_NAMES = { "unknown", "parameter", "property", "subflow", "control" };
    static final String[] MODE_NAMES = { "unknown", "input", "output", "inout", "local" };

    static String roleName(int role)
    {
        // For example, roleName(2) returns "property", while roleName(9) and roleName(-1) return
        // "9" and "-1".
        return role >= 0 && role < ROLE_NAMES.length ? ROLE_NAMES[role] : String.valueOf(role);
    }

    static String modeName(int mode)
    {
        return mode >= 0 && mode < MODE_NAMES.length ? MODE_NAMES[mode] : String.valueOf(mode);
    }

    static String structureName(int structure)
    {
        // Any structure other than the three known ones is written as "unknown".
        switch (structure)
        {
        case Variable.STRUCT_SCALAR:
            return "scalar";
        case Variable.STRUCT_ARRAY:
            return "array";
        case Variable.STRUCT_AGGREGATE:
            return "aggregate";
        default:
            return "unknown";
        }
    }

    /**
     * Returns the variables as an XML document (<code>Variables</code> holding a
     * <code>Variable</code> element each).
     */
    public String getVariablesXml(List<DtVariable> varList) throws DtModelException, VariableException
    {
        StringWriter sw = new StringWriter();
        try
        {
            w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
            w.writeStartDocument("UTF-8", "1.0");
            // No blank line is written before start here; start itself writes a newline, so the
            // root begins on a new line.
            start("Variables");
            for (DtVariable v : varList)
                writeVariable(v);
            end();
            w.writeEndDocument();
            w.flush();
        }
        catch (XMLStreamException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write the variables XML."));
        }
        finally
        {
            w = null;
        }
        return sw.toString();
    }

    /**
     * Returns named groups of variables as an XML document (<code>VariableGroups</code> holding a
     * <code>Group</code> element with the name and the variables of each group).
     */
    public String getGroupMappedVariablesXml(Map<String, List<DtVariable>> groups)
        throws DtModelException, VariableException
    {
        StringWriter sw = new StringWriter();
        try
        {
            w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
            w.writeStartDocument("UTF-8", "1.0");
            start("VariableGroups");
            for (Map.Entry<String, List<DtVariable>> e : groups.entrySet())
            {
                start("Group");
                attr("name", e.getKey());
                // A null list writes an empty Group element that carries only its name.
                if (e.getValue() != null)
                {
                    for (DtVariable v : e.getValue())
                        writeVariable(v);
                }
                end();
            }
            end();
            w.writeEndDocument();
            w.flush();
        }
        catch (XMLStreamException e)
        {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot write the variable groups XML."));
        }
        finally
        {
            w = null;
        }
        return sw.toString();
    }

    /**
     * Returns a <code>Variable</code> element (owned by the document, not yet attached) for each
     * variable.
     */
    public List<Node> variablesToXml(Document document, List<DtVariable> varList)
        throws DtModelException, VariableException
    {
        // The XML is built first, outside the try, so its DtModelException and VariableException
        // reach the caller unwrapped.
        String xml = getVariablesXml(varList);
        List<Node> nodes = new ArrayList<Node>();
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            Document parsed = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Node root = parsed.getDocumentElement();
            // Only element children are kept. The whitespace text nodes left by indentation are
            // skipped.
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n.getNodeType() == Node.ELEMENT_NODE)
                    nodes.add(document.importNode(n, true));
            }
        }
        catch (Exception e)
        {
            // Any parse or import failure is wrapped in a single DtModelException.
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot convert the variables to XML nodes."));
        }
        return nodes;
    }
}
