/*
 * Listens for the platform popup trigger and builds a fresh popup each time, so the tab titles,
 * icons and enabled states in it are current. One menu item per tab selects that tab. When
 * renaming is allowed and the pointer is over a tab, a Rename item asks for a new title. The two
 * flags are read at trigger time, so changing them affects the next right click.
 */
package com.elranex.common.gui;

import com.elranex.sdk.resmgr.ResMgr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the widget layer. A right click on a tab can show a popup with a list of the tabs
 * and, when allowed, a Rename item; both can be switched off.
 */
public class ETabbedPane extends JTabbedPane
{
    private static final transient Class CLASS = ETabbedPane.class;

    private boolean showPopup = true;
    private boolean tabRenameAllowed = true;

    public ETabbedPane()
    {
        super();
        // The popup trigger comes on press on some platforms and on release on others, so both
        // events are checked.
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
            }
        });
    }

    public void setShowPopup(boolean show)
    {
        showPopup = show;
    }

    public boolean isShowPopup()
    {
        return showPopup;
    }

    public void setTabRenameAllowed(boolean allowed)
    {
        tabRenameAllowed = allowed;
    }

    public boolean isTabRenameAllowed()
    {
        return tabRenameAllowed;
    }

    private void maybeShowPopup(MouseEvent e)
    {
        if (!showPopup || !e.isPopupTrigger()) return;

        // This is -1 when the click is on the pane but not on a tab; the tab list is then still
        // shown, without Rename.
        final int index = indexAtLocation(e.getX(), e.getY());
        JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < getTabCount(); i++) {
            // The listener needs a final copy, because the loop variable changes.
            final int tab = i;
            JMenuItem item = new JMenuItem(getTitleAt(i), getIconAt(i));
            // Disabled tabs show greyed out and cannot be chosen from the popup.
            item.setEnabled(isEnabledAt(i));
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    setSelectedIndex(tab);
                }
            });
            popup.add(item);
        }
        if (tabRenameAllowed && index >= 0) {
            popup.addSeparator();
            JMenuItem rename = new JMenuItem(ResMgr.getMessage(CLASS, -1, "Rename..."));
            rename.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    String name = JOptionPane.showInputDialog(ETabbedPane.this,
                        ResMgr.getMessage(CLASS, -1, "New name:"), getTitleAt(index));
                    // Cancel gives null and is ignored, as is a blank name; otherwise the title is
                    // trimmed, so "  Sales " becomes "Sales".
                    if (name != null && name.trim().length() > 0) setTitleAt(index, name.trim());
                }
            });
            popup.add(rename);
        }
        // The coordinates are relative to the event's source component, so the popup opens at the
        // pointer.
        popup.show(e.getComponent(), e.getX(), e.getY());
    }
}
