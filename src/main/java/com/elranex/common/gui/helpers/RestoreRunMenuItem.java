/*
 * Menu item that takes runs out of a container's exclusion so its graphs show them again, then
 * refreshes every graph. The kind fixed at construction picks the runs: the current selection,
 * each excluded group in turn, or one group the user picks in a dialog. Any kind other than 0 or 1
 * acts as the list choice. For that dialog, the groups come from the provider's result filter when
 * there is one, else from the container. Failures are shown in an error dialog over the visual's
 * component rather than thrown.
 */
package com.elranex.common.gui.helpers;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Menu item that brings excluded runs back into the visuals of a container. The kind says which:
 * <ul>
 * <li>0 - the runs selected now</li>
 * <li>1 - all excluded runs</li>
 * <li>2 - one earlier exclusion, chosen from the result filter's list of excluded groups</li>
 * </ul>
 */
public class RestoreRunMenuItem extends JMenuItem
{
    private static final transient Class CLASS = RestoreRunMenuItem.class;

    public static final int RESTORE_SELECTED = 0;
    public static final int RESTORE_ALL = 1;
    public static final int RESTORE_FROM_LIST = 2;

    private final int kind;
    private final VisualContainer container;
    private final JComponent visualUI;
    private final DtComponentPath componentPath;
    private final ResultProvider provider;

    public RestoreRunMenuItem(int kind, VisualContainer vc, JComponent visualUI)
    {
        // The short form passes null for both path and provider, so the list choice always reads
        // the excluded groups from the container.
        this(kind, vc, visualUI, null, null);
    }

    public RestoreRunMenuItem(int kind, VisualContainer vc, JComponent visualUI,
                              DtComponentPath componentPath, ResultProvider provider)
    {
        super(textFor(kind));
        this.kind = kind;
        this.container = vc;
        this.visualUI = visualUI;
        this.componentPath = componentPath;
        this.provider = provider;
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                restore();
            }
        });
    }

    private static String textFor(int kind)
    {
        switch (kind) {
        case RESTORE_SELECTED:
            return ResMgr.getMessage(CLASS, -1, "Restore Selected Runs");
        case RESTORE_ALL:
            return ResMgr.getMessage(CLASS, -1, "Restore All Runs");
        // Covers RESTORE_FROM_LIST and any unknown kind, which matches the default branch of
        // restore.
        default:
            return ResMgr.getMessage(CLASS, -1, "Restore Runs from Exclude List...");
        }
    }

    public int getKind()
    {
        return kind;
    }

    public DtComponentPath getComponentPath()
    {
        return componentPath;
    }

    void restore()
    {
        try {
            switch (kind) {
            case RESTORE_SELECTED:
                container.setExcludePoints(container.getSelectionPoints(), false);
                break;
            case RESTORE_ALL: {
                List<long[]> groups = container.getExcludePoints();
                // A null list is treated as nothing excluded; the graphs are still refreshed
                // below.
                if (groups != null) {
                    for (long[] group : groups) container.setExcludePoints(group, false);
                }
                break;
            }
            default: {
                long[] group = chooseGroup();
                // Returning here skips the refresh when nothing is excluded or the user cancels
                // the dialog.
                if (group == null) return;
                container.setExcludePoints(group, false);
            }
            }
            // Reached after every kind that changed the exclusion, so the visuals redraw without
            // the restored runs filtered out.
            container.refreshAllGraphs();
        } catch (Exception ex) {
            ExceptionHandler.showSystemError(visualUI, ex, new IString(CLASS, -1, "Could not restore the runs"));
        }
    }

    /**
     * Asks which excluded group to restore; null when there is none or the user cancels.
     */
    private long[] chooseGroup() throws Exception
    {
        // With no provider, or a provider that returns no filter, the container's own excluded
        // groups are used.
        ResultsDataFilter filter = provider == null ? null : provider.getResultsDataFilter();
        List<long[]> groups = filter != null ? filter.getExcludePoints() : container.getExcludePoints();
        if (groups == null || groups.isEmpty()) {
            JOptionPane.showMessageDialog(visualUI, ResMgr.getMessage(CLASS, -1, "No runs are excluded."));
            return null;
        }
        String[] choices = new String[groups.size()];
        for (int i = 0; i < choices.length; i++) {
            long[] g = groups.get(i);
            StringBuilder sb = new StringBuilder();
            // Lists at most the first ten run ids. For example, group {3, 5, 9} becomes "3 run(s):
            // 3, 5, 9", and a group of 12 ids ends with ", ..." after the tenth.
            for (int j = 0; j < g.length && j < 10; j++) {
                if (j > 0) sb.append(", ");
                sb.append(g[j]);
            }
            if (g.length > 10) sb.append(", ...");
            choices[i] = ResMgr.getMessage(CLASS, -1, "{0} run(s): {1}", Integer.valueOf(g.length), sb.toString());
        }
        Object picked = JOptionPane.showInputDialog(visualUI,
            ResMgr.getMessage(CLASS, -1, "Runs to restore:"), getText(),
            JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
        if (picked == null) return null;
        // Maps the chosen label back to its group by position. Two groups with the same size and
        // the same first ten ids get equal labels, so the first one is returned.
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(picked)) return groups.get(i);
        }
        return null;
    }
}
