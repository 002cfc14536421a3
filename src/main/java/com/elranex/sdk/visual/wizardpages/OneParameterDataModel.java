package com.elranex.sdk.visual.wizardpages;

import com.elranex.sdk.gui.WizardDataModel;
import com.elranex.sdk.vars.VariableReference;

public class OneParameterDataModel implements WizardDataModel {
    /**
     * Starts as an empty array, so the getter returns null only after a caller passes null to the
     * setter. The setter stores the caller's array itself.
     */
    private VariableReference[] varRefs = new VariableReference[0];

    /**
     * @return the properties selected by this chooser page.
     */
    public VariableReference[] getSelectedVariableRefList()    {
        return varRefs;
    }

    /**
     * Set the list of selected parameters.
     * @param varRefs the selected parameters.
     */
    public void setSelectedVariableRefList(VariableReference[] varRefs)
    {
        this.varRefs = varRefs;
    }
}
