package com.elranex.sdk.grid;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.grid.exceptions.RtGridException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.runtime.Plugin;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plugin that submits commands to a compute grid.
 */
public interface GridPlugin extends Plugin
{
    /**
     * Type name constant shared by all grid plugins.
     */
    final static String TYPE_NAME                   = "Grid";

    /** Grid Option names */
    final static String OPTION_NUM_PARALLEL_PROCESSORS = "numprocs";

    /**
     * The execute method should submit the command to the compute grid as a single atomic step,
     * block until the command completes execution (job is finished), and then return its exit value
     * when the job completes.
     * 
     * @param command
     *            the command to execute
     * @param inputFileTags
     *            tags for input files that need to be transferred (possibly empty). These tags
     *            must correspond to FileVariable Tags specified by the implementing grid plugin.
     * @param outputFileTags
     *            tags for output files that need to be transferred (possibly empty). These tags
     *            must correspond to FileVariable Tags specified by the implementing grid plugin.
     * @param workingDir
     *            the directory in which the command should be executed.
     * @return the process's exit value
     */
    int submitJobAndWait(String[] command, String[] inputFileTags, String[] outputFileTags,
        File workingDir, Log messageLog) throws RtGridException;

    /**
     * Same functionality as the other submitJobAndWait method but allows for specifying redirection
     * of stdin, stdout, and stderr to alternate streams which can be passed in as arguments to this
     * method. The grid implementation should accept a null or empty string argument for any stream
     * that should not be redirected.
     */
    int submitJobAndWait(String[] command, InputStream in, OutputStream out, OutputStream err,
        String[] inputFileTags, String[] outputFileTags, File workingDir, Log messageLog)
        throws RtGridException;

    /**
     * Cancels the running job with the underlying Grid job manager.
     */
    void terminateJob() throws RtGridException;

    /**
     * Pauses the running job with the underlying Grid job manager.
     */
    void pauseJob() throws RtGridException;

    /**
     * Un-pauses the job that is currently paused with the underlying Grid job manager.
     */
    void resumeJob() throws RtGridException;

    /**
     * Wait for job to finish with underlying grid manager.
     * 
     * @throws RtGridException
     * 
     * @return job exit code
     */
    int waitForJob() throws RtGridException;

    /**
     * Returns the status of the job that was last submitted by the GridPlugin implementation to the
     * underlying Grid job manager.
     * 
     * @return status of the most recently submitted job.
     */
    int getJobStatus() throws RtGridException;

    /**
     * Returns the status as a String. Formatting and other content details are unrestricted and
     * determined by the implementing class.
     * 
     * @return string representing the current job status
     */
    String getJobStatusAsString() throws RtGridException;

    /**
     * Returns a human readable String representation of the last job submitted (this should be a
     * unique identifier and should be consistent across all retrievals made during the lifetime of
     * the Grid Plugin. Can return null if no job has been submitted or if the underlying Grid
     * Plugin has not been initialized with the Grid.
     * 
     * @return String representing the id of the last job submitted to the underlying Grid.
     */
    String getJobIDAsString();

    /**
     * Returns grid option panel
     */
    GridOptionsPanel getOptionsPanel() throws com.elranex.sdk.exception.SDKException;

    /**
     * getOptionValueAsString.
     * 
     * @param option
     * @return String for the value of this option.
     */
    String getOptionValueAsString(String option);

    /**
     * Typed counterparts of getOptionValueAsString. The option is a tag such as
     * OPTION_NUM_PARALLEL_PROCESSORS. AbstractGridPlugin returns false, 0 or 0.0 when the tag is
     * unknown.
     */
    boolean getOptionValueAsBoolean(String option);

    /**
     * Returns long despite the "Int" in the name.
     */
    long getOptionValueAsInt(String option);

    double getOptionValueAsReal(String option);

    /**
     * Setters for the same option tags. AbstractGridPlugin silently ignores a tag that is not an
     * option.
     */
    void setOptionValue(String option, String value);

    void setOptionValue(String option, boolean value);

    void setOptionValue(String option, long value);

    void setOptionValue(String option, double value);

    /**
     * Initializes this plugin for editing with the given design time plugin.
     */
    void initEditor(final DtPlugin plugin) throws IException;

    /**
     * getDtPlugin.
     * 
     * @return the Design Time representation of this plugin.
     */
    DtPlugin getDtPlugin();

}
