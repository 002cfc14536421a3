package com.elranex.sdk.vars;

/**
 * Structure codes of a variable, as returned by {@link Variable#getStructure()}.
 */
public interface VariableStructure
{
    int UNKNOWN         = Variable.STRUCT_UNKNOWN;
    int SCALAR          = Variable.STRUCT_SCALAR;
    int ARRAY           = Variable.STRUCT_ARRAY;
    int AGGREGATE       = Variable.STRUCT_AGGREGATE;
    int ARRAY_AGGREGATE = Variable.STRUCT_ARRAY_AGGREGATE;
}
