/*
 * Base wizard editor for visuals that plot one set of numeric variables. Its chooser page calls
 * createVisualConfigList when the user moves on, turning the selected variables into 2D visual
 * configs with every variable in parameter slot 1. When the variables are overlaid they share a
 * single config; otherwise each gets its own. priorSelectionSet and restoreVisualConfig read back
 * only slot-1 data to match. initialize shows or hides the chooser's parameter-source panel for
 * subflow views.
 */
package com.elranex.sdk.visual.graphs;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.visual.AbstractVisualEditor;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualWizardDataModel;
import com.elranex.sdk.visual.wizardpages.AbstractParameterChooserPage;
import com.elranex.sdk.visual.wizardpages.OneParameterChooserPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public abstract class AbstractVisual1DEditor extends AbstractVisualEditor {
    private static final transient Class CLASS = AbstractVisual1DEditor.class;

    /**
     * The localized default is always overwritten by the constructor argument, which becomes the
     * prefix of the titles built here.
     */
    protected String vizTypeName = ResMgr.getMessage(CLASS, 56171, "Value");

    public AbstractVisual1DEditor(String vizTypeName) {
        this.vizTypeName = vizTypeName;
    }

    protected WizardPage createChooserPage() {
        // The anonymous page runs its normal next-page handling, then builds the configs;
        // goingToNext returns whether they were built, so a false from the too-many-visuals check
        // comes back from it.
        WizardPage wp = new OneParameterChooserPage(PARM_CHOOSER_PAGE, priorSelectionSet()) {
            public boolean goingToNext()
                    throws EWizardException {
                super.goingToNext();
                return AbstractVisual1DEditor.this.createVisualConfigList();
            }
        };
        ((OneParameterChooserPage) wp).setNumericsOnly(true);
        return wp;
    }

    public HashSet[] priorSelectionSet() {
        HashSet[] prevSelected = super.priorSelectionSet();

        // Only the set at index 1 is kept, since this editor places all variables in slot 1: for
        // example [xSet, ySet] becomes the one-element [ySet]. A null result or a single set is
        // returned unchanged.
        if (prevSelected != null && prevSelected.length > 1) {
            HashSet[] oldPrevSelected = new LinkedHashSet[1];

            oldPrevSelected[0] = prevSelected[1];
            prevSelected = oldPrevSelected;
        }

        return prevSelected;
    }

    protected WizardPage getOneParameterChooserPage() {
        return super.getParameterChooserPage();
    }

    /**
     * Builds the visual configurations from the selected parameters: a single
     * configuration when the parameters are overlaid, otherwise one per parameter.
     *
     * @return false if creation was aborted because too many visuals would be made
     * @exception EWizardException
     */
    protected boolean createVisualConfigList() throws EWizardException {

        // Get the selected parameters
        VariableReference[] xRefs = getParameterSelectionDataModel().getXParameterList();

        getVisualConfigList().clear();

        // Overlaid: one config holds every selected variable and is titled with their names joined
        // by ", ", for example "Value of A, B, C" with the default texts. An empty selection gives
        // a config titled "Value of " with no parameters.
        if (getParameterSelectionDataModel().isXOverlaid()) {
            try {
                // create a list of parameters
                ArrayList parmList = new ArrayList();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < xRefs.length; i++) {
                    parmList.add(convertVariableReferenceToVariableDescriptor(xRefs[i]));
                    String varName = xRefs[i].getFullPathName();
                    if (VariableUtil.showDisplayNames()) {
                        varName = xRefs[i].getDisplayName();
                    }
                    sb.append(varName);
                    // The separator is skipped after the last name so the joined list has no
                    // trailing comma.
                    if (i < xRefs.length - 1) {
                        sb.append(", ");
                    }
                }
                VisualConfigEditor theConfig =
                        newVisualConfig(
                                ResMgr.getMessage(CLASS, 34285,
                                        "{0} of {1}", vizTypeName, sb.toString()),
                                (VariableDescriptor[]) parmList.toArray(new VariableDescriptor[]{}));
                getVisualConfigList().add(theConfig);
            }
            catch (VariableException e) {
                // A failure in this branch leaves the list empty, because the single config is
                // added only after it is fully built.
                throw new EWizardException(e,
                        new IString(CLASS, 60231, "Error trying to create visual configuration"));
            }
            catch (VisualException e) {
                throw new EWizardException(e,
                        new IString(CLASS, 60231, "Error trying to create visual configuration"));
            }
			catch (DtModelException e) {
				throw new EWizardException(e,
						new IString(CLASS, 60231,
								"Error trying to create visual configuration")); //$NON-NLS-1$
			}
			catch (ResultException e) {
				throw new EWizardException(e,
						new IString(
								CLASS, 40640,
								"Error trying to configure visual, creating VariableDescriptor threw exception")); //$NON-NLS-1$
			}
		}
		else { // X is not overlaid

            // Only the per-variable path asks whether xRefs.length visuals, one per variable, are
            // too many; on abort the just-cleared list stays empty and false is returned.
            if (this.shouldAbortNumVisualsTooLarge(xRefs.length, 1)) {
                return false;
            }

            //
            // loop once for each xRef creating a new visual config each time
            //
            for (int i = 0; i < xRefs.length; i++) {
                try {
                    String theTitle;
                    String varName = xRefs[i].getFullPathName();
                    if (VariableUtil.showDisplayNames()) {
                        varName = xRefs[i].getDisplayName();
                    }
                    theTitle = ResMgr.getMessage(CLASS, 34285,
                            "{0} of {1}", vizTypeName, varName);
                    VariableDescriptor vRef = null;

                    // Each config carries exactly one variable, converted from its reference into
                    // a descriptor.
                    VisualConfigEditor theConfig =
                            newVisualConfig(theTitle,
                                    new VariableDescriptor[]{convertVariableReferenceToVariableDescriptor(xRefs[i])});

                    getVisualConfigList().add(theConfig);

                }
                catch (VariableException e) {
                    // A failure stops the loop; configs built for earlier variables remain in the
                    // list.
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
        }

        return true;

    }

    public VisualConfigEditor restoreVisualConfig(String xml)
            throws VisualException {

        VisualConfigEditor theConfig = null;

        // Unlike the Six Sigma editor, this calls extractVisualConfig rather than
        // restoreVisualConfig on the superclass, then rebuilds the config from the restored title
        // and only the descriptors restored under key "1".
        super.extractVisualConfig(xml);

        theConfig = newVisualConfig(getRestoredTitle(), getRestoredVariableDescriptors("1")); //$NON-NLS-1$

        return theConfig;
    }

    private VisualConfigEditor newVisualConfig(String theTitle,
                                               VariableDescriptor[] yVars)
            throws VisualException {

        // Every descriptor goes into parameter slot 1 in array order and slot 0 is never filled
        // here; both stages report the same generic message, with the cause attached.
        VisualConfigEditor theConfig = VisualFactory.createVisualConfig2D();

        try {
            theConfig.setTitle(theTitle);
        }
        catch (VisualException e) {
            throw new VisualException(e, new IString(CLASS, 60231, "Error trying to create visual configuration"));
        }

        try {
            int index = 0;
            while (index < yVars.length) {
                theConfig.addParameter(yVars[index], 1);
                index++;
            }
        }
        catch (VisualException e) {
            throw new VisualException(e, new IString(CLASS, 60231, "Error trying to create visual configuration"));
        }

        return theConfig;
    }

    public void initialize(EWizard wizard) throws EWizardException {
        super.initialize(wizard);
        WizardPage wp = getParameterChooserPage();
        // Runs after superclass initialization. The parameter-source panel is shown or hidden
        // according to whether the wizard's VisualWizardDataModel, looked up by its class name,
        // reports a subflow view. Pages that are not AbstractParameterChooserPage instances are
        // left as they are.
        if (wp != null && wp instanceof AbstractParameterChooserPage)
            ((AbstractParameterChooserPage) wp).showParameterSourcePanel(
                    ((VisualWizardDataModel) wizard.getDataModel(VisualWizardDataModel.class.getName())).isSubflowView());
    }
}
