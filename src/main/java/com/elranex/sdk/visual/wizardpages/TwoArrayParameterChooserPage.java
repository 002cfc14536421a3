/*
 * Configures the shared array-parameter-chooser base with a count of 2, then limits the choices to
 * numeric parameters.
 */
package com.elranex.sdk.visual.wizardpages;

public class TwoArrayParameterChooserPage
                                 extends AbstractArrayParameterChooserPage {
    private final static transient Class CLASS =
            TwoArrayParameterChooserPage.class;

    public TwoArrayParameterChooserPage(String label) {
        // require all plotting parameters to be numeric
        super(label, 2);
        super.setNumericsOnly(true);
    }
}
