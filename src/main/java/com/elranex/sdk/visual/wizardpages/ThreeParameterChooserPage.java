/*
 * Configures the shared parameter-chooser base with a count of 3 and the caller's
 * throwUnusedParameters sets, then limits the choices to numeric parameters.
 */
package com.elranex.sdk.visual.wizardpages;

import com.elranex.sdk.gui.WizardPage;

import java.util.HashSet;

public class ThreeParameterChooserPage extends AbstractParameterChooserPage
                                       implements WizardPage {
    private final static transient Class CLASS =
        ThreeParameterChooserPage.class;


    public ThreeParameterChooserPage(String label, HashSet[] throwUnusedParameters) {
        super(label, 3, throwUnusedParameters);
        super.setNumericsOnly(true);
    }
}
