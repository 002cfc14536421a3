package com.elranex.sdk.calc;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.Arrays;

/**
 * Applies a double-valued function to Real scalars and arrays, one element at a time; subclasses
 * only implement eval(double[]).
 */
public abstract class AbstractDoubleFunction extends AbstractFunction {

    private static final transient Class CLASS = AbstractDoubleFunction.class;

    public AbstractDoubleFunction(String name, int nargs) {
        super(name, nargs);
        // Both the arguments and the result are Real, and eval(FunctionEnv) always creates Real
        // results.
        this.returnType = "com.elranex.datatype.Real";
        this.argType = "com.elranex.datatype.Real";
    }

    /** Evaluates the mathematical function on the arguments of the parameterized FunctionEnv.
     *
     * If the variables passed in are scalars, eval(double[]) is called once.
     * If the variables passed in are arrays, eval(double[]) is called one
     * element at a time for each element in the array.
     * If the variables passed in are scalar and arrays mixed, the scalars are used for every element.
     *
     * Each result is stored into the appropriate element in the result array.
     *
     * @param env -- the FunctionEnv object providing all of the necessary
     * information to allow the function to calculate its result
     * @return Variable a Variable object containing the information about the
     * resulting value calculated by the function.
     *
     * @throws CalcException
     * @throws VariableException
     */
    @Override
    public final Variable eval(FunctionEnv env) throws CalcException, VariableException {

        Variable[] args = new Variable[env.getNargs()];
        for (int i=0; i < args.length; i++)
            args[i] = env.getArgument(i);

        double[] argValues = new double[args.length];

        // This also validates every argument, so the scalar casts in the branch below never meet
        // an array.
        int[] size = calculateSize(env, args);

        // if no argument is an array, get the scalar evaluation
        if (size == null) {
            // With zero arguments, eval(double[]) is still called once, with an empty array.
            for (int i = 0; i < args.length; i++)
                argValues[i] = ((ScalarVariable)args[i]).getValueObj().getAsReal();
            double res = eval(argValues);
            ScalarVariable var = env.createScalar("com.elranex.datatype.Real");
            var.getValueObj().setValue(res);
            return var;
        }

        // get the array evaluation
        ArrayVariable var = env.createArray("com.elranex.datatype.Real", size);
        // The flat element count is the product of the dimensions, e.g. {2, 3} gives 6; any zero
        // dimension gives no evaluations.
        int calcSize = size[0];
        for (int i = 1; i < size.length; i++)
            calcSize *= size[i];

        for (int inx=0; inx < calcSize; inx++) {
            // argValues is reused for every element, so eval(double[]) must not keep the array.
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof ScalarVariable)
                    argValues[i] = ((ScalarVariable)args[i]).getValueObj().getAsReal();
                else
                    argValues[i] = ((ArrayVariable)args[i]).getValueObj(inx).getAsReal();
            }
            // All array arguments have identical dimensions, so one flat index addresses the
            // matching element in each of them.
            double res = eval(argValues);
            var.getValueObj(inx).setValue(res);
        }

        return var;
    }

    public abstract double eval(double[] argumentValues) throws CalcException;

    // verify the argument size(s); returns null if no argument is an array
    private int[] calculateSize(FunctionEnv env,
        Variable[] args) throws CalcException {

        int[] size = null;    // return value

        try {
            // make sure all arguments are scalars or arrays, and all arrays are the same size
            for (int i = 0; i < args.length; i++) {
                // Structure 1 is handled as a scalar and 2 as an array; any other structure is
                // rejected.
                int struct = args[i].getStructure();
                switch (struct) {
                    case 1:
                        break;
                    case 2:
                        ArrayVariable var = (ArrayVariable)args[i];
                        // The first array fixes the expected dimensions and later arrays must
                        // match exactly, so {2, 3} and {3, 2} are rejected.
                        if (size == null)
                            size = var.getDimSize();
                        else if (!Arrays.equals(size, var.getDimSize()))
                            throw new CalcException(new IString(CLASS, 55997,
                                    "Array arguments to function {0} are not all the same size.", getName()));
                        break;
                    default:
                        throw new CalcException(new IString(CLASS, 25041,
                                "Unsupported argument structure to Scalar Function {0}: {1}",
                                getName(),
                                VariableUtil.getStructDesc(struct)));
                }
            }
        } catch (VariableException ve) {
            // Failures while reading a structure or dimensions reach callers only as
            // CalcException.
            throw new CalcException(ve, new IString(CLASS, 61126, "Unable to set arguments to function: {0}", ve.getMessage()));
        }

        return size;
    }


}
