package com.elranex.library.common;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * A test's own plug-in as the program takes one: a jar holding one meta-model descriptor, named
 * in the manifest, published to the library.
 */
public final class DescriptorJar
{
    private DescriptorJar()
    {
    }

    /**
     * Writes the jar with the descriptor at the given jar path.
     *
     * @return the jar
     */
    public static File write(File jar, String path, String xml) throws Exception
    {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Name", path);
        mf.getMainAttributes().putValue("Meta-Model", "true");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            out.putNextEntry(new JarEntry(path));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return jar;
    }

    /**
     * Writes the jar and publishes it with {@link LibraryUtil#publishFile}.
     */
    public static void publish(File jar, String path, String xml) throws Exception
    {
        LibraryUtil.publishFile(write(jar, path, xml), null);
    }
}
