package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.BlackBoard;
import com.elranex.sdk.vars.VariableCollection;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Data object which represents the Dt customization of Dt model script.<br>
 * <br>
 * Methods named <b>getXxxxx</b> will remain unchanged as long as the <b>Xxxxx</b> attribute remains part of the API.<br>
 * Methods named <b>print...</b> may be removed or changed without warning.
 */
public class ModelScript extends Script
{
    /**
     * Class key under which this file's localized messages are looked up.
     */
    private static final transient Class CLASS = ModelScript.class;

    /** Tagname for block */
    public static final String MCS_XML_BLOCK_TAG = "CustomizationScript";
    public static final String MCS_XML_ATTR_LANGUAGE = "language";
    public static final String MCS_XML_ATTR_ENABLED = "enabled";

    public static final String GLOBAL_VAR_LOG = "log";
    public static final String GLOBAL_VAR_BLACKBOARD = "blackboard";
    public static final String GLOBAL_VAR_DATA = "data";
    public static final String GLOBAL_VAR_MODEL = "model";
    public static final String GLOBAL_VAR_COMPONENT = "component";
    public static final String GLOBAL_VAR_COMP_API = "component_api";
    

    /**
     * Fallback name for the error message when the model name cannot be read, for example when
     * model is null.
     */
    private static final String NO_MODEL_NAME = ResMgr.getMessage(CLASS, 57470,
        "UNABLE TO GET MODEL NAME");
    
    private static final String NO_COMPONENT_NAME = ResMgr.getMessage(CLASS, 56782,
    "UNABLE TO GET COMPONENT NAME");
        
    private boolean customizationEnabled = true;
    
    /**
     * Construct a model customization object.
     *
     * @param lang script language
     * @param scriptText text for the script
     * @param enabled the enabled status
     *
     * @throws DtModelException
     */
    public ModelScript(Language lang, String scriptText, boolean enabled)
    throws DtModelException
    {
        super(lang, scriptText);
        this.customizationEnabled = enabled;
    }
    
    /**
     * Return true if this script is enabled.
     *
     * @return false if disabled, true otherwise
     */
    public boolean isEnabled()
    {
        return customizationEnabled;
    }

    /**
     * Write out this objects XML.
     *
     * @param writer xml stream writer
     *
     * @throws XMLStreamException
     */
    public void writeModelXML(XMLStreamWriter writer)
    throws XMLStreamException
    {
        writer.writeStartElement(MCS_XML_BLOCK_TAG);
        writer.writeAttribute(MCS_XML_ATTR_LANGUAGE, getLanguage().getName());
        // Written as "true" or "false".
        writer.writeAttribute(MCS_XML_ATTR_ENABLED, Boolean.toString(this.customizationEnabled));
        // Script text goes out as CDATA; it is never null, because Script turns null text into an
        // empty string.
        // A "]]>" in the text is split across adjacent CDATA sections so each section stays well formed.
        String text = getText();
        int start = 0;
        int idx;
        while ((idx = text.indexOf("]]>", start)) >= 0)
        {
            writer.writeCData(text.substring(start, idx + 2));
            start = idx + 2;
        }
        writer.writeCData(text.substring(start));
        writer.writeEndElement();
    }

    /**
     * Eval this model script with additional global vars - log and blackboard.
     * Log may contain messages if errors were encountered.
     *
     * @param evaluator script evaluator
     * @param blackboard blackboard
     * @param dataPassingVars data vars
     * @param model model manager
     */
    public void eval(ScriptEvaluator evaluator, BlackBoard blackboard,
                     VariableCollection dataPassingVars, DtModelManager model)
    {
        // Set before the try so the catch block always has a name to report, even if reading the
        // real name throws.
        String modelName = NO_MODEL_NAME;

        try
        {
            modelName = model.getModelProperties().getModelName();
            HashMap globals = new HashMap();
            // putNonNull throws on a null value, so a missing log, blackboard, data or model
            // aborts the whole evaluation. The script never runs with one of its globals absent.
            putNonNull(globals, GLOBAL_VAR_LOG, evaluator.getLog());
            putNonNull(globals, GLOBAL_VAR_BLACKBOARD, blackboard);
            putNonNull(globals, GLOBAL_VAR_DATA, dataPassingVars);
            putNonNull(globals, GLOBAL_VAR_MODEL, model);
            evaluator.eval(super.getText(), globals, null, null);
        }
        catch (Throwable t)
        {
            // Throwable is caught, so eval never throws; every failure, including a null argument,
            // ends up only in the evaluator's log.
            evaluator.getLog().logSysError(t,
                new IString(CLASS, 3109,
                "Unable to evaluate script for model {0}.", modelName));
        }
    }
    
    
    /**
     * Eval this component script, passing all the global vars it needs.
     * Log may contain messages if errors were encountered.
     *
     * @param evaluator script evaluator
     * @param blackboard blackboard
     * @param dataPassingVars data vars
     * @param component the component
     */
    public void eval(ScriptEvaluator evaluator, BlackBoard blackboard,
                     VariableCollection dataPassingVars, DtComponent component)
    {
        // Fallback used in the error message when component is null or its name cannot be read.
        String componentName = NO_COMPONENT_NAME;

        try
        {
            componentName = component.getName();
            HashMap globals = new HashMap();
            putNonNull(globals, GLOBAL_VAR_LOG, evaluator.getLog());
            putNonNull(globals, GLOBAL_VAR_BLACKBOARD, blackboard);
            putNonNull(globals, GLOBAL_VAR_DATA, dataPassingVars);
            putNonNull(globals, GLOBAL_VAR_COMPONENT, component);
            // The model global comes from the component; if getModelManager() returns null, the
            // script is not run.
            putNonNull(globals, GLOBAL_VAR_MODEL, component.getModelManager());
            
            //add alias to the component's public API to make scripting easy:
            putNonNull(globals, GLOBAL_VAR_COMP_API, component.getAPI());
            
            evaluator.eval(super.getText(), globals, null, null);
        }
        catch (Throwable t)
        {
            evaluator.getLog().logSysError(t,
                new IString(CLASS, 85275,
                "Unable to evaluate script for component {0}.", componentName));
        }
    }

    /**
     * Adds the entry or throws; the eval methods rely on the throw to stop before evaluating.
     */
    private static void putNonNull(Map<String, Object> d, String key, Object obj)
    throws Exception
    {
        if (obj != null)
            d.put(key, obj);
        else
        	throw new Exception(ResMgr.getMessage(CLASS, 41092, 
        			"The value of \"{0}\" may not be null.", key));
    }
}
