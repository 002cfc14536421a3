package com.elranex.sdk.gui;

/**
 * ProgressRange is an interface to allow a Runnable to access its
 * DelayedStatus without becoming horribly dependent on DelayedStatus.
 * 
 */
public interface ProgressRange {
	/**
	 * Sets how many progress updates to expect before any are reported.
	 */
	public void setIntervals( int updateCount );
	public void setProgress( int amount );
	public void setProgress( String message );
	public void setProgress( String message, int amount );
	public void beginSubrange(int offset, int maxAmount);
	public void endSubrange();
	public int getActualProgressPercent();
}
