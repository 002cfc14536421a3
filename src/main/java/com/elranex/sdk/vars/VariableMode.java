package com.elranex.sdk.vars;

/**
 * Access modes of a variable, as returned by {@link Variable#getMode()}.
 */
public interface VariableMode
{
    int UNKNOWN = Variable.MODE_UNKNOWN;
    int INPUT   = Variable.MODE_INPUT;
    int OUTPUT  = Variable.MODE_OUTPUT;
    int INOUT   = Variable.MODE_INOUT;
    int LOCAL   = Variable.MODE_LOCAL;
}
