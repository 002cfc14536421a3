/*
 * Pulls the model properties out of a model XML stream with SAX and ends the parse as soon as they
 * are read. startElement tracks element depth: the properties element at depth 2 starts capture,
 * each depth-3 child inside it opens a text buffer, characters fills the buffer, and endElement
 * hands the text to set, which routes it to the matching public field. stop sets modelIsDone and
 * throws, so a caller must catch that SAXException and check the flag to tell an early stop from a
 * real parse error.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.model.ModelProperties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the properties block at the start of a model XML document without reading the rest: once
 * the block ends, {@link #modelIsDone} is set and the parse is stopped with a SAXException. A
 * property that the document does not hold stays null, and so does an empty flag or number.
 */
public class ModelPropertiesSAXHandler extends DefaultHandler
{
    /**
     * Raw text of each property as filled in by set; null when its element is absent.
     */
    public String modelID;
    public String modelName;
    public String modelVersion;
    public String modelIcon;
    public String workflowIcon;
    public String modelDescription;
    public String modelRunModelDir;
    public String modelIsSubDirsEnabled;
    public String modelSeedValue;
    public String modelUseFixedSeed;
    public String modelGenerateReport;
    public String modelSaveResultsToDisk;
    public String modelDBLookupMode;
    public String modelDBLookupIgnoreFiles;
    public String modelApproximationState;

    /** Set once the properties block has been read completely. */
    public boolean modelIsDone = false;

    /**
     * Depth of the element being processed: the document element is 1, its children 2 and property
     * elements 3.
     */
    private int depth = 0;
    private boolean inProperties = false;
    private String current;
    private StringBuilder text;

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        depth++;
        // Uses the qualified name and falls back to the local name when the parser gives none.
        String name = qName != null && qName.length() > 0 ? qName : localName;
        // A Component at depth 2 also stops the parse, so a document whose properties are missing
        // still ends before its components are read.
        if (depth == 2 && ModelProperties.MODEL_PROPERTIES.equals(name))
            inProperties = true;
        else if (depth == 2 && "Component".equals(name))
            stop();
        else if (inProperties && depth == 3)
        {
            current = name;
            // Text of deeper elements still lands in this buffer, since characters appends
            // whenever a buffer exists.
            text = new StringBuilder();
        }
    }

    public void characters(char[] ch, int start, int length)
    {
        if (text != null)
            text.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String name = qName != null && qName.length() > 0 ? qName : localName;
        // Closing a property element passes its text, possibly empty, to set and drops the buffer,
        // so text between properties is ignored.
        if (inProperties && depth == 3 && current != null)
        {
            set(current, text.toString());
            current = null;
            text = null;
        }
        else if (inProperties && depth == 2 && ModelProperties.MODEL_PROPERTIES.equals(name))
        {
            // Reaching the end of the properties block stops the parse, so nothing after it is
            // read.
            inProperties = false;
            stop();
        }
        // Depth is lowered last so the checks above see the depth of the element being closed.
        depth--;
    }

    private void stop() throws SAXException
    {
        modelIsDone = true;
        // Throwing is how a SAX handler stops a parse; the message only marks the early stop.
        throw new SAXException("model properties read");
    }

    /** An empty flag or number stays null, so the reader keeps its default (ModelProperties tests s != ""). */
    private static String flag(String value)
    {
        // Non-blank values are trimmed, e.g. " true " becomes "true", and blank ones become null.
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    private void set(String name, String value)
    {
        // Text properties keep their value untrimmed, flag and number properties go through flag,
        // and a name matching no constant is ignored.
        if (ModelProperties.MODEL_PROPERTY_ID.equals(name))
            modelID = value;
        else if (ModelProperties.MODEL_PROPERTY_NAME.equals(name))
            modelName = value;
        else if (ModelProperties.MODEL_PROPERTY_VERSION.equals(name))
            modelVersion = value;
        else if (ModelProperties.MODEL_PROPERTY_ICON.equals(name))
            modelIcon = value;
        else if (ModelProperties.MODEL_PROPERTY_WORKFLOW_ICON.equals(name))
            workflowIcon = value;
        else if (ModelProperties.MODEL_PROPERTY_DESCRIPTION.equals(name))
            modelDescription = value;
        else if (ModelProperties.MODEL_PROPERTY_RUN_MODEL_DIR.equals(name))
            modelRunModelDir = value;
        else if (ModelProperties.MODEL_PROPERTY_IS_SUB_DIRECTORIES_ENABLED.equals(name))
            modelIsSubDirsEnabled = flag(value);
        else if (ModelProperties.MODEL_PROPERTY_SEED_VALUE.equals(name))
            modelSeedValue = flag(value);
        else if (ModelProperties.MODEL_PROPERTY_USE_FIXED_SEED.equals(name))
            modelUseFixedSeed = flag(value);
        else if (ModelProperties.MODEL_PROPERTY_GENERATE_REPORT.equals(name))
            modelGenerateReport = flag(value);
        else if (ModelProperties.MODEL_PROPERTY_SAVE_RESULTS_TO_DISK.equals(name))
            modelSaveResultsToDisk = flag(value);
        else if (ModelProperties.MODEL_PROPERTY_DB_LOOKUP_MODE.equals(name))
            modelDBLookupMode = flag(value);
        else if (ModelProperties.MODEL_PROPERTY_DB_LOOKUP_IGNORE_FILES.equals(name))
            modelDBLookupIgnoreFiles = flag(value);
        else if (ModelProperties.MODEL_PROPERTY_APPROX_STATE.equals(name))
            modelApproximationState = value;
    }
}
