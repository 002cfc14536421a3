package com.elranex.sdk.calc;

import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

/**
 * Interface for callable calculator functions.
 * 
 * <p>
 * Allows users to create custom functions for the calculator.
 * </p>
 */
public interface Function
{
   /**
    * Gets the name to be used when this function is called.
    */
   String getName();
   
   /**
    * Checks if the function can accept the given number of arguments.
    * 
    * @param numArgs The given number of arguments which will be passed to
    * the function.
    * @return true if the function can handle the number of arguments. false
    * if not.
    */
   boolean isValidNumArgs(int numArgs);
   
   /**
    * Will be called to execute the function.
    * 
    * @param env Used to access the function's arguments and create temporary
    * variables.
    * @return A new variable that is the "result" of the function call.
    * @throws CalcException
    * @throws VariableException
    */
   Variable eval(FunctionEnv env) throws CalcException, VariableException;
}
