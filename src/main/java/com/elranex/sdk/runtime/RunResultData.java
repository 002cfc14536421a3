/*
 * Reads variable values out of a FiperResultSet, either as a list through getValueList or for one
 * row through getValue. Each overload ends in one of two four-argument methods that build a
 * RequestVariableDescriptor from the variable, indices and mode and query the result set. The
 * shorter overloads supply null indices and, when no mode is given, take the variable's own mode
 * with 3 mapped to 2. Failures reach callers as ResultException.
 */
package com.elranex.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.RequestVariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

public class RunResultData {
	
    /**
     * Owner class passed to every IString message built here.
     */
    private static final transient Class CLASS = RunResultData.class;
    
    private DtComponent component = null;
    private FiperResultSet fiperResultSet = null;
    
    /**
     * Rejects a null result set so that later calls can use it without checks; the component is
     * stored as given and may be null.
     */
    public RunResultData(DtComponent component, FiperResultSet fiperResultSet) throws ResultException {
        if (fiperResultSet == null) {
            throw new ResultException(new IString(CLASS, 22418, "FiperResultSet cannot be null"));
        }
        this.component = component;
        this.fiperResultSet = fiperResultSet;
    }
    
    public DtComponent getComponent() {
    	return component;
    }
    
    public int getNumRows() throws ResultException {
    	return fiperResultSet.getNumRows();
    }
    
    public Value[] getValueList(Variable baseVar, int[] indices, int mode) throws ResultException {
    	Value[] vals = null;
		try {
			RequestVariableDescriptor var = new RequestVariableDescriptor(baseVar, indices, mode);
			vals = this.fiperResultSet.getValuesForVariable(var);
		} catch(ResultException ex) {
			throw ex;
		} catch(Throwable t) {
			throw new ResultException(t);
		}
		return vals;
    }
    
    public Value[] getValueList(Variable baseVar, int[] indices) throws ResultException {
        try {
            int mode = baseVar.getMode();
            // Mode 3 is read as mode 2 and other modes pass through, so a variable with mode 3 is
            // queried with mode 2.
            if (mode == 3) {
                mode = 2;
            }
            return this.getValueList(baseVar, indices, mode);
        } catch (VariableException ex) {
            throw new ResultException(ex, new IString(CLASS, 73887, "Error getting the mode of a variable."));
        }
        
    }
    
    public Value[] getValueList(Variable baseVar, int mode) throws ResultException {
        return this.getValueList(baseVar, null, mode);
    }
    
    public Value[] getValueList(Variable baseVar)
        throws ResultException {
        try {
            int mode = baseVar.getMode();
            if (mode == 3) {
                mode = 2;
            }
            return this.getValueList(baseVar, null, mode);
        } catch (VariableException ex) {
            throw new ResultException(ex, new IString(CLASS, 73887, "Error getting the mode of a variable."));
        }
    }
    
    public Value getValue(int row, Variable baseVar, int[] indices, int mode) throws ResultException {
    	Value val = null;
		try {
			RequestVariableDescriptor var = new RequestVariableDescriptor(baseVar, indices, mode);
			// The row is shifted by one before the lookup, so row 0 here asks the result set for
			// row 1.
			val = this.fiperResultSet.getValue(row + 1, var);
		} catch(ResultException ex) {
			throw ex;
		} catch(Throwable t) {
			throw new ResultException(t);
		}
		return val;
    }
    
    public Value getValue(int row, Variable baseVar) throws ResultException {
        try {
            int mode = baseVar.getMode();
            if (mode == 3) {
                mode = 2;
            }
            return this.getValue(row, baseVar, null, mode);
        } catch (VariableException ex) {
            throw new ResultException(ex, new IString(CLASS, 73887, "Error getting the mode of a variable."));
        }
    }
    
    /**
     * The VariableException from getMode is caught below and rewrapped, so it reaches callers as a
     * ResultException.
     */
    public Value getValue(int row, Variable baseVar, int[] indices)
        throws ResultException, VariableException {
        try {
            int mode = baseVar.getMode();
            if (mode == 3) {
                mode = 2;
            }
            return this.getValue(row, baseVar, indices, mode);
        } catch (VariableException ex) {
            throw new ResultException(ex, new IString(CLASS, 73887, "Error getting the mode of a variable."));
        }
    }
    
    public Value getValue(int row, Variable baseVar, int mode) throws ResultException {
        return this.getValue(row, baseVar, null, mode);
    }
    
}
