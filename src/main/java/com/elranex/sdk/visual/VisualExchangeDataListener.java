package com.elranex.sdk.visual;

/**
 * Notified by key when exchange data set through a VisualComponent changes.
 */
public interface VisualExchangeDataListener
{
  /**
   * This method is called when the provided key refers to data that
   * have been modified by a client.
   * @param key a non-null name
   * @throws Exception unless otherwise documented
   */
  public void exchangeDataChanged(String key) throws  Exception;
}
