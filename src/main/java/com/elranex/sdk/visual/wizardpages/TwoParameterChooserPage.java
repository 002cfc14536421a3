/*
 * Configures the shared parameter-chooser base with a count of 2 and the caller's
 * throwUnusedParameters sets, then limits the choices to numeric parameters.
 */
package com.elranex.sdk.visual.wizardpages;

import java.util.HashSet;

public class TwoParameterChooserPage
                                 extends AbstractParameterChooserPage {
    private final static transient Class CLASS =
            TwoParameterChooserPage.class;

    public TwoParameterChooserPage(String label, HashSet[] throwUnusedParameters) {
        // require all plotting parameters to be numeric
        super(label, 2, throwUnusedParameters);
        super.setNumericsOnly(true);
    }
}
