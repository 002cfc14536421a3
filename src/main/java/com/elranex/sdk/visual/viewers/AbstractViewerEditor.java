package com.elranex.sdk.visual.viewers;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.ResultRequestMgr;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.visual.AbstractVisualEditor;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualConfigEditor;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualWizardDataModel;
import com.elranex.sdk.visual.wizardpages.StandardSummaryPage;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Provides some functionality common to most viewers.
 */
public abstract class AbstractViewerEditor extends AbstractVisualEditor {

    private static final transient Class CLASS = AbstractViewerEditor.class;

    /**
     * Create a VisualOptions object that will be displayed along with
     * the VisualConfigEditor.
     */
    protected VisualOptions createVisualOptions() throws VisualException {
        return null;
    }

    /**
     * Create a WizardPage that will be inserted after the configuration
     * editor page and before the summary page.
     */
    protected WizardPage createVisualOptionsEditorPage()
        throws VisualException {
        return null;
    }

    protected WizardPage createChooserPage() {
         return null;
    }

    /**
     * This abstract viewer editor will create the options page used in most
     * viewers.
     */
    protected WizardPage createSummaryPage() throws VisualException {
        // This page is built around the options returned by getVisualOptions, which is null unless
        // a subclass overrides createVisualOptions.
        return new StandardSummaryPage(SUMMARY_PAGE, getVisualOptions()) {
            public boolean entering(int i) {
                return false;
            }
            // Finishing the wizard creates and registers the viewer through summaryFinish.
            public void goingToFinish() throws EWizardException {
                summaryFinish(getWizard());
            }
        };
    }

    /**
     * Returns all the variables, that are to be requested from the current
     * component for which the viewer is to be editted, in an arraylist.
     * Default implementation in the abstract viewer is to create a new
     * array and return it.
     * @return Returns list of variables to be requested.
     */
    protected ArrayList getRequiredVariables(DtComponent confgInst)
            throws DtModelException, VariableException {
        return new ArrayList();
    }

    /**
     * You can override this method to perform some semantic check on the
     * component instance configuration in case there are some other dependency
     * which can not be verified in the GUI. Returns null by default in the
     * abstact viewer
     *
     * @param configInst the component instance whose configuration is to be
     *      verified.
     */
    protected String validate(DtComponent configInst, boolean templateMode) {
        return null;
    }

    /**
     * The viewer is applicable when validate reports no problem.
     */
    public boolean isApplicable(DtComponent cinst, boolean templateMode) {
        // Any non-null message, even an empty one, makes the viewer not applicable.
        String msg = validate(cinst, templateMode);
        if (msg != null)
        	return false;
        return true;
    }

    /**
     * Call this to finish the wizard.
     */
    protected void summaryFinish(EWizard wizard) throws EWizardException {
        final VisualWizardDataModel dataModel =
            (VisualWizardDataModel)wizard.getDataModel(
                VisualWizardDataModel.class.getName());
        DtComponent component = dataModel.getComponent();
        String validationMessage = validate(component, dataModel.isTemplateMode());
        // A validation message shows an information dialog and returns without throwing, so no
        // viewer is created.
        if (validationMessage != null) {
        	JOptionPane.showMessageDialog(this.getWizard(), validationMessage,
        			ResMgr.getMessage(CLASS, 88611, "Cannot Show Viewer"), JOptionPane.INFORMATION_MESSAGE);
        	return;
        }
        AbstractViewer viewer = null;
        try {
            ArrayList requiredVars = getRequiredVariables(component);
            // A null list ends quietly. An empty list gives no descriptors and reaches the "No
            // Parameters" dialog below.
            if (requiredVars == null) {
    		// no variable list, nothing to show
		return;
            }
            ArrayList requestVarDescs = getVariableDescriptors(dataModel.
                isSubflowView(),
                requiredVars);
            // This is also empty when every variable's structure is neither 1 nor 2, since those
            // are skipped.
            if (requestVarDescs.size() == 0) {
                JOptionPane.showMessageDialog(this.getWizard(),
                         ResMgr.getMessage(CLASS, 43020,
                    "This component does not have any parameters to display in the Viewer"),
                     ResMgr.getMessage(CLASS, 34416, "No Parameters"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }

            Visual vis = newVisual(component, null);
            // newVisual must return an AbstractViewer. Otherwise the ClassCastException is wrapped
            // in the EWizardException below.
            viewer = (AbstractViewer)vis;
            // The window hook is attached before the provider, so a closed parent window still
            // disposes the viewer.
            disposeOnExit(viewer);
            Object lock = null;
            ResultRequestMgr rrm;
            // Process components get a subflow request manager; all others get the plain one.
            if (component.isInstanceOf("com.elranex.system.component.Process")) {
                rrm = dataModel.createSubflowResultRequestMgr(requestVarDescs);
            }
            else {
                rrm = dataModel.createResultRequestMgr(requestVarDescs);
            }
            // Under the provider's add-listener mutex, the listener is attached before the
            // asynchronous request is started.
            synchronized (rrm.getAddListenerMutex()) {
                viewer.setResultProvider(rrm);
                rrm.getAsynchronousResults();
            }
            // The visual is added to the data model only after every earlier step has succeeded.
            dataModel.addVisual(vis);
        }
        catch (Exception ex) {
            // A viewer that was hooked to the window but never registered is unhooked again.
            Container parent = getWizard().getParent();
            if (viewer != null && parent instanceof Window) {
                viewer.setDisposeOnExit(false, (Window)parent);
            }
            // Every failure above, checked or not, reaches the wizard as one EWizardException.
            throw new EWizardException(ex,
                new IString(CLASS, 25953, "Error trying to create Viewer"));
        }
    }

    /**
     * Called automatically when the summary page is used in order to
     * make it possible for the viewer to dispose of itself when this
     * wizard's parent window is exited.
     *
     * <P>The default implementation will call
     * AbstractViewer.setDisposeOnExit(true, Window) if the wizard's parent
     * container is a Window.
     */
    protected void disposeOnExit(AbstractViewer viewer) {
        Container parent = getWizard().getParent();
        // Only a Window parent ties the viewer's lifetime to it; any other container leaves
        // disposal to the caller.
        if (parent != null && parent instanceof Window) {
            viewer.setDisposeOnExit(true, (Window)parent);
        }
    }

    /**
     * Not used here, returns immediate null.
     *
     * @return ignores the configuration information stored in this key
     */
    public VisualConfigEditor restoreVisualConfig(String key)
        throws VisualException {
        return null;
    }

    /**
     * Build the request descriptors for the given variables.
     *
     * @param calledForSubflow is whether this is for entire flow or single component.
     * @param variablesToFilter is the initial set of variables
     * @return returned list of variable descriptions
     */
    public static ArrayList getVariableDescriptors(
        boolean calledForSubflow, List variablesToFilter)
        throws VariableException,
            ResultException {
        // Each array is expanded into one descriptor per element plus one for the whole array. For
        // example, a 2x3 array gives 6 + 1 = 7 entries, and 14 when each entry is doubled by mode
        // 3 below.
        Iterator varIt = variablesToFilter.iterator();
        ArrayList requestVarDescs = new ArrayList();
        while (varIt.hasNext()) {
            Variable curVar = (Variable)varIt.next();
            // Structure 2 is treated as an array and 1 as a scalar; variables of any other
            // structure add nothing.
            if (curVar.getStructure() == Variable.STRUCT_ARRAY) { // array
                ArrayVariable arrVar = (ArrayVariable)curVar;
                int[] dms = arrVar.getDimSize();

                // Only 1 to 4 dimensions are expanded element by element. Other dimension counts
                // get just the whole-array descriptor.
                switch (arrVar.getNumDims()) {
                case 1: // 1D array
                    for (int i=0; i<dms[0]; i++) {
                        addVarToDescList(calledForSubflow, curVar,
                            new int[] { i },
                            requestVarDescs);
                    }
                    break;
                case 2: // 2D array
                    for (int i=0; i<dms[0]; i++) {
                        for (int j=0; j<dms[1]; j++) {
                            addVarToDescList(calledForSubflow, curVar,
                                new int[] { i, j },
                                requestVarDescs);
                        }
                    }
                    break;
                case 3: // 3D array
                    for (int i=0; i<dms[0]; i++) {
                        for (int j=0; j<dms[1]; j++) {
                            for (int k=0; k<dms[2]; k++) {
                                addVarToDescList(calledForSubflow, curVar,
                                    new int[] { i, j, k },
                                    requestVarDescs);
                            }
                        }
                    }
                    break;
                case 4: // 4D array
                    for (int i=0; i<dms[0]; i++) {
                        for (int j=0; j<dms[1]; j++) {
                            for (int k=0; k<dms[2]; k++) {
                                for (int l=0; l<dms[3]; l++) {
                                    addVarToDescList(calledForSubflow, curVar,
                                        new int[] { i, j, k, l },
                                        requestVarDescs);
                                }
                            }
                        }
                    }
                    break;
                }
                // The whole-array descriptor always follows its element descriptors.
                addVarToDescList(calledForSubflow, curVar, requestVarDescs);

            }
            else if (curVar.getStructure() == Variable.STRUCT_SCALAR) { // scalar
                addVarToDescList(calledForSubflow, curVar, requestVarDescs);
            }
        }
        return requestVarDescs;
    }

    /**
     * Add one variable data to the list. Account for modes where requesting 2
     * variables for one variable is require. i.e. inputs to subflow etc.
     * @param calledForSubflow is whether this is for entire flow or single component.
     * @param var REF_ARG var variable to be added
     * @param requestVarDescs REF_ARG list of variables to be added to
     *
     */
    private static void addVarToDescList(boolean calledForSubflow, Variable var,
        ArrayList requestVarDescs)
        throws
        ResultException,
        VariableException {
        // Null indices request the variable as a whole rather than one element.
        addVarToDescList(calledForSubflow, var, null, requestVarDescs);
    }

    /**
     * Add one array element to the list. Account for modes where requesting 2
     * variables for one variable is required. e.g.
     * inputs to subflow etc.
     *
     * @param calledForSubflow is whether this is for entire flow or single component.
     * @param my_var REF_ARG var variable to be added
     * @param my_arr_indices indeces of array element to be added
     * @param requestVarDescs REF_ARG list of array elements to be added to
     *
     */
    private static void addVarToDescList(boolean calledForSubflow,
        Variable my_var, int[] my_arr_indices,
        ArrayList requestVarDescs)
        throws
        ResultException,
        VariableException {
        // Mode mapping: with subflow, 4 becomes 3. Without subflow, 4 becomes 2, and 3 becomes two
        // entries, 1 then 2. Every other case keeps the variable's own mode.
        int canAccessMode = my_var.getMode();
        if (calledForSubflow && canAccessMode == 4) {
            requestVarDescs.add(
                new RequestVariableDescriptor(my_var, my_arr_indices,
                    3));
        }
        else if (! (calledForSubflow) &&
                 canAccessMode == 4) {
            requestVarDescs.add(
                new RequestVariableDescriptor(my_var, my_arr_indices,
                    2));
        }
        else if ( (! (calledForSubflow)) &&
                 canAccessMode == 3) {
            // Request for input value as well as output value.
            RequestVariableDescriptor inRequest = new RequestVariableDescriptor(
                my_var, my_arr_indices, 1);
            RequestVariableDescriptor outRequest = new RequestVariableDescriptor(
                my_var, my_arr_indices, 2);
            requestVarDescs.add(inRequest);
            requestVarDescs.add(outRequest);
        }
        else {
            requestVarDescs.add(
                new RequestVariableDescriptor(my_var, my_arr_indices,
                    canAccessMode)
                );
        }
    }
}
