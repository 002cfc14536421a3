package com.elranex.sdk.resmgr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.common.i18n.IString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Messages: no bundles ship, so ResMgr and IString format the default text in the code. Missing
 * icons and pages: the shipped placeholders stand in.
 */
class ResMgrMessageTest {

    private static final Class CLASS = ResMgrMessageTest.class;

    @Test
    void defaultTextIsFormattedWithArguments() throws Exception {
        assertEquals("File a.txt has 3 lines",
                ResMgr.getMessage(CLASS, 101, "File {0} has {1} lines", "a.txt", 3));
        // A lone apostrophe survives formatting; without arguments the text is not formatted at all.
        assertEquals("Can't open a.txt", ResMgr.getMessage(CLASS, 102, "Can't open {0}", "a.txt"));
        assertEquals("keep {0} as written", ResMgr.getMessage(CLASS, 103, "keep {0} as written"));

        IString is = new IString(CLASS, 104, "Run {0} of {1} failed", "7", "9");
        assertEquals("Run 7 of 9 failed", is.getMessage());

        // An IString travels with its arguments and gives the same text after serialization.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(is);
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            assertEquals("Run 7 of 9 failed", ((IStringIfc) ois.readObject()).getMessage());
        }
    }

    @Test
    void missingIconAndPageGiveThePlaceholders() throws Exception {
        ImageIcon icon = IconMgr.getIcon(CLASS, "noSuchIcon.gif");
        assertNotNull(icon);
        assertEquals(1, icon.getIconWidth(), "the 1x1 blank.gif");
        // every missing icon, of any size, gets the same placeholder
        assertSame(icon, IconMgr.getIcon(CLASS, "otherMissingIcon.gif", 16, 16));

        URL page = ResMgr.getHtmlURL(CLASS, "noSuchPage.html");
        assertNotNull(page);
        assertTrue(page.toString().endsWith("com/elranex/sdk/resmgr/html/resourceNotFound.html"), page.toString());
    }

    @Test
    void rememberedAudioGivesEveryCallerTheWholeSound(@TempDir File dir) throws Exception {
        byte[] sound = {1, 2, 3, 4};
        new File(dir, "sounds").mkdirs();
        Files.write(new File(dir, "sounds/beep.au").toPath(), sound);
        ClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL()});
        for (int i = 0; i < 2; i++)
            assertArrayEquals(sound, AudioMgr.getAudioImpl(cl, "sounds", "beep.au", true, Locale.ROOT).readAllBytes());
        AudioMgr.clear();
    }
}
