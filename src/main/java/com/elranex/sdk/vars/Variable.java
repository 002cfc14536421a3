package com.elranex.sdk.vars;

import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionedElement;

import java.io.Serializable;
import java.util.Collection;

/**
 * Interface for Variable.
 */
public interface Variable extends Cloneable, Serializable, Comparable<Variable>, VersionedElement{
	/**
	 * Structure Type Unknown and Scalar.
	 */
	int STRUCT_UNKNOWN = 0x00;
	/**
	 * Interface fields are implicitly public static final, so these values are compiled into every
	 * caller and changing one requires recompiling all users. getStructure() returns one of these
	 * codes. Only array variables may differ in structure when mapped with mapFrom().
	 */
	int STRUCT_SCALAR		= 0x01;

	/**
	 * Structure Type Array.
	 */
	int STRUCT_ARRAY		= 0x02;

	/**
	 * Structure Type of Aggregation.
	 */
	int STRUCT_AGGREGATE	= 0x03;

    /**
     * Structure Type of Array of Aggregation.
     */
    int STRUCT_ARRAY_AGGREGATE  = 0x04;

	/**
	 * Scope.
	 */
	int MODE_UNKNOWN        = 0x00;
	/**
	 * These are the access modes returned by getMode() within the scope of a data flow.
	 */
	int MODE_INPUT          = 0x01;
	int MODE_OUTPUT         = 0x02;
	/**
	 * MODE_INOUT (0x03) equals MODE_INPUT | MODE_OUTPUT numerically, while MODE_LOCAL (0x04)
	 * shares no bit with any of them.
	 */
	int MODE_INOUT          = 0x03;
	int MODE_LOCAL          = 0x04;

	/**
	 * Role.
	 */
	int ROLE_UNKNOWN        = 0x00;
	/**
	 * The role codes reuse the same numbers, 0x00 to 0x04, as the structure and mode codes. A bare
	 * int therefore does not show which set it belongs to, so keep each in its own field.
	 */
	int ROLE_PARAMETER      = 0x01;
	int ROLE_PROPERTY       = 0x02;
	int ROLE_SUBFLOW        = 0x03;
	int ROLE_CONTROL	    = 0x04;

	/**
	 * Older names of the structure, mode and role codes above, still used by VariableUtil.
	 */
	int VARSTRUCT_UNINIT          = STRUCT_UNKNOWN;
	int VARSTRUCT_SCALAR          = STRUCT_SCALAR;
	int VARSTRUCT_ARRAY           = STRUCT_ARRAY;
	int VARSTRUCT_AGGREGATE       = STRUCT_AGGREGATE;
	int VARSTRUCT_ARRAY_AGGREGATE = STRUCT_ARRAY_AGGREGATE;

	int VARMODE_UNINIT            = MODE_UNKNOWN;
	int VARMODE_INPUT             = MODE_INPUT;
	int VARMODE_OUTPUT            = MODE_OUTPUT;
	int VARMODE_INOUT             = MODE_INOUT;
	int VARMODE_LOCAL             = MODE_LOCAL;

	int VARROLE_UNINIT            = ROLE_UNKNOWN;
	int VARROLE_PARAM             = ROLE_PARAMETER;
	int VARROLE_PROPERTY          = ROLE_PROPERTY;
	int VARROLE_SUBFLOW           = ROLE_SUBFLOW;
	int VARROLE_CONTROL           = ROLE_CONTROL;

	/**
	 * Older names of the basic data type names of {@link EsiTypes}.
	 */
	String VARTYPE_REAL           = EsiTypes.REAL;
	String VARTYPE_INTEGER        = EsiTypes.INTEGER;
	String VARTYPE_STRING         = EsiTypes.STRING;
	String VARTYPE_BOOLEAN        = EsiTypes.BOOLEAN;
	String VARTYPE_FILE           = EsiTypes.FILE;

	/**
	 * Operation:  Clone Var.
	 *
	 * @return clone.
	 * @throws CloneNotSupportedException.
	 */
	Object clone()  throws CloneNotSupportedException;

    /**
     * Assigns this variable from the specific variable to make it identical to specified variable.
     * It is legal assignment when both variables have identical structure and have compatible type.
     *
     * @param var the var
     * @throws VariableException the variable exception
     */
    void assignFrom(Variable var) throws VariableException;

    /**
     * Assigns this variable to partially resemble specified source variable by mapping its values.
     * Name, tag, Id, description and other important properties are not changing at this point.
     *
     * It does not have to be complete one-to-one assignment or be analogous to the assignFrom().
     * However, the only basic rule for resemblance will hold -  upon successful mapping parent variables must
     * remain of the same type. This means only array variables do not have to be of the
     * same structure, which enables mapping of those array variables from each other (Cannot be done other
     * variable types).
     *
     * For instance: Array1D variable can be mapped to Array3D but (after mapping completion) will remain
     * Array1D.
     *
     * Anything besides array-to-array mapping in explicit form is not supported.
     *
     * @param var source variable for mapping.
     * @throws VariableException in case of illegal mapping.
     */
    void mapFrom(Variable var) throws VariableException;

    /**
     * Assigns this variable to partially resemble specified source variable by mapping its values.
     * Name, tag, Id, description and other important properties are not changing at this point.
     *
     * It does not have to be complete one-to-one assignment or be analogous to the assignFrom().
     * However, the only basic rule for resemblance will hold -  upon successful mapping parent variables must
     * remain of the same type. This means only array variables do not have to be of the
     * same structure, which enables mapping of those array variables from each other (Cannot be done other
     * variable types).
     *
     * For instance: Array1D variable can be mapped to Array3D but (after mapping completion) will remain
     * Array1D.
     *
     * Anything besides array-to-array mapping in explicit form is not supported.
     *
     * This method is used to provide mapping functionality with explicitly defined map.
     *
     * @param var source variable for mapping.
     * @param map index mapping array in form { destIndex, srcIndex, ..., destIndexN, srcIndexN }.
     * @throws VariableException in case of illegal mapping.
     */
    void mapFrom(Variable var, int[] map) throws VariableException;

    /**
     * Assigns this variable to partially resemble specified source variable by mapping its values.
     * Name, tag, Id, description and other important properties are not changing at this point.
     *
     * It does not have to be complete one-to-one assignment or be analogous to the assignFrom().
     * However, the only basic rule for resemblance will hold -  upon successful mapping parent variables must
     * remain of the same type. This means only array variables do not have to be of the
     * same structure, which enables mapping of those array variables from each other (Cannot be done other
     * variable types).
     *
     * For instance: Array1D variable can be mapped to Array3D but (after mapping completion) will remain
     * Array1D.
     *
     * Anything besides array-to-array mapping in explicit form is not supported.
     *
     * This method is used to provide mapping functionality with explicitly defined map and dataflow between
     * main flow and sub-flow.
     *
     * @param var source variable for mapping.
     * @param map index mapping array in form { destIndex, srcIndex, ..., destIndexN, srcIndexN }.
     * @param slotType forward or backward flow direction. Either DtDataFlow.DIRECT_SLOT or
     * DtDataFlow.REVERSE_SLOT.
     * @throws VariableException in case of illegal mapping.
     */
    void mapFrom(Variable var, int[] map, DtDataFlow slotType) throws VariableException;

	/**
	 * Returns a global variable ID.
	 *
	 * @return a global ID of variable.
	 * @throws VariableException.
	 */
	String getID() throws VariableException;

	/**
	 * gets the Tag of the variable.
	 *
	 * @return returns the tag of the variable.
	 */
	String getTag() throws VariableException;

	/**
	 * returns name of the variable.
	 *
	 * @return name of the variable.
	 */
	String getName();

	/**
	 * returns display name of the variable.
	 *
	 * @return display name of the variable.
	 */
	String getDisplayName();

    /**
     * Gets resource key name.
     *
     * @return name key.
     */
    public String getNameKey();

	/**
	 * returns variable data type. This is either one of the basic types or it can
	 * be some fully qualified type identification for custom types.
	 *
	 * @return variable data type.
	 * @throws VariableException.
	 */
	String getType() throws VariableException;

	/**
	 * Gets version of variable data type or declared version of custom type.
	 *
	 * @return variable data type version.
	 * @throws VariableException.
	 */
	Version getTypeVersion() throws VariableException;

	/**
	 * Gets unit type.
	 *
	 * @return the unit type.
	 * @throws VariableException.
	 */
	String getUnitType() throws VariableException;

	/**
	 * returns limit type for the variable. Basically this is the name of
	 * a limit type enumeration set which provides problem variable limits
	 * and well as allowable values. The limit type must be defined in current
	 * application.
	 *
	 * @return string limit type.
	 * @throws VariableException.
	 */
	String getLimitType() throws VariableException;

	/**
	 * Gets problem role (design variable, objective, constraint, etc.)
	 * A problem role is an integer constant defined by VarProblemInfoBasic interface.
	 *
	 * @return integer problem variable.
	 * @throws VariableException.
	 */
	int getRole() throws VariableException;

	/**
	 * Access mode (input, output, etc.) within the scope of data flow.
	 * Access mode is an integer value defined by a set of public constants from VarDataFlowInfo
	 *  interface.
	 *
	 * @return variable access mode
	 * @see VarDataFlowInfo
	 * @throws VariableException.
	 */
	int getMode() throws VariableException;

	/**
	 * Returns short description of the variable representing or representing
	 * particular design parameter.
	 *
	 * @return description.
	 * @throws VariableException.
	 */
	String getDescription() throws VariableException;

	/**
	 * Gets the variable's internal value or values list.
	 *
	 * @return value or list of that values in some cases.
	 * @throws VariableException.
	 */
	Collection<?> getValueList() throws VariableException;

	/**
	 * Gets name list of aggregated variable structure if any.
	 *
	 * @return List of the Strings.
	 * @throws VariableException.
	 */
	Collection<String> getNameList() throws VariableException;

	/**
	 * Returns the type of the structure of this common sub-flow variable. This returns one of
	 * the following constants defined in this interface:
	 * <UL>
	 *  <LI>STRUCT_ARRAY.
	 *  <LI>STRUCT_AGGREGATE.
	 *  <LI>STRUCT_SCALAR.
	 * </UL>
	 *
	 * @return structure type as defined in above constants.
	 * @throws VariableException.
	 */
	int getStructure() throws VariableException;

	/**
	 * returns parent variable if this is a derived variable from aggregate or another
	 * variable structure.
	 *
	 * <p>For example if the variable is an element in the array, and ARRAY property
	 * has assigned parent array variable this method will return parent, otherwise
	 * will return null.
	 * @return parent variable.
	 * @throws VariableException.
	 */
	Variable getParentVariable() throws VariableException;

	/**
	 * Adds VariableChangeEvent listener.
	 *
	 * @param listener Listener to add.
	 * @throws VariableException.
	 * @see     VariableChangeEvent
	 */
	void addVariableChangeListener(VariableChangeListener listener) throws VariableException;

	/**
	 * Removes VariableChangeEvent listener.
	 *
	 * @param listener listener to remove.
	 * @throws VariableException.
	 * @see VariableChangeEvent
	 */
	void removeVariableChangeListener(VariableChangeListener listener)
			throws VariableException;

	/**
	 * Makes sanity check by verifying that the value is in set limits
	 *
	 * @throws VarLimitsViolatedException if check failed.
	 */
	void verifyLimit() throws VariableException;

	/**
	 * Access to the application specific parameters of this variable.
	 *
	 * @param appName the application name.
	 * @param paramName the parameter name.
	 * @return the application parameter.
	 * @throws VariableException.
	 */
	String getAppData(String appName, String paramName)
			throws VariableException;

	/**
	 * Returns the problemInfo object for the specific variable.
	 *
	 * @return the problemInfo object.
	 */
	ProblemInfo getProblemInfo();

    /**
     * Sets problem info for this variable. If problem info is present, then variable
     * acts as a problem variable.
     *
     * @param vpInfo problem info object.
     */
    public void setProblemInfo(ProblemInfo vpInfo) throws DtModelException;

	/**
	 * Gets whether this variable is saved to the database.
	 *
	 * @return true if the variable is saved to the database.
	 * @throws VariableException.
	 */
	boolean isSaveToDB() throws VariableException;

    /**
     * Gets the 'safe' reference to this variable that should be used instead using variable as
     * pointer for data. This reference will be always valid even in case when this variable
     * changes due either DT structure change or user interface model rebuild.
     *
     * @return variable reference
     * @throws VariableException in case of any error.
     */
    public VariableReference getReference() throws VariableException;

    /**
     * Gets the 'safe' reference with index specified into this array or array of aggregate variable.
     * The reference can be then resolved and operation mapped on correct value in variable.
     * Note that this applies to these array variables only, in all other cases it behaves as
     * {@link #getReference()}.
     *
     * @param idx index into the array.
     * @return variable reference
     * @throws VariableException in case of any error.
     */
    public VariableReference getReference(int[] idx) throws VariableException;
}
