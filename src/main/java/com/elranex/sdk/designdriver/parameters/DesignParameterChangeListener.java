package com.elranex.sdk.designdriver.parameters;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;

/**
 * The designParameterChanged() method is called when the contents of a DesignParameter object have changed.
 * This method typically responds to the DesignParameterChangeEvent by updating the user presentation of the
 * DesignParameterSet.
 *
 *
 * @see DesignParameter
 * @see DesignParameterChangeEvent
 */
public interface DesignParameterChangeListener
{
	/**
	 * The designParameterChanged method responds to change events by updating the user presentation of the
	 * DesignParameterSet that holds the changed DesignParameter.
	 *
	 * @param aEvent - the event indicting the contents of the DesignParameter have changed.
	 * @throws DesignDriverException if an error occurs
	 */
	public void designParameterChanged( DesignParameterChangeEvent aEvent)
		throws DesignDriverException;
}
