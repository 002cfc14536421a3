/*
 * Wizard editor for Six Sigma graphs that builds one 2D visual config per selected variable and
 * ignores the overlay setting its one-dimensional base honours. Each config puts the selected
 * variable in parameter slot 0 and a single "Probability" descriptor in slot 1.
 * restoreVisualConfig rebuilds configs from XML in the same two-slot shape. Both paths go through
 * the private newVisualConfig, whose error messages name the step that failed.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.GenericVariableDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.ComponentEditorWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.options.VisualOptionsFactory;

public abstract class AbstractSixSigmaGraphEditor extends AbstractVisual1DEditor implements ComponentEditorWizard {
    private static final transient Class CLASS = AbstractSixSigmaGraphEditor.class;

    /**
     * Shadows the inherited vizTypeName, so titles built here use this fixed localized "Six Sigma
     * Graph" label, not the name passed to the constructor.
     */
    private String vizTypeName = ResMgr.getMessage(CLASS, 32016, "Six Sigma Graph"); //$NON-NLS-1$

    public AbstractSixSigmaGraphEditor() {
        this(ResMgr.getMessage(CLASS, 48585, "SixSigma"));
    }

    protected AbstractSixSigmaGraphEditor(String vizTypeName) {
        super(vizTypeName);
    }

    protected VisualOptions createVisualOptions() throws VisualException {
        return VisualOptionsFactory.createSixSigmaOptions();
    }

    protected boolean createVisualConfigList() throws EWizardException {
        VariableReference[] xRefs = getParameterSelectionDataModel().getXParameterList();

        // Cleared first so that moving to the next page again replaces the earlier configs instead
        // of adding to them.
        getVisualConfigList().clear();

        //
        // loop once for each xRef creating a new visual config each time
        //
        for (int i = 0; i < xRefs.length; i++) {
            try {
                String theTitle;
                String varName = xRefs[i].getFullPathName();
                // The title shows the display name when the global setting asks for it; the
                // descriptor below is always keyed by the full path name.
                if (VariableUtil.showDisplayNames()) {
                    varName = xRefs[i].getDisplayName();
                }

                // With the default texts and a variable displayed as Weight, the title is "Six
                // Sigma Graph for Response Weight".
                theTitle = ResMgr.getMessage(CLASS, 76039,
                        "{0} for Response {1}", vizTypeName, varName);

                GenericVariableDescriptor yDesc =
                        new GenericVariableDescriptor(xRefs[i].getFullPathName());
                // The display name is copied into the descriptor's metadata whatever the
                // display-name setting is.
                yDesc.getVariableMetaData().setDisplayName(xRefs[i].getDisplayName());

                // Slot 1 always holds one descriptor named by the localized "Probability" text,
                // whatever variable is in slot 0.
                VisualConfigEditor theConfig =
                        newVisualConfig(theTitle, new VariableDescriptor[]{yDesc},
                                new VariableDescriptor[]{new GenericVariableDescriptor(
                                        ResMgr.getMessage(CLASS, 97464, "Probability"))});

                getVisualConfigList().add(theConfig);
            }
            catch (VariableException e) {
                // Any failure ends the loop with an EWizardException; configs already added for
                // earlier variables stay in the list.
                throw new EWizardException(e,
                        new IString(CLASS, 60231, "Error trying to create visual configuration"));
            }
            catch (VisualException e) {
                throw new EWizardException(e,
                        new IString(CLASS, 60231, "Error trying to create visual configuration"));
			}
			catch (ResultException e) {
				throw new EWizardException(e,
						new IString(
								CLASS, 40640,
								"Error trying to configure visual, creating VariableDescriptor threw exception")); //$NON-NLS-1$
				} catch (DtModelException e) {
				throw new EWizardException(e,
						new IString(CLASS, 60231,
								"Error trying to create visual configuration")); //$NON-NLS-1$
			}
        }
        // True whenever no exception is thrown; unlike the base version, nothing checks how many
        // visuals would be created.
        return true;
    }

    public VisualConfigEditor restoreVisualConfig(String xml)
            throws VisualException {

        VisualConfigEditor theConfig = null;

        // The superclass result is discarded; the returned config is rebuilt from the restored
        // title and the descriptors restored under keys "0" and "1", matching the slots
        // newVisualConfig fills.
        super.restoreVisualConfig(xml);

        theConfig = newVisualConfig(getRestoredTitle(),
                getRestoredVariableDescriptors("0"), getRestoredVariableDescriptors("1")); //$NON-NLS-1$ //$NON-NLS-2$

        return theConfig;
    }

    /**
     * This method will create and initialize an instance of the VisualConfigEditor
     *
     * @param theTitle The title for the visual config
     * @param xVars    The array of VariableDescriptor holding the X vars(objectives)
     * @param yParms   The array of VariableDescriptors holding the Y Vars (parms)
     * @return VisualConfigEditor The new one, the config isn't saved to component
     * @throws VisualException
     */
    private VisualConfigEditor newVisualConfig(String theTitle,
                                               VariableDescriptor[] xVars, VariableDescriptor[] yParms)
            throws VisualException {

        // Descriptors in xVars go to parameter slot 0 and those in yParms to slot 1, each in array
        // order; an empty array leaves its slot empty.
        VisualConfigEditor theConfig = VisualFactory.createVisualConfig2D();

        try {
            theConfig.setTitle(theTitle);
        }
        catch (VisualException e) {
            // Each stage wraps its failure with its own message plus the cause's text, so the
            // error shows whether the title, slot 0 or slot 1 step failed.
            throw new VisualException(e, new IString(CLASS, 95508,
                    "Error trying to create visual configuration (setting title) - ",
                    e.getMessage()));
        }

        try {
            int index = 0;
            while (index < xVars.length) {
                theConfig.addParameter(xVars[index], 0);
                index++;
            }
        }
        catch (VisualException e) {
            throw new VisualException(e, new IString(CLASS, 21577,
                    "Error trying to create visual configuration (Adding X Var Refs) - ",
                    e.getMessage()));
        }

        try {
            int index = 0;
            while (index < yParms.length) {
                theConfig.addParameter(yParms[index], 1);
                index++;
            }
        }
        catch (VisualException e) {
            throw new VisualException(e, new IString(CLASS, 7140,
                    "Error trying to create visual configuration (Adding Y Var Refs) - ",
                    e.getMessage()));
        }

        return theConfig;
    }
}
