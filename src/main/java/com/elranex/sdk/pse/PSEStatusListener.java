package com.elranex.sdk.pse;

/**
 * Defines a callback function that receives status changes. 
 */
public interface PSEStatusListener {
  
  /**
   * Signals a PSE status change; user is notified when the connection
   * status of the PSE object has changed.
   * @param newStatus one of the following values:
   *     1 RECONNECTING
   *     2 BUSY
   *     3 IDLE
   *     4 DISCONNECTED
   */
  void statusChanged(int newStatus);
  
}
