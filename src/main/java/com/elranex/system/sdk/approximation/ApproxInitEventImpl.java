package com.elranex.system.sdk.approximation;

import com.elranex.sdk.approximation.ApproxInitEvent;
import com.elranex.sdk.pse.JobLogValue;

import java.util.List;

/**
 * An event sent to an {@link com.elranex.sdk.approximation.ApproxInitEventListener} while an
 * approximation initializes: progress, evaluation results of exact runs, log entries, the start
 * of the error analysis and the end of the initialization.
 */
public class ApproxInitEventImpl implements ApproxInitEvent
{
    private static final transient Class CLASS = ApproxInitEventImpl.class;

    private final int eventType;

    private int progressPercent = -1;

    private String progressMessage;

    private List evalResults;

    private JobLogValue log;

    private Throwable initDone;

    private ApproxInitEventImpl(int eventType)
    {
        this.eventType = eventType;
    }

    /**
     * Creates a progress event.
     *
     * @param percent the percentage (0 to 100) of the initialization done, -1 if unknown
     * @param message the progress details, may be null
     */
    public static ApproxInitEventImpl progress(int percent, String message)
    {
        ApproxInitEventImpl e = new ApproxInitEventImpl(TYPE_PROGRESS);
        e.progressPercent = percent;
        e.progressMessage = message;
        return e;
    }

    /**
     * Creates an event holding the results of exact evaluations.
     *
     * @param results one entry per evaluated point: a double[][] of the input values and the
     *     output values (null outputs for a failed point)
     */
    public static ApproxInitEventImpl evalResults(List results)
    {
        ApproxInitEventImpl e = new ApproxInitEventImpl(TYPE_EVAL_RESULTS);
        e.evalResults = results;
        return e;
    }

    /**
     * Creates a log event.
     */
    public static ApproxInitEventImpl log(JobLogValue log)
    {
        ApproxInitEventImpl e = new ApproxInitEventImpl(TYPE_LOG);
        e.log = log;
        return e;
    }

    /**
     * Creates the event that tells the error analysis starts.
     */
    public static ApproxInitEventImpl errorAnalysisStart(String message)
    {
        ApproxInitEventImpl e = new ApproxInitEventImpl(TYPE_ERROR_ANALYSIS_START);
        e.progressMessage = message;
        return e;
    }

    /**
     * Creates the event that ends an initialization.
     *
     * @param failure the failure, null if the initialization succeeded
     */
    public static ApproxInitEventImpl initDone(Throwable failure)
    {
        ApproxInitEventImpl e = new ApproxInitEventImpl(TYPE_INIT_DONE);
        e.initDone = failure;
        e.progressPercent = 100;
        return e;
    }

    public int getEventType()
    {
        return eventType;
    }

    public int getProgressPercent()
    {
        return progressPercent;
    }

    public String getProgressMessage()
    {
        return progressMessage;
    }

    public List getEvalResults()
    {
        return evalResults;
    }

    public JobLogValue getLog()
    {
        return log;
    }

    public Throwable getInitDone()
    {
        return initDone;
    }

    public String toString()
    {
        switch (eventType) {
            case TYPE_PROGRESS:
                return "ApproxInitEvent[progress " + progressPercent + "% " + progressMessage + "]";
            case TYPE_EVAL_RESULTS:
                return "ApproxInitEvent[results " + (evalResults == null ? 0 : evalResults.size()) + "]";
            case TYPE_LOG:
                return "ApproxInitEvent[log " + (log == null || log.getMsg() == null ? "" : log.getMsg().getMessage()) + "]";
            case TYPE_ERROR_ANALYSIS_START:
                return "ApproxInitEvent[error analysis " + progressMessage + "]";
            default:
                return "ApproxInitEvent[done " + (initDone == null ? "ok" : initDone.toString()) + "]";
        }
    }
}
