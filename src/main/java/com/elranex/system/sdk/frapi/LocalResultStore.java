package com.elranex.system.sdk.frapi;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.ResultRow;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.WireVariable;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.path.RuntimePathDescriptor;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The result store of the jobs that run in this JVM (local jobs). The local
 * engine records one row per run of each component: the row descriptor of the
 * run and the values of the component's parameters. The results API finds the
 * rows again by job id and component path.
 * <p>
 * The rows are held in memory. When the engine gives a job directory, the rows of
 * the job are also appended to the file <code>results.dat</code> in it, so that a
 * job can be exported and imported again.</p>
 */
public class LocalResultStore {

    private static final transient Class CLASS = LocalResultStore.class;

    /**
     * Name of the file holding the rows of a job in its directory.
     */
    public static final String RESULTS_FILE = "results.dat";

    private static final String FILE_TAG = "elranex-results";
    private static final int FILE_VERSION = 1;

    /**
     * Row ids start above the ids the generic result sets hand out, so that the two
     * never meet.
     */
    private static final AtomicLong nextRowId = new AtomicLong(1L << 32);

    private static final LocalResultStore instance = new LocalResultStore();

    /**
     * jobId -> JobRuns
     */
    private final HashMap<String, JobRuns> jobs = new HashMap<String, JobRuns>();

    private final CopyOnWriteArrayList<StoreListener> listeners =
        new CopyOnWriteArrayList<StoreListener>();

    /**
     * Told of every row added and of every job that ends.
     */
    public interface StoreListener {
        void runAdded(String jobId, ResultRow row);

        void jobEnded(String jobId);
    }

    /**
     * The rows of one job.
     */
    private static class JobRuns {
        private final ArrayList<ResultRow> rows = new ArrayList<ResultRow>();
        private boolean ended;
        private File dir;
        private ObjectOutputStream out;
    }

    private LocalResultStore() {
    }

    /**
     * Returns the store of this JVM.
     */
    public static LocalResultStore getInstance() {
        return instance;
    }

    /**
     * Registers a job that starts running. Its rows are also written to
     * <code>jobDir/results.dat</code> when jobDir is not null.
     * @param jobId the job id.
     * @param jobDir the directory of the job, or null to keep the rows in memory only.
     */
    public synchronized void startJob(String jobId, File jobDir) throws ResultException {
        JobRuns job = getOrCreateJob(jobId);
        job.ended = false;
        if (jobDir != null && job.out == null) {
            job.dir = jobDir;
            try {
                jobDir.mkdirs();
                job.out = openFile(new File(jobDir, RESULTS_FILE));
                for (int i = 0; i < job.rows.size(); i++) {
                    writeRow(job.out, job.rows.get(i));
                }
                job.out.flush();
            }
            catch (IOException e) {
                if (job.out != null) {
                    try {
                        job.out.close();
                    }
                    catch (IOException ce) {
                        // reported by the write
                    }
                }
                job.out = null;
                throw new ResultException(e, new IString(CLASS, -1,
                    "Unable to write the results file of job {0} in {1}.", jobId, jobDir.getPath()));
            }
        }
    }

    /**
     * Records one run of a component. The values of the variables are copied.
     *
     * @param jobId the job id.
     * @param modelId the id of the model of the job.
     * @param modelName the name of the model of the job.
     * @param path the component names from the root and the iteration of each; a
     *        subflow run has one more iteration, the subflow run number.
     * @param workItemId the id of the work item.
     * @param evalType the evaluation type of the run (0 exact, 4 approximated).
     * @param completionCode the completion code of the run (10 success).
     * @param subflow true if this is a run of the subflow of a process component.
     * @param inputsBeforeRun the parameters before the run, may be null.
     * @param parametersAfterRun the parameters after the run.
     * @return the row id of the new row.
     */
    public long addRun(String jobId, String modelId, String modelName,
            RuntimePathDescriptor path, String workItemId, int evalType,
            int completionCode, boolean subflow, Collection inputsBeforeRun,
            Collection parametersAfterRun) throws ResultException {
        if (jobId == null || path == null) {
            throw new ResultException(new IString(CLASS, -1,
                "A run needs a job id and a runtime path."));
        }
        RowDescriptor rd = new RowDescriptor(jobId, workItemId == null ? "" : workItemId,
            evalType, path, subflow);
        rd.setCompletionCode(completionCode);
        rd.setRowId(nextRowId.getAndIncrement());

        ArrayList<WireVariable> wireVariables = new ArrayList<WireVariable>();
        try {
            Set<String> keys = new HashSet<String>();
            if (inputsBeforeRun != null) {
                addWireVariables(wireVariables, keys, inputsBeforeRun, true);
            }
            if (parametersAfterRun != null) {
                addWireVariables(wireVariables, keys, parametersAfterRun, false);
            }
        }
        catch (VariableException e) {
            throw new ResultException(e, new IString(CLASS, -1,
                "Unable to record the values of run {0} of job {1}.", path.toString(), jobId));
        }
        ResultRow row = new ResultRow(modelId, modelName, rd, wireVariables);
        addRow(jobId, row);
        return rd.getRowId();
    }

    /**
     * Marks a job as ended: its file is closed and requests waiting for the job
     * complete.
     */
    public void endJob(String jobId) throws ResultException {
        synchronized (this) {
            JobRuns job = getOrCreateJob(jobId);
            job.ended = true;
            if (job.out != null) {
                try {
                    try {
                        job.out.writeBoolean(false);
                    }
                    finally {
                        job.out.close();
                    }
                }
                catch (IOException e) {
                    SysLog.log(Log.ERROR, e, new IString(CLASS, -1,
                        "Unable to close the results file of job {0}.", jobId));
                }
                job.out = null;
            }
        }
        for (Iterator<StoreListener> it = listeners.iterator(); it.hasNext();) {
            try {
                it.next().jobEnded(jobId);
            }
            catch (Throwable t) {
                SysLog.log(Log.ERROR, t, new IString(CLASS, -1, "Error telling the end of job {0}.", jobId));
            }
        }
    }

    /**
     * Forgets the rows of a job.
     */
    public synchronized void deleteJob(String jobId) {
        JobRuns job = jobs.remove(jobId);
        if (job != null && job.out != null) {
            try {
                job.out.close();
            }
            catch (IOException e) {
                // the job is gone anyway
            }
        }
    }

    /**
     * Writes the rows of a job to <code>dir/results.dat</code>.
     */
    public void exportJob(String jobId, File dir) throws ResultException {
        List<ResultRow> rows;
        boolean ended;
        synchronized (this) {
            JobRuns job = jobs.get(jobId);
            if (job == null) {
                throw new ResultException(new IString(CLASS, -1,
                    "There are no results for job {0}.", jobId));
            }
            rows = new ArrayList<ResultRow>(job.rows);
            ended = job.ended;
        }
        ObjectOutputStream out = null;
        try {
            dir.mkdirs();
            out = openFile(new File(dir, RESULTS_FILE));
            for (int i = 0; i < rows.size(); i++) {
                writeRow(out, rows.get(i));
            }
            if (ended) {
                out.writeBoolean(false);
            }
        }
        catch (IOException e) {
            throw new ResultException(e, new IString(CLASS, -1,
                "Unable to export the results of job {0} to {1}.", jobId, dir.getPath()));
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    // reported by the write
                }
            }
        }
    }

    /**
     * Reads the rows in <code>dir/results.dat</code> as the rows of the job
     * newJobId. The rows get new row ids; the job is ended.
     * @return the number of rows read.
     */
    public int importJob(File dir, String newJobId) throws ResultException {
        File file = new File(dir, RESULTS_FILE);
        ArrayList<ResultRow> rows = new ArrayList<ResultRow>();
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            String tag = in.readUTF();
            int version = in.readInt();
            if (!FILE_TAG.equals(tag) || version > FILE_VERSION) {
                throw new ResultException(new IString(CLASS, -1,
                    "{0} is not a results file.", file.getPath()));
            }
            try {
                while (in.readBoolean()) {
                    ResultRow row = new ResultRow();
                    row.readExternal(in);
                    rows.add(renameRow(row, newJobId));
                }
            }
            catch (EOFException e) {
                // a job that did not end: the rows written so far
            }
        }
        catch (ResultException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ResultException(e, new IString(CLASS, -1,
                "Unable to read the results file {0}.", file.getPath()));
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // nothing was lost
                }
            }
        }
        synchronized (this) {
            JobRuns job = getOrCreateJob(newJobId);
            job.rows.clear();
        }
        for (int i = 0; i < rows.size(); i++) {
            addRow(newJobId, rows.get(i));
        }
        endJob(newJobId);
        return rows.size();
    }

    /**
     * Returns true if the store has heard of the job.
     */
    public synchronized boolean isJobKnown(String jobId) {
        return jobs.containsKey(jobId);
    }

    /**
     * Returns true if the job has ended.
     */
    public synchronized boolean isJobEnded(String jobId) {
        JobRuns job = jobs.get(jobId);
        return job != null && job.ended;
    }

    /**
     * Returns the rows of one component of a job in the order they were recorded.
     * @param jobId the job id.
     * @param componentPath the component names from the root.
     * @param subflow TRUE for the subflow runs only, FALSE for the component's own
     *        runs only, null for both.
     */
    public synchronized List<ResultRow> getRows(String jobId, String[] componentPath, Boolean subflow)
            throws ResultException {
        List<ResultRow> result = new ArrayList<ResultRow>();
        JobRuns job = jobs.get(jobId);
        if (job == null) {
            return result;
        }
        for (int i = 0; i < job.rows.size(); i++) {
            ResultRow row = job.rows.get(i);
            RowDescriptor rd = row.getRowDescriptor();
            if (!Arrays.equals(componentPath, rd.getPathDescriptor().getNameArray())) {
                continue;
            }
            if (subflow != null && subflow.booleanValue() != rd.isSubflow()) {
                continue;
            }
            result.add(row);
        }
        return result;
    }

    public void addStoreListener(StoreListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeStoreListener(StoreListener listener) {
        listeners.remove(listener);
    }

    private JobRuns getOrCreateJob(String jobId) {
        JobRuns job = jobs.get(jobId);
        if (job == null) {
            job = new JobRuns();
            jobs.put(jobId, job);
        }
        return job;
    }

    private void addRow(String jobId, ResultRow row) throws ResultException {
        synchronized (this) {
            JobRuns job = getOrCreateJob(jobId);
            job.rows.add(row);
            if (job.out != null) {
                try {
                    writeRow(job.out, row);
                    job.out.flush();
                }
                catch (IOException e) {
                    SysLog.log(Log.ERROR, e, new IString(CLASS, -1,
                        "Unable to write a row to the results file of job {0}.", jobId));
                }
            }
        }
        for (Iterator<StoreListener> it = listeners.iterator(); it.hasNext();) {
            try {
                it.next().runAdded(jobId, row);
            }
            catch (Throwable t) {
                SysLog.log(Log.ERROR, t, new IString(CLASS, -1, "Error telling a new row of job {0}.", jobId));
            }
        }
    }

    private static ObjectOutputStream openFile(File file) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(
            new BufferedOutputStream(new FileOutputStream(file)));
        out.writeUTF(FILE_TAG);
        out.writeInt(FILE_VERSION);
        return out;
    }

    private static void writeRow(ObjectOutputStream out, ResultRow row) throws IOException {
        out.writeBoolean(true);
        row.writeExternal(out);
    }

    /**
     * Returns a copy of a row read from a file, as a row of the given job with a new
     * row id.
     */
    private static ResultRow renameRow(ResultRow row, String jobId) throws ResultException {
        RowDescriptor old = row.getRowDescriptor();
        RowDescriptor rd = new RowDescriptor(jobId, old.getWiWfKey(), old.getEvalType(),
            old.getPathDescriptor(), old.isSubflow(), old.getLookupReasonCode());
        rd.setCompletionCode(old.getCompletionCode());
        rd.setRowId(nextRowId.getAndIncrement());
        return new ResultRow(row.getModelId(), row.getModelName(), rd, row.getWireVariableList());
    }

    /**
     * Adds one wire variable per scalar and per array element of the given
     * variables. Before the run only the input side (mode 1) of variables of mode 1
     * and 3 is taken; after the run variables of mode 1 give mode 1 (unless already
     * taken before the run) and all others mode 2.
     */
    private static void addWireVariables(List<WireVariable> wireVariables, Set<String> keys,
            Collection vars, boolean beforeRun) throws VariableException, ResultException {
        List flat = VariableUtil.flattenVariableCollection(vars);
        for (int i = 0; i < flat.size(); i++) {
            Variable var = (Variable)flat.get(i);
            int varMode = var.getMode();
            int mode;
            if (beforeRun) {
                if (varMode != 1 && varMode != 3) {
                    continue;
                }
                mode = 1;
            }
            else {
                mode = (varMode == 1) ? 1 : 2;
            }
            String id = var.getID();
            if (!keys.add(id + "|" + mode)) {
                continue;
            }
            if (var instanceof ScalarVariable) {
                Value value = copyValue(((ScalarVariable)var).getValueObj());
                wireVariables.add(new WireVariable(new Long(wireVariables.size()),
                    var.getName(), id, mode, var.getType(), null, value));
            }
            else if (var instanceof ArrayVariable) {
                ArrayVariable arr = (ArrayVariable)var;
                int size = arr.getSize();
                for (int k = 0; k < size; k++) {
                    int[] indexes = arr.mapToIndexes(k);
                    Value value = copyValue(arr.getValueObj(indexes));
                    wireVariables.add(new WireVariable(new Long(wireVariables.size()),
                        var.getName(), id, mode, var.getType(), indexes, value));
                }
            }
        }
    }

    private static Value copyValue(Value value) throws ResultException {
        if (value == null) {
            return null;
        }
        try {
            return (Value)value.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new ResultException(e, new IString(CLASS, -1, "Unable to copy a value."));
        }
    }
}
