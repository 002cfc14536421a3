package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.VersionedElement;

import java.util.Collection;

/**
 * The DtVariable Interface represents a reference to a Variable
 * within a Model VariableCollection.  DtComponent Model Variables
 * temporary, Input, and Output Variables, can exist at any level
 * within a Model Hierarchy.  Operations on a Model Variable from a
 * public interface level work within the current level of the
 * Model Hierarchy.
 */
public interface DtVariable extends DtModelElement, Variable, VersionedElement {

	/**
	 * Flag indicating a search for any type of data flow.
	 */
	public static final int MAPPED_ANY = 0;
	
	/**
	 * Flag indicating a search for data flows mapped to a variable from its origin.
	 */
	public static final int MAPPED_TO = 1;
	
	/**
	 * Flag indicating a search for data flows mapped from a variable to its destination.
	 */
	public static final int MAPPED_FROM = 2;
	
	/**
	 * Sets the <code>DtVariable's</code> name.
	 *
	 * @param name a <code>String</code> value
	 * @throws DtModelException if other <code>DtVariable</code> objects within
	 * the same scope have the same name.
	 * @throws VariableException if the operation is invalid.
	 */
	public void setName( String name )
	throws DtModelException, VariableException;

	/**
	 * Sets the <code>DtVariable</code>'s type.
	 *
	 * @param type a <code>type</code> value
	 * @throws DtModelException if a list type is set to a non-list type.
	 * @throws VariableException if the operation is invalid.
	 */
	public void setType( String type )
	throws DtModelException, VariableException;

	/**
	 * Sets the VariableUnitType.
	 *
	 * @param unitType unit type.
	 * @throws VariableException if a parameter is not matched.
     * @throws DtModelException if a parameter is not matched.
	 */
	public void setUnitType( String unitType )
		throws DtModelException, VariableException;

	/**
	 * Sets the VariableLimitType, which constrains the limit displayed
	 * on the editor.
	 *
	 * @param limitType newLimitType - Either fixedLowLimit, fixedHiLimit or fixedLimits.
     * @throws VariableException if the parameter is not matched.
     * @throws DtModelException if a parameter is not matched.
	 */
	public void setLimitType( String limitType )
		throws DtModelException, VariableException;

	/**
	 * Sets the limit on the variable.
	 *
	 * @param limits Variable limit.
     * @throws VariableException if a variable error occurs.
     * @throws DtModelException if a parameter is not matched.
	 */
	public void setLimit( Limit limits ) 
		throws DtModelException, VariableException;

    /**
     * Sets the variable mode.
     * @param mode the variable mode
     * @throws DtModelException if a parameter is not matched.
     * @throws VariableException if a variable properties do not match.
     */
	public void setMode( int mode )
		throws DtModelException, VariableException;

    /**
     * Sets the variable role.
     * @param role the variable role
     * @throws VariableException if value conditions are not matched.
     * @throws DtModelException if a parameter is not matched.
     */
	public void setRole( int role )
		throws DtModelException, VariableException;
	
	/**
	 * Sets the description for the current variable.
	 *
	 * @param desc the updated description
     * @throws DtModelException if a parameter is not matched.
     * @throws VariableException if a variable error occurs.
	 */
	public void setDescription( String desc )
	throws DtModelException, VariableException;
	
	/**
	 * Sets the display name of the <code>DtVariable</code>.
	 *
	 * @param name a <code>String</code> value
	 * @throws DtModelException if other <code>DtVariable</code> objects within 
	 * the same scope have the same name.
     * @throws VariableException if <code>name</code> contains invalid characters
	 */
	public void setDisplayName( String name ) throws DtModelException, VariableException;

	/**
	 * Gets the Variable which is the target of the Model
	 * Variable Reference.
	 *
	 * @return the runtime <code>Variable</code>
	 * @throws VariableException if the local Variable does not contain sufficient
	 * information to find the reference.
	 * @throws DtModelException if the reference Variable does not exist
	 *
	 */
	public Variable getRuntimeVariable()
    	throws DtModelException, VariableException;

	/**
	 * Adds variable application information.
	 */
	public void setAppData( String scope, String key, String value )
	throws DtModelException, VariableException;
	
    /**
     * Sets the save-to-database flag of the variable.
     */
    public void setSaveToDB( boolean writeRuns )
    		throws DtModelException, VariableException;
    
    /**
     * Gets the data flows external to the associated parent that lead to this variable.
     *
     * @param parentComp the parent component.
     * @return a collection of mapped data flows
     * @throws VariableException if the data flows cannot be determined
     */
    public Collection<DtDataFlow> getFromDataFlowList( DtComponent parentComp ) throws VariableException;

    /**
     * Gets the data flows external to the associated parent that lead away from
     * this variable.
     *
     * @param parentComp the parent component
     * @return a collection of mapped data flows
     * @throws VariableException if the data flows cannot be determined
     */    
    public Collection<DtDataFlow> getToDataFlowList( DtComponent parentComp ) throws VariableException;
    
    /**
     * Checks whether this variable is involved in any data flow mapping.
     * @return true if the variable is mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isMapped()
    	throws VariableException;
    
    /**
     * Checks whether this variable is involved in a data flow mapping of the
     * given type.
     * @param mappingType one of the <code>MAPPED_XXX</code> flags
     * @return true if the variable is mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isMapped( int mappingType )
    	throws VariableException;
    
    /**
     * Checks whether the given indexes of this variable are involved in a data
     * flow mapping of the given type.
     * @param mappingType one of the <code>MAPPED_XXX</code> flags
     * @param mappingIndexes the indexes to check
     * @return true if the variable is mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isMapped( int mappingType, int[] mappingIndexes )
    	throws VariableException;
    
    /**
     * Checks whether this variable is involved in any actively used data flow
     * mapping.
     * @return true if the variable is actively mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isActivelyMapped()
    	throws VariableException;
    
    /**
     * Checks whether this variable is involved in an actively used data flow
     * mapping of the given type.
     * @param mappingType one of the <code>MAPPED_XXX</code> flags
     * @return true if the variable is actively mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isActivelyMapped( int mappingType )
    	throws VariableException;
    
    /**
     * Checks whether the given indexes of this variable are involved in an
     * actively used data flow mapping of the given type.
     * @param mappingType one of the <code>MAPPED_XXX</code> flags
     * @param mappingIndexes the indexes to check
     * @return true if the variable is actively mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isActivelyMapped( int mappingType, int[] mappingIndexes )
    	throws VariableException;
    
    /**
     * Checks whether this variable is mapped with the given refVar.
     * @param refVar the variable the function is checking
     * @return true if the variables are mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isMapped( DtVariable refVar )
    	throws VariableException;
    
    /**
     * Checks whether this variable is mapped with the given refVar using the
     * given mapping type.
     * @param refVar the variable the function is checking
     * @param mappingType one of the <code>MAPPED_XXX</code> flags
     * @return true if the variables are mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isMapped( DtVariable refVar, int mappingType )
    	throws VariableException;
    
    /**
     * Checks whether the given indexes of this variable are mapped with the
     * given refVar using the given mapping type.
     * @param refVar the variable the function is checking
     * @param mappingType one of the <code>MAPPED_XXX</code> flags
     * @param mappingIndexes the indexes to check
     * @return true if the variables are mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isMapped( DtVariable refVar, int mappingType, int[] mappingIndexes )
    	throws VariableException;
    
    /**
     * Checks whether this variable is actively mapped with the given refVar.
     * @param refVar the variable the function is checking
     * @return true if the variables are actively mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isActivelyMapped( DtVariable refVar )
    	throws VariableException;
    
    /**
     * Checks whether this variable is actively mapped with the given refVar
     * using the given mapping type.
     * @param refVar the variable the function is checking
     * @param mappingType one of the <code>MAPPED_XXX</code> flags
     * @return true if the variables are actively mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isActivelyMapped( DtVariable refVar, int mappingType )
    	throws VariableException;
    
    /**
     * Checks whether the given indexes of this variable are actively mapped
     * with the given refVar using the given mapping type.
     * @param refVar the variable the function is checking
     * @param mappingType one of the <code>MAPPED_XXX</code> flags
     * @param mappingIndexes the indexes to check
     * @return true if the variables are actively mapped
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public boolean isActivelyMapped( DtVariable refVar, int mappingType, int[] mappingIndexes )
    	throws VariableException;
    
    /**
     * Retrieves any mapping descriptor that has this variable as a source and/or
     * destination depending on the direction.
     * @param parentComp the parent component
     * @param direction the mapping direction
     * @return a collection of mapping descriptors for the given direction.
     * @throws VariableException if analysis of the dataflow mappings fails
     */
    public Collection<MappingDescriptor> getMapping( DtComponent parentComp, int direction )
    	throws VariableException;
    
    /**
     * Moves the variable into the given model element.
     * @throws VariableException if the target element does not support variables
     * @throws DtModelException if the move fails in the model
     */
    public void moveTo( DtModelElement element ) throws VariableException, DtModelException;
    
}
