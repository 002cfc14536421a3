/*
 * Design-time aggregate variable: an ordered list of uniquely named DtVariable members, each with
 * this aggregate as its parent. Members are found by name or by tag through VarSupport, and the
 * typed getters pass a member to VarSupport.checkStructure before casting it. addMember turns
 * other variables into design-time ones, takes members away from a previous aggregate parent, and
 * attaches them to this aggregate's model manager if it has one. removeMember detaches a member
 * before unparenting it. Attach, detach, forget and ID changes pass down to the members.
 * getRuntimeVariable builds a runtime aggregate from runtime copies of the members, in list order.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.vars.VarElementNotFoundException;
import com.elranex.sdk.vars.VarInvalidAssignmentException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.vars.AggregateVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A design-time aggregate variable: an ordered group of named member variables.
 */
public class DtAggregateVariableImpl extends DtVariableImpl implements DtAggregateVariable
{
    private static final long serialVersionUID = 1L;
    private static final transient Class CLASS = DtAggregateVariableImpl.class;

    /**
     * The order here is the member order seen by getMemberIndex, setMemberIndex, getMemberList and
     * the runtime variable. addMember keeps names unique.
     */
    protected ArrayList<DtVariable> members = new ArrayList<DtVariable>();

    public DtAggregateVariableImpl(String name, int role, int mode)
    {
        // The type is fixed at EsiTypes.VARIABLE because setType refuses any change.
        super(name, EsiTypes.VARIABLE, role, mode);
    }

    public int getStructure() throws VariableException
    {
        return STRUCT_AGGREGATE;
    }

    public void setType(String type) throws DtModelException, VariableException
    {
        // Always throws, whatever type is passed.
        throw new VarInvalidAssignmentException(new IString(CLASS, -1,
            "An aggregate variable has no data type of its own."));
    }

    public void setLimitType(String limitType) throws DtModelException, VariableException
    {
        // Stores the limit type name in the inherited field; no limit object is involved.
        this.limitType = limitType;
    }

    /**
     * Any limit passed here is discarded, so the aggregate keeps no limit of its own.
     */
    public void setLimit(com.elranex.sdk.vars.Limit limit) throws DtModelException, VariableException
    {
        // aggregates have no limit
    }

    public void setMode(int newMode) throws DtModelException, VariableException
    {
        super.setMode(newMode);
    }

    // ----------------------------------------------------------------- members

    public DtVariable getMember(String memberName) throws VariableException
    {
        // getMember throws for an unknown name, while findMember and hasMember give null and
        // false.
        DtVariable m = findMember(memberName);
        if (m == null)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Aggregate \"{0}\" has no member \"{1}\".", name, memberName));
        return m;
    }

    public DtVariable getDtMember(String memberName) throws VariableException
    {
        return getMember(memberName);
    }

    protected DtVariable findMember(String memberName)
    {
        return VarSupport.findMember(members, memberName);
    }

    protected DtVariable findMemberByTag(String tag) throws VariableException
    {
        return VarSupport.findMemberByTag(members, tag);
    }

    public DtScalarVariable getScalarMember(String memberName) throws VariableException
    {
        // Passes the member to VarSupport.checkStructure with the expected structure before the
        // cast. The other typed getters below do the same.
        return (DtScalarVariable) VarSupport.checkStructure(getMember(memberName), STRUCT_SCALAR, name);
    }

    public DtArrayVariable getArrayMember(String memberName) throws VariableException
    {
        return (DtArrayVariable) VarSupport.checkStructure(getMember(memberName), STRUCT_ARRAY, name);
    }

    public DtAggregateVariable getAggregateMember(String memberName) throws VariableException
    {
        return (DtAggregateVariable) VarSupport.checkStructure(getMember(memberName), STRUCT_AGGREGATE, name);
    }

    public boolean hasMember(String memberName) throws VariableException
    {
        return findMember(memberName) != null;
    }

    public DtVariable getMemberByTag(String tag) throws VariableException
    {
        DtVariable m = findMemberByTag(tag);
        if (m == null)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "Aggregate \"{0}\" has no member tagged \"{1}\".", name, tag));
        return m;
    }

    public DtScalarVariable getScalarMemberByTag(String tag) throws VariableException
    {
        return (DtScalarVariable) VarSupport.checkStructure(getMemberByTag(tag), STRUCT_SCALAR, name);
    }

    public DtArrayVariable getArrayMemberByTag(String tag) throws VariableException
    {
        return (DtArrayVariable) VarSupport.checkStructure(getMemberByTag(tag), STRUCT_ARRAY, name);
    }

    public DtAggregateVariable getAggregateMemberByTag(String tag) throws VariableException
    {
        return (DtAggregateVariable) VarSupport.checkStructure(getMemberByTag(tag), STRUCT_AGGREGATE, name);
    }

    public boolean hasMemberByTag(String tag) throws VariableException
    {
        return findMemberByTag(tag) != null;
    }

    public List<DtVariable> getMemberList() throws VariableException
    {
        // A read-only snapshot; later member changes do not show in it.
        return Collections.unmodifiableList(new ArrayList<DtVariable>(members));
    }

    public Collection<? extends DtVariable> getValueList() throws VariableException
    {
        return getMemberList();
    }

    public Collection<String> getNameList() throws VariableException
    {
        return VarSupport.memberNames(members);
    }

    /**
     * Adds a member; a variable that is not a design-time variable is converted into one.
     */
    public void addMember(Variable member) throws VariableException
    {
        if (member == null)
            throw new VariableException(new IString(CLASS, -1, "Cannot add a null member to \"{0}\".", name));
        DtVariable dv;
        // A DtVariableImpl is stored as given. Any other variable is converted by DtModelFactory,
        // so the stored member is then a different object from the argument.
        if (member instanceof DtVariableImpl)
            dv = (DtVariable) member;
        else
            dv = DtModelFactory.createVariable(member);
        // A duplicate name is refused before anything is changed.
        if (findMember(dv.getName()) != null)
            throw new VariableException(new IString(CLASS, -1,
                "Aggregate \"{0}\" already has a member \"{1}\".", name, dv.getName()));
        try
        {
            // A member moving from another aggregate is first removed there, which also detaches
            // it from that aggregate's model tree. It is never in two member lists at once.
            if (dv.getParent() instanceof DtAggregateVariableImpl && dv.getParent() != this)
                ((DtAggregateVariableImpl) dv.getParent()).removeMember(dv.getName());
            members.add(dv);
            dv.setParent(this);
            // When this aggregate has no model manager yet, the member is attached later, when
            // attachTree runs on this aggregate.
            if (modelManager != null && dv instanceof DtVariableImpl)
                ((DtVariableImpl) dv).attachTree(modelManager);
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
    }

    public void removeAll() throws VariableException
    {
        // Loops over a copy because removeMember shrinks the list.
        for (DtVariable m : new ArrayList<DtVariable>(members))
            removeMember(m.getName());
    }

    public void removeMember(String memberName) throws VariableException
    {
        DtVariable m = findMember(memberName);
        // An unknown name is ignored.
        if (m == null)
            return;
        try
        {
            // Detaches the member's tree from the manager before it leaves the list and loses its
            // parent.
            if (m instanceof DtVariableImpl)
                ((DtVariableImpl) m).detachTree(modelManager);
            members.remove(m);
            m.setParent(null);
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
    }

    /**
     * Takes a member out of the list without events (used when a member moves).
     */
    void unlinkMember(DtVariable member)
    {
        // Unlike removeMember, this leaves the parent and the model attachment as they are and
        // fires nothing.
        members.remove(member);
    }

    public void setMemberIndex(Variable member, int newIndex) throws VariableException
    {
        int old = members.indexOf(member);
        if (old < 0)
            throw new VarElementNotFoundException(new IString(CLASS, -1,
                "\"{0}\" is not a member of \"{1}\".", member.getName(), name));
        // The target index is clamped into range. Example: with 3 members, moving member 0 to
        // index 10 clamps to 2, so it is removed at 0, re-added at 2 and becomes last. An event
        // then reports old 0 and new 2.
        if (newIndex < 0)
            newIndex = 0;
        if (newIndex >= members.size())
            newIndex = members.size() - 1;
        if (old == newIndex)
            return;
        DtVariable m = members.remove(old);
        members.add(newIndex, m);
        try
        {
            fireElementChanged(DtModelEvent.CHANGED_PARAMETER_ORDER, Integer.valueOf(old), Integer.valueOf(newIndex));
        }
        catch (DtModelException e)
        {
            throw new VariableException(e);
        }
    }

    public int getMemberIndex(Variable member)
    {
        return members.indexOf(member);
    }

    // ----------------------------------------------------------------- values

    public void verifyLimit() throws VariableException
    {
        // Each member checks its own limit; the aggregate has none.
        for (DtVariable m : members)
            m.verifyLimit();
    }

    /**
     * Assigns member by member (by name); members missing here are added as copies.
     */
    public void assignFrom(Variable var) throws VariableException
    {
        // Null and self-assignment do nothing.
        if (var == null || var == this)
            return;
        if (var.getStructure() != STRUCT_AGGREGATE)
            throw new VarInvalidAssignmentException(new IString(CLASS, -1,
                "Cannot assign {0} \"{1}\" to aggregate \"{2}\".",
                VariableUtil.getStructDesc(var.getStructure()), var.getName(), name));
        // Source members are matched by name. Members found only here keep their values, and
        // source members missing here are cloned and added, going through addMember's conversion
        // and attachment.
        for (Variable srcMember : ((AggregateVariable) var).getMemberList())
        {
            DtVariable m = findMember(srcMember.getName());
            if (m != null)
                m.assignFrom(srcMember);
            else
            {
                try
                {
                    Variable copy = (Variable) srcMember.clone();
                    addMember(copy);
                }
                catch (CloneNotSupportedException e)
                {
                    throw new VariableException(e);
                }
            }
        }
    }

    // ----------------------------------------------------------------- model attachment

    public void attachTree(DtModelManager mgr) throws DtModelException
    {
        // This aggregate is attached before its members; detachTree below works in the reverse
        // order.
        super.attachTree(mgr);
        for (DtVariable m : new ArrayList<DtVariable>(members))
        {
            if (m instanceof DtVariableImpl)
                ((DtVariableImpl) m).attachTree(mgr);
        }
    }

    public void detachTree(DtModelManager mgr) throws DtModelException
    {
        for (DtVariable m : new ArrayList<DtVariable>(members))
        {
            if (m instanceof DtVariableImpl)
                ((DtVariableImpl) m).detachTree(mgr);
        }
        super.detachTree(mgr);
    }

    protected void forgetModelTree(DtModelManager mgr)
    {
        super.forgetModelTree(mgr);
        for (DtVariable m : members)
        {
            if (m instanceof DtVariableImpl)
                ((DtVariableImpl) m).forgetModelTree(mgr);
        }
    }

    public void setID(String newId)
    {
        String oldId = id;
        super.setID(newId);
        // members created by tag follow the owner prefix of their aggregate
        if (oldId != null && newId != null && oldId.indexOf(':') > 0 && newId.indexOf(':') > 0)
        {
            String oldOwner = oldId.substring(0, oldId.indexOf(':'));
            String newOwner = newId.substring(0, newId.indexOf(':'));
            if (!oldOwner.equals(newOwner))
            {
                for (DtVariable m : members)
                {
                    try
                    {
                        String mid = m.getID();
                        if (mid != null && mid.startsWith(oldOwner + ":") && m instanceof DtVariableImpl)
                            ((DtVariableImpl) m).setID(newOwner + mid.substring(oldOwner.length()));
                    }
                    catch (VariableException e)
                    {
                        // keep the member ID
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------- copies

    protected void cloneContents(DtVariableImpl original) throws CloneNotSupportedException
    {
        DtAggregateVariableImpl o = (DtAggregateVariableImpl) original;
        // A new list, so the copy's members are not the original's. Each member is cloned and
        // given this copy as its parent.
        members = new ArrayList<DtVariable>(o.members.size());
        for (DtVariable m : o.members)
        {
            DtVariable copy = (DtVariable) m.clone();
            try
            {
                copy.setParent(this);
            }
            catch (DtModelException e)
            {
                // Only the message of the DtModelException survives the conversion.
                throw new CloneNotSupportedException(e.getMessage());
            }
            members.add(copy);
        }
    }

    public Variable getRuntimeVariable() throws DtModelException, VariableException
    {
        AggregateVariableImpl rv = new AggregateVariableImpl(name, role, mode);
        // Settings go through copySettingsTo first. Then each member's runtime variable is added
        // in member order.
        copySettingsTo(rv);
        for (DtVariable m : members)
            rv.addMember(m.getRuntimeVariable());
        return rv;
    }
}
