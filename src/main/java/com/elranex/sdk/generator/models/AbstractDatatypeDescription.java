package com.elranex.sdk.generator.models;

import com.elranex.sdk.generator.SDKDescription;
import com.elranex.sdk.generator.SourceFile;

import java.io.File;

/**
 * Base for datatype descriptions, type code 3. They are written to and read back from JAR files
 * through createJarFile and loadJarFile.
 */
public abstract class AbstractDatatypeDescription extends SDKDescription
{
    public int getType()
    {
        return 3;
    }

    public String getTypeName()
    {
        return SDKDescription.TYPENAME_DATATYPE;
    }

    public abstract SourceFile getRendererClass();

    public abstract void setRendererClass(SourceFile file);

    public abstract SourceFile getValueClass();

    public abstract void setValueClass(SourceFile file);

    /**
     * Creates a JAR file using the output location specified.
     *
     * @param outputLocation
     */
    public abstract void createJarFile(File outputLocation);

    /**
     * Loads the DataType Descriptor from a JAR file.
     *
     * @param source
     */
    public abstract void loadJarFile(File source);
}
