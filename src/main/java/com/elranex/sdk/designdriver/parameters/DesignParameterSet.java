package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.validation.ValidationResultList;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

import java.io.File;
import java.util.Collection;

/**
 * The DesignParameterSet interface defines methods that manage the collection of DesignParameter objects.
 * The DesignParameterSet uses DesignParameterFactory objects to create DesignParameter objects. To add a new type of
 * DesignParameter, and a new category of DesignParameterFactory to the DesignDriver to accommodate the new DesignParameter.
 * DesignParameterType.
 *
 *
 * @see DesignParameter
 * @see DesignParameterChangeListener
 */
public interface DesignParameterSet
{
	/** Move the specified DesignParameter upward in the collection */
	public static final int MOVE_UP = -1;

	/** Move the specified DesignParameter downward in the collection */
	public static final int MOVE_DOWN = 1;


	/**
	 * Adds the specified parameter to the appropriate list, based on its category.
	 *
	 * @param designParameter DesignParameter to add to the DesignParameterSet
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignDriverException if unable to determine the category of the DesignParameter
	 */
	public void addDesignParameter( DesignParameter designParameter )
		throws DesignDriverException;


	/**
	 * Creates a new DesignParameter in the DesignParameterSet that corresponds with the specified type string.
	 * The name will be automatically assigned in the form "<type> #N" where N is a unique integer within the current
	 * set of DesignParameters.
	 *
	 * @param type type of DesignParameter to create
	 * @return the DesignParameter has been added
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignDriverException if the type is not recognized
	 */
	public DesignParameter createDesignParameter( String type )
		throws DesignDriverException;


	/**
	 * Adds the Collection of DesignParameters to this DesignParameterSet. Fires a DesignParameterSetChangeEvent.
	 *
	 * @param type type of the DesignParameters to be added
	 * @param parameters of DesignParameters of the specified type to be added to the
	 * DesignParameterSet
	 * @throws DesignDriverException when Invalid Element
	 */
	public void addDesignParameters( String type, Collection parameters ) throws DesignDriverException;


	/**
	 * Adds the Collections of DesignParameters to this DesignParameterSet. Fires a DesignParameterSetChangeEvent.
	 *
	 * @param parameters of DesignParameters to be added to the DesignParameterSet
	 * @throws DesignDriverException when Invalid Element
	 */
	public void addDesignParameters( Collection parameters ) throws DesignDriverException;


	/**
	 * This method removes all the VariableProperties matching the specified DesignParameter from the parent DesignParameterSet.
	 * Fires a DesignParameterSetChangeEvent. This method should always succeed.
	 *
	 *
	 * @param aDesignParameter the DesignParameter to remove
	 * @throws DesignDriverException ExceptionClass
	 */
	public void removeDesignParameter( DesignParameter aDesignParameter )
		throws DesignDriverException;


	/**
	 * Removes the specified DesignParameter. Removes all the VariableProperties matching it .
	 * Fires a DesignParameterSetChangeEvent. This method should always succeed.
	 *
	 * @param aVarRef
	 *            the VariableReference corresponding to the DesignParameter to remove
	 * @throws DesignDriverException when variable reference does not exist
	 */
	public void removeDesignParameter( VariableReference aVarRef )
		throws DesignDriverException;


	/**
	 * Removes the specified DesignParameter. Fires a DesignParameterSetChangeEvent. This method should always succeed.
	 *
	 * @param aVar
	 *            the variable corresponding to the DesignParameter to remove
	 * @throws DesignDriverException if proxy VarProp cannot be created to contain aVar
	 */
	public void removeDesignParameter( Variable aVar )
		throws DesignDriverException;


	/**
	 * Removes the Collection of DesignParameters from this DesignParameterSet. Fires a DesignParameterSetChangeEvent. This
	 * method should always succeed.
	 *
	 * @param type
	 *            type of the DesignParameters to be removed
	 * @param aDesignParameters
	 *            Collection of DesignParameter objects to be removed from theddDesignParameterSet
	 * @throws DesignDriverException if an error occurs
	 */
	public void removeDesignParameters( String type, Collection aDesignParameters ) throws DesignDriverException;


	/**
	 * Removes the Collection of DesignParameters of the specified type from this DesignParameterSet. Fires a
	 * DesignParameterSetChangeEvent.
	 *
	 * @param type
	 *            category of DesignParameterTypes to be removed from the parent DesignParameterSet
	 * @throws DesignDriverException if an error occurs
	 */
	public void removeDesignParameters( String type )
		throws DesignDriverException;


	/**
	 * Moves the specified DesignParameter in the DesignParameterSet up or down in the GUI. Fires a
	 * DesignParameterSetChangeEvent.
	 *
	 * @param aDesignParameter DesignParameter to move
	 * @param aDirection  one of (MOVE_UP, MOVE_DOWN)
	 * @throws DesignDriverException if an error occurs
	 */
	public void moveDesignParameter( DesignParameter aDesignParameter,
									 int aDirection )
		throws DesignDriverException;


	/**
	 * Returns true if the specified DesignParameter exists within the DesignParameter collection.
	 *
	 * @param type DesignParameter category
	 * @param aVarRef the VariableReference
	 * @return boolean value that is true if the parameter is in the collection
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignDriverException if any variables satisfying aVarRef could not be obtained from the DtModel
	 */
	public boolean isDesignParameter( String type, VariableReference aVarRef )
		throws DesignDriverException;


	/**
	 * Returns true if the specified Variable exists within the DesignParameter collection. Map match can be optionally
	 * included.
	 *
	 * @param type DesignParameter category
	 * @param aVarRef the VariableReference
	 * @param mapMatch if true, include mapped Variables as a match
	 * @return boolean value that is true if the parameter is in the collection
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignDriverException if any Variables satisfying aVarRef count not be obtained from the DtModel
	 */
	public boolean isDesignParameter( String type, VariableReference aVarRef, boolean mapMatch )
		throws DesignDriverException;


	/**
	 * Returns true if the specified Variable exists within the DesignParameter collection.
	 *
	 * @param aVarRef the VariableReference
	 * @return boolean value that is true if the DesignParameter exists in the collection
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignDriverException if a Variable that satisfies aVarRef could not be obtained from the DtModel
	 */
	public boolean isDesignParameter( VariableReference aVarRef )
		throws DesignDriverException;


	/**
	 * Returns true if the specified Variable exists within the DesignParameter collection. Map match can be optionally
	 * included.
	 *
	 * @param aVarRef the VariableReference
	 * @param mapMatch if true, include mapped Variables with the variable
	 * @return boolean value that is true if the DesignParameter exists in the collection
	 * @throws com.elranex.sdk.designdriver.exceptions.DesignDriverException if too many Variables match the aVarRef
	 */
	public boolean isDesignParameter( VariableReference aVarRef, boolean mapMatch )
		throws DesignDriverException;


	/**
	 * Returns the DesignParameter that corresponds to the specified DesignParameterType and VariableProperty.
	 *
	 * @param type DesignParameterType to examine
	 * @param aVarRef the VariableReference corresponding to the specified VariableProperty
	 * @return the specified DesignParameter if found, otherwise null
	 */
	public DesignParameter getDesignParameter( String type,
											   VariableReference aVarRef );


	/**
	 * Returns the first DesignParameter that corresponds to the specified Variable
	 *
	 * @param aVarRef the VariableReference corresponding to the specified VariableProperty
	 * @return the specified DesignParameter if found, otherwise null
	 */
	public DesignParameter getDesignParameter( VariableReference aVarRef );


	/**
	 * Returns the DesignParameter that corresponds to the specified DesignParameterType and VariableProperty. The
	 * variable target of the VariableProperty contained in set and in aVarRef may be mapped
	 *
	 * @param type type of DesignParameter to examine
	 * @param aVarRef the VariableReference corresponding to the specified VariableProperty
	 * @param mapMatch true if the mapped target of the VariableProperty contained in set and in aVarRef match
	 * @return the specified DesignParameter if found, otherwise null
	 */
	public DesignParameter getDesignParameter( String type,
											   VariableReference aVarRef,
											   boolean mapMatch );


	/**
	 * Returns the DesignParameter that corresponds to the specified VariableProperty. The variable target of the
	 * VariableProperty contained in set and in aVarRef may be mapped
	 *
	 * @param aVarRef the VariableReference corresponding to the specified VariableProperty
	 * @param mapMatch true if the mapped target of the VariableProperty contained in set and in aVarRef match
	 * @return the specified DesignParameter if found, otherwise null
	 */
	public DesignParameter getDesignParameter( VariableReference aVarRef,
											   boolean mapMatch );


	/**
	 * Returns the DesignParameter corresponding to the specified Variable. The variable target of the VariableProperty
	 * of that ProblemInfo and aVarName should match
	 *
	 * @param type type of DesignParameter to examine
	 * @param aVarName name of the specified VariableProperty
	 * @return the specified DesignParameter if found, otherwise null
	 */
	public DesignParameter getDesignParameter( String type, String aVarName );


	/**
	 * Returns a Collection of DesignParameters of the specified DesignParameterType from this DesignParameterSet. Only
	 * DesignParameters with visible = true will be added to the return Collection
	 *
	 * @return Collection of DesignParameters
	 * @param subType DesignParameterSubType within aDesignParameterType
	 */
	public Collection getDesignParameters( String subType);


	/**
	 * Returns a Collection of all the DesignParameters from this DesignParameterSet. Only DesignParameters returned by
	 * calling getDesignParameter( true ) will be added to the return Collection
	 *
	 * @return Collection of DesignParameters
	 */
	public Collection getDesignParameters();


	/**
	 * Returns a Collection of DesignParameters that match the specified rootVariables.
	 *
	 * @param subType DesignParameterSubType within aDesignParameterType
	 * @param rootVariables the root variables to return. If null, all the DesignParameters of the specified DesignParameterSubType will be returned
	 * @return Collection of DesignParameters that match the specified rootVariables
	 */
	public Collection getDesignParameters( String subType, VariableReference[] rootVariables );


	/**
	 * Returns the names of all active DesignParameters in the collection.
	 *
	 * @return Collection of DesignParameter names in alphabetical order
	 */
	public Collection getDesignParameterNames();


	/**
	 * Returns the names of active DesignParameters corresponding to the given subtype in the collection.
	 *
	 * @param subType the DesignParameterSubType corresponding to the DesignParameters whose names are desired
	 * @return Collection of DesignParameter names of the specified DesignParameterSubType in chronological order of insertion into the collection
	 */
	public Collection getDesignParameterNames( String subType );


	/**
	 * Returns the names of all the DesignParameterTypes in the DesignParameterSet.
	 *
	 * @return aCollection of DesignParameterType names in alphabetical order
	 */
	public Collection getDesignParameterTypes();


	/**
	 * Returns the root Variables of all the DesignParameters that match the given type
	 *
	 * @param subType DesignParameterSubType to examine
	 * @return the corresponding root Variables
	 * @throws DesignDriverException when unable to obtain VarRefs
	 */
	public Collection getRootVariables( String subType )
		throws DesignDriverException;


	/**
	 * Adds the specified listener to the appended list of addDesignParameterSetChangeListeners. When a fire method is called, all
	 * registered listeners are notified in the order they were added.
	 *
	 * @param aListener
	 *            the listener to add
	 * @throws NullPointerException
	 *             if listener is null
	 */
	public void addDesignParameterSetChangeListener( DesignParameterSetChangeListener aListener );


	/**
	 * Removes the specified DesignParameterSetChangeListener from the list of addDesignParameterSetChangeListeners.
	 * Method should check for null listener
	 *
	 * @param aListener
	 *            the DesignParameterSetChangeListener to be removed
	 * @throws NullPointerException
	 *             if the listener is null
	 */
	public void removeDesignParameterSetChangeListener( DesignParameterSetChangeListener aListener );


	/**
	 * Imports DesignParameters from the specified file.  The type of the parameters is specified
	 * by the corresponding strings in VariableProperty.
	 * @param type String specifying the type of the parameters
	 * @param file Specified file containing the parameters
	 * @return a ValidationResultSet containing validation errors that occurred
	 * @throws DesignDriverException if an error occurs
	 */
	public ValidationResultList importFromFile( File file, String type )
		throws DesignDriverException;


	/**
	 * Exports the contents of this DesignParameterSet to the specified File.
	 * @param type String specifying the type of the parameters
	 * @param fileName Name of the file to be written
	 * @return File as a String
	 * @throws DesignDriverException if an error occurs
	 */
	public String exportToFile( File fileName, String type )
		throws DesignDriverException;


}
