/*
 * Describes a component for the SDK generator: it reports type code 1 and the component type name,
 * and leaves the property and parameter lists and the executor, handler and post-processor source
 * files to subclasses. The ID constants label these parts, and the DEFAULT constants give fallback
 * class paths. toString reads the inherited fields and the abstract getters, so its output depends
 * on how a subclass stores them.
 */
package com.elranex.sdk.generator.models;

import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SourceFile;
import com.elranex.sdk.vars.Variable;

import java.util.List;

public abstract class AbstractComponentDescription extends SDKDescription
{
    /**
     * Part ids; ID_EXECUTOR has the same value, 103, as PluginDescription.ID_EXECUTOR, which
     * passes it to fireSDKChangeEvent when the executor changes.
     */
    public static final int ID_PROPERTYLIST = 100;
    public static final int ID_PARAMETERLIST  = 101;
    public static final int ID_EXECUTOR = 103;
    public static final int ID_HANDLER = 104;
    public static final int ID_POSTPROCESSOR = 105;
    public static final int ID_PREFERENCES = 106;
    public static final int ID_API = 107;

    /**
     * Default classes are given as slash-separated resource paths ending in .class, not as dotted
     * class names.
     */
    public static final String DEFAULT_EDITOR = "com/elranex/sdk/component/DefaultComponentEditor.class";

    public static final String DEFAULT_EXECUTOR = "com/elranex/sdk/component/DefaultComponentExecutor.class";

    public static final String DEFAULT_HANDLER = "com/elranex/sdk/component/DefaultComponentHandler.class";

    public static final String DEFAULT_POSTPROCESSOR = "com/elranex/sdk/component/DefaultComponentPostProcessor.class";

    public static final String DEFAULT_API = "com/elranex/sdk/component/DefaultComponentAPI.class";

    /**
     * Each description kind returns its own code: component 1 here, plugin 2 in PluginDescription.
     */
    public int getType()
    {
        return 1;
    }

    public String getTypeName()
    {
        return SDKDescription.TYPENAME_COMPONENT;
    }

    public abstract List<Variable> getPropertyList();

    public abstract void setPropertyList(List<? extends Variable> propertyList);

    public abstract List<Variable> getParameterList();

    public abstract void setParameterList(List<? extends Variable> parameterList);

    public abstract SourceFile getExecutorClass();

    public abstract void setExecutorClass(SourceFile file);

    public abstract SourceFile getHandlerClass();

    public abstract void setHandlerClass(SourceFile file);

    public abstract SourceFile getPostProcessorClass();

    public abstract void setPostProcessorClass(SourceFile file);

    public String toString()
    {
        // Scalar fields go through string concatenation, so a null field prints as the word null
        // rather than failing.
        StringBuffer buffer = new StringBuffer();

        buffer.append("name          : " + name + "\n");
        buffer.append("display name  : " + displayName + "\n");
        buffer.append("description   : " + description + "\n");
        buffer.append("super name    : " + superName + "\n");
        buffer.append("super version : " + superVersion + "\n");
        buffer.append("icon          : " + icon + "\n");
        buffer.append("editor        : " + editorClass + "\n");
        buffer.append("executor      : " + getExecutorClass() + "\n");
        buffer.append("handler       : " + getHandlerClass() + "\n");
        buffer.append("post proc     : " + getPostProcessorClass() + "\n");
        buffer.append("help          : " + helpFile + "\n");

        List propertyList = getPropertyList();
        // A null list skips its whole section; an empty list still prints the heading with no
        // entries below it.
        if (propertyList != null)
        {
            buffer.append("Properties\n");
            for (Variable variable : (List<Variable>)propertyList)
            {
                buffer.append("\t"+variable.getName()+"\n");
            }
        }

        List parameterList = getParameterList();
        if (parameterList !=null)
        {
            buffer.append("Parameters:\n");
            for (Variable variable : (List<Variable>)parameterList)
            {
                buffer.append("\t"+variable.getName()+"\n");
            }
        }

        // supportingFileList is inherited; each file prints through its own toString, one per
        // tab-indented line.
        if (supportingFileList != null)
        {
            buffer.append("Supporting Files:\n");
            for (SourceFile file :
                    (List<SourceFile>) supportingFileList)
            {
                buffer.append("\t"+file+"\n");
            }
        }

        return buffer.toString();
    }
}
