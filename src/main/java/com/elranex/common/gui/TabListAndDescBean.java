/*
 * Uses one JList in one scroll pane for both modes. setModel places the scroll pane directly in
 * listPanel. setModelList fills the tabs with empty pages, and showTab moves the scroll pane into
 * the selected page and swaps in that tab's model. Each model swap clears the selection and fires
 * the ChangeListeners, and so does each settled selection change through selectionForwarder. The
 * right side of a split pane holds an editor pane for plain text, HTML or a URL page, with an
 * image below it. disposeNow detaches the listeners.
 */
package com.elranex.common.gui;

import com.elranex.common.Disposable;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list beside a description. The list can be one list or several, one per tab; the description
 * shows text or an HTML page and an image for the selected item. Selection changes reach the
 * ChangeListeners, a double click or Enter on an item the ActionListeners.
 */
public class TabListAndDescBean extends JPanel implements Disposable
{
    private static final transient Class CLASS = TabListAndDescBean.class;

    private final JList<Object> list = new JList<Object>(new DefaultListModel<Object>());
    /**
     * Adding a component to a container removes it from its old parent, so this single scroll pane
     * can move between listPanel and the tab pages.
     */
    private final JScrollPane listScroll = new JScrollPane(list);
    private final JTabbedPane tabs = new JTabbedPane();
    private final JPanel listPanel = new JPanel(new BorderLayout());
    /**
     * Kept as a field so its title can change and the border can be removed and put back.
     */
    private final TitledBorder nameBorder = BorderFactory.createTitledBorder("");

    private final JPanel descriptionPanel = new JPanel(new BorderLayout(0, 6));
    private final JEditorPane descriptionText = new JEditorPane();
    private final JLabel imageLabel = new JLabel();

    /**
     * Null in single-list mode; otherwise element i is the model of tab i.
     */
    private DefaultListModel[] tabModels = null;
    private boolean showListTitle = true;

    /**
     * The fire methods iterate over copies, so a listener may remove itself while handling an
     * event.
     */
    private Vector<ActionListener> actionListeners = new Vector<ActionListener>();
    private Vector<ChangeListener> changeListeners = new Vector<ChangeListener>();

    private final ListSelectionListener selectionForwarder = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // While the mouse drags, the selection changes with the adjusting flag set; only the
            // final, settled selection is reported.
            if (!e.getValueIsAdjusting()) fireStateChanged();
        }
    };

    public TabListAndDescBean()
    {
        super(new BorderLayout());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getSelectionModel().addListSelectionListener(selectionForwarder);
        list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // locationToIndex answers the nearest cell and is -1 only for an empty list, so a
                // double click below the last item still fires.
                if (e.getClickCount() == 2 && list.locationToIndex(e.getPoint()) >= 0) fireAction("doubleClick");
            }
        });
        list.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Enter with nothing selected does nothing; the command strings let listeners tell
                // a double click from Enter.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && !list.isSelectionEmpty()) fireAction("enter");
            }
        });
        tabs.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Each tab switch moves the list and swaps its model, which also notifies the
                // change listeners.
                showTab(tabs.getSelectedIndex());
            }
        });

        listPanel.add(listScroll, BorderLayout.CENTER);
        listPanel.setBorder(nameBorder);

        descriptionText.setEditable(false);
        descriptionText.setOpaque(false);
        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        descriptionPanel.add(new JScrollPane(descriptionText), BorderLayout.CENTER);
        descriptionPanel.add(imageLabel, BorderLayout.SOUTH);
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, descriptionPanel);
        split.setResizeWeight(0.5);
        split.setBorder(null);
        listPanel.setMinimumSize(new Dimension(100, 50));
        add(split, BorderLayout.CENTER);
    }

    //=====================================================================
    // Lists
    //=====================================================================

    /**
     * Shows one list without tabs.
     */
    public void setModel(DefaultListModel model)
    {
        // Once tabModels is null, showTab ignores any later tab events.
        tabModels = null;
        listPanel.removeAll();
        // Re-adding the scroll pane also takes it out of whichever tab page held it.
        listPanel.add(listScroll, BorderLayout.CENTER);
        // A null model becomes an empty one, because JList.setModel refuses null.
        setListModel(model == null ? new DefaultListModel() : model);
        listPanel.revalidate();
    }

    /**
     * Shows one list per tab. The arrays run in parallel; icons may be null or hold nulls.
     */
    public void setModelList(Icon[] tabIcons, String[] tabNames, DefaultListModel[] models) throws IException
    {
        // Names and lists must pair up and there must be at least one tab; 2 names and 3 lists
        // throw with "2 names, 3 lists". Icons may be fewer.
        if (tabNames == null || models == null || tabNames.length != models.length || models.length == 0) {
            throw new IException(new IString(CLASS, -1,
                "Each tab needs one name and one list ({0} names, {1} lists).",
                tabNames == null ? 0 : tabNames.length, models == null ? 0 : models.length));
        }
        // The clone is shallow: replacing an element of the caller's array does not change the
        // tabs, but edits to a model show in the list.
        tabModels = models.clone();
        tabs.removeAll();
        for (int i = 0; i < tabNames.length; i++) {
            Icon icon = tabIcons != null && i < tabIcons.length ? tabIcons[i] : null;
            tabs.addTab(tabNames[i], icon, new JPanel(new BorderLayout()));
        }
        listPanel.removeAll();
        listPanel.add(tabs, BorderLayout.CENTER);
        listPanel.revalidate();
        tabs.setSelectedIndex(0);
        // Selecting tab 0 fires no change when it is already selected, so the list is placed in
        // its page directly.
        showTab(0);
    }

    private void showTab(int index)
    {
        // Index -1 arrives while the tabs are cleared, and single-list mode has no tab models.
        if (tabModels == null || index < 0 || index >= tabModels.length) return;
        // The one list moves into the page of the selected tab.
        ((JPanel)tabs.getComponentAt(index)).add(listScroll, BorderLayout.CENTER);
        tabs.revalidate();
        setListModel(tabModels[index]);
    }

    private void setListModel(ListModel model)
    {
        list.clearSelection();
        list.setModel(model);
        // Fired even when the selection was already empty, so listeners can refresh the
        // description for the new list; one swap can bring more than one event.
        fireStateChanged();
    }

    /**
     * The list shown now (the one of the selected tab).
     */
    public ListModel getListModel()
    {
        return list.getModel();
    }

    public ListSelectionModel getSelectionModel()
    {
        return list.getSelectionModel();
    }

    public boolean isSelectionEmpty()
    {
        return list.isSelectionEmpty();
    }

    public Object getSelectedItem()
    {
        return list.getSelectedValue();
    }

    public ListCellRenderer getListCellRenderer()
    {
        return list.getCellRenderer();
    }

    public void setListCellRenderer(ListCellRenderer renderer)
    {
        list.setCellRenderer(renderer);
    }

    /**
     * Title of the border around the list.
     */
    public void setNameBorderLabel(String label)
    {
        nameBorder.setTitle(label);
        // Changing the title does not repaint the border, so the panel is repainted.
        listPanel.repaint();
    }

    /**
     * Whether the list has its titled border.
     */
    public void setShowListTitle(boolean show)
    {
        showListTitle = show;
        // A null border also gives back the space the title took.
        listPanel.setBorder(show ? nameBorder : null);
    }

    public boolean isShowListTitle()
    {
        return showListTitle;
    }

    //=====================================================================
    // Description
    //=====================================================================

    /**
     * Shows text as the description; text starting with "<html" is shown as HTML.
     */
    public void setText(String text)
    {
        // The test ignores case and only looks at the first five characters: "<HTML><body>" is
        // shown as HTML, " <html>" with a leading space as plain text.
        if (text != null && text.regionMatches(true, 0, "<html", 0, 5)) {
            descriptionText.setContentType("text/html");
        } else {
            descriptionText.setContentType("text/plain");
        }
        descriptionText.setText(text == null ? "" : text);
        // Without this the pane could keep the scroll position of the previous text.
        descriptionText.setCaretPosition(0);
    }

    /**
     * Shows the page at url as the description.
     */
    public void setDescURL(URL url)
    {
        if (url == null) {
            setText("");
            return;
        }
        try {
            // If the page cannot be loaded, the error is logged and the description is cleared.
            descriptionText.setPage(url);
        } catch (IOException ex) {
            SysLog.log(Log.ERROR, ex, new IString(CLASS, -1, "Cannot show the description {0}", url));
            setText("");
        }
    }

    public void setImage(Icon image)
    {
        imageLabel.setIcon(image);
    }

    public JComponent getDescriptionPanel()
    {
        return descriptionPanel;
    }

    //=====================================================================
    // Listeners
    //=====================================================================

    public void addActionListener(ActionListener l)
    {
        // Null and duplicate listeners are ignored, so one removeActionListener call always takes
        // a listener out again.
        if (l != null && !actionListeners.contains(l)) actionListeners.add(l);
    }

    public void removeActionListener(ActionListener l)
    {
        actionListeners.remove(l);
    }

    public void addChangeListener(ChangeListener l)
    {
        if (l != null && !changeListeners.contains(l)) changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        changeListeners.remove(l);
    }

    private void fireAction(String command)
    {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener l : new Vector<ActionListener>(actionListeners)) l.actionPerformed(e);
    }

    private void fireStateChanged()
    {
        if (changeListeners == null) return;
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new Vector<ChangeListener>(changeListeners)) l.stateChanged(e);
    }

    /**
     * Drops all listeners; the bean is not used afterwards.
     */
    public void disposeNow()
    {
        actionListeners.clear();
        changeListeners.clear();
        // Without the forwarder, selection changes no longer fire change events after disposal.
        list.getSelectionModel().removeListSelectionListener(selectionForwarder);
    }
}
