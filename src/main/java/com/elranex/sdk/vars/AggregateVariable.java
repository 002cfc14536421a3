package com.elranex.sdk.vars;

import java.util.Collection;
import java.util.List;

/**
 *    The Aggregate variable is a composite metamodel variable. Aggregate variables can contain
 * scalar variables, array variables, as well as other aggregate variables.
 */
public interface AggregateVariable extends Variable
{
  /**
   * Fields declared in an interface are implicitly public, static and final.
   */
  static final long serialVersionUID = 2L;


  /**
   *    Retrieves a member from this variable based on the name of that member.
   *
   * @param memberName The name of the member to retrieve.
   * @return A handle to the member retrieved from this variable.
   * @throws VariableException
   */
  public Variable getMember(String memberName)
      throws VariableException;


  /**
   *    Retrieves a scalar member from this variable based on the name of that member.
   *
   * @param memberName The name of the member to retrieve.
   * @return A handle to the member retrieved from this variable.
   * @throws VariableException
   */
  public ScalarVariable getScalarMember(String memberName)
      throws VariableException;


  /**
   *    Retrieves an array member from this variable based on the name of that member.
   *
   * @param memberName The name of the member to retrieve.
   * @return A handle to the member retrieved from this variable.
   * @throws VariableException
   */
  public ArrayVariable getArrayMember(String memberName)
      throws VariableException;


  /**
   *    Retrieves an aggregate member from this variable based on the name of that member.
   *
   * @param memberName The name of the member to retrieve.
   * @return A handle to the member retrieved from this variable.
   * @throws VariableException
   */
  public AggregateVariable getAggregateMember(String memberName)
      throws VariableException;


  /**
   *    True if this variable has a member with the specified name.
   *
   * @param memberName The name of the member variable to check.
   * @return True if this variable has a member with the specified name.
   * @throws VariableException
   */
  public boolean hasMember(String memberName)
      throws VariableException;


  /**
   *    Retrieves the member with the specified tag.
   *
   * @param tag The tag of the member variable to return.
   * @return The member with the specified tag.
   * @throws VariableException
   */
  public Variable getMemberByTag(String tag)
      throws VariableException;


  /**
   *    Retrieves a scalar member with the specified tag.
   *
   * @param tag The tag of the member variable to return.
   * @return The scalar member with the specified tag.
   * @throws VariableException
   */
  public ScalarVariable getScalarMemberByTag(String tag)
      throws VariableException;


  /**
   *    Retrieves an array member with the specified tag.
   *
   * @param tag The tag of the member variable to return.
   * @return The array member with the specified tag.
   * @throws VariableException
   */
  public ArrayVariable getArrayMemberByTag(String tag)
      throws VariableException;


  /**
   *    Retrieves an aggregate member with the specified tag.
   *
   * @param tag The tag of the member variable to return.
   * @return The aggregate member with the specified tag.
   * @throws VariableException
   */
  public AggregateVariable getAggregateMemberByTag(String tag)
      throws VariableException;


  /**
   *    True if this variable has a member with the specified tag.
   *
   * @param tag The tag of the member variable to check for.
   * @return True if this variable has a member with the specified tag.
   * @throws VariableException
   */
  public boolean hasMemberByTag(String tag)
      throws VariableException;


  /**
   *    Returns a list of member variables in this AggregateVariable.
   *
   * @return List of all member variables.
   * @throws VariableException
   */
  public List<? extends Variable> getMemberList()
      throws VariableException;

  /**
   *    Adds a named Variable member to a variable instance.
   *
   * @param member Member variable to add to this variable.
   * @throws VariableException
   */
  public void addMember(Variable member)
      throws VariableException;


  /**
   *    Removes all of the members from the this aggregate variable.
   *
   * @exception VariableException AggregateVariable exception.
   */
  public void removeAll()
      throws VariableException;


  /**
   *    Removes a named member from a variable instance.
   *
   * @param name Name of mamber to remove from this variable
   * @exception VariableException AggregateVariable exception.
   */
  public void removeMember(String name)
      throws VariableException;


  /**
   *    Sets the index of a member variable to a new position within the aggregate.
   *
   * @param member Member variable for which index should be changed.
   * @param newIndex New index of the member variable.  Must be a valid index within this variable.
   * @throws VariableException
   */
  public void setMemberIndex(Variable member, int newIndex)
      throws VariableException;


  /**
   * Returns the index of a member variable.
   *
   * @param member Member variable for which index should be determined.
   */
  public int getMemberIndex(Variable member);


  /**
   *    {@inheritDoc}
   */
  public Collection<? extends Variable> getValueList() throws VariableException;

}
