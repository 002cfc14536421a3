/*
 * Stand-in for the visual page of the desktop program, which is not part of
 * this project: a plain host for the visuals of a component's visual page.
 * It is the page's VisualContainer (a concrete AbstractVisualContainer), so
 * the visuals on it share selection, hover, paint (grading) colours, filter
 * keys, rotation and zoom, and it lays their components out in a panel that
 * showInFrame puts in a window, where a visual's popup menu (for example its
 * options editor) can be used.
 */
package com.elranex.common.visual.host;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.AbstractVisualContainer;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualInteractionModeFeedback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class VisualPageHost extends AbstractVisualContainer
{
    private static final transient Class CLASS = VisualPageHost.class;

    private final DtComponent component;
    private final String pageName;
    private final JPanel page = new JPanel(new BorderLayout());
    private final JPanel grid = new JPanel(new GridLayout(0, 2, 6, 6));
    private final List<Visual> visuals = new ArrayList<Visual>();
    private Color paintColor = Color.orange;
    private double xRotation = 0;
    private double yRotation = 0;
    private double zRotation = 0;

    /**
     * @param component the component whose visual page this is
     * @param pageName the name of the page, or null for visuals added by hand
     */
    public VisualPageHost(DtComponent component, String pageName) throws VisualException
    {
        this.component = component;
        this.pageName = pageName;
        page.add(toolBar(), BorderLayout.NORTH);
        page.add(grid, BorderLayout.CENTER);
        grid.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    private JToolBar toolBar()
    {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        final JToggleButton paint = new JToggleButton(ResMgr.getMessage(CLASS, -1, "Paint"));
        paint.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setInteractionMode(paint.isSelected() ? VisualInteractionModeFeedback.INTERACTION_MODE_PAINT_POINT
                                                      : VisualInteractionModeFeedback.INTERACTION_MODE_SELECT_POINT);
            }
        });
        JButton clear = new JButton(ResMgr.getMessage(CLASS, -1, "Clear Selection"));
        clear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                clearSelectionPoints();
            }
        });
        JButton refresh = new JButton(ResMgr.getMessage(CLASS, -1, "Refresh"));
        refresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    refreshAllGraphs();
                }
                catch (VisualException ex)
                {
                    com.elranex.sdk.log.SysLog.log(com.elranex.sdk.log.Log.ERROR, ex);
                }
            }
        });
        bar.add(paint);
        bar.add(clear);
        bar.add(refresh);
        return bar;
    }

    /**
     * Puts the visuals of the component's page on this host.
     */
    public void showPage() throws VisualException
    {
        if (component == null || pageName == null)
            return;
        try
        {
            if (!component.hasVPage(pageName))
                return;
            for (Visual v : component.getVisualsOnVPage(pageName))
                addVisual(v);
        }
        catch (DtModelException e)
        {
            throw new VisualException(e, new IString(CLASS, -1, "Cannot read the visual page \"{0}\".", pageName));
        }
    }

    /**
     * Hosts a visual: it joins this page's feedback and its component is laid out.
     */
    public void addVisual(Visual v) throws VisualException
    {
        // the component is made first, so the page reaches it
        v.getVisualComponent();
        v.setVisualContainer(this);
        v.setVisualSelectionFeedback(this);
        v.setVisualHoverFeedback(this);
        v.setVisualPaintFeedback(this);
        v.setVisualInteractionModeFeedback(this);
        v.setVisualRotationFeedback(this);
        v.initialize();
        visuals.add(v);
        JComponent ui = v.getVisualUI();
        JPanel cell = new JPanel(new BorderLayout());
        cell.setBorder(BorderFactory.createLineBorder(Color.gray));
        cell.add(ui != null ? ui : new JLabel(v.getTitle()), BorderLayout.CENTER);
        grid.add(cell);
        grid.revalidate();
        grid.repaint();
    }

    public List<Visual> getVisuals()
    {
        return new ArrayList<Visual>(visuals);
    }

    public JComponent getPage()
    {
        return page;
    }

    /**
     * Shows the page in a window of its own.
     */
    public JFrame showInFrame(String title)
    {
        JFrame f = new JFrame(title != null ? title : ResMgr.getMessage(CLASS, -1, "Visual page {0}", String.valueOf(pageName)));
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.getContentPane().add(page);
        f.setSize(900, 420 * Math.max(1, (visuals.size() + 1) / 2) + 60);
        f.setVisible(true);
        return f;
    }

    public DtComponentPath getComponentPath()
    {
        return component == null ? null : new DtComponentPath(component);
    }

    /**
     * The colour runs are painted with in paint mode.
     */
    protected Color getColor()
    {
        return paintColor;
    }

    public void setColor(Color color)
    {
        paintColor = color;
    }

    public double getXRotation()
    {
        return xRotation;
    }

    public double getYRotation()
    {
        return yRotation;
    }

    public double getZRotation()
    {
        return zRotation;
    }

    /**
     * Turns the 3D visuals of the page by these angles (degrees).
     */
    public void setRotation(double x, double y, double z)
    {
        xRotation = x;
        yRotation = y;
        zRotation = z;
        fireChangeRotation();
    }
}
