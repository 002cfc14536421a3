package com.elranex.sdk.generator.models;

import com.elranex.sdk.generator.SDKDescription;

import java.io.File;

/**
 * Base for visual descriptions, type code 4. getVisualType holds a separate subtype. Visuals are
 * saved to and loaded from JAR files.
 */
public abstract class AbstractVisualDescription extends SDKDescription
{
    public int getType()
    {
        return 4;
    }

    public String getTypeName()
    {
        return SDKDescription.TYPENAME_VISUAL;
    }

    public abstract int getVisualType();

    public abstract void setVisualType(int type);

    public abstract String getComponent();

    public abstract void setComponent(String componentName);

    /**
     * Creates a JAR file using the output location specified.
     *
     * @param outputLocation
     */
    public abstract void createJarFile(File outputLocation);

    /**
     * Loads the Visual Descriptor from a JAR file.
     *
     * @param source
     */
    public abstract void loadJarFile(File source);
}
