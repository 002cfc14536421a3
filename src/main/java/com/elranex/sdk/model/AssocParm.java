package com.elranex.sdk.model;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.vars.VariableReference;

import java.util.Collection;

/**
 * This is a container object for an Attr list and the corresponding
 * variable.
 *
 */
public interface AssocParm extends Cloneable
{

    /**
     * Attribute added event reason
     */
    public static final int EVENT_ATTR_ADDED = 0;
    /**
     * Attribute removed event reason
     */
    public static final int EVENT_ATTR_REMOVED = 1;
    /**
     * Attribute changed event reason
     */
    public static final int EVENT_ATTR_CHANGED = 2;
    /**
     * Variable type changed event reason
     */
    public static final int EVENT_PARM_TYPE_CHANGE = 3;
    /**
     * Parameter mode changed event reason
     */
    public static final int EVENT_PARM_MODE_CHANGE = 4;

    /**
     * Returns the reference to the parameter.
     *
     * @return VarfsRef reference to the parameter.
     *
     * @exception  IException
     */
    public VariableReference getParameterRef() throws IException;

    /**
     * Add an Attr to the associated Attr list.
     *
     * @param attr   Attr to be added to corresponding list.
     *
     * @exception  IException
     */
    public void addAttr(Attr attr) throws IException;

    /**
     * Remove the specified Attr from the associated Attr list.
     * @param attr The String name of the attribute to remove.
     *
     * @exception  IException
     */
    public void removeAttr(String attr) throws IException;

    /**
     * Returns matching Attr based on input String name.
     * @param attrName The String name of the Attr.
     *
     * @return Attr matching the input String name.  Returns null
     *  if no match found.
     *
     * @exception  IException
     */
    public Attr getAttr(String attrName) throws IException;

    /**
     * Gets the entire attribute list.
     * @return the attribute list
     * @throws IException
     */
    public Collection getAttrList() throws IException;

    /**
     * Removes all the attributes from the list.
     * @throws IException
     */
    public void clearAttrList() throws IException;

    /**
     * Loads the list of Attr with the input list.  Does not
     * require firing AssocEvents, but does require full list
     * to load in single call.  Calling with null returns list
     * to non-loaded state.
     * @param list The Collection to load.
     * @throws IException
     */
    public void loadAttributes(Collection list) throws IException;

    /**
     * Adds an AssocEventListener to the AssociationParameter.
     *
     * @param listener   The AssocEventListener to be added.
     *
     * @exception  IException
     */
    public void addAssocEventListener(AssocEventListener listener) throws IException;

    /**
     * Removes an AssocEventListener from the list of Listeners
     * for AssocEvent.
     *
     * @param listener   The listener to be removed.
     *
     * @exception  IException
     */
    public void removeAssocEventListener(AssocEventListener listener) throws IException;

}
