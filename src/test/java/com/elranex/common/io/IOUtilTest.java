package com.elranex.common.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilTest {

    @Test
    void fileNameParts() throws Exception {
        assertEquals("out.csv", IOUtil.extractFileNamePart("C:\\data\\run 1/out.csv", false));
        assertEquals("out", IOUtil.extractFileNamePart("/data/out.csv", true));
        assertEquals("csv", IOUtil.extractFileExtensionPart("/data/out.csv"));
        assertEquals("", IOUtil.extractFileExtensionPart("/da.ta/out"));
        assertEquals("a_b_c_.txt", IOUtil.scrubFileName("a/b:c?.txt"));

        // The unique part goes before the extension, never into it.
        File f = IOUtil.createUniqueLocalTempFile("results_out.csv", "csv");
        try {
            assertTrue(f.getName().startsWith("results_out"), f.getName());
            assertTrue(f.getName().endsWith(".csv") && !f.getName().endsWith(".csv.csv"), f.getName());
        } finally {
            f.delete();
        }
    }

    @Test
    void extractZipStaysInsideTarget(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("help/index.html"));
            zos.write("<html/>".getBytes());
            zos.closeEntry();
        }
        File target = dir.resolve("x").toFile();
        Files.createDirectories(target.toPath().resolve("help"));
        Files.write(target.toPath().resolve("help/index.html"), "old".getBytes());
        IOUtil.extractZip(new ZipInputStream(new ByteArrayInputStream(bos.toByteArray())), target, false);
        assertEquals("old", Files.readString(target.toPath().resolve("help/index.html")));
        IOUtil.extractZip(new ZipInputStream(new ByteArrayInputStream(bos.toByteArray())), target, true);
        assertEquals("<html/>", Files.readString(target.toPath().resolve("help/index.html")));

        bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("../evil.txt"));
            zos.closeEntry();
        }
        byte[] evil = bos.toByteArray();
        assertThrows(IOException.class,
                () -> IOUtil.extractZip(new ZipInputStream(new ByteArrayInputStream(evil)), target, true));
        assertFalse(dir.resolve("evil.txt").toFile().exists());
    }
}
