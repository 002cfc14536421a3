package com.elranex.common.gui.helpers;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Menu item that excludes the given runs (row ids) from the visuals of a container, so graphs and
 * tables no longer show them. The second form is offered for a container that shows several
 * disciplines: it names the exclusion as applying to all of them, which it does, because the
 * exclusion is kept by the container's result filter that all of its visuals share.
 */
public class ExcludeRunMenuItem extends JMenuItem
{
    private static final transient Class CLASS = ExcludeRunMenuItem.class;

    private final long[] points;
    private final VisualContainer container;

    public ExcludeRunMenuItem(long[] pointsToExclude, VisualContainer vc, boolean allDisciplines)
    {
        super(allDisciplines
              ? ResMgr.getMessage(CLASS, -1, "Exclude Selected Runs for All Disciplines")
              : ResMgr.getMessage(CLASS, -1, "Exclude Selected Runs"));
        this.points = pointsToExclude == null ? new long[0] : pointsToExclude.clone();
        this.container = vc;
        // Nothing selected means nothing to exclude.
        setEnabled(points.length > 0 && vc != null);
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                exclude();
            }
        });
    }

    public long[] getPoints()
    {
        return points.clone();
    }

    void exclude()
    {
        try {
            container.setExcludePoints(points, true);
            container.refreshAllGraphs();
        } catch (Exception ex) {
            ExceptionHandler.showSystemError(this, ex, new IString(CLASS, -1, "Could not exclude the selected runs"));
        }
    }
}
