package com.elranex.sdk.vars;

import java.util.EventObject;

@SuppressWarnings("serial")
public class ValueChangeEvent extends EventObject 
{
	private Value oldValue;
	
	/**
	 * Constructs the event.
	 * @param value changed value
	 * @param oldValue old value
	 */
	public ValueChangeEvent(Value value, Value oldValue)
	{
		// The new value becomes the event source. A null value makes EventObject throw
		// IllegalArgumentException.
		super(value);
		// The old value is kept without a check and may be null.
		this.oldValue = oldValue;
	}
	
	/**
	 * Returns the value that has changed.
	 * @return Value The corresponding value.
	 */
	public Value getValue()
	{
		return (Value)getSource();
	}
	
	/**
	 * Returns the old, changed I/O value.
	 * @return the old, changed I/O value.
	 */
	public Value getOldValue()
	{
		return oldValue;
	}
}
