/*
 * Adapts a scalar function to the general Function contract: the environment-based eval is final
 * and passes this object to the environment's evalScalar.
 */
package com.elranex.sdk.calc;

import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

public abstract class AbstractScalarFunction extends AbstractFunction implements ScalarFunction {

    public AbstractScalarFunction(String name, int nargs) {
        super(name, nargs);
    }

    @Override
    public final Variable eval(FunctionEnv env) throws CalcException, VariableException {
        return env.evalScalar(this);
    }

    @Override
    public abstract void eval(ScalarEnv env) throws CalcException,
            VariableException;

}
