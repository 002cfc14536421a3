/*
 * Keeps an ordered list of uniquely named members and links each AbstractVariable member back to
 * this aggregate as its parent. Lookups by name or tag go through VarSupport, and the typed
 * getters pass the found member through a structure check. addMember, removeMember, removeAll and
 * cloneContents each set or clear the parent link as members join or leave. assignFrom merges
 * another aggregate into this one by member name.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.VarInvalidAssignmentException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A runtime aggregate variable: an ordered group of named member variables.
 */
public class AggregateVariableImpl extends AbstractVariable implements AggregateVariable
{
    private static final long serialVersionUID = 1L;
    private static final transient Class CLASS = AggregateVariableImpl.class;

    /**
     * List order is the member index used by getMemberIndex and setMemberIndex; addMember keeps
     * member names unique.
     */
    protected ArrayList<Variable> members = new ArrayList<Variable>();

    public AggregateVariableImpl(String name, int role, int mode)
    {
        super(name, EsiTypes.VARIABLE, role, mode);
    }

    public int getStructure() throws VariableException
    {
        // Reporting the aggregate structure also makes getUnitType return null when no unit is
        // set.
        return STRUCT_AGGREGATE;
    }

    protected Variable findMember(String memberName)
    {
        return VarSupport.findMember(members, memberName);
    }

    protected Variable findMemberByTag(String tag) throws VariableException
    {
        return VarSupport.findMemberByTag(members, tag);
    }

    public Variable getMember(String memberName) throws VariableException
    {
        Variable m = findMember(memberName);
        if (m == null)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Aggregate \"{0}\" has no member \"{1}\".", name, memberName));
        return m;
    }

    public ScalarVariable getScalarMember(String memberName) throws VariableException
    {
        // getMember throws VarElementNotFoundException first when the name is absent, so the
        // structure check only ever sees an existing member.
        return (ScalarVariable) VarSupport.checkStructure(getMember(memberName), STRUCT_SCALAR, name);
    }

    public ArrayVariable getArrayMember(String memberName) throws VariableException
    {
        return (ArrayVariable) VarSupport.checkStructure(getMember(memberName), STRUCT_ARRAY, name);
    }

    public AggregateVariable getAggregateMember(String memberName) throws VariableException
    {
        return (AggregateVariable) VarSupport.checkStructure(getMember(memberName), STRUCT_AGGREGATE, name);
    }

    public boolean hasMember(String memberName) throws VariableException
    {
        return findMember(memberName) != null;
    }

    public Variable getMemberByTag(String tag) throws VariableException
    {
        Variable m = findMemberByTag(tag);
        if (m == null)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Aggregate \"{0}\" has no member tagged \"{1}\".", name, tag));
        return m;
    }

    public ScalarVariable getScalarMemberByTag(String tag) throws VariableException
    {
        return (ScalarVariable) VarSupport.checkStructure(getMemberByTag(tag), STRUCT_SCALAR, name);
    }

    public ArrayVariable getArrayMemberByTag(String tag) throws VariableException
    {
        return (ArrayVariable) VarSupport.checkStructure(getMemberByTag(tag), STRUCT_ARRAY, name);
    }

    public AggregateVariable getAggregateMemberByTag(String tag) throws VariableException
    {
        return (AggregateVariable) VarSupport.checkStructure(getMemberByTag(tag), STRUCT_AGGREGATE, name);
    }

    public boolean hasMemberByTag(String tag) throws VariableException
    {
        return findMemberByTag(tag) != null;
    }

    public List<? extends Variable> getMemberList() throws VariableException
    {
        // Returns an unmodifiable snapshot, so later changes to the aggregate do not show in it
        // and callers cannot change the members through it.
        return Collections.unmodifiableList(new ArrayList<Variable>(members));
    }

    public Collection<? extends Variable> getValueList() throws VariableException
    {
        return getMemberList();
    }

    public Collection<String> getNameList() throws VariableException
    {
        return VarSupport.memberNames(members);
    }

    public void addMember(Variable member) throws VariableException
    {
        if (member == null)
            throw new VariableException(new IString(CLASS, -1, "Cannot add a null member to \"{0}\".", name));
        // A member whose name findMember already matches is rejected, which keeps name lookups
        // unambiguous.
        if (findMember(member.getName()) != null)
            throw new VariableException(new IString(CLASS, -1,
                "Aggregate \"{0}\" already has a member \"{1}\".", name, member.getName()));
        members.add(member);
        // Only AbstractVariable members get a parent link; other Variable implementations are
        // stored without one.
        if (member instanceof AbstractVariable)
            ((AbstractVariable) member).setParentVariable(this);
    }

    public void removeAll() throws VariableException
    {
        for (Variable m : members)
        {
            // Parent links are cleared before the list is emptied, so removed members no longer
            // point back at this aggregate.
            if (m instanceof AbstractVariable)
                ((AbstractVariable) m).setParentVariable(null);
        }
        members.clear();
    }

    public void removeMember(String memberName) throws VariableException
    {
        Variable m = findMember(memberName);
        // An unknown name is ignored here, unlike getMember, which throws.
        if (m == null)
            return;
        members.remove(m);
        if (m instanceof AbstractVariable)
            ((AbstractVariable) m).setParentVariable(null);
    }

    public void setMemberIndex(Variable member, int newIndex) throws VariableException
    {
        int old = members.indexOf(member);
        if (old < 0)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "\"{0}\" is not a member of \"{1}\".", member.getName(), name));
        members.remove(old);
        // The index is clamped after removal: with members [a,b,c], moving a to 5 leaves [b,c], so
        // size 2 and min(5,2)=2 give [b,c,a]; a negative index puts the member first.
        members.add(Math.max(0, Math.min(newIndex, members.size())), member);
    }

    public int getMemberIndex(Variable member)
    {
        return members.indexOf(member);
    }

    public void verifyLimit() throws VariableException
    {
        for (Variable m : members)
            m.verifyLimit();
    }

    public void assignFrom(Variable var) throws VariableException
    {
        // Assigning null or the aggregate itself does nothing.
        if (var == null || var == this)
            return;
        if (var.getStructure() != STRUCT_AGGREGATE)
            throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                "Cannot assign {0} \"{1}\" to aggregate \"{2}\".",
                VariableUtil.getStructDesc(var.getStructure()), var.getName(), name));
        // Merges by name: a member the source shares is assigned recursively, a source-only member
        // is cloned and added, and members missing from the source are kept. For example, {x,y}
        // assigned from {y,z} gives {x,y,z}, with y updated.
        for (Variable srcMember : ((AggregateVariable) var).getMemberList())
        {
            Variable m = findMember(srcMember.getName());
            if (m != null)
                m.assignFrom(srcMember);
            else
            {
                try
                {
                    // The member is cloned so that the two aggregates never share it; addMember
                    // then makes this aggregate its parent.
                    addMember((Variable) srcMember.clone());
                }
                catch (CloneNotSupportedException e)
                {
                    throw new VariableException(e);
                }
            }
        }
    }

    protected void cloneContents(AbstractVariable original) throws CloneNotSupportedException
    {
        AggregateVariableImpl o = (AggregateVariableImpl) original;
        // Replaces the list that super.clone left shared with the original; this method runs on
        // the copy, so each cloned member is reparented to the copy.
        members = new ArrayList<Variable>(o.members.size());
        for (Variable m : o.members)
        {
            Variable copy = (Variable) m.clone();
            members.add(copy);
            if (copy instanceof AbstractVariable)
                ((AbstractVariable) copy).setParentVariable(this);
        }
    }
}
