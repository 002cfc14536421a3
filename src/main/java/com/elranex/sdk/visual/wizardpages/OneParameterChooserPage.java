/*
 * Chooser page with the parameter count fixed at 1, passing the label and property-set array
 * unchanged to the shared superclass.
 */
package com.elranex.sdk.visual.wizardpages;

import java.util.HashSet;

public class OneParameterChooserPage extends AbstractParameterChooserPage {
    private static final transient Class CLASS =
            OneParameterChooserPage.class;

    public OneParameterChooserPage(String _label, HashSet[] _propList) {
        super(_label, 1, _propList);
    }
}
