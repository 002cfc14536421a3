/*
 * Walks a variable collection depth first, giving each variable before its members. It keeps a
 * stack of iterators. next takes the next variable from the iterator on top and, for an aggregate,
 * pushes an iterator over its members, so those members come straight after it. hasNext pops
 * exhausted iterators until one with elements is on top, or the stack is empty.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Depth-first iterator over the variables of a collection: every variable is returned before its
 * members, aggregate members in their order.
 */
public class DeepVarIterator implements Iterator<Variable>
{
    private static final transient Class CLASS = DeepVarIterator.class;

    private final Deque<Iterator<? extends Variable>> stack = new ArrayDeque<Iterator<? extends Variable>>();

    public DeepVarIterator(DefaultVariableCollection collection) throws VariableException
    {
        stack.push(collection.getList().iterator());
    }

    public boolean hasNext()
    {
        // next relies on this to drop finished member iterators, so the walk resumes with the
        // parent level.
        while (!stack.isEmpty() && !stack.peek().hasNext())
            stack.pop();
        return !stack.isEmpty();
    }

    public Variable next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        Variable var = stack.peek().next();
        try
        {
            // Only variables that are both AggregateVariable instances and report aggregate
            // structure get their members walked.
            if (var instanceof AggregateVariable && var.getStructure() == Variable.STRUCT_AGGREGATE)
                stack.push(((AggregateVariable) var).getMemberList().iterator());
        }
        catch (VariableException e)
        {
            // Iterator.next cannot throw VariableException, so the failure is wrapped in an
            // unchecked exception.
            throw new IllegalStateException(new IString(CLASS, -1,
                "Cannot iterate the members of \"{0}\".", var.getName()).toString(), e);
        }
        return var;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
