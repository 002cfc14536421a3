package com.elranex.sdk.designdriver.techniques;

import java.util.EventObject;

/**
 * Event fired when a technique's status changes.
 */
public class TechniqueStatusEvent extends EventObject
{
    /**
     * Technique generating the status event.
     */
    private DesignTechnique technique = null;
    
    /**
     * Holds MESSAGE, WARNING or ERROR. The initial -1 is always replaced, and the constructor
     * stores any value without checking it.
     */
    protected int statusType = -1;
    
    /**
     * Is set to be the status information associated with the event.
     */
    protected Object statusInfo = null;
    
    /**
     * Status codes are public static but not final, so code elsewhere can reassign them. Compare
     * against these fields, not literal numbers.
     */
    public static int MESSAGE = 0;
    public static int WARNING = 1;
    public static int ERROR   = 2;
    
    public TechniqueStatusEvent(DesignTechnique technique, int statusType, Object statusInfo) 
    {
        // The technique is also the event source, so it must be non-null and getSource() returns
        // the same object as getTechnique().
        super(technique);
        
        this.technique = technique;
        this.statusType = statusType;
        this.statusInfo = statusInfo;
    }

    /**
     * Returns the technique associated with this event.
     *
     * @return the technique that is associated with this event.
     */
    public DesignTechnique getTechnique()
    {
        return technique;
    }
    
	/**
	 * Returns the type of this event.
	 *
	 * @return int the type of the status.
	 */
	public int getStatusType()
    {
		return statusType;
	}

    /**
	 * Returns the status information associated with this event.
	 *
	 * @return Object the status informaton.
	 * Returns null if there is none.
	 */
	public Object getStatusInfo()
    {
		return statusInfo;
	}
}
