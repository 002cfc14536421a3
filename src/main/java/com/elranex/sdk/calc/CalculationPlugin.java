/*
 * Exposes two collections, one of calculator functions and one of operators.
 */
package com.elranex.sdk.calc;

import java.util.Collection;

public interface CalculationPlugin
{
   Collection<Function> getFunctions();
   Collection<Operator> getOperators();
}
