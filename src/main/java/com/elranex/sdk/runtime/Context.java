/*
 * A serializable VariableCollection that adds lookup by name and by tag. Each lookup comes in five
 * forms: generic, scalar, array, aggregate and array-aggregate. It also carries a seed and a run
 * number, string metadata, and cloning.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayAggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;

import java.io.Serializable;
import java.util.Collection;

/**
 * @exclude
 *
 */
public interface Context extends Serializable, VariableCollection
{
    Variable getParameter(String name)
            throws VariableException;
    ScalarVariable getScalarParameter(String name)
            throws VariableException;
    ArrayVariable getArrayParameter(String name)
            throws VariableException;
    AggregateVariable getAggregateParameter(String name)
            throws VariableException;
    ArrayAggregateVariable getArrayAggregateParameter(String name)
            throws VariableException;
    /**
     * The tag lookups mirror the name lookups above. hasParameterByTag and hasParameter let a
     * caller test for a variable before calling a getter that declares VariableException.
     */
    Variable getParameterByTag(String tag)
            throws VariableException;
    ScalarVariable getScalarParameterByTag(String tag)
            throws VariableException;
    ArrayVariable getArrayParameterByTag(String tag)
            throws VariableException;
    AggregateVariable getAggregateParameterByTag(String tag)
            throws VariableException;
    ArrayAggregateVariable getArrayAggregateParameterByTag(String tag)
            throws VariableException;
    Collection getParameterList() throws VariableException;
    String getName();
    /**
     * Redeclaring clone here makes it public through the interface, since Object.clone is
     * protected, and it still declares CloneNotSupportedException.
     */
    Object clone() throws CloneNotSupportedException;
    boolean hasParameter(String name);
    boolean hasParameterByTag(String tag);
    void mergeVariable(Variable variable)
            throws VariableException;
    long getSeed();
    /**
     * GradedRun copies this value when it is built from a context and orders its runs by it first.
     */
    long getRunNumber();
    void setMetaData(String key, String value)
            throws VariableException;
    /**
     * Takes its metadata from another Context, while setMetaData writes a single key.
     */
    void copyMetaData(Context from)
            throws VariableException;
    String getMetaData(String key);
}
