package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;
import com.elranex.sdk.visual.wizardpages.TwoParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.VisualVariableBean;

/***********************************************************************
 * Utility class for editing bar graph visual components.
 */

public abstract class AbstractBarGraphEditor extends AbstractVisual2DEditor
{
    /**
     * Key class for ResMgr lookups in this editor.
     */
    private static final transient Class CLASS = AbstractBarGraphEditor.class;

    /**
     * Parameters for the GUI text.  This is done so that the GUI strings will
     * be extracted by the internationalization tool.
     */
    public AbstractBarGraphEditor ()
    {
        // The default name is message 4497, which falls back to "Bar Graph".
        this (ResMgr.getMessage(CLASS, 4497, "Bar Graph"));
    }

    /**
     * Parsing for bar graphs.
     */
    protected AbstractBarGraphEditor (String name)
    {
        super (name);
    }

    /**
     * this method is called by the abstract class in order to construct
     * the chooser dialog box.  if you don't override this method, you
     * inherit the default implementation which is suitable for
     * 1-variable-parameter visual components (i.e. 1-d histograms).
     * 
     * @return a created TwoParameterChooserPage object.
     */
    protected WizardPage createChooserPage ()
    {
        // The inherited chooser page must be a TwoParameterChooserPage with at least two variable
        // beans, or this cast fails. Bean 0 picks the plotted parameter and bean 1 the parameters
        // it is shown against.
        TwoParameterChooserPage ocp =
            (TwoParameterChooserPage) super.createChooserPage();
        VisualVariableBean     vv = ocp.getVariableBean(0);
        VisualVariableBean     ov = ocp.getVariableBean(1);

        vv.setBorderTitle (
            ResMgr.getMessage(CLASS, 16669, "Parameter"));
        // Overlay cannot be toggled for either bean.
        vv.setEnableOverlay (false);
        ov.setBorderTitle(
            ResMgr.getMessage(CLASS, 15958, "In Respect of Parameters"));
        ov.setEnableOverlay (false);
        // The second bean is forced into overlay mode. Its toggle was disabled above, so the user
        // cannot turn it off.
        ov.setOverlaySelected (true);
        return (ocp);
    }

    /**
     * this method constructs the options object associated with this
     * visual component type.
     * 
     * @return a VisualOptions object
     */
    protected VisualOptions createVisualOptions()
    throws VisualException
    {
        // This returns the same options type that AbstractBarGraph creates.
        return (VisualOptionsFactory.createBarGraphOptions());
    }
}
