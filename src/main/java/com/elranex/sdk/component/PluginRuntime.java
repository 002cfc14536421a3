package com.elranex.sdk.component;

import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.VariableCollection;

import java.util.Map;

/**
 * This interface defines a runtime contract for a component utility that can be used for user-defined functionality.
 * Typically the functionality would be oriented around providing additional utilities for data-viewing or
 * analysis purposes.
 *
 */
public interface PluginRuntime extends Plugin {


    /**
     * Executes the utility with the specified inputs. Results should be added the resultsContainer,
     * which the interface implementer should create,
     * populate and post when done.  For some implementations (such as remote implementations),
     * it may be the case that the inputsContainer parameter will be null.  In this case, the caller
     * of this method should have requested the VariableCollection from the implemenatation which includes the
     * current values to be used as inputs with the executeUtility.  The
     * VariableCollection returned from this call should be used in place of the one passed in by the
     * caller.  It is up to the caller to call getVariables() before executing and use the results later.
     *
     * @param stateId          - a user id/key to manage labeling or storage or state.
     * @param inputsContainer  all of the inputs to use during execution
     * @param variantSelection - name of variant to use.
     * @throws RtException if there is a problem executing the utility.
     */
    public void execute(String stateId, VariableCollection inputsContainer, Map<String, ? extends Object> variantSelection) throws RtException;

}
