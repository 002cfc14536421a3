package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * <code>MappingDescriptor</code> is a utility interface to retrieve
 * data related to a specific Variable mapping that has been specified
 * on a Component Model.
 */
public interface MappingDescriptor {


	/**
	 * Identifies whether the mapping to fulfills an explicit
	 * Dataflow which would be saved as part of the MDL, or
	 * whether it represents a unary but still required mapping.
	 * 
	 * @return a boolean identifying the mapping type.
	 */
	public boolean isImplicitMapping() throws DtModelException;
	
	/**
	 * Gets the remote DtVariable involved on this mapping.
	 *
	 * @return a <code>DtVariable</code> subclass.
	 * @throws DtModelException if the data in the mapping scheme is not valid.
	 */
	public DtVariable getRemoteVariable() throws DtModelException;
	
	/**
	 * Identifies the elements that connect to the remote
	 * DtVariable for the mapping.
	 *
	 * @return an <code>int[]</code> containing all of the remote indexes
	 * @throws DtModelException if the data in the mapping scheme is not valid.
	 */
	public int[] getRemoteIndexes() throws DtModelException;
	
	/**
	 * Identifies the elements that connect to the local
	 * DtVariable for the mapping.
	 * 
	 * @return an <code>int[]</code> containing all of the connecting local indexes
	 * @throws DtModelException if the data in the mapping scheme is not valid.
	 */
	public int[] getLocalIndexes() throws DtModelException;
	
	/**
	 * Provides the <code>DtDataFlow</code> object underpinning the requested mapping.
	 *
	 * @return a <code>DtDataFlow</code> object
	 * @throws DtModelException if the data in the mapping scheme is not valid.
	 */
	public DtDataFlow getDataFlow() throws DtModelException;
	
	/**
	 * The descriptor contains an internal direction, allowing the base
	 * object to contain information relative to a specific location.
	 * @return an <code>int</code> identifying the mapping direction.
	 *         Either a MAPPED_FROM or MAPPED_TO constant.
	 * @throws DtModelException if other mapping information has an issue.
	 */
	public int getDirection() throws DtModelException;
	
}
