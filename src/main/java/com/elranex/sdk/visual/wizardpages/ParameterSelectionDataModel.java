package com.elranex.sdk.visual.wizardpages;

import com.elranex.sdk.gui.WizardDataModel;
import com.elranex.sdk.vars.VariableReference;

/**
 * Data model holding the X, Y and Z parameter selections.
 *
 */
public class ParameterSelectionDataModel implements WizardDataModel {

    /**
     * Each list starts empty, and the setters turn null into a new empty array, so the getters
     * never return null.
     */
    private VariableReference[] xVarRefs = new VariableReference[0];
    private VariableReference[] yVarRefs = new VariableReference[0];
    private VariableReference[] zVarRefs = new VariableReference[0];
    /**
     * The overlaid flags default to false and are independent of the lists. Clearing a list does
     * not reset its flag.
     */
    private boolean xOverlaid = false;
    private boolean yOverlaid = false;
    private boolean zOverlaid = false;

    public ParameterSelectionDataModel() {
    }

    /**
     * Set the list of X parameters.
     *
     * @param xVarRefsIn Parameters for X axis; may be
     *          null if there are no X parameters
     */
    public void setXParameterList(VariableReference[] xVarRefsIn) {
        // A non-null array is kept by reference, so later changes by the caller show up in this
        // model.
        if (xVarRefsIn == null) {
            xVarRefs = new VariableReference[0];
        }
        else {
            xVarRefs = xVarRefsIn;
        }
    }

    /**
     * Set the list of Y parameters.
     *
     * @param yVarRefsIn Parameters for Y axis; may be
     *          null if there are no Y parameters
     */
    public void setYParameterList(VariableReference[] yVarRefsIn) {
        if (yVarRefsIn == null) {
            yVarRefs = new VariableReference[0];
        }
        else {
            yVarRefs = yVarRefsIn;
        }
    }

    /**
     * Set the list of Z parameters.
     *
     * @param zVarRefsIn Parameters for Z axis; may be
     *          null if there are no Z parameters
     */
    public void setZParameterList(VariableReference[] zVarRefsIn) {
        if (zVarRefsIn == null) {
            zVarRefs = new VariableReference[0];
        }
        else {
            zVarRefs = zVarRefsIn;
        }
    }

    /**
     * @return the parameters selected by this chooser page
     * for the X axis.
     */
    public VariableReference[] getXParameterList() {
        return xVarRefs;
    }

    /**
     * @return the parameters selected by this chooser page
     * for the Y axis.
     */
    public VariableReference[] getYParameterList() {
        return yVarRefs;
    }

    /**
     * @return the parameters selected by this chooser page
     * for the Z axis.
     */
    public VariableReference[] getZParameterList() {
        return zVarRefs;
    }

    public void setXOverlaid(boolean xOverlaidIn) {
        xOverlaid = xOverlaidIn;
    }
    public void setYOverlaid(boolean yOverlaidIn) {
        yOverlaid = yOverlaidIn;
    }
    public void setZOverlaid(boolean zOverlaidIn) {
        zOverlaid = zOverlaidIn;
    }

    public boolean isXOverlaid() {
        return xOverlaid;
    }

    public boolean isYOverlaid() {
        return yOverlaid;
    }

    public boolean isZOverlaid() {
        return zOverlaid;
    }
}
