package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

import java.util.Comparator;

/**
 * Orders the rows of a VariableBean by name, ignoring case, with containers before variables.
 * It also accepts Variables, VariableReferences and VariableContainers directly.
 */
public class DefaultVariableSorter implements Comparator
{
    public DefaultVariableSorter()
    {
    }

    public int compare(Object o1, Object o2)
    {
        boolean c1 = isContainer(o1);
        boolean c2 = isContainer(o2);
        if (c1 != c2) return c1 ? -1 : 1;

        String n1 = nameOf(o1);
        String n2 = nameOf(o2);
        int result = n1.compareToIgnoreCase(n2);
        if (result == 0) result = n1.compareTo(n2);
        return result;
    }

    private static boolean isContainer(Object o)
    {
        if (o instanceof VariableTreeNode) return ((VariableTreeNode)o).isContainer();
        return o instanceof VariableContainer;
    }

    /**
     * The text a row is sorted by.
     */
    protected String nameOf(Object o)
    {
        if (o instanceof VariableTreeNode) return ((VariableTreeNode)o).getName();
        if (o instanceof VariableContainer) return String.valueOf(((VariableContainer)o).getName());
        if (o instanceof VariableReference) return String.valueOf(((VariableReference)o).getVariable().getName());
        if (o instanceof Variable) return String.valueOf(((Variable)o).getName());
        return String.valueOf(o);
    }
}
