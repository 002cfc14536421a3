package com.elranex.sdk.visual.graphs;

import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;
import com.elranex.sdk.visual.wizardpages.OneParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.VisualVariableBean;

/***********************************************************************
 * Utility class for editing 1D histogram visual components.
 */

public abstract class AbstractFrequencyGraphEditor
    extends AbstractVisual1DEditor
{
    /**
     * Key class for ResMgr lookups in this editor.
     */
    private static final transient Class CLASS =
        AbstractFrequencyGraphEditor.class;

    /**
     * Parameters for the GUI text.  This is done so that the GUI strings will
     * be extracted by the internationalization tool.
     */
    public AbstractFrequencyGraphEditor ()
    {
        // This uses the same message id and default as AbstractFrequencyGraph, but the lookup is
        // made under this class.
        this(ResMgr.getMessage(CLASS, 83672, "Frequency"));
    }

    /**
     * Parsing for histogram graphs.
     */
    protected AbstractFrequencyGraphEditor (String name)
    {
        super(name);
    }

    /**
     * This method is called by the abstract class in order to construct
     * the chooser dialog box.  If you don't override this method, you
     * inherit the default implementation which is suitable for
     * 1-variable-parameter visual components (i.e. 1-d histograms).
     * 
     * @return A created OneParameterChooserPage object.
     */
    protected WizardPage createChooserPage()
    {
        // The inherited chooser page must be a OneParameterChooserPage, or this cast fails. Only
        // its first variable bean is used.
        OneParameterChooserPage ocp =
            (OneParameterChooserPage)super.createChooserPage();
        VisualVariableBean ov = ocp.getVariableBean(0);
        // The overlay control is hidden, so one parameter is plotted.
        ov.setShowOverlay(false);
        return ocp;
    }

    protected VisualOptions createVisualOptions()
        throws VisualException
    {
        // This returns the same options type that AbstractFrequencyGraph creates.
        return VisualOptionsFactory.createFrequencyOptions();
    }
}
