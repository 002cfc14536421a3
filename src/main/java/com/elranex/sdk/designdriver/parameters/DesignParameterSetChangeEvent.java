package com.elranex.sdk.designdriver.parameters;

import java.util.Collection;
import java.util.EventObject;

/**
 * This event is fired when a DesignParameter is added or removed from a DesignParameterSet, or when
 * the order of the DesignParameters changes. This typically occurs when the user performs an operation
 * such as drag-n-drop. Event listeners that implement the DesignParameterSetChangeListener interface may respond
 * to receipt of the event by performing the appropriate update of the user presentation.
 *
 * @see DesignParameterSetChangeListener
 * @see com.elranex.sdk.model.DtComponent
 */
public class DesignParameterSetChangeEvent
	extends EventObject
{
	/**
	 * DesignParameterSetChangeEvent constructor comment.
	 * @param source DesignParameterSet that fired the event
	 * @param changeType type of change that occurred to the DesignParameterSet
	 * @param designParameter DesignParameter added to or removed from the DesignParameterSet (maybe null)
	 */
	public DesignParameterSetChangeEvent( DesignParameterSet source,
											int changeType,
											DesignParameter designParameter )
	{
		// Each constructor fills only one of parameter or parameters and leaves the other null.
		// Listeners must read the getter that matches the change type.
		super( source);
		this.changeType = changeType;
		this.parameter = designParameter;
	}

	/**
	 * DesignParameterSetChangeEvent constructor comment.
	 * @param source DesignParameterSet that fired the event
	 * @param changeType type of change that occurred to the DesignParameterSet
	 * @param designParameters Collection of DesignParameters added to the DesignParameterSet (maybe null)
	 */
	public DesignParameterSetChangeEvent(	DesignParameterSet source,
										   int changeType,
										   Collection designParameters )
	{
		// A literal null as the third argument matches both constructors and will not compile.
		// Cast it to DesignParameter or Collection.
		super( source);
		this.changeType = changeType;
		this.parameters = designParameters;
	}

	/**
	 * Returns the DesignParameterSet that fired the event.
	 *
	 * @return DesignParameterSet that fired the event
	 */
	public DesignParameterSet getDesignParameterSet()
	{
		return (DesignParameterSet)source;
	}

	/**
	 * Returns the specified DesignParameter that was added or removed.
	 *
	 *
	 * @return selected DesignParameter
	 */
	public DesignParameter getDesignParameter()
	{
		return parameter;
	}

	/**
	 * Returns a Collection of a type of DesignParameters that were added or removed from the DesignParameterSet
	 *
	 * @return Collection of DesignParameters
	 */
	public Collection getDesignParameters()
	{
		return parameters;
	}


	/**
	 * Returns this DesignParameterSet's changeType.
	 *
	 * @return changeType changeType
	 */
	public int getChangeType()
	{
		return changeType;
	}


	protected int changeType = -1;	// Type of DesignParameterSet change
	protected DesignParameter parameter = null;
	protected Collection parameters = null;
	/**
	 * No code uses 0, and -1 is the unset default. These fields are not final, so they cannot be
	 * switch case labels.
	 */
	public static int PARAMETER_ADDED	= 1;	// DesignParameter(s) added to DesignParameterSet
	public static int PARAMETERS_ADDED	= 2;	// DesignParameter(s) added to DesignParameterSet
	public static int PARAMETER_REMOVED	= 3;	// DesignParameter(s) removed from DesignParameterSet
	public static int PARAMETERS_REMOVED = 4;	// DesignParameter(s) removed from DesignParameterSet
	/**
	 * A reorder names no single parameter, so either constructor may carry it with a null third
	 * argument.
	 */
	public static int ORDER_CHANGED		= 5;	// Order of DesignParameters changed. Used for re-ordering of rows of the presentation

}
