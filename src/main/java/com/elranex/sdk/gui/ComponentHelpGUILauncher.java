package com.elranex.sdk.gui;

import com.elranex.common.SystemViewerControl;
import com.elranex.common.Util;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.wizard.HelpDialog;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class shows the appropriate help for a given Component. It does this by first opening up the
 * metamodel for the component and seeing what, if any, type of help it has, trying the help types
 * 2, 4, 1 and 5 in that order. Type 2 is shown as javahelp, type 4 as a zipped html help set in the
 * system viewer, type 1 as html in a help dialog and type 5 as an installed help file in the system
 * viewer.
 * <p>
 * </p>
 */
public class ComponentHelpGUILauncher
{
    /**
     * Owner class passed to ResMgr and IString message lookups.
     */
    private static final transient Class CLASS         = ComponentHelpGUILauncher.class;

    private static final String          DOT_ZIP       = ".zip";

    private Component                    gui;              // the gui doing the showing
    /**
     * Created on the first javahelp request and then reused for every later request for the same
     * help from this launcher.
     */
    private HelpBroker                   helpBroker;       // for javahelp

    private String                       helpBrokerSource; // help resource the broker was made for

    /**
     * Allows a 'parent' gui to be set so that this class can do things like show the mouse as a
     * 'wait' cursor.
     * 
     * @param gui
     *            The gui from which this class should display its GUI
     */
    public ComponentHelpGUILauncher(Component gui)
    {
        this.gui = gui;
    }

    /**
     * Display help for the the specified component. If the component has no help, a "no help" page
     * is shown.
     * 
     * @param component
     *            The component whose help to display
     */
    public void showHelp(DtComponent component)
    {
        // A null component shows nothing, not even the "no help" page.
        if (component == null) {
            return;
        }

        // Saved before any cursor change so the finally block can restore it on every return path.
        Cursor currentCursor = gui.getCursor();
        try {

            MetaModel model = component.getMetaModel();
            if (model != null) {
                // Help types are tried in the order 2, 4, 1, 5. The first type for which the
                // metamodel returns non-null wins.
                String help = model.getUserHelp(2);
                int helptype = 2;
                if (help == null) {
                    help = model.getUserHelp(4);
                    helptype = 4;
                }
                if (help == null) {
                    help = model.getUserHelp(1);
                    helptype = 1;
                }
                if (help == null) {
                    help = model.getUserHelp(5);
                    helptype = 5;
                }

                if (help != null) {
                    // The wait cursor stays until the finally block restores it, including after
                    // the early returns below.
                    gui.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    URL helpURL = null;
                    if (helptype == 1) {
                        // --------------
                        // html help
                        // --------------
                        helpURL = model.getLoader().getResource(help);
                        // This return still passes through the finally block, which restores the
                        // cursor.
                        showHTMLHelp(helpURL);
                        return;
                    } else if (helptype == 5) {
                        // help file installed below the system home, preferably localized

                        final String esiHome = System.getProperty("fiper.system.esihome");
                        String helpDir = "/lib/help/component";
                        if (Util.isISIGHTforAbaqus()) {
                            helpDir = "/lib/help/IsightForAbaqus";
                        }
                        String helpPath = helpDir + "/";
                        Locale locale = Locale.getDefault();
                        String languageCode = locale.getLanguage();
                        // For example, with language "de" the localized path is
                        // "/lib/help/component_de/" + help. The unlocalized path is the fallback.
                        String localizedHelpPath = helpDir + "_" + languageCode + "/";
                        File helpDirFile = new File(esiHome, localizedHelpPath + help);
                        // Falls back when the localized file is missing or unreadable. The
                        // fallback itself is checked only for existence below.
                        if (!helpDirFile.exists() || !helpDirFile.canRead()) {
                            helpDirFile = new File(esiHome, helpPath + help);
                        }
                        helpURL = helpDirFile.toURL();
                        if (!helpDirFile.exists()) {
                            String msg = ResMgr.getMessage(CLASS, 25921,
                                "Invoking the Help viewer failed: The help file {0} "
                                    + "could not be found", helpDirFile.getAbsolutePath());
                            String title = ResMgr.getMessage(CLASS, 80449, "Help Error");
                            JOptionPane.showMessageDialog(gui, msg, title,
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        try {
                            SystemViewerControl.instance().displayFile(helpDirFile);
                            return;
                        } catch (Exception e) {
                            String msg = ResMgr.getMessage(CLASS, 29795,
                                "Invoking the Help viewer failed: {0}", e.getLocalizedMessage());
                            String title = ResMgr.getMessage(CLASS, 80449, "Help Error");
                            JOptionPane.showMessageDialog(gui, msg, title,
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } else if (helptype == 4) {
                        // enclosed html help zip file containing index html file

                        helpURL = getUrlByLocale(model, help);
                        // The index name is checked before the zip URL, so a metamodel missing
                        // both reports the index error.
                        String indexFileName = model.getHelpIndexName();
                        if (indexFileName == null) {
                            String msg = ResMgr.getMessage(CLASS, 37525,
                                "No 'index' name provided in component metamodel.\n"
                                    + "The '<UserHelp>' tag in the metamodel must have a "
                                    + "'index' attribute\nthat specifies the name of the "
                                    + "initial html file in the help zip file.");
                            JOptionPane.showMessageDialog(gui, msg,
                                ResMgr.getMessage(CLASS, 462, "Error Loading Help"),
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        if (helpURL == null) {
                            String msg = ResMgr.getMessage(CLASS, 7035,
                                "No help file provided in component metamodel.\nThe '<UserHelp>' "
                                    + "tag in the metamodel must specify the name of the \n"
                                    + "html zip file and that zip file must be in the "
                                    + "component's jar file.");
                            JOptionPane.showMessageDialog(gui, msg,
                                ResMgr.getMessage(CLASS, 462, "Error Loading Help"),
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        // Extract to temp file.
                        File zipTmpFile = new File(IOUtil.getLocalTempDirectory(), model.getName()
                            + "-help" + DOT_ZIP);
                        // The temp file name is built from the model name, so each request for the
                        // same component writes over the same zip.
                        FileOutputStream fileOutputStream = new FileOutputStream(zipTmpFile);

                        // copy file
                        IOUtil.copyStream(helpURL.openStream(), fileOutputStream);

                        // extract file
                        File extractDir = new File(IOUtil.getLocalTempDirectory(), model.getName()
                            + "-help");
                        try {

                            FileInputStream fis = new FileInputStream(zipTmpFile);
                            ZipInputStream zis = new ZipInputStream(fis);
                            if (zipTmpFile.exists()) {
                                // An existing extract directory is overwritten only when the
                                // freshly copied zip is newer than that directory.
                                boolean overwrite = false;
                                if (extractDir.exists()
                                    && zipTmpFile.lastModified() > extractDir.lastModified()) {
                                    overwrite = true;
                                }
                                IOUtil.extractZip(zis, extractDir, overwrite);
                            } else {
                                String msg =
                                        ResMgr.getMessage(CLASS, 41985, "Could not locate help file.");
                                String title = ResMgr.getMessage(CLASS, 80449, "Help Error");
                                JOptionPane.showMessageDialog(gui, msg, title,
                                    JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        } catch (Exception e) {
                            String msg = ResMgr.getMessage(CLASS, 49016,
                                "Extracting the help file failed.");
                            String title = ResMgr.getMessage(CLASS, 80449, "Help Error");
                            JOptionPane.showMessageDialog(gui, msg, title,
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        // indexFileName is resolved relative to the extract directory.
                        File indexFile = new File(extractDir, indexFileName);
                        try {
                            SystemViewerControl.instance().displayFile(indexFile);
                            return;
                        } catch (Exception e) {
                            String msg = ResMgr.getMessage(CLASS, 29795,
                                "Invoking the Help viewer failed: {0}", e.getLocalizedMessage());
                            String title = ResMgr.getMessage(CLASS, 80449, "Help Error");
                            JOptionPane.showMessageDialog(gui, msg, title,
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } else {
                        // -----------------
                        // java help
                        // -----------------
                        URL temp = null;
                        URL sourceURL = model.getLoader().getResource(help);
                        if (helpBroker != null
                            && !String.valueOf(sourceURL).equals(helpBrokerSource)) {
                            helpBroker = null;
                        }

                        // The help set is only extracted when no help broker exists yet.
                        if (helpBroker == null) {
                            // This whole block is skipped once a help broker exists. In that case
                            // helpURL stays null and showJavaHelp reuses the broker.
                            helpURL = sourceURL;
                            helpBrokerSource = String.valueOf(sourceURL);
                            String helpsetName = model.getHelpIndexName();
                            if (helpsetName == null) {
                                String msg = ResMgr.getMessage(CLASS, 80042,
                                    "No 'helpset' name provided in component metamodel.\n"
                                        + "The '<UserHelp>' tag in the metamodel must have a "
                                        + "'helpset' attribute\nthat specifies the name of the .hs "
                                        + "file in the help jar file.");
                                JOptionPane.showMessageDialog(gui, msg,
                                    ResMgr.getMessage(CLASS, 462, "Error Loading Help"),
                                    JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            // Extract the javahelp jar to a temp file
                            File jarTmpFile = new File(IOUtil.getLocalTempDirectory(), model
                                .getName()
                                + "-help.jar");
                            FileOutputStream fileOutputStream =
                                    new FileOutputStream(jarTmpFile);

                            // copy file
                            IOUtil.copyStream(helpURL.openStream(), fileOutputStream);
                            // Builds a jar URL to the .hs entry, for example
                            // "jar:file:/tmp/X-help.jar!/X.hs".
                            helpURL = new URL("jar:" + jarTmpFile.toURL().toString() + "!/"
                                + helpsetName);
                        }

                        if (temp == null) {
                            temp = helpURL;
                        }

                        showJavaHelp(temp);
                    }
                } else {
                    // ---------------------------------
                    // No documentation found,
                    // showing the "no help" page
                    // ---------------------------------
                    showHTMLHelp(ResMgr.getHtmlURL(CLASS, "images/noHelp.html"));
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup, copy or display is reported in one generic dialog.
            ExceptionHandler.showSystemError(this.gui, e, new IString(CLASS, 71816,
                "Unable to open the help for this component"), new IString(CLASS, 80449,
                "Help Error"));
        } finally {
            gui.setCursor(currentCursor);
        }
    }

    /**
     * Get URL of help file for this locale.
     * 
     * @param model
     * @param help
     * @return the localized help URL, or the default one if there is no localized help
     * @throws Exception
     *             in case of any error.
     */
    private URL getUrlByLocale(MetaModel model, String help) throws Exception
    {
        URL helpURL = null;
        // Only names ending in "help.zip" get a localized variant. For example, "foo-help.zip"
        // with language "fr" becomes "foo-help_fr.zip".
        if (help.endsWith("help.zip")) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String helpFileName = help.substring(0, help.length() - DOT_ZIP.length()) + "_"
                + language + DOT_ZIP;
            helpURL = model.getLoader().getResource(helpFileName);
        }
        // this used if not found localized or when not default zip
        if (helpURL == null) {
            // May still return null, and showHelp reports that case.
            helpURL = model.getLoader().getResource(help);
        }
        return helpURL;
    }

    /*
     * Displays the specified URL (assumed to be an HTML file) in a modeless dialog.
     */
    private void showHTMLHelp(URL url)
    {
        // An enclosing Dialog is preferred over a Frame as the owner of the help dialog.
        Container parent = SwingUtilities.getAncestorOfClass(Dialog.class, gui);
        boolean parentIsFrame = true;

        if (parent == null) {
            parent = SwingUtilities.getAncestorOfClass(Frame.class, gui);

            if (parent == null) {
                // With no Frame or Dialog ancestor, a new Frame is created to act as the owner.
                parent = new Frame();
            }
        } else {
            parentIsFrame = false;
        }

        HelpDialog helpDialog = null;

        if (parentIsFrame) {
            // false makes the help dialog modeless, so the component GUI stays usable while help
            // is open.
            helpDialog = new HelpDialog((Frame) parent, "Component Help", false);
        } else {
            helpDialog = new HelpDialog((Dialog) parent, "Component Help", false);
        }

        helpDialog.setSize(600, 400);
        helpDialog.showPage(url);

        Utility.centerWindow(gui, helpDialog);
        helpDialog.show();
    }

    /*
     * Displays the specified URL (assumed to be the javahelp .hs set file) in a modeless javahelp
     * browser.
     */
    private void showJavaHelp(URL url)
    {
        // A broker built earlier is shown again, even when a different URL is passed.
        if (helpBroker != null) {
            helpBroker.setDisplayed(true);
            return;
        }

        HelpSet helpSet = null;
        try {
            helpSet = new HelpSet(null, url);
        } catch (Exception ee) {
            ExceptionHandler.showSystemError(this.gui, ee, new IString(CLASS, 71816,
                "Unable to open the help for this component"), new IString(CLASS, 80449,
                "Help Error"));
            return;
        }
        helpBroker = helpSet.createHelpBroker();
        helpBroker.initPresentation();

        Dimension dialogSize = helpBroker.getSize();
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Centers the broker on the screen. For example, an 800x600 window on a 1920x1080 screen
        // is placed at (560, 240).
        helpBroker.setLocation(new Point(scrSize.width / 2 - dialogSize.width / 2, scrSize.height
            / 2 - dialogSize.height / 2));
        helpBroker.setDisplayed(true);
    }

}
