package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers shared by the executors of the runtime.
 */
public class Shared
{
    private static final transient Class CLASS = Shared.class;

    private Shared()
    {
    }

    /**
     * Creates the context of one subflow run from the initial context of the executor: a deep
     * copy of the initial context's parameters, limited to the ones found from the search roots.
     *
     * @param initial the initial context of the executor
     * @param searchRoots IDs of the variables to take (an aggregate brings its members), or null
     *     for all the parameters of the initial context
     * @param subflowId the id of the subflow run; it becomes the run number of the new context
     * @return a new context
     * @throws RtException if the initial context is null or cannot be copied
     */
    public static Context createSubflowContext(Context initial, String[] searchRoots, long subflowId)
        throws RtException
    {
        if (initial == null) {
            throw new RtException(new IString(CLASS, 20911,
                "A subflow context needs an initial context."));
        }
        try {
            ContextImpl result = new ContextImpl(initial.getName());
            result.setSeed(initial.getSeed());
            result.copyMetaData(initial);
            Set<String> roots = (searchRoots == null) ? null : new HashSet<String>(Arrays.asList(searchRoots));
            for (Object o : initial.getParameterList()) {
                Variable var = (Variable) o;
                Variable found = (roots == null) ? var : findRoot(var, roots);
                if (found != null) {
                    result.addMember((Variable) found.clone());
                }
            }
            if (initial instanceof ContextImpl) {
                result.setApproxInitNumber(((ContextImpl) initial).getApproxInitNumber());
            }
            result.setRunNumber(subflowId);
            return result;
        } catch (VariableException e) {
            throw new RtException(e, new IString(CLASS, 20912,
                "Failed to create the subflow context."));
        } catch (CloneNotSupportedException e) {
            throw new RtException(e, new IString(CLASS, 20912,
                "Failed to create the subflow context."));
        }
    }

    /**
     * Returns the variable itself when its ID is one of the roots, else the first aggregate
     * member (at any depth) whose ID is; null if none.
     */
    private static Variable findRoot(Variable var, Set<String> roots) throws VariableException
    {
        if (roots.contains(var.getID())) {
            return var;
        }
        if (var instanceof AggregateVariable) {
            for (Variable member : ((AggregateVariable) var).getValueList()) {
                Variable found = findRoot(member, roots);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
