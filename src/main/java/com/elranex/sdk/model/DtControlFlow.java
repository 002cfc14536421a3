package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * This interface represents a ControlFlow in a data transfer model.
 */
public interface DtControlFlow extends DtModelElement, Comparable<DtControlFlow>
{

   /**
     * Returns the Component where the ControlFlow begins.
    */
    public DtComponent getFrom() throws DtModelException;

    /**
     * Returns the condition on this control flow.
     * @return
     * @throws DtModelException
     */
    public String getCondition() throws DtModelException;

    /**
     * Sets the value that getCondition returns.
     */
    public void setCondition( String pCondition ) throws DtModelException;

    /**
     * Returns the Component where the ControlFlow ends.
    */
    public DtComponent getTo() throws DtModelException;

    /**
     * Returns the label of this control flow.
     * @return
     * @throws DtModelException
     */
    public String getLabel() throws DtModelException;

    /**
     * Sets the value that getLabel returns.
     */
    public void setLabel( String label ) throws DtModelException;
}
