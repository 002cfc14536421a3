package com.elranex.sdk.component;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.AbstractSystemExtension;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.PostProcessor;
import com.elranex.sdk.runtime.RunResultData;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.List;

/**
 * This is base class for the utility object that can be used for Post processing on a component.
 * An object of type PostProcessor would be used to create user-defined tasks related to a component belonging to a
 * certain plugin type. Typically the tasks are oriented around providing additional utility for data-viewing or
 * analysis purposes.
 */
public class DefaultComponentPostProcessor extends AbstractSystemExtension implements PostProcessor {

    /**
     * Generate a summary of the results from a run of the component.
     *
     * @param runResultData - container of data on the particular run (can be used to interrogate the results of a run).
     * @return a textual or html representation of a summary of the execution from a run of the component.
     */
    public String getSummary(RunResultData runResultData) throws IException {
        // Read outside the try, so an exception here propagates instead of being turned into an
        // error summary.
        DtComponent component = runResultData.getComponent();
        StringBuffer results = new StringBuffer();

        results.append("<html><body>");
        // A failure here, for example getName throwing, appends the error text after whatever was
        // already written. The opening of the heading stays in the output.
        try {
            results.append("\n<h1 align=\"left\"><u>Execution summary for component ").append(component.getName() + "</u></h1>");
            results.append("<br>" + "Place your summary here" + "<br>");
        } catch (Exception e) {
            results.append("ERROR building summary" + "\n\n");
            results.append(e.getMessage());
        }
        // Appended after the try, so the body and html tags are closed whether or not the heading
        // failed.
        results.append("</body></html>");

        return results.toString();
    }

    /**
     * Returns a list of VariableReference objects.
     * Used for displaying variables of a component in the Data View of AgentView.
     * Subclasses should override this method to change the variables that are displayed in the Data View.
     *
     * @param component - for getting the list of the variables.
     * @return a list of VariableReference objects.
     */
    public List getVariablesForDataView(DtComponent component) throws DtModelException, VariableException {
        // One VariableReference per parameter, in getParameterList order. A component with no
        // parameters gives an empty list.
        ArrayList refVars = new ArrayList();

        for (Variable var : component.getParameterList()) {
            refVars.add(new VariableReference(var));
        }

        //to include you code to add/delete the of the VariableReference objects.
        // If Empty list is returned by subclasses, they all componenets of a plugin display an empty Data View
        // in AgentView.

        return refVars;
    }
}
