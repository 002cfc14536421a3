package com.elranex.sdk.model;

import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.VariableException;

import java.util.Collection;
import java.util.List;

/**
 * An extension of the {@link DtVariable} interface.
 */

public interface DtAggregateVariable extends DtVariable, AggregateVariable
{

    /**
     * @return a DtVariable that is a member of this variable with name 'name'
     * @param name - the 'type name' of DtVariable you are looking for.
     */
    public DtVariable getMember(String name)
        throws VariableException;

    /**
     * @return a DtVariable that is a member of this variable, following the dot
     * notation a.b.c
     * @param name - the name of the DtVariable you're looking for.
     */
    public DtVariable getDtMember(String name)
        throws VariableException;

    /**
     * @return a List of DtVariables that are members of this DtAggregateVariable
     */
    public List<DtVariable> getMemberList()
        throws VariableException;

    /**
     * @return a DtScalarVariable that is a member of this variable with name 'name'
     * @param name - the 'type name' of DtScalarVariable you are looking for.
     * @see #getScalarMemberByTag(String)
     */
    public DtScalarVariable getScalarMember(String name)
        throws VariableException;

    /**
     * @return a DtArrayVariable that is a member of this variable with name 'name'
     * @param name - the 'type name' of DtArrayVariable you are looking for.
     * @see #getArrayMemberByTag(String)
     */
    public DtArrayVariable getArrayMember(String name)
        throws VariableException;

    /**
     * @return a DtAggregateVariable that is a member of this variable with name 'name'
     * @param name - the 'type name' of DtAggregateVariable you are looking for.
     * @see #getAggregateMemberByTag(String)
     */
    public DtAggregateVariable getAggregateMember(String name)
        throws VariableException;

    /**
     * @return a DtVariable that is a member of this variable with tag 'tag'
     * @param tag - the 'tag' of DtVariable you are looking for.
     */
    public DtVariable getMemberByTag(String tag)
        throws VariableException;

    /**
     * @return a DtScalarVariable that is a member of this variable with tag 'tag'
     * @param tag - the 'tag' of DtScalarVariable you are looking for.
     *
     */
    public DtScalarVariable getScalarMemberByTag(String tag)
        throws VariableException;

    /**
     * @return a DtArrayVariable that is a member of this variable with tag 'tag'
     * @param tag - the 'tag' of DtArrayVariable you are looking for.
     *
     */
    public DtArrayVariable getArrayMemberByTag(String tag)
        throws VariableException;

    /**
     * @return a DtAggregateVariable that is a member of this variable with tag 'tag'
     * @param tag - the 'tag' of DtAggregateVariable you are looking for.
     *
     */
    public DtAggregateVariable getAggregateMemberByTag(String tag)
        throws VariableException;

    /**
     * @return a collection of <code>?</code> extends <code>DtVariable</code>
     */
    @Override
    public Collection<? extends DtVariable> getValueList()
        throws VariableException;

}
