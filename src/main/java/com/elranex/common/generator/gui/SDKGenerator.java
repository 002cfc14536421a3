/*
 * Edits a plug-in description as a list of pages and writes it out as a jar. New and Load each
 * build a PluginController and pass it to setController, which gives it to the presenter, fills
 * the page list from the presenter's pages, listens to each page, validates and selects the first
 * page. Choosing a page in the list runs showPage, which saves the data of the page being left
 * before showing the next one. Save flushes every page, validates, and copies the controller's jar
 * to the chosen file only when no error has ERROR severity. New, Load, Exit and closing the window
 * all pass through confirmDiscard first.
 */
package com.elranex.common.generator.gui;

import com.elranex.common.gui.EFrame;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.generator.controllers.PluginController;
import com.elranex.sdk.generator.gui.Page;
import com.elranex.sdk.generator.gui.PagePanel;
import com.elranex.sdk.generator.plugin.PluginPresenter;
import com.elranex.sdk.generator.validation.SDKError;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.Logon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The plug-in generator: a window that shows the pages of a plug-in description in a
 * <code>PagePanel</code>, and creates (New), loads (Load) and saves (Save) plug-in jar files
 * through a <code>PluginController</code>.
 */
public class SDKGenerator extends EFrame
{
    /**
     * Owner class for every ResMgr message and IString built here.
     */
    private static final transient Class CLASS = SDKGenerator.class;

    private PluginPresenter presenter = new PluginPresenter();
    /**
     * Stays null until New or Load; saveWithChooser returns early on null and confirmDiscard
     * treats null as nothing to lose.
     */
    private PluginController controller = null;

    private PagePanel pagePanel = new PagePanel();
    private DefaultListModel pageListModel = new DefaultListModel();
    private JList pageList = new JList(pageListModel);
    private JLabel statusLabel = new JLabel(" ");
    /**
     * The page shown in pagePanel; its saveData runs before another page is shown, before the
     * unsaved check, and never after setController has reset it.
     */
    private Page currentPage = null;

    /**
     * New, Load and Exit replace or drop the current plug-in only after confirmDiscard returns
     * true; Save asks nothing.
     */
    private Action newAction = new AbstractAction(ResMgr.getMessage(CLASS, -1, "New")) {
        public void actionPerformed(ActionEvent e) {
            if (confirmDiscard())
                newPlugin();
        }
    };
    private Action loadAction = new AbstractAction(ResMgr.getMessage(CLASS, -1, "Load...")) {
        public void actionPerformed(ActionEvent e) {
            if (confirmDiscard())
                loadWithChooser();
        }
    };
    private Action saveAction = new AbstractAction(ResMgr.getMessage(CLASS, -1, "Save...")) {
        public void actionPerformed(ActionEvent e) {
            saveWithChooser();
        }
    };
    private Action exitAction = new AbstractAction(ResMgr.getMessage(CLASS, -1, "Exit")) {
        public void actionPerformed(ActionEvent e) {
            if (confirmDiscard())
                dispose();
        }
    };

    /** Repaints the page list and the status line when a page's validation state changes. */
    private PropertyChangeListener validationListener = new PropertyChangeListener() {
        // Registered on every page in setController; the repaint lets the cell renderer recolour
        // pages whose error severity changed.
        public void propertyChange(PropertyChangeEvent evt) {
            pageList.repaint();
            updateStatus();
        }
    };

    /**
     * Constructs the generator window, with no plug-in shown.
     */
    public SDKGenerator()
    {
        super(ResMgr.getMessage(CLASS, -1, "Plug-in Generator"));
        init();
    }

    private void init()
    {
        // Closing goes through exitAction so the user can refuse; its dispose then fires the
        // windowClosed that main turns into System.exit(0).
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The event argument is not read by the action, so null is passed.
                exitAction.actionPerformed(null);
            }
        });

        JMenu fileMenu = new JMenu(ResMgr.getMessage(CLASS, -1, "File"));
        fileMenu.add(newAction);
        fileMenu.add(loadAction);
        fileMenu.add(saveAction);
        fileMenu.addSeparator();
        fileMenu.add(exitAction);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(newAction);
        toolBar.add(loadAction);
        toolBar.add(saveAction);
        // Stays disabled until setController has a controller to save.
        saveAction.setEnabled(false);

        // Pages with errors are listed in red.
        pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pageList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean hasFocus) {
                // The model holds Page objects; the superclass renders the page name and sets the
                // normal or selected colour on each call, so red is applied only to pages at ERROR
                // severity or above.
                Page page = (Page)value;
                super.getListCellRendererComponent(list, page.getName(), index, isSelected, hasFocus);
                if (page.getErrorSeverity() >= SDKError.ERROR)
                    setForeground(Color.red);
                return this;
            }
        });
        pageList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events while the selection is still moving are skipped, so showPage
                // runs once per final choice.
                if (!e.getValueIsAdjusting())
                    showPage((Page)pageList.getSelectedValue());
            }
        });
        JScrollPane listScroll = new JScrollPane(pageList);
        listScroll.setPreferredSize(new Dimension(150, 300));

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, pagePanel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(statusLabel, BorderLayout.SOUTH);
        setSize(800, 600);
    }

    /**
     * Returns the controller of the plug-in shown, or null before New or Load.
     */
    public PluginController getController()
    {
        return controller;
    }

    /**
     * Returns the pages of the plug-in shown.
     */
    public List getPages()
    {
        // A copy of the model, so callers such as setController can walk the pages while the model
        // itself is cleared.
        List pages = new ArrayList();
        for (int i = 0; i < pageListModel.size(); i++)
            pages.add(pageListModel.get(i));
        return pages;
    }

    /**
     * Starts the description of a new plug-in.
     */
    public void newPlugin()
    {
        setController(new PluginController());
    }

    /**
     * Loads a plug-in jar for editing.
     * @param jar The plug-in jar file.
     */
    public void load(File jar) throws Exception
    {
        // If setJar throws, setController has not run yet and the previous plug-in remains shown.
        PluginController c = new PluginController();
        c.setJar(jar);
        c.setSaveLocation(jar);
        setController(c);
        // Cleared last, after setController has shown and validated the pages, so a freshly loaded
        // jar starts as unchanged.
        c.setSaveNeeded(false);
    }

    /**
     * Writes the plug-in jar to the given file, unless the description has errors.
     * @param target The jar file to write.
     * @return The errors that kept the jar from being written; empty when it was written.
     */
    public List save(File target) throws Exception
    {
        // Flushes each page's fields into the model so edits not yet saved by a page switch are
        // validated and written.
        for (Iterator iter = getPages().iterator(); iter.hasNext();)
            ((Page)iter.next()).saveData();

        List errors = new ArrayList();
        for (Iterator iter = controller.validateModel().iterator(); iter.hasNext();)
        {
            SDKError err = (SDKError)iter.next();
            // Null entries are skipped and only ERROR severity or above blocks the save; lower
            // severities are neither returned nor shown.
            if (err != null && err.getSeverity() >= SDKError.ERROR)
                errors.add(err);
        }
        if (!errors.isEmpty())
            return errors;

        // Requires a controller; the controller's jar is copied over the target, then deleted, and
        // the target becomes the next save location.
        File jar = controller.getJar();
        Files.copy(jar.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        jar.delete();
        controller.setSaveLocation(target);
        controller.setSaveNeeded(false);
        return errors;
    }

    private void setController(PluginController c)
    {
        // Listeners come off the old pages before the model is cleared; resetting currentPage
        // stops showPage from saving the old page's data or treating the new first page as already
        // shown.
        if (currentPage != null)
            currentPage.removePropertyChangeListener(validationListener);
        currentPage = null;
        for (Iterator iter = getPages().iterator(); iter.hasNext();)
            ((Page)iter.next()).removePropertyChangeListener(validationListener);

        controller = c;
        presenter.setController(c);
        pagePanel.clear();
        pageListModel.clear();
        for (Iterator iter = presenter.getPageList().iterator(); iter.hasNext();)
        {
            Page page = (Page)iter.next();
            page.addPropertyChangeListener(validationListener);
            pageListModel.addElement(page);
        }
        // Validation runs once with the new pages attached; its result is discarded here, and save
        // validates again.
        controller.validateModel();
        saveAction.setEnabled(true);
        // Fires the selection listener, which shows the first page; on an empty page list nothing
        // is selected.
        pageList.setSelectedIndex(0);
    }

    private void showPage(Page page)
    {
        // Null arrives when the selection is cleared by pageListModel.clear; reselecting the shown
        // page does nothing.
        if (page == null || page == currentPage)
            return;
        if (currentPage != null)
            currentPage.saveData();
        currentPage = page;
        pagePanel.showPage(page);
        updateStatus();
    }

    private void updateStatus()
    {
        // A single space keeps the label's height when there is nothing to report.
        String text = " ";
        if (currentPage != null && currentPage.getErrorList() != null)
        {
            StringBuffer sb = new StringBuffer();
            for (Iterator iter = currentPage.getErrorList().iterator(); iter.hasNext();)
            {
                SDKError err = (SDKError)iter.next();
                // Null errors and errors without a message are skipped; the rest are joined by two
                // spaces, e.g. "A" and "B" give "A  B".
                if (err == null || err.getMessage() == null)
                    continue;
                if (sb.length() > 0)
                    sb.append("  ");
                sb.append(err.getMessage().getMessage());
            }
            if (sb.length() > 0)
                text = sb.toString();
        }
        statusLabel.setText(text);
    }

    /**
     * Asks whether unsaved changes may be dropped.
     */
    private boolean confirmDiscard()
    {
        // Flushes the shown page first so isSaveNeeded also counts its pending edits.
        if (currentPage != null)
            currentPage.saveData();
        if (controller == null || !controller.isSaveNeeded())
            return true;
        // Only YES allows discarding; NO or closing the dialog returns false.
        return JOptionPane.showConfirmDialog(this,
            ResMgr.getMessage(CLASS, -1, "The plug-in has unsaved changes. Discard them?"),
            getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private void loadWithChooser()
    {
        JFileChooser chooser = new JFileChooser(IOUtil.getLastOpenDir());
        chooser.setFileFilter(new FileNameExtensionFilter(
            ResMgr.getMessage(CLASS, -1, "Plug-in jar files"), "jar"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File jar = chooser.getSelectedFile();
        // Remembers the chosen file's location for the next chooser.
        IOUtil.setLastOpenDir(jar);
        try
        {
            load(jar);
        }
        catch (Exception e)
        {
            ExceptionHandler.showError(this, e,
                new IString(CLASS, -1, "Cannot load the plug-in jar {0}", jar.getPath()),
                new IString(CLASS, -1, "Load"));
        }
    }

    private void saveWithChooser()
    {
        if (controller == null)
            return;
        // A jar not yet saved gets a default name from the last dot-separated part of the
        // descriptor name, e.g. "com.acme.Pump" gives "Pump.jar", a name without dots is used
        // whole, and an empty name or one ending in a dot gives "plugin.jar".
        File location = controller.getSaveLocation();
        if (location == null)
        {
            String name = controller.getDescriptor().getName();
            name = name.substring(name.lastIndexOf('.') + 1);
            location = new File(IOUtil.getLastOpenDir(), (name.length() == 0 ? "plugin" : name) + ".jar");
        }
        // Opens in the proposed file's directory with that file preselected.
        JFileChooser chooser = new JFileChooser(location.getParentFile());
        chooser.setSelectedFile(location);
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File target = chooser.getSelectedFile();
        IOUtil.setLastOpenDir(target);
        try
        {
            List errors = save(target);
            // Validation errors are listed one per line under the warning; the jar was not written
            // in that case.
            if (!errors.isEmpty())
            {
                StringBuffer sb = new StringBuffer(
                    ResMgr.getMessage(CLASS, -1, "The jar was not saved. Please correct:"));
                for (Iterator iter = errors.iterator(); iter.hasNext();)
                    sb.append("\n - ").append(((SDKError)iter.next()).getMessage().getMessage());
                JOptionPane.showMessageDialog(this, sb.toString(), getTitle(), JOptionPane.WARNING_MESSAGE);
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.showError(this, e,
                new IString(CLASS, -1, "Cannot save the plug-in jar {0}", target.getPath()),
                new IString(CLASS, -1, "Save"));
        }
    }

    /**
     * Starts the generator window.
     */
    public static void main(String[] args)
    {
        try
        {
            // Any failure here prints the stack trace and exits with status 1 before a window is
            // built.
            Logon.initStandalone();
            ElranexLookAndFeel.initLookAndFeel();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        }
        // The window is built and shown on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SDKGenerator frame = new SDKGenerator();
                ExceptionHandler.setMainFrame(frame);
                // Fires after exitAction disposes the frame, ending the program.
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        System.exit(0);
                    }
                });
                Utility.centerWindow(frame);
                frame.setVisible(true);
            }
        });
    }
}
