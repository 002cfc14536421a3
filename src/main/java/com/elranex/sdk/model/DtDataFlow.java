package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Variable;

import java.util.Set;

/**
 * This interface represents a DataFlow in a data transfer Model.
 */

public interface DtDataFlow extends DtModelElement {

  /**
   * Returns the Parameter where the Flow beings.
   */
  public DtVariable getFrom() throws DtModelException;

  /**
   * Get "from" reference of this data flow.
   * @return
   * @throws DtModelException
   */
  public DataFlowVariableReference getFromReference() throws DtModelException;

  /**
   * Get reference "to" of this data flow
   * @return
   * @throws DtModelException
   */
  public DataFlowVariableReference getToReference() throws DtModelException;

  /**
   * Returns the Parameter where the Flow ends.
   */
  public DtVariable getTo() throws DtModelException;

  /**
   * Returns true if this object is a representation of the passed in
   * object. This differs from the equals method by comparing the
   * actual data within the object and not object identity.
   */
  public boolean isSame(DtDataFlow dataFlow) throws DtModelException;

  /**
   * Adds a variable to the suppressed list of this DataFlow.
   * @param var
   * @throws DtModelException
   */
  public void addSuppressed(Variable var) throws DtModelException;

  /**
   * Returns a Set of the variable ids of variables that should be
   * suppressed during processing.
   * @return
   * @throws DtModelException
   */
  public Set<String> getSuppressedVarIdList() throws DtModelException;

  /**
   * Removes a variable from the suppressed list of this DataFlow.
   * @param var
   * @return
   * @throws DtModelException
   */
  public boolean removeSuppressed(Variable var) throws DtModelException;

  /**
   * Removes all variables from the suppressed list of this DataFlow.
   * @throws DtModelException
   */
  public void clearAllSuppressed() throws DtModelException;

  /**
   * Returns <code>true</code> if the specified variable is suppressed
   * on this DataFlow.
   * @param var
   * @return
   * @throws DtModelException
   */
  public boolean isExplicitlySuppressed(Variable var) throws DtModelException;


  /**
   * Returns true if the specified variable is implicitly suppressed on this DataFlow.
   * @param var
   * @return
   * @throws DtModelException
   */
  public boolean isImplicitlySuppressed( Variable var ) throws DtModelException;

}
