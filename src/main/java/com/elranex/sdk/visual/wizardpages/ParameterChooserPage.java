/*
 * Chooser page that passes its label, parameter count and property-set array straight to the
 * shared superclass, and on initialization stores the wizard and fetches the wizard's visual data
 * model.
 */
package com.elranex.sdk.visual.wizardpages;

import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.visual.VisualWizardDataModel;

import java.util.HashSet;

public class ParameterChooserPage extends AbstractParameterChooserPage {
    private static final transient Class CLASS =
            ParameterChooserPage.class;

    public ParameterChooserPage(String label, int numParameters,
            HashSet[] propLists) {
        super(label, numParameters, propLists);
    }

    public void initialize(EWizard _wizard)
        throws EWizardException {
        setWizard(_wizard);
        // The model is looked up with the fully qualified class name as the key, then cast to that
        // type.
        visWizDataModel =
            (VisualWizardDataModel)getWizard().getDataModel(VisualWizardDataModel.class.getName());
    }
}
