package com.elranex.sdk.model;

/**
 * An object that is delivered to AssocEventListeners to be consumed.
 * It reports the type of change and what changed due to that change.
 *
 */
public class AssocEvent
{

    /** AssocParm Attribute value changed */
    public static final int REASON_ATTR_VALUE_CHG = 1;
    /** AssocParm type change */
    public static final int REASON_PARM_TYPE_CHG = 2;
    /** AssocParm mode change */
    public static final int REASON_PARM_MODE_CHG = 3;
    /** AssocParm removed */
    public static final int REASON_PARM_DELETE = 4;

    /** The associated AssociationList that changed */
    private AssocList assocList = null;
    /** The AssociationParameter if REASON_ATTR_VALUE_CHG, REASON_PARM_TYPE_CHG or
     * REASON_PARM_MODE_CHG. null otherwise.
     */
    private AssocParm assocParm = null;
    /** The Attr instance if REASON_ATTR_VALUE_CHG */
    private Attr attr = null;
    /** The reason for the change */
    private int reason = 0;
    /** Old Object */
    private Object oldObject;

    /**
     * Container for AssocEvent info.
     * @param al The associated AssocList
     * @param ap Corresponding AssocParm instance if REASON_ATTR_VALUE_CHG,
     *  REASON_PARM_TYPE_CHG, or REASON_PARM_MODE_CHG, else null.
     * @param attr The corresponding Attr instance if REASON_ATTR_VALUE_CHG,
     *  else null.
     * @param reason The reason for the change
     * @param oldObject The object before the change
     */
    public AssocEvent(AssocList al, AssocParm ap, Attr attr, int reason, Object oldObject)
    {
        // The arguments are stored as given, with no check that reason is one of the REASON
        // constants. It is also not checked that ap and attr are null for the reasons that do not
        // use them.
        this.assocList = al;
        this.assocParm = ap;
        this.attr = attr;
        // The REASON constants start at 1, so the field's initial 0 matches none of them.
        this.reason = reason;
        this.oldObject = oldObject;
    }

    /**
     * @return the associated AssocList
     */
    public AssocList getAssocList() {
        return assocList;
    }

    /**
     * @return The affected AssociationParameter
     */
    public AssocParm getAssocParm() {
        return assocParm;
    }

    /**
     * @return The affected Attr instance (or null)
     */
    public Attr getAttr() {
        return attr;
    }

    /**
     * @return The reason for the change
     */
    public int getReason() {
        return reason;
    }

    /**
     * @return oldObject: event is caused because of new object
     */
    public Object getOldObject() {
        // Returned as passed to the constructor, and may be null.
        return oldObject;
    }
}
