package com.elranex.sdk.calc;

import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableException;

/**
 * Evaluation environment of a {@link ScalarFunction}, giving access to
 * scalar arguments and the result.
 */
public interface ScalarEnv {

    /**
     * Number of arguments passed to the function. The idx-taking methods below select one of them.
     */
    int getNargs();

    FunctionEnv.BaseType getArgType(int idx) throws VariableException, CalcException;

    ScalarVariable getScalarArg(int idx) throws VariableException, CalcException;

    double getAsReal(int idx) throws VariableException, CalcException;
    long getAsInt(int idx) throws VariableException, CalcException;
    boolean getAsBool(int idx) throws VariableException, CalcException;
    String getAsString(int idx) throws VariableException, CalcException;

    /**
     * Each overload stores the function's result in the form of its parameter type.
     */
    void setResult(ScalarVariable v) throws VariableException, CalcException;
    void setResult(double v) throws VariableException, CalcException;
    void setResult(long v) throws VariableException, CalcException;
    void setResult(boolean v) throws VariableException, CalcException;
    void setResult(String v) throws VariableException, CalcException;

    /**
     * Creates a temporary scalar variable of the given type.
     */
   ScalarVariable createScalar(String type) throws CalcException;
}
