/*
 * Manages the plug-in form of an SDK object: it writes a PluginDescription to description XML,
 * rebuilds one from an extracted jar and its metamodel, adds the executor source to a new jar, and
 * validates it. getXml extends the superclass document, and populateDescriptor extends the
 * superclass loading. populateDescriptor tags variables inherited from ancestor metamodels with
 * "plugingen"/"metamodel" app data. getXml reads that tag to write only inherited scalars whose
 * value has changed. The inherited descriptor field is cast to PluginDescription everywhere, so it
 * must hold one.
 */
package com.elranex.sdk.generator.controllers;

import com.elranex.common.generator.models.SDKJarFile;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SDKGeneratorException;
import com.elranex.sdk.generator.SourceFile;
import com.elranex.sdk.generator.plugin.PluginDescription;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.metamodel.MetaModelImpl;
import com.elranex.system.sdk.metamodel.MetaModelSAXHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class is responsible for persisting changes made to Plugin objects
 * in the sdk.  These are the changes that will be saved to the jar, and xml
 * description file.
 *
 * @see PluginDescription
 *
 */
public class PluginController extends AbstractSDKController
{
    private static final transient Class CLASS = PluginController.class;

    /**
     * @return the XML describing the object.
     * @exception SDKGeneratorException an error creating a new
     *      description.xml.
     */
    public Document getXml() throws SDKGeneratorException
    {
        PluginDescription desc = (PluginDescription) descriptor;
        Document doc = super.getXml();
        // The first child of the superclass document is the SDK root, and every plug-in element
        // below is appended to it.
        Node sdkNode = doc.getFirstChild();

        addNode(doc, sdkNode, "Icon", desc.getIcon());
        addNode(doc, sdkNode, "Runtime", desc.getExecutorClass());
        // Sub-types reuse the PluginTypeName tag, so the primary type and each sub-type come out
        // as sibling elements in list order.
        addNode(doc, sdkNode, "PluginTypeName", desc.getPluginType());

        List pluginSubTypes = desc.getPluginSubTypes();

        for (
                Iterator subTypeIterator = pluginSubTypes.iterator();
                subTypeIterator.hasNext();
        )
        {
            String pluginSubTypeName = (String) subTypeIterator.next();

            addNode(doc, sdkNode, "PluginTypeName", pluginSubTypeName);
        }

        // Variables
        Node variables = addNode(doc, sdkNode, "Variables", (String) null);

        try
        {
            List vars = desc.getVariables();

            if (vars != null)
            {
                ArrayList varProps;

                varProps = new ArrayList();

                for (Iterator iterator = vars.iterator(); iterator.hasNext(); )
                {
                    DtVariable var = (DtVariable) iterator.next();
                    // A non-null source marks a variable that populateDescriptor took from an
                    // ancestor metamodel; untagged variables are always written.
                    String source = var.getAppData("plugingen", "metamodel");
                    boolean addVar = true;

                    if (source != null)
                    {
                        // inherited variables are only written when they are
                        // scalars whose value differs from the source metamodel
                        addVar = false;
                        // Inherited variables that are not scalars are never written.
                        if (var.getStructure() == Variable.STRUCT_SCALAR)
                        {
                            DtScalarVariable scalarVarProp
                                    = (DtScalarVariable) var;
                            MetaModel metaModel
                                    = MetaModelManager.instance()
                                            .lookupMetaModel(source);
                            DtScalarVariable varSource
                                    = (DtScalarVariable) metaModel.
                                            getProperty(var.getName());

                            // Example: an inherited scalar whose value is 5 while the source
                            // metamodel property holds 5 is left out, but at 7 it is written. Any
                            // exception raised while looking up or comparing ends in the
                            // SDKGeneratorException below.
                            if (!scalarVarProp.getValueObj().equals(
                                    varSource.getValueObj()))
                                addVar = true;
                        }
                    }
                    if (addVar)
                        varProps.add(var);
                }
                createVariableNodes(doc, variables, varProps);
            }
        }
        catch (Exception e)
        {
            // Every failure while building the variable nodes is reported as this one generator
            // exception, with the cause attached.
            throw new SDKGeneratorException(e, new IString(CLASS, 84614,
                    "Error creating the parameter nodes for the xml."));
        }

        return doc;
    }

    /**
     * @return a new plugin description.
     */
    protected SDKDescription createDescriptor()
    {
        PluginDescription newDescriptor = new PluginDescription();
        // getPluginType and getWrapperClassType can be overridden, so subclasses set their own
        // type and runtime wrapper through this method.
        newDescriptor.setPluginType(getPluginType());

        try
        {
            List vars = initializeVariables();
            // A null list from initializeVariables means the descriptor starts with no variables.
            if (vars != null)
                newDescriptor.addVariables(vars);
            newDescriptor.getExecutorClass().addAttribute("type",
                    getWrapperClassType());
        }
        catch (VariableException e)
        {
            // The exception is printed and swallowed, so the descriptor is still returned. If
            // initializeVariables threw, the executor type attribute was never added.
            e.printStackTrace();
        }
        return newDescriptor;
    }

    /**
     * @return the wrapper class type.
     */
    protected String getWrapperClassType()
    {
        return "com.elranex.sdk.runtime.Plugin";
    }

    /**
     * @return the plugin type.
     */
    public String getPluginType()
    {
        return "Plugin";
    }

    public String getPluginTypeDisplayName()
    {
        // This is the localized name shown to users, with "Plug-in" as the fallback text.
        return ResMgr.getMessage(CLASS, 21272, "Plug-in");
    }

    /**
     * @return A list of variables that this plug-in has.
     * @throws VariableException
     */
    protected List initializeVariables() throws VariableException
    {
        // Returning null here makes createDescriptor add no variables; subclasses override this to
        // supply defaults.
        return null;
    }



    protected void extractSourceFiles(SDKJarFile jarFile, Document descriptorDocument, SDKDescription sdkDescriptionToUpdate)
    {
        super.extractSourceFiles(jarFile, descriptorDocument, sdkDescriptionToUpdate);

        // This runs after the superclass extraction, and it reads the Runtime element, the same
        // tag getXml writes, into the executor source file.
        SourceFile executorFile = buildSourceFile(descriptorDocument, jarFile, "Runtime", 103);
        ((PluginDescription)sdkDescriptionToUpdate).setExecutorClass(executorFile);
    }

    protected void populateDescriptor(File xmlFile, MetaModelSAXHandler handler) throws SDKGeneratorException
    {
        super.populateDescriptor(xmlFile, handler);
        // The descriptor is read only after the superclass has filled it from the XML.
        PluginDescription pluginDescriptor = (PluginDescription) getDescriptor();

        try {
            // Every plug-in type name the handler collected is stored as a sub-type.
            List typeLine = handler.mPluginTypeNames;
            for (Object aTypeLine : typeLine) {
                pluginDescriptor.addPluginSubType((String) aTypeLine);
            }

            // only params from the immediate parent are editable; those of the
            // ancestors below Plugin are marked with their source metamodel.
            List parentMMs = new ArrayList();
            MetaModel parent = handler.getSuper();
            // The walk stops at com.elranex.system.component.Plugin and leaves out it and its
            // ancestors. Inserting at index 0 orders the list from the oldest ancestor to the
            // immediate parent.
            while (parent != null && !parent.getName().equals("com.elranex.system.component.Plugin")) {
                parentMMs.add(0, parent);
                parent = parent.getSuper();
            }

            for (int i = 0; i < parentMMs.size(); i++)
            {
                MetaModel mm = (MetaModel)parentMMs.get(i);
                List props = mm.getPropertyList(2);
                Iterator it = props.iterator();
                while (it.hasNext())
                {
                    DtVariable var = (DtVariable)it.next();
                    // Every ancestor except the last, the immediate parent, is tagged with its own
                    // name, which makes its variables read-only inherited values. Example: for
                    // ancestors [A, B, P], A's and B's variables are tagged A and B, while P's
                    // stay untagged and editable.
                    if (i < parentMMs.size() - 1)
                    {
                        var.setAppData("plugingen", "metamodel", mm.getName());
                    }
                    pluginDescriptor.addVariable(var);
                }
            }

            // After the ancestors' variables, this adds the properties resolved from this
            // plug-in's own handler against its direct super, untagged.
            Iterator it = MetaModelImpl.getPropertyListImpl(handler, handler.getSuper()).values().iterator();
            while (it.hasNext())
            {
                DtVariable var = (DtVariable)it.next();
                pluginDescriptor.addVariable(var);
            }

        } catch (Exception e) {
            throw new SDKGeneratorException(e, new IString(CLASS, 85839,
                        "Error extracting properties from the metamodel."));
        }
    }

    protected void putFilesInJar(JarOutputStream jos, ArrayList classLdrLst) throws SDKGeneratorException
    {
        super.putFilesInJar( jos, classLdrLst);
        // The executor class source is added after the files the superclass puts in the jar.
        putSourceFileInJar(((PluginDescription)descriptor).getExecutorClass(), jos, classLdrLst);
    }

    public List validateModel()
    {
        ArrayList errorList = new ArrayList();

        validateName(errorList);
        validateDisplayName(errorList);
        validateDescription(errorList);
        validateSuperName(errorList);
        validateSuperVersion(errorList);
        validateHelp(errorList);
        validateSupportingFiles(errorList);

        // Listeners, such as registered pages, receive the same list that is returned.
        fireValidationEvent(errorList);

        return errorList;
    }
}
