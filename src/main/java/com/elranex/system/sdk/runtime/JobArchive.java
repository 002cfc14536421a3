/*
 * Packs an ended local job into a zip archive and unpacks such an archive into a new job. Export
 * reads the job's attributes while holding the job's monitor, then writes one entry each for the
 * attributes, the model, the log, the serialized work items and subflow runs, and the job's
 * result-store files. When asked, it also adds a nested zip of the job directory. Import reads the
 * entries in any order, requires the attributes entry, and renames work-item ids from the old job
 * id to the new one. It then restores the job, feeds the logs, work items, subflows and results
 * into it, and finally marks it done. Both directions wrap nested streams so that only the outer
 * zip stream is ever closed.
 */
package com.elranex.system.sdk.runtime;

import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.frapi.LocalResultStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Writes and reads the job results file (.zrf) of a local job: a zip archive holding
 * <ul>
 * <li><code>JobInfo.properties</code>: the job's attributes,</li>
 * <li><code>Model.zmf</code>: the zipped model the job ran,</li>
 * <li><code>JobLog.dat</code>: the job's log,</li>
 * <li><code>WorkItems.dat</code>: the job's work items and subflow runs,</li>
 * <li><code>Results/</code>: the job's rows of the result store,</li>
 * <li><code>FiperFiles.zip</code>: the files the job's work items left (when included).</li>
 * </ul>
 */
public class JobArchive
{
    /**
     * Passed to each IString so the message is tied to this class.
     */
    private static final transient Class CLASS = JobArchive.class;

    static final String ENTRY_INFO = "JobInfo.properties";
    static final String ENTRY_MODEL = "Model.zmf";
    static final String ENTRY_LOG = "JobLog.dat";
    static final String ENTRY_WORKITEMS = "WorkItems.dat";
    /**
     * A prefix, not a full name: each result-store file is stored as an entry named Results/
     * followed by the file name.
     */
    static final String ENTRY_RESULTS = "Results/";
    /** Name of the entry with the job's files; the desktop looks for it before importing. */
    public static final String ENTRY_FILES = "FiperFiles.zip";

    /**
     * Written to the info entry as the property "format".
     */
    private static final int FORMAT_VERSION = 1;

    /** The classes that WorkItems.dat holds; an entry with any other class is refused. */
    private static final String WORKITEMS_CLASSES = "java.lang.*;java.util.ArrayList;java.util.HashMap;java.util.Map$Entry;"
        + "java.util.Date;com.elranex.sdk.pse.WorkInfoValue;com.elranex.system.sdk.runtime.WorkItemRecord;!*";

    /**
     * Only static methods are used, so no instances are made.
     */
    private JobArchive()
    {
    }

    // --------------------------------------------------------------------------------------
    // export

    /**
     * Writes a job results file.
     *
     * @param job the job, which must have ended
     * @param out the stream to write to; it is closed
     * @param includeFiles true to include the files of the job's work items
     */
    static void write(RunModel job, OutputStream out, boolean includeFiles) throws PSEException
    {
        // Holds the result store's export directory, which the outer finally deletes whether the
        // export succeeds or fails.
        File tmp = null;
        try {
            // Closing zout also closes out, which the contract requires.
            ZipOutputStream zout = new ZipOutputStream(out);
            try {
                Properties p = new Properties();
                // The attributes are read while holding the job's monitor.
                synchronized (job) {
                    set(p, "format", String.valueOf(FORMAT_VERSION));
                    set(p, "id", job.getJobId());
                    set(p, "name", job.getJobName());
                    set(p, "description", job.getDescription());
                    set(p, "user", job.getUser());
                    set(p, "status", String.valueOf(job.getStatus()));
                    set(p, "cc", String.valueOf(job.getCc()));
                    set(p, "started", time(job.getStarted()));
                    set(p, "ended", time(job.getEnded()));
                    set(p, "modelId", job.getModelId());
                    set(p, "modelName", job.getModelName());
                    set(p, "modelVersion", (job.getModelVersion() == null) ? null : job.getModelVersion().toString());
                    set(p, "logLevel", String.valueOf(job.getLogLevel()));
                    set(p, "seed", String.valueOf(job.getSeed()));
                    set(p, "submissionHost", job.getSubmissionHost());
                    set(p, "rerunJobId", job.getRerunJobId());
                    set(p, "system", Util.getNonFQLocalHostName());
                    set(p, "exported", String.valueOf(System.currentTimeMillis()));
                }
                zout.putNextEntry(new ZipEntry(ENTRY_INFO));
                // Properties.store writes escaped text with a comment line and a timestamp line,
                // both of which load skips.
                p.store(zout, "job results");
                zout.closeEntry();

                byte[] model = job.getZippedModel();
                // With no model the entry is left out, and import then passes a null model to
                // restore.
                if (model != null) {
                    zout.putNextEntry(new ZipEntry(ENTRY_MODEL));
                    zout.write(model);
                    zout.closeEntry();
                }

                zout.putNextEntry(new ZipEntry(ENTRY_LOG));
                // Written in the binary layout that readLogs expects, not by Java serialization.
                writeLogs(job.getLogs(), zout);
                zout.closeEntry();

                zout.putNextEntry(new ZipEntry(ENTRY_WORKITEMS));
                // The wrapper keeps the object stream from closing zout. The list is written
                // before the map, the same order in which read reads them back.
                ObjectOutputStream oout = new ObjectOutputStream(new NoCloseOutputStream(zout));
                // Both are copied into ArrayList and HashMap, classes that the import filter
                // allows.
                oout.writeObject(new ArrayList<WorkItemRecord>(job.getWorkItems()));
                oout.writeObject(new HashMap<String, List<int[]>>(job.getSubflowRuns()));
                oout.flush();
                zout.closeEntry();

                LocalResultStore store = LocalResultStore.getInstance();
                // Only jobs the result store knows are exported. Only plain files from the top of
                // the export directory become entries.
                if (store.isJobKnown(job.getJobId())) {
                    tmp = createTempDir();
                    store.exportJob(job.getJobId(), tmp);
                    File[] files = tmp.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (f.isFile()) {
                                zout.putNextEntry(new ZipEntry(ENTRY_RESULTS + f.getName()));
                                copy(f, zout);
                                zout.closeEntry();
                            }
                        }
                    }
                }

                File jobDir = job.getJobDir();
                if (includeFiles && jobDir != null && jobDir.isDirectory()) {
                    zout.putNextEntry(new ZipEntry(ENTRY_FILES));
                    // The files form a zip nested inside one entry. finish writes the inner zip's
                    // trailer without closing zout.
                    ZipOutputStream files = new ZipOutputStream(new NoCloseOutputStream(zout));
                    zipTree(jobDir, "", files);
                    files.finish();
                    zout.closeEntry();
                }
            } finally {
                zout.close();
            }
        } catch (Exception e) {
            // Any failure, including an I/O error, is rethrown as PSEException with the job id in
            // the message. By then, entries already written remain in out.
            throw new PSEException(e, new IString(CLASS, 71201, "Failed to export job {0}.", job.getJobId()));
        } finally {
            if (tmp != null) {
                RunModel.deleteTree(tmp, true);
            }
        }
    }

    private static void set(Properties p, String key, String value)
    {
        // A null value leaves the key out, so on import getProperty returns null and the parser's
        // default is used.
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    private static String time(Date d)
    {
        // Stored as milliseconds since the epoch.
        return (d == null) ? null : String.valueOf(d.getTime());
    }

    private static void writeLogs(List<JobLogValue> logs, OutputStream out) throws IOException
    {
        DataOutputStream dout = new DataOutputStream(new NoCloseOutputStream(out));
        // Layout: an int count, then for each entry a long time (-1 for none), an int severity and
        // five strings written by writeString.
        dout.writeInt(logs.size());
        for (JobLogValue lv : logs) {
            dout.writeLong((lv.getLoggingTime() == null) ? -1 : lv.getLoggingTime().getTime());
            dout.writeInt(lv.getSeverity());
            writeString(dout, lv.getWorkItemID());
            writeString(dout, lv.getFullCompPathName());
            writeString(dout, lv.getSource());
            // Only the message text is kept. On import it becomes the sole argument of a "{0}"
            // pattern.
            writeString(dout, (lv.getMsg() == null) ? null : lv.getMsg().getMessage());
            String trace = null;
            if (lv.getException() != null) {
                StringWriter sw = new StringWriter();
                // The exception survives only as its printed stack trace, which becomes an
                // ArchivedException on import.
                lv.getException().printStackTrace(new PrintWriter(sw));
                trace = sw.toString();
            }
            writeString(dout, trace);
        }
        dout.flush();
    }

    private static void writeString(DataOutputStream out, String s) throws IOException
    {
        // A presence flag tells null apart from "". For example, "ab" is written as true, then the
        // int 2, then its two UTF-8 bytes.
        out.writeBoolean(s != null);
        if (s != null) {
            byte[] b = s.getBytes("UTF-8");
            out.writeInt(b.length);
            out.write(b);
        }
    }

    private static String readString(DataInputStream in) throws IOException
    {
        if (!in.readBoolean()) {
            return null;
        }
        // The array is sized from the length read from the stream.
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    private static void zipTree(File dir, String prefix, ZipOutputStream zout) throws IOException
    {
        // listFiles returns null for something that is not a readable directory, and such a tree
        // adds nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // The prefix holds the relative path so far. For example, file a.txt in subdirectory
            // sub becomes the entry "sub/a.txt".
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                zout.putNextEntry(new ZipEntry(name + "/"));
                zout.closeEntry();
                zipTree(f, name + "/", zout);
            } else if (!(prefix.length() == 0 && f.getName().equals(LocalResultStore.RESULTS_FILE))) {
                zout.putNextEntry(new ZipEntry(name));
                copy(f, zout);
                zout.closeEntry();
            }
        }
    }

    private static void copy(File f, OutputStream out) throws IOException
    {
        InputStream in = new FileInputStream(f);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[8192];
        int n;
        // Stops when read returns -1 at the end of the stream. Each read may fill less than the
        // 8192-byte buffer, so only n bytes are written.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    private static File createTempDir() throws IOException
    {
        // createTempFile reserves a unique name. The file is then deleted so mkdirs can make a
        // directory with that name.
        File f = File.createTempFile("zrf", "");
        f.delete();
        if (!f.mkdirs()) {
            throw new IOException("Cannot create " + f);
        }
        return f;
    }

    // --------------------------------------------------------------------------------------
    // import

    /**
     * Reads a job results file into a new local job.
     *
     * @param in the file's content; it is closed
     * @param job the new job, in the importing state
     * @param importUser the user who imports; the imported job belongs to this user
     * @param includeFiles true to extract the files of the job's work items
     */
    static void read(InputStream in, RunModel job, String importUser, boolean includeFiles) throws PSEException
    {
        // An archive without a given entry leaves these at their defaults: empty lists and map, no
        // model, no results directory.
        Properties info = null;
        byte[] model = null;
        List<JobLogValue> logs = new ArrayList<JobLogValue>();
        List<WorkItemRecord> items = new ArrayList<WorkItemRecord>();
        Map<String, List<int[]>> subflows = new HashMap<String, List<int[]>>();
        File results = null;
        try {
            ZipInputStream zin = new ZipInputStream(in);
            try {
                ZipEntry e;
                // Entries can come in any order, and entries with unknown names are skipped.
                while ((e = zin.getNextEntry()) != null) {
                    String name = e.getName();
                    if (name.equals(ENTRY_INFO)) {
                        info = new Properties();
                        // The wrapper lets the readers finish with an entry without closing zin,
                        // which must stay open for the next entry.
                        info.load(new NoCloseInputStream(zin));
                    } else if (name.equals(ENTRY_MODEL)) {
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        copy(zin, bout);
                        model = bout.toByteArray();
                    } else if (name.equals(ENTRY_LOG)) {
                        // Each entry is read under the new job's id, so it belongs to the imported
                        // job.
                        logs = readLogs(new DataInputStream(new NoCloseInputStream(zin)), job.getJobId());
                    } else if (name.equals(ENTRY_WORKITEMS)) {
                        ObjectInputStream oin = new ObjectInputStream(new NoCloseInputStream(zin));
                        // The filter is set before the first readObject, so it checks every class
                        // in both objects.
                        oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(WORKITEMS_CLASSES));
                        items = (List<WorkItemRecord>) oin.readObject();
                        subflows = (Map<String, List<int[]>>) oin.readObject();
                    } else if (name.startsWith(ENTRY_RESULTS) && !e.isDirectory()) {
                        if (results == null) {
                            results = createTempDir();
                        }
                        // getName keeps only the last path part. For example, "Results/a/b.dat" is
                        // written as b.dat in the temporary directory.
                        String fname = new File(name.substring(ENTRY_RESULTS.length())).getName();
                        OutputStream fout = new FileOutputStream(new File(results, fname));
                        try {
                            copy(zin, fout);
                        } finally {
                            fout.close();
                        }
                    } else if (name.equals(ENTRY_FILES) && includeFiles) {
                        File dir = job.getJobDir();
                        dir.mkdirs();
                        ZipInputStream files = new ZipInputStream(new NoCloseInputStream(zin));
                        ZipEntry fe;
                        while ((fe = files.getNextEntry()) != null) {
                            File target = new File(dir, fe.getName());
                            // An entry is written only when its canonical path lies inside the job
                            // directory. For example, "../x" resolves outside and is skipped, and
                            // so does an entry that resolves to the directory itself.
                            if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                                continue;
                            }
                            if (fe.isDirectory()) {
                                target.mkdirs();
                            } else {
                                // Parents are created here because an entry for a file can come
                                // before, or without, the entry for its directory.
                                target.getParentFile().mkdirs();
                                OutputStream fout = new FileOutputStream(target);
                                try {
                                    copy(files, fout);
                                } finally {
                                    fout.close();
                                }
                            }
                        }
                    }
                }
            } finally {
                zin.close();
            }
            // Checked after the loop because the info entry may come anywhere in the archive.
            if (info == null) {
                throw new PSEException(new IString(CLASS, 71202,
                    "The file is not a job results file: it has no {0}.", ENTRY_INFO));
            }
            String origId = info.getProperty("id");
            // The dot stops ids that merely start with the old id from matching. For example, with
            // old id J1, "J1.3" matches but "J10.3" does not.
            String oldPrefix = (origId == null) ? null : origId + ".";
            for (WorkItemRecord wi : items) {
                if (oldPrefix != null && wi.workItemId != null && wi.workItemId.startsWith(oldPrefix)) {
                    // The old id is swapped for the new one. For example, with old id J1 and new
                    // id J7, "J1.3.2" becomes "J7.3.2".
                    wi.workItemId = job.getJobId() + wi.workItemId.substring(origId.length());
                }
                if (oldPrefix != null && wi.parentWorkItemId != null && wi.parentWorkItemId.startsWith(oldPrefix)) {
                    wi.parentWorkItemId = job.getJobId() + wi.parentWorkItemId.substring(origId.length());
                }
            }
            for (JobLogValue lv : logs) {
                String wid = lv.getWorkItemID();
                if (oldPrefix != null && wid != null && wid.startsWith(oldPrefix)) {
                    lv.setWorkItemID(job.getJobId() + wid.substring(origId.length()));
                }
            }
            ImportInfoValueImpl importInfo = new ImportInfoValueImpl(job.getJobId(), origId,
                info.getProperty("system"), info.getProperty("user"), importUser);
            Version version = null;
            String vs = info.getProperty("modelVersion");
            if (vs != null) {
                try {
                    // An unparsable version string leaves the version null rather than failing the
                    // import.
                    version = Version.create(vs);
                } catch (Exception ve) {
                    version = null;
                }
            }
            // The name falls back to the old id. The job belongs to importUser and stays in the
            // importing state. Defaults are CC_NONE, log level 2 and seed 0 when a property is
            // missing or is not a number.
            job.restore(info.getProperty("name", origId), info.getProperty("description"), importUser,
                PSEUtils.JOB_STATUS_IMPORTING, parseInt(info.getProperty("cc"), PSEUtils.CC_NONE),
                date(info.getProperty("started")), date(info.getProperty("ended")), info.getProperty("modelId"),
                info.getProperty("modelName"), version, model, parseInt(info.getProperty("logLevel"), 2),
                parseLong(info.getProperty("seed"), 0), info.getProperty("submissionHost"),
                info.getProperty("rerunJobId"), importInfo);
            job.addLogs(logs);
            job.addWorkItems(items);
            job.addSubflowRuns(subflows);
            // Progress is 50 once the job's in-memory data is set, and 100 after the result store
            // import.
            importInfo.setPercentComplete(50);
            if (results != null) {
                LocalResultStore.getInstance().importJob(results, job.getJobId());
            }
            importInfo.setPercentComplete(100);
            // Set last, so the job is marked done only after every step above has succeeded.
            job.setStatusValue(PSEUtils.JOB_STATUS_DONE);
        } catch (PSEException e) {
            // Rethrown unwrapped so that messages such as the missing-info one reach the caller as
            // they are.
            throw e;
        } catch (Exception e) {
            throw new PSEException(e, new IString(CLASS, 71203, "Failed to import the job results file."));
        } finally {
            if (results != null) {
                // The temporary results directory is deleted whether the import succeeds or fails.
                RunModel.deleteTree(results, true);
            }
        }
    }

    private static List<JobLogValue> readLogs(DataInputStream in, String jobId) throws IOException
    {
        // The count read from the stream sizes the list, and exactly that many entries are read.
        int n = in.readInt();
        List<JobLogValue> logs = new ArrayList<JobLogValue>(n);
        for (int i = 0; i < n; i++) {
            long t = in.readLong();
            int severity = in.readInt();
            String wid = readString(in);
            String path = readString(in);
            String source = readString(in);
            String msg = readString(in);
            String trace = readString(in);
            IStringIfc text = (msg == null) ? null : new IString(CLASS, -1, "{0}", msg);
            Throwable exc = (trace == null) ? null : new ArchivedException(trace);
            // A stored time below zero is the marker for no date and becomes null.
            JobLogValue lv = new JobLogValue(jobId, wid, text, (t < 0) ? null : new Date(t), severity, exc, source);
            lv.setFullCompPathName(path);
            logs.add(lv);
        }
        return logs;
    }

    private static int parseInt(String s, int def)
    {
        try {
            // Surrounding whitespace is trimmed. Null or unparsable text gives the default.
            return (s == null) ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long parseLong(String s, long def)
    {
        try {
            return (s == null) ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Date date(String s)
    {
        long t = parseLong(s, -1);
        // A missing, unparsable or negative value gives null.
        return (t < 0) ? null : new Date(t);
    }

    /**
     * The exception of an imported log entry: only its printed trace survives the archive.
     */
    static class ArchivedException extends Exception
    {
        static final long serialVersionUID = 1L;
        private final String trace;

        ArchivedException(String trace)
        {
            // The message is the trimmed first line of the trace, which printStackTrace starts
            // with the original exception's toString.
            super(firstLine(trace));
            this.trace = trace;
        }

        private static String firstLine(String s)
        {
            int nl = s.indexOf('\n');
            return (nl < 0) ? s : s.substring(0, nl).trim();
        }

        public String getTrace()
        {
            return trace;
        }

        public String toString()
        {
            // Returns only the message, since that line already names the original exception's
            // class.
            return getMessage();
        }
    }

    /**
     * Keeps a wrapping stream from closing the archive stream under it.
     */
    static class NoCloseOutputStream extends java.io.FilterOutputStream
    {
        NoCloseOutputStream(OutputStream out)
        {
            super(out);
        }

        public void write(byte[] b, int off, int len) throws IOException
        {
            // Passes the whole array straight on, instead of FilterOutputStream's byte-by-byte
            // loop.
            out.write(b, off, len);
        }

        public void close() throws IOException
        {
            // Only flushes, so wrapped streams can be closed without closing the archive stream.
            flush();
        }
    }

    /**
     * Keeps a wrapping stream from closing the archive stream under it.
     */
    static class NoCloseInputStream extends java.io.FilterInputStream
    {
        NoCloseInputStream(InputStream in)
        {
            super(in);
        }

        public void close() throws IOException
        {
            // the archive stream stays open
        }
    }
}
