package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One row of a VariableBean: either a variable reference or a VariableContainer. Aggregates,
 * arrays of aggregates and containers have child rows.
 */
public class VariableTreeNode extends DefaultMutableTreeNode
{
    private final VariableReference varRef;
    private final VariableContainer container;
    /**
     * The container this row is in (the nearest container above it), or null at the top level.
     */
    private final VariableContainer parentContainer;
    private boolean expanded = false;
    /**
     * False when the selector refuses the row.
     */
    private boolean selectable = true;

    public VariableTreeNode(VariableReference varRef, VariableContainer parentContainer)
    {
        super(varRef);
        this.varRef = varRef;
        this.container = null;
        this.parentContainer = parentContainer;
    }

    public VariableTreeNode(VariableContainer container, VariableContainer parentContainer)
    {
        super(container);
        this.varRef = null;
        this.container = container;
        this.parentContainer = parentContainer;
    }

    /**
     * The reference of the row, or null for a container row.
     */
    public VariableReference getVariableReference()
    {
        return varRef;
    }

    /**
     * The variable of the row, or null for a container row.
     */
    public Variable getVariable()
    {
        return varRef == null ? null : varRef.getVariable();
    }

    /**
     * The container of a container row, or null.
     */
    public VariableContainer getVariableContainer()
    {
        return container;
    }

    public VariableContainer getParentContainer()
    {
        return parentContainer;
    }

    public boolean isContainer()
    {
        return container != null;
    }

    /**
     * The name shown in the row: the container name, the variable name, or for an element of an
     * array the index text, for example "[2]".
     */
    public String getName()
    {
        if (container != null) return container.getName();
        if (varRef == null) return "";
        int[] idx = varRef.getIndexes();
        if (idx != null && getParent() instanceof VariableTreeNode
            && ((VariableTreeNode)getParent()).getVariable() == varRef.getVariable()) {
            return indexText(idx);
        }
        String name = varRef.getVariable().getName();
        return idx == null ? name : name + indexText(idx);
    }

    /**
     * The display name of the variable, or the name when it has none.
     */
    public String getDisplayName()
    {
        if (container != null || varRef == null) return getName();
        try {
            String dn = varRef.getDisplayName();
            if (dn != null && dn.length() > 0) return dn;
        } catch (VariableException ex) {
            // fall back to the name
        }
        return getName();
    }

    private static String indexText(int[] idx)
    {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < idx.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(idx[i] < 0 ? "*" : Integer.toString(idx[i]));
        }
        return sb.append(']').toString();
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    /**
     * Nesting depth below the invisible root: 0 for top-level rows.
     */
    public int getIndent()
    {
        return Math.max(0, getLevel() - 1);
    }

    public String toString()
    {
        return getName();
    }
}
