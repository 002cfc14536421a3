package com.elranex.desktop.sdk.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * A VariableContainer over a name and a list given to it. The list is copied.
 */
public class DefaultVariableContainer implements VariableContainer
{
    private final String name;
    private final List contained;

    public DefaultVariableContainer(String name, List contained)
    {
        this.name = name;
        this.contained = contained == null ? new ArrayList() : new ArrayList(contained);
    }

    public String getName()
    {
        return name;
    }

    public List getContainedList()
    {
        return contained;
    }

    public String toString()
    {
        return name;
    }
}
