package com.elranex.sdk.designdriver.parameters;

import java.util.EventObject;

/**
 * This event is fired when changes have been made to the contents of a DesignParameter.
 * Event listeners that implement the DesignParameterChangeListener interface may respond to receipt of
 * the event by performing the appropriate update of the presentation of the DesignParameterSet contents.
 * Attribute may be null.
 *
 *
 * @see DesignParameterChangeListener
 * @see DesignParameterSetChangeEvent
 */
public class DesignParameterChangeEvent
	extends EventObject
{
	/**
	 * DesignParameterChangeEvent constructor comment.
	 * @param source - the DesignParameter that has undergone changes
	 */
	public DesignParameterChangeEvent( DesignParameter source, int changeType )
	{
		// EventObject rejects a null source with IllegalArgumentException, so a DesignParameter is
		// always required. This form leaves the attribute null.
		super( source);
		this.changeType = changeType;
	}


	/**
	 * DesignParameterChangeEvent constructor comment.
	 * @param source - the DesignParameter that has undergone changes
	 */
	public DesignParameterChangeEvent( DesignParameter source, int changeType, Attribute attr )
	{
		// attr may still be null, so listeners must check getAttribute() before use.
		super( source );
		this.changeType = changeType;
		this.attribute = attr;
	}


	/**
	 * Returns the DesignParameter that fired the event.
	 *
	 * @return DesignParameter that fired the event
	 */
	public DesignParameter getDesignParameter()
	{
		// The cast cannot fail because both constructors take a DesignParameter. EventObject's
		// source is transient, so this returns null after serialization.
		return ( (DesignParameter)source );
	}


	/**
	 * Returns this DesignParameter's changeType.
	 *
	 * @return changeType changeType
	 */
	public int getChangeType()
	{
		return changeType;
	}


	/**
	 * Returns the Attribute associated with this event.
	 *
	 * @return Attribute associated with this event
	 */
	public Attribute getAttribute()
	{
		return attribute;
	}


	protected int changeType = -1;	// Type of DesignParameter change
	protected Attribute attribute; // Specified Attribute. May be null.
	/**
	 * These codes are not final, so they cannot be switch case labels; compare them with ==
	 * instead.
	 */
	public static int CHANGED_NAME = 0;	// Name changed
	public static int CHANGED_VALUE = 1;	// Value changed
	public static int CHANGED_ATTRIBUTES = 2;	// Attributes changed
	public static int CHANGED_ATTRIBUTE_VALUE = 3;	// Value of Attribute changed
	public static int CHANGED_ATTRIBUTE_VALUES = 4;	// Values of Attributes changed
	public	static int ADDED_ATTRIBUTE = 5; //  new Attribute added
	public	static int REMOVED_ATTRIBUTE = 6; //  Attribute removed
	
}
