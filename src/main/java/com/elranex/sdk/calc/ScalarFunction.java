package com.elranex.sdk.calc;

import com.elranex.sdk.vars.VariableException;

/**
 * A scalar expression function operating on scalars only.
 */
public interface ScalarFunction {

    /**
     * Function name. Evaluation itself goes through eval with a ScalarEnv.
     */
    String getName();

    /**
     * Evaluate when all arguments are scalars.
     * @param env A function evaluation environment.
     * @throws CalcException If the evaluation fails.
     */
    void eval(ScalarEnv env) throws CalcException, VariableException;

}
