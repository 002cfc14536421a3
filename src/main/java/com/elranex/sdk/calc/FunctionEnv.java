package com.elranex.sdk.calc;

import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

/**
 * Environment available to a calculator function.
 * <p>
 * This allows the calculator function to access the calculator's arguments.
 * Passed to the Function.eval() method.
 * </p>
 */
public interface FunctionEnv
{
   /**
    * Coarse category returned by getBaseType for a Variable. This lets a function branch on
    * string, integer, real or boolean arguments without inspecting the variable's full type.
    */
   enum BaseType
   {
      STRING,
      INT,
      REAL,
      BOOLEAN,
      /**
       * Category for every variable that is not one of the four kinds above.
       */
      OTHER
   }

   /**
    * Gets number of arguments for this function.
    */
   int getNargs();

   /**
    * @return One of the values in BaseType.
    */
   BaseType getBaseType(Variable var) throws VariableException;

   /**
    * Gets Variable representing an argument to this function.
    *
    * @param narg This value is zero origin. First argument is 0.
    */
   Variable getArgument(int narg) throws CalcException;

   /**
    * Allocates a Variable of a structure type from the calculator.
    *
    * @return The allocated, anonymous Variable.
    * @throws CalcException
    */
   AggregateVariable createAggregate() throws CalcException;

   /**
    * Allocates a named Variable of a structure type from the calculator.
    *
    * @return The allocated, named Variable.
    * @throws CalcException
    */
   AggregateVariable createNamedAggregate(String varName) throws CalcException;

   /**
    * Allocates a Variable representing an array from the calculator.
    *
    * @param typeName The type of the Variable.
    * @param dims     The number of elements of each dimension. Examples:
    *                 new int[] { 3 } creates an array of 1 dimension with 3 elements
    *                 new int[] { 3, 5 } an array of 2 dimensions with 3 elements in the 1st dimension and 5 elements in the 2nd.
    * @return The allocated array Variable.
    * @throws CalcException
    */
   ArrayVariable createArray(String typeName, int... dims) throws CalcException;

   /**
    * Allocates a named array from the calculator.
    *
    * @param typeName The data type of the variable.
    * @param varName  The name of the variable.
    * @param dims     The number of elements of each dimension.
    * @return The allocated, named array Variable.
    * @throws CalcException
    */
   ArrayVariable createNamedArray(String typeName, String varName, int... dims) throws CalcException;

   /**
    * Allocates a Variable representing a scalar of <b>base type</b> from the calculator.
    *
    * @param typeName The type of the scalar.
    * @return The allocated, anonymous scalar Variable.
    * @throws CalcException
    */
   ScalarVariable createScalar(String typeName) throws CalcException;

   /**
    * Allocates a named Variable representing a scalar of <b>base type</b> from the calculator.
    *
    * @param typeName The type of the scalar.
    * @return The allocated, named scalar Variable.
    * @throws CalcException
    */
   ScalarVariable createNamedScalar(String typeName, String varName) throws CalcException;

   /**
    * Executes a scalar sub-function.
    *
    * @param func  the function to execute.
    * @return      the return value associated with the function.
    */
   Variable evalScalar(ScalarFunction func) throws CalcException;
}
