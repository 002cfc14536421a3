package com.elranex.sdk.visual;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.exception.ResultException;

/**
 * The VisualDataModel interface is used by Visual implementations to get the data
 * results that they will display.
 *
 * When you are done with a VisualDataModel, please call its dispose() method.
 */
public interface VisualDataModel extends VisualConfig {


  /**
   * Adds a listener to this VisualDataModel.
   *
   * @param listener  the VisualDataModelListener to be added
   */
  public void addVisualDataModelListener( VisualDataModelListener listener );


  /**
   * Removes the specified listener from this VisualDataModel.
   *
   * @param listener  the VisualDataModelListener to be removed
   *
   * @see #addVisualDataModelListener(VisualDataModelListener)
   */
  public void removeVisualDataModelListener( VisualDataModelListener listener );


  /**
   * Sets result provider for this VisualDataModel
   */
  public void setResultProvider( ResultProvider resultProvider ) throws VisualException;

  /**
   *  Read Only Access to the ResultProvider
   */
  public ResultProvider getResultProvider() throws ResultException;



    /**
     * Returns the current FiperResultSet associated with the visual data model.
     * This can be used by clients of the VisualDataModel to inspect
     * the results.
     *
     * @return the ResultSet or null if a call is first made before the VisualDataModel
     * has realized its results.
     *
     */
    public FiperResultSet getResultSet() throws ResultException;



  /**
   * Disposes this VisualDataModel. Clients should call exactly once after use.
   */
  public void dispose() throws VisualException;

  /**
   * Sets view options for this data model.
   * Implementations are free to clone the incoming data or to
   * directly modify it while serializing their activity
   */
  public void setVisualOptions( VisualOptions options ) throws VisualException;


  /**
   * Returns the VisualOptions associated with this dataModel
   */
  public VisualOptions getVisualOptions();


  /**
   * Clients can call this method to effect another data retrieval
   * operation, i.e. to fill any data elements with current up to date
   * data (if any are available). When the method returns, the data
   * in the visualDataModel can be assumed to be available and should
   * be consistent. The returned
   * int value can be used to detect whether new data as actually retrieved
   * and should be assumed to be a valid identifier for a snapshot retrieval.
   *
   * @throws VisualException unless otherwise documented.
   *         Clients should inspect the return value of {@link #getLastFetchId()}
   *         if they fear that the content of this VisualDataModel might
   *         have changed (for example by other clients).
   */
  public int fetch() throws VisualException;


  /**
   * Returns the last call number the underlying 
   * call to {@link #fetch} returned.
   * @return last call identifier to {@link #fetch} the current data
   * 
   * @throws VisualException unless otherwise documented
   */
  public int getLastFetchId() throws VisualException;


  /**
   * Returns the keys of selected data points in this visual data model.
   * Returns null or empty set if no data are currently
   * selected.
   */
  public long[] getSelectedKeys() throws VisualException;


  /**
   * sets the keys of selected data points in this visual data model.
   * null or empty set if no data are currently selected.
   */
  public void setSelectedKeys( long[] newSelectedKeys ) throws VisualException;


  /**
   * Obtains the key to the next unfiltered non-empty point in the given
   * dimension after the given starting key.
   */
  public long getNextKey( int dimension, long startKey ) throws VisualException;


  /**
   * Obtains the key to the next unfiltered non-empty point in the given
   * dimension before the given starting key.
   */
  public long getPrevKey( int dimension, long startKey ) throws VisualException;


  /** setVisualGlobalFilter
     * Sets the global Visual Filter Feedback for all datamodels
     *
     * @param visualFilterFeedback VisualFilterFeedback to be applied to all datamodels in context
     * @throws VisualException - General Visual Exception or implementation specific
     */
  public void setVisualGlobalFilter( VisualFilterFeedback visualFilterFeedback ) throws VisualException;

  /** getVisualGlobalFilter
     * getVisualGlobalFilter from all datamodels
     *
     * @throws VisualException - General Visual Exception or implementation specific
     */
  public VisualFilterFeedback getVisualGlobalFilter() throws VisualException;

  /** setVisualContainer
     * Sets the container of this data model
     *
     * @throws VisualException - General Visual Exception or implementation specific
     */
  public void setVisualContainer(VisualContainer visualContainer ) throws VisualException;

  /**
   * Returns the container given to setVisualContainer.
   */
  public VisualContainer getVisualContainer() throws VisualException;

  /**
   * Mark the Visual Data as dirty so that if the Visual still contains
   * data derived from an obsolete set, the VisualDataModel knows to recompute-update
   * it.
   */
  public void markAsDirty() throws VisualException;

/**
   * check whether the Visual Data is dirty so at update, a proper fetch
   * can be arranged with respect to potentially dirty data.
   * @return - true if data is dirty, else false if data is up to date with the datasource
   */
  public boolean isDirty() throws VisualException ;

  /**
   * Returns whether the data has been sampled.
   *
   * @return true if data has been filtered
   */
  public boolean isSampled() throws VisualException;

}
