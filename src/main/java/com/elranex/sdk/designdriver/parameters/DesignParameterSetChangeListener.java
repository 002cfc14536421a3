package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;

/**
 * The designParameterSetChanged() method is called when a DesignParameter is added or removed from
 * the DesignParameterSet. This typically occurs when the user performs an operation such as drag-n-drop.
 * The method typically responds to the DesignParameterSetChangeEvent by updating the user presentation.
 *
 *
 * @see DesignParameterSet
 * @see DesignParameterSetChangeEvent
 */

public interface DesignParameterSetChangeListener
{
	/**
	 * The designParameterSetChanged method responds to change events by updating the user presentation.
	 *
	 * @param aEvent the event generated when the designParameterSet changes
	 * @throws DesignDriverException if an error occurs
	 */
	public void designParameterSetChanged( DesignParameterSetChangeEvent aEvent )
		throws DesignDriverException;
}
