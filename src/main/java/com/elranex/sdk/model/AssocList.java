package com.elranex.sdk.model;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableReference;

import java.util.Iterator;
import java.util.List;

/**
 * AssocLists provide an encapsulation of a list of Association
 * Parameters. Extra convenience methods are provided for working with
 * the list as a unit of data.
 *
 */
public interface AssocList extends Cloneable
{

    /** Index of an integer event type */
    public static final int ASSOCPARM_ADDED = 0;
    /** Index of an integer event type */
    public static final int ASSOCPARM_REMOVED = 1;

    /**
     * Access the parameterList. The AssocParms in the list may belong to
     * different DataFlows. Use <code>AssocParam.getParameterRef</code>
     *
     * @return The List of AssociationParameter instances within the AssociationList.
     */
    public List<AssocParm> getAssocParmList()
        throws IException;

    /**
     * Get the Name of the AssociationList.
     *
     * @return String name of the AssociationList.
     */
    public String getName();

    /**
     * Retrieve the AssocParm for the provided Parameter ref.
     *
     * @param parameterRef   The varfsref for which to retrieve the AssociationParameter
     *
     * @return The AssociationParameter matching the input varfsref.  Otherwise null.
     *
     * @throws IException
     */
    public AssocParm getAssocParm(VariableReference parameterRef)
        throws IException;

    /**
     * Add an AssociationParameter to the AssociationList.
     *
     * @param ap
     *
     * @throws IException
     */
    public void addAssocParm(AssocParm ap)
        throws IException;
    /**
     * Remove the given AssocParm.
     */
    public void removeAssocParm(AssocParm parm)
        throws IException;

    /**
     * Add an association listener to be notified of events on this list.
     * (AssocParm add/delete, and Attr add/delete and value changes.
     *
     * @param listener
     *
     * @throws IException
     */
    public void addAssocEventListener(AssocEventListener listener) throws IException;

    /**
     * Remove an association listener.
     *
     * @param listener
     *
     * @throws IException
     */
    public void removeAssocEventListener(AssocEventListener listener) throws IException;

    /**
     * Removes all parameters and attributes. Notifies listeners as if each AssociationParameter was
     * removed and each attribute as if each attribute was removed.
     *
     * @exception  IException
     */
    public void removeAll() throws IException;

    /**
     * Returns the number of AssociationParameter instances in the AssociationList.
     *
     * @return int The number of AssociationParameter instances in the AssociationList.
     *
     * @throws IException
     */
    public int size() throws IException;

    /**
     * Returns an iterator over AssociationParameter instances in this AssociationList.
     *
     * @return Iterator
     *
     * @exception  IException
     */
    public Iterator<AssocParm> iterator() throws IException;

    /**
     * Expand array variables as well as array member variables 
     * to a new instance of AssocList.
     * This is a heavy-weight operation - once called the new expanded list will get cached
     * and returned for all subsequent calls.
     * If the list changes after expanding then the cache will be deleted
     * and new one will be produced when this method is called next time.
     * Use {@link #getExpandedList}
     * 
     * @return expanded assoc list
     * @throws IException if error occurs
     */
    public AssocList expandArrays()
    	throws IException;
    
    /**
     * Expand array variables as well as array member variables 
     * to a new instance of AssocList.
     * Use {@link #getExpandedList}
     * 
     * @return expanded assoc list
     * @throws IException if error occurs
     */
    public AssocList expandArrays( VariableCollection vars )
        throws IException;
  
    /**
     * Get cached expended assoc list produced by previous call 
     * to {@link #expandArrays(com.elranex.sdk.vars.VariableCollection)}
     * or {@link #expandArrays()}
     * 
     * Note: The method returns the copy of the cached list.
     * 
     * @return cached expanded assoc list, null if update was not called before,
     * or cache was reset after that
     * 
     * @exception IException 
     *				
     */
    public AssocList getExpandedList()
       throws IException;
}
