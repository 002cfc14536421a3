package com.elranex.sdk.designdriver.parameters;

import java.util.EventObject;

/**
 * This event is fired when a user has selected one or more DesignParameters. Event listeners that implement
 * the DesignParameterSelectionListener interface may respond to receipt of the event by performing actions
 * on the selected DesignParameter(s)
 *
 *
 *
 * @see DesignParameterSelectionListener
 * @see com.elranex.sdk.model.DtComponent
 */
public class DesignParameterSelectionEvent
	extends EventObject
{
	/**
	 * DesignParameterSelectionEvent constructor comment.
	 * @param source - the presentation object where the selection occurred
	 * @param designParameter the DesignParameter selected in the presentation
	 */
	public DesignParameterSelectionEvent( Object source,
								   DesignParameter designParameter )
	{
		// source is the presentation where the selection happened, not the DesignParameter. A null
		// source throws IllegalArgumentException.
		super( source);

		this.designParameter = designParameter;
	}


	/**
	 * Returns the DesignParameter that was selected.
	 *
	 * @return selected DesignParameter
	 */
	public DesignParameter getDesignParameter()
	{
		return designParameter;
	}


	/**
	 * No null check is made, so this stays null if null is passed in.
	 */
	private DesignParameter designParameter = null;	// The selected DesignParameter

}
