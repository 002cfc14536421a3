package com.elranex.common.gui.ui;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The program's look and feel: Swing's Metal look with the program's named fonts and colours
 * added to the defaults. The code reads them by key:
 * <ul>
 * <li>ESIFont.fixed - monospaced text (calculation editor)</li>
 * <li>ESIFont.medium, ESIFont.mediumBold, ESIFont.largeBold - button and label texts</li>
 * <li>ESIFont.titleFont - page titles</li>
 * <li>ESIColor.darkGray - title bars</li>
 * </ul>
 */
public class ElranexLookAndFeel extends MetalLookAndFeel
{
    private static final transient Class CLASS = ElranexLookAndFeel.class;

    /**
     * Font family of the program's texts; the logical "Dialog" font exists on every Java platform.
     */
    private static final String FONT_NAME = "Dialog";

    public String getName()
    {
        return "Elranex";
    }

    public String getID()
    {
        return "Elranex";
    }

    public String getDescription()
    {
        return "The elranex look and feel (Metal with the program's fonts and colours)";
    }


    public UIDefaults getDefaults()
    {
        UIDefaults table = super.getDefaults();
        putProgramDefaults(table);
        return table;
    }

    /**
     * Adds the ESIFont.* and ESIColor.* keys to table.
     */
    static void putProgramDefaults(UIDefaults table)
    {
        table.put("ESIFont.fixed", new FontUIResource(Font.MONOSPACED, Font.PLAIN, 12));
        table.put("ESIFont.medium", new FontUIResource(FONT_NAME, Font.PLAIN, 12));
        table.put("ESIFont.mediumBold", new FontUIResource(FONT_NAME, Font.BOLD, 12));
        table.put("ESIFont.largeBold", new FontUIResource(FONT_NAME, Font.BOLD, 14));
        table.put("ESIFont.titleFont", new FontUIResource(FONT_NAME, Font.BOLD, 14));
        table.put("ESIColor.darkGray", new ColorUIResource(new Color(96, 96, 96)));
    }

    /**
     * Installs this look and feel. On failure the current look stays and only the keys are added.
     * Safe to call more than once and without a display.
     */
    public static void initLookAndFeel()
    {
        try {
            if (!(UIManager.getLookAndFeel() instanceof ElranexLookAndFeel)) {
                UIManager.setLookAndFeel(new ElranexLookAndFeel());
            }
        } catch (Exception ex) {
            SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Could not set the look and feel"));
        }
        // Also put into the application defaults, which outrank the look and feel's, so the keys
        // are there whichever look is active.
        putProgramDefaults(UIManager.getDefaults());
    }

    /**
     * True on Windows Vista and later Windows versions, whose combo boxes are drawn transparent.
     */
    public static boolean isWinVista()
    {
        String os = System.getProperty("os.name", "");
        if (!os.startsWith("Windows")) return false;
        try {
            return Double.parseDouble(System.getProperty("os.version", "0")) >= 6.0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * The font family the program's texts use.
     */
    public static String getFontName()
    {
        return FONT_NAME;
    }
}
