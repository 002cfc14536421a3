package com.elranex.sdk.model;

import com.elranex.sdk.vars.ScalarVariable;

/**
 * An internal interface representing a scalar variable used within a Model.
 */
public interface DtScalarVariable extends DtVariable, ScalarVariable {
}
