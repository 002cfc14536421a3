/*
 * Abstract base for correlation graphs built on the bar graph base: createVisualUI makes a
 * correlation model from the result provider and visual config, registers it, and builds the graph
 * with the BarGraphVisualOptions from AbstractBarGraph's inherited createVisualOptions. Outside
 * template mode it also starts a background thread that waits for the result provider to report
 * completion, then makes the chart's Swing component redo its layout and repaint.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualComponent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualGraphFactory;
import com.elranex.sdk.visual.datamodel.CorrelationGraphVisualModel;
import com.elranex.sdk.visual.datamodel.VisualModelFactory;
import com.elranex.sdk.visual.options.BarGraphVisualOptions;

import javax.swing.JComponent;

/***********************************************************************
 * Utility class for the correlation graph visual components.
 */

public abstract class AbstractCorrelationGraph extends AbstractBarGraph
{
    private static final transient Class CLASS =
        AbstractCorrelationGraph.class;

    /**
     * @param parent The parent DtComponent
     */
    public AbstractCorrelationGraph (DtComponent parent)
        throws VisualException
    {
        this(parent,
             ResMgr.getMessage(CLASS, 12644,
                               "Correlation"));
    }

    /**
     * @param parent The parent DtComponent
     * @param name The name of the VisualComponent
     */
    protected AbstractCorrelationGraph (DtComponent parent, String name)
        throws VisualException
    {
        super(parent, name);
    }

    /**
     * @return The VisualComponent that displays this graph
     */
    protected VisualComponent createVisualUI()
        throws VisualException
    {
        final CorrelationGraphVisualModel cgvm =
            VisualModelFactory.createCorrelationGraphModel(
                    getResultProvider(),
                    getVisualConfig());
        setVisualDataModel(cgvm);
        // newVisComp is final so that the anonymous thread below can capture it.
        final VisualComponent newVisComp =
            VisualGraphFactory.createCorrelationGraph(
                    cgvm,
                    (BarGraphVisualOptions)getVisualOptions());

        // outside template mode, redraw the chart once all results are in
        if (!isTemplateMode()) {
            (new Thread() {
            public void run ()
            {
                try {
                    // Polls once per second. If the results complete at 2.5 s, the checks run at
                    // 0, 1, 2 and 3 s, so the redraw happens at about 3 s.
                    while (!getResultProvider().isComplete()) {
                        Thread.sleep(1000);
                    }
                    JComponent compComp = newVisComp.getVisualUI();
                    // invalidate followed by validate recomputes the layout for the data that has
                    // arrived, and repaint then schedules the component to be drawn again.
                    compComp.invalidate();
                    compComp.validate();
                    compComp.repaint();
                } catch (Throwable th)
                {
                }
            }
            }).start();
        };
        return newVisComp;
    }
}
