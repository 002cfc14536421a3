package com.elranex.sdk.model;

/**
 * The class implements query helper methods and defines some consts
 */
public abstract class AbstractModelSearchCriteria implements ModelSearchCriteria {

    /** Filter elements via OR query */
    static public final int OR_ELEMENTS = 0;
    /** Filter elements via AND query */
    static public final int AND_ELEMENTS = 1;

    /** Element logic */
    private int elementLogic = OR_ELEMENTS;

    /**
     * Set the way the filter is applied if multiple attributes are being handled
     *
     * @param elementLogic One of OR_ELEMENTS, AND_ELEMENTS
     */
    public void setElementLogic(int elementLogic) {
        // Any int is accepted. A value other than OR_ELEMENTS or AND_ELEMENTS makes applyLogic
        // return false for every input.
        this.elementLogic = elementLogic;
    }

    /**
     * Get the current way the elements of the filter are applied when multiple attributes are being handled
     *
     * @return One of OR_ELEMENTS, AND_ELEMENTS
     */
    public int getElementLogic() {
        return elementLogic;
    }

    /**
     * NO-OP implementation.
     *
     * @see ModelSearchCriteria#isMatch(DtApproximation, java.lang.String)
     */
    public boolean isMatch(DtApproximation element, String id) {
        // subclasses should provide an implementation
        return false;
    }

    /**
     * NO-OP implementation.
     *
     * @see ModelSearchCriteria#isMatch(DtControlFlow, java.lang.String)
     */
    public boolean isMatch(DtControlFlow element, String id) {
        // subclasses should provide an implementation
        return false;
    }

    /**
     * NO-OP implementation.
     *
     * @see ModelSearchCriteria#isMatch(DtDataFlow, java.lang.String)
     */
    public boolean isMatch(DtDataFlow element, String id) {
        // subclasses should provide an implementation
        return false;
    }

    /**
     * NO-OP implementation.
     *
     * @see ModelSearchCriteria#isMatch(DtExecutable, java.lang.String)
     */
    public boolean isMatch(DtExecutable element, String id) {
        // subclasses should provide an implementation
        return false;
    }

    /**
     * NO-OP implementation.
     *
     * @see ModelSearchCriteria#isMatch(DtVariable, int[], java.lang.String)
     */
    public boolean isMatch(DtVariable element, int[] index, String id) {
        // subclasses should provide an implementation
        return false;
    }

    /**
     * Evaluate two criteria according to the logic (OR or AND) used to evaluate multiple attributes (elements).
     *
     * @param cur   The current matching value
     * @param match The matching value against the current attribute
     *
     * @return Whether the current matching value is still matching
     */
    protected boolean applyLogic(boolean cur, boolean match) {
        // A caller folding several attributes must seed cur to suit the logic: false for OR, true
        // for AND. For example, AND over true, true, false from a true seed gives false, and OR
        // over the same values from a false seed gives true.
        switch (elementLogic) {
            case OR_ELEMENTS:
                return (cur || match);

            case AND_ELEMENTS:
                return (cur && match);

            default:
                // Reached only for an unrecognised elementLogic. Every combination then reports no
                // match, even true with true.
                return false;
        }
    }
}
