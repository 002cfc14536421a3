package com.elranex.desktop.sdk.gui;

import java.util.List;

/**
 * A named group of variables shown as one expandable row in a VariableBean, for example the
 * parameters of one component. The list may hold Variables and further VariableContainers.
 */
public interface VariableContainer
{
    public String getName();

    public List getContainedList();
}
