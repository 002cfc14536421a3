package com.elranex.sdk.approximation;

import com.elranex.sdk.pse.JobLogValue;

import java.util.List;

/**
 * An event used to provide information about the progress of a call to
 * {@link com.elranex.sdk.runtime.ApproximationTechnique#initialize}
 *
 * @see ApproxInitEventListener
 * @see com.elranex.sdk.runtime.ApproximationTechnique
 */

public interface ApproxInitEvent
{
  /** An event about the overall progress of the initialize method */
  public static final int TYPE_PROGRESS    = 0;

  /** An event containing evaluation results */
  public static final int TYPE_EVAL_RESULTS = 1;

  /** An event containing a log message */
  public static final int TYPE_LOG         = 2;

  /** An event to indicate that an initialize method has completed */
  public static final int TYPE_INIT_DONE    = 3;

  /** An event to indicate that the error analysis service is running */
  public static final int TYPE_ERROR_ANALYSIS_START = 4;

  /**
   * Describes the event type.  Is either TYPE_PROGRESS, TYPE_EVAL_RESULTS,
   * TYPE_LOG, TYPE_INIT_DONE, or TYPE_ERROR_ANALYSIS_START
   */
  public int getEventType();

  /**
   * <br>Applies to TYPE_PROGRESS<br>
   * Returns a percentage (0 to 100) representing the perceived completion of
   * the initialize method
   */
  public int getProgressPercent();

  /**
   * <br>Applies to TYPE_PROGRESS<br>
   * Returns a message describing the initialize method's progress
   */
  public String getProgressMessage();

  /**
   * <br>Applies to TYPE_EVAL_RESULTS<br>
   * Returns the evaluation results
   */
  public List getEvalResults();

  /**
   * <br>Applies to TYPE_LOG<br>
   * Returns an object containing information about a log message
   */
  public JobLogValue getLog();

  /**
   * <br>Applies to TYPE_INIT_DONE<br>
   * Returns a java.lang.Throwable describing the error condition or null if the
   * initialize method executed normally
   */
  public Throwable getInitDone();

}
