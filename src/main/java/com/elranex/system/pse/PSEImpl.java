/*
 * A client-side PSE that forwards job, log, partner, station and administration calls through the
 * inherited invoke to a remote bean chosen by JNDI name. Null collection answers are turned into
 * empty lists, and some job queries are narrowed and sorted here after the server's own selection.
 * Job monitoring keeps one JMS monitor per job in a map guarded by its own lock. A monitor is
 * created before a job is created or run so its topic can travel in the RunInfo, is filed under
 * the job id once the server accepts, and is closed when its last listener goes, the job is
 * deleted or the connection is reset. The user id, server properties and public key are cached
 * under the object's lock until resetConnection clears them.
 */
package com.elranex.system.pse;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.common.jms.JMSUtil;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.BuildLevel;
import com.elranex.sdk.model.ModelCustomizeInfo;
import com.elranex.sdk.model.ModelCustomizeResult;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.pse.ACSDescriptor;
import com.elranex.sdk.pse.ActiveSystemInfoValue;
import com.elranex.sdk.pse.ExportOptions;
import com.elranex.sdk.pse.ImportInfoValue;
import com.elranex.sdk.pse.ImportOptions;
import com.elranex.sdk.pse.JobException;
import com.elranex.sdk.pse.JobInfoValue;
import com.elranex.sdk.pse.JobLogValue;
import com.elranex.sdk.pse.JobNotFoundException;
import com.elranex.sdk.pse.JobStateException;
import com.elranex.sdk.pse.JobStatusValue;
import com.elranex.sdk.pse.NotSupportedException;
import com.elranex.sdk.pse.PSE;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.PSEIllegalArgumentException;
import com.elranex.sdk.pse.PSEServerNotRunningException;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.PartnerInfoId;
import com.elranex.sdk.pse.PartnerInfoValue;
import com.elranex.sdk.pse.PartnerUserMap;
import com.elranex.sdk.pse.ServerState;
import com.elranex.sdk.pse.StationInfoValue;
import com.elranex.sdk.runtime.JobMonitorListener;
import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.security.KeyDescriptor;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.vars.DataHandler;
import com.elranex.sdk.vars.EsiTypes;
import com.elranex.sdk.version.Version;
import com.elranex.system.pse.client.AdminMgr;
import com.elranex.system.pse.client.JobLogMgr;
import com.elranex.system.pse.client.JobMgr;
import com.elranex.system.pse.client.JobMonitorImpl;
import com.elranex.system.pse.client.Ping;
import com.elranex.system.pse.client.RemoteMgr;
import com.elranex.system.pse.client.StationMgr;
import com.elranex.system.sdk.common.AbstractEJBWrapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * The PSE of a connection profile with a server: every call goes to the beans of the server
 * (JobMgr, JobLogMgr, StationMgr, AdminMgr, RemoteMgr, Ping of the package
 * <code>system.pse.client</code>), whose homes are looked up in the naming context that the
 * profile's server descriptor gives. Job monitor listeners receive the job's events over JMS
 * (a {@link JobMonitorImpl} per monitored job, on a temporary topic that the server publishes to).
 * <p>
 * Files travel between client and server as handles: the URI of a file that both can read.
 */
public class PSEImpl extends AbstractEJBWrapper implements PSE
{
    private static final transient Class CLASS = PSEImpl.class;

    /** JNDI name of the job manager's home. */
    public static final String JNDI_JOBMGR = "elranex/JobMgrHome";

    /** JNDI name of the job log manager's home. */
    public static final String JNDI_JOBLOGMGR = "elranex/JobLogMgrHome";

    /** JNDI name of the station manager's home. */
    public static final String JNDI_STATIONMGR = "elranex/StationMgrHome";

    /** JNDI name of the administration manager's home. */
    public static final String JNDI_ADMINMGR = "elranex/AdminMgrHome";

    /** JNDI name of the partner (B2B) manager's home. */
    public static final String JNDI_REMOTEMGR = "elranex/RemoteMgrHome";

    /** JNDI name of the ping bean's home. */
    public static final String JNDI_PING = "elranex/PingHome";

    /** JNDI name of the model gateway's home. */
    public static final String JNDI_MODELGATEWAY = "elranex/ModelGatewayServiceHome";

    /** JNDI name of the result manager's home (job results rows). */
    public static final String JNDI_RESULTMGR = "elranex/ResultMgrHome";

    /** JNDI name of the server's public key (a KeyDescriptor). */
    public static final String JNDI_PUBLICKEY = "elranex/PublicKey";

    /** The user id, once asked. */
    private String userId;

    /** The server's properties, once asked. */
    private Properties systemProperties;

    /** The public key, once asked. */
    private KeyDescriptor publicKey;

    /** job id -> the monitor receiving its events, with its listeners */
    private final Map<String, Monitor> monitors = new HashMap<String, Monitor>();

    /**
     * A JMS monitor of one job and its listeners.
     */
    private static class Monitor
    {
        /**
         * The JMS monitor that delivers the job's events to the listeners added to it.
         */
        final JobMonitorImpl impl;
        /**
         * Mirrors the listeners added to impl. It is checked before each addListener so no
         * listener is added twice, and when it becomes empty removeJobMonitorListener drops the
         * monitor. Once the monitor is registered, this list is read and changed only under the
         * monitors map's lock.
         */
        final List<JobMonitorListener> listeners = new ArrayList<JobMonitorListener>();

        Monitor(JobMonitorImpl impl)
        {
            this.impl = impl;
        }
    }

    /**
     * Nothing is asked of the server here; the first call connects.
     *
     * @param cp a connection profile with a server descriptor
     * @throws PSEException if the profile has no server descriptor
     */
    public PSEImpl(ConnectionProfile cp) throws PSEException
    {
        setProfile(cp);
    }

    // --------------------------------------------------------------------------------------
    // helpers

    private Object job(RemoteCall call) throws PSEException
    {
        // Each helper below picks one bean by JNDI name. The lambda it receives gets that bean and
        // casts it to the bean's interface, so the helper used and the cast in the lambda must
        // name the same manager.
        return invoke(JNDI_JOBMGR, call);
    }

    private Object log(RemoteCall call) throws PSEException
    {
        return invoke(JNDI_JOBLOGMGR, call);
    }

    private Object station(RemoteCall call) throws PSEException
    {
        return invoke(JNDI_STATIONMGR, call);
    }

    private Object admin(RemoteCall call) throws PSEException
    {
        return invoke(JNDI_ADMINMGR, call);
    }

    private Object partner(RemoteCall call) throws PSEException
    {
        return invoke(JNDI_REMOTEMGR, call);
    }

    private static Collection list(Object o)
    {
        // A null server answer becomes a new empty ArrayList, so callers never see null. Any other
        // answer is cast as it is, and an answer that is not a Collection fails with a
        // ClassCastException.
        return (o == null) ? new ArrayList() : (Collection)o;
    }

    // --------------------------------------------------------------------------------------
    // jobs

    public JobInfoValue getJob(final String jobId, final boolean includeDetails)
        throws JobException, JobNotFoundException, PSEException
    {
        return (JobInfoValue)job(r -> ((JobMgr)r).getJob(jobId, includeDetails));
    }

    public Collection getJobList() throws JobException, PSEException
    {
        return list(job(r -> ((JobMgr)r).getJobList()));
    }

    public Collection getJobList(final String userPublicKey) throws JobException, PSEException
    {
        // A null key means the connection's own user. Finding it costs one admin call the first
        // time; after that getUserId answers from its cache.
        final String user = (userPublicKey == null) ? getUserId() : userPublicKey;
        return list(job(r -> ((JobMgr)r).getJobList(user)));
    }

    public Collection getJobList(final String userPublicKey, final Version pseVersion) throws JobException, PSEException
    {
        final String user = (userPublicKey == null) ? getUserId() : userPublicKey;
        return list(job(r -> ((JobMgr)r).getJobList(user, pseVersion)));
    }

    public Collection getJobList(final String userPublicKey, final String modelName, final Version modelVersion)
        throws JobException, PSEException
    {
        final String user = (userPublicKey == null) ? getUserId() : userPublicKey;
        return list(job(r -> ((JobMgr)r).getJobList(user, modelName, modelVersion)));
    }

    public Collection getJobList(final int lastN) throws JobException, PSEException
    {
        return list(job(r -> ((JobMgr)r).getJobList(lastN)));
    }

    /**
     * The server selects by user, model name ("type"), creation dates and number; the status
     * and the order are applied here.
     */
    public Collection getJobList(final String userId, final String type, String status, final Date fromDate,
        final Date toDate, final int limit, boolean ascending) throws JobException, PSEException
    {
        final String user = (userId == null) ? getUserId() : userId;
        // A limit of 0 or less is sent as null rather than as a number.
        final Integer num = (limit > 0) ? Integer.valueOf(limit) : null;
        // Copied into a list this method owns, so the filtering and sorting below do not touch the
        // collection the server returned.
        List<JobInfoValue> jobs = new ArrayList<JobInfoValue>(
            list(job(r -> ((JobMgr)r).getJobList(user, type, null, fromDate, toDate, num))));
        // The status filter runs after the server has applied its limit. With a limit of 10 and a
        // status filter, fewer than 10 jobs can come back.
        if (status != null && status.length() > 0) {
            for (Iterator<JobInfoValue> it = jobs.iterator(); it.hasNext();) {
                if (!statusMatches(it.next().getStatus(), status)) {
                    it.remove();
                }
            }
        }
        // When ascending is false, the jobs with the latest start come first.
        sortByStart(jobs, !ascending);
        return jobs;
    }

    /**
     * The server selects by user, name, status, creation dates and page; the description and the
     * job number (the digits that end the id) are applied here. The server's job list has no
     * station filter, so the station is not used.
     */
    public Collection<JobInfoValue> getJobList(String userPublicKey, String stationId, final String status,
        final String namePattern, String descriptionPattern, Long jobId, final Date after, final Date before,
        final Integer offset, final Integer limit, Boolean descending) throws JobException, PSEException
    {
        final String user = (userPublicKey == null) ? getUserId() : userPublicKey;
        // Neither the description nor the job number is sent, so the server's offset and limit
        // count jobs before those filters apply. A page can therefore hold fewer than limit jobs.
        Collection c = list(job(r -> ((JobMgr)r).getJobList(user, namePattern, null, status, null, null,
            after, before, offset, limit)));
        List<JobInfoValue> jobs = new ArrayList<JobInfoValue>();
        // Compiled once for the whole loop; null means there is no description filter.
        Pattern desc = toPattern(descriptionPattern);
        for (Object o : c) {
            JobInfoValue j = (JobInfoValue)o;
            // With a description pattern, a job that has no description is dropped. matches()
            // needs the whole text to fit, so "back*" matches "Backup nightly" (case aside) but
            // "nightly" does not.
            if (desc != null && (j.getDesc() == null || !desc.matcher(j.getDesc()).matches())) {
                continue;
            }
            // The job number is compared with the digits at the end of the id (see
            // jobNumberMatches).
            if (jobId != null && !jobNumberMatches(j.getId(), jobId.longValue())) {
                continue;
            }
            jobs.add(j);
        }
        // A null descending counts as true, which puts the latest start first.
        sortByStart(jobs, descending == null || descending.booleanValue());
        return jobs;
    }

    /**
     * Tells whether a job id ends with the given job number.
     */
    private static boolean jobNumberMatches(String id, long number)
    {
        // Example: for id "JOB00042" and number 42, the loop stops just before "00042", which
        // parses to 42, so it matches. For "JOB" there are no trailing digits, i equals the
        // length, and it never matches.
        if (id == null) {
            return false;
        }
        int i = id.length();
        while (i > 0 && Character.isDigit(id.charAt(i - 1))) {
            i--;
        }
        // A run of digits too long for a long throws NumberFormatException, which counts as no
        // match.
        try {
            return i < id.length() && Long.parseLong(id.substring(i)) == number;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A pattern with * and ? wildcards, or null for none.
     */
    private static Pattern toPattern(String wildcard)
    {
        // Null or empty means no filter at all, not a pattern that matches only the empty string.
        if (wildcard == null || wildcard.length() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Example: "a*b?" becomes quoted a, ".*", quoted b, and ".". Every other character is
        // literal, including regex metacharacters such as "." or "+".
        for (char ch : wildcard.toCharArray()) {
            if (ch == '*') {
                sb.append(".*");
            }
            else if (ch == '?') {
                sb.append('.');
            }
            else {
                sb.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        // Without UNICODE_CASE, CASE_INSENSITIVE folds only ASCII letters. DOTALL lets * and ?
        // also span line breaks in a multi-line description.
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * A status given as its number or its name.
     */
    private static boolean statusMatches(int jobStatus, String status)
    {
        // A numeric string is compared as a code after trimming, so " 3 " matches status 3.
        try {
            return Integer.parseInt(status.trim()) == jobStatus;
        }
        catch (NumberFormatException e) {
            // Otherwise the string is compared, ignoring case, with the display name from
            // PSEUtils.jobStatusName. That name comes from the resource messages, so "done"
            // matches status 3 only where that message reads "Done".
            return status.trim().equalsIgnoreCase(PSEUtils.jobStatusName(jobStatus));
        }
    }

    /**
     * Sorts by start time. Collections.sort is stable, so jobs with the same start keep the order
     * the server gave.
     */
    private static void sortByStart(List<JobInfoValue> jobs, final boolean descending)
    {
        Collections.sort(jobs, new Comparator<JobInfoValue>() {
            public int compare(JobInfoValue a, JobInfoValue b)
            {
                // A job that has not started counts as time 0, so it sorts first in ascending
                // order and last in descending order.
                long ta = (a.getStarted() == null) ? 0L : a.getStarted().getTime();
                long tb = (b.getStarted() == null) ? 0L : b.getStarted().getTime();
                // A three-way compare rather than a long difference, which could overflow if cast
                // to int.
                int c = (ta < tb) ? -1 : ((ta == tb) ? 0 : 1);
                return descending ? -c : c;
            }
        });
    }

    public JobInfoValue createJob(RunInfo ri) throws JobException, PSEException
    {
        // A timeout of 0 selects the server's one-argument createJob below.
        return createJob(ri, 0);
    }

    /**
     * Creates the job on the server. A monitor listener of the RunInfo does not travel to the
     * server: it is given the job's events through a JMS monitor whose topic the RunInfo carries.
     *
     * @param timeout milliseconds before the job expires, 0 for none
     */
    public JobInfoValue createJob(final RunInfo ri, final long timeout) throws JobException, PSEException
    {
        // The monitor must exist before the server call, because monitorFor puts its topic into
        // the RunInfo the server receives.
        Monitor m = monitorFor(ri);
        JobInfoValue job;
        try {
            // A positive timeout is sent as its decimal string followed by three nulls; otherwise
            // the one-argument form is used.
            job = (JobInfoValue)job(r -> (timeout > 0)
                ? ((JobMgr)r).createJob(ri, Long.toString(timeout), null, null, null)
                : ((JobMgr)r).createJob(ri));
        }
        catch (PSEException e) {
            // With no job there is no id to file the monitor under, so it is closed before the
            // exception leaves.
            if (m != null) {
                m.impl.close();
            }
            throw e;
        }
        // The monitor is filed under the new job id only after the server has answered. Without a
        // listener m is null and nothing is kept.
        register(job.getId(), m);
        return job;
    }

    public JobInfoValue createJob(long timeout) throws JobException, PSEException
    {
        // There is no RunInfo, so no monitor is opened.
        return createJob(null, timeout);
    }

    public JobInfoValue createJob() throws JobException, PSEException
    {
        return createJob(null, 0);
    }

    public void runJob(String jobId) throws JobNotFoundException, JobStateException, PSEException
    {
        // A null rundata opens no monitor, and the job info the server returns is dropped.
        runJob(jobId, null);
    }

    public JobInfoValue runJob(final String jobId, final RunInfo rundata)
        throws JobNotFoundException, JobStateException, PSEException
    {
        // As in createJob, the topic must be in rundata before the call.
        Monitor m = monitorFor(rundata);
        try {
            JobInfoValue job = (JobInfoValue)job(r -> ((JobMgr)r).runJob(jobId, rundata));
            // register throws no PSEException, so only a failing runJob reaches the catch and
            // closes the new monitor.
            register(jobId, m);
            return job;
        }
        catch (PSEException e) {
            if (m != null) {
                m.impl.close();
            }
            throw e;
        }
    }

    public void cancelJob(final String jobId) throws JobNotFoundException, JobStateException, JobException, PSEException
    {
        job(r -> {
            ((JobMgr)r).cancelJob(jobId);
            return null;
        });
    }

    public void pauseJob(final String jobId) throws JobNotFoundException, JobStateException, JobException, PSEException
    {
        job(r -> {
            ((JobMgr)r).pauseJob(jobId);
            return null;
        });
    }

    public void resumeJob(final String jobId) throws JobNotFoundException, JobStateException, JobException, PSEException
    {
        job(r -> {
            ((JobMgr)r).resumeJob(jobId);
            return null;
        });
    }

    public void deleteJob(final String jobId) throws JobNotFoundException, JobStateException, JobException, PSEException
    {
        job(r -> {
            ((JobMgr)r).deleteJob(jobId);
            return null;
        });
        // Runs only if the server call returned without an exception. The monitor is closed
        // locally, without a removeJobMonitor call.
        closeMonitor(jobId);
    }

    public PSEException[] deleteJobList(final String[] jobIds) throws PSEException
    {
        // The server reports failures as a returned array rather than by throwing.
        PSEException[] failed = (PSEException[])job(r -> ((JobMgr)r).deleteJobs(jobIds));
        // The monitors of every given id are closed, including the ids whose deletion failed.
        if (jobIds != null) {
            for (String id : jobIds) {
                closeMonitor(id);
            }
        }
        // Never returns null: an empty array stands for no failures.
        return (failed == null) ? new PSEException[0] : failed;
    }

    public String getJobPermission(final String jobId) throws PSEException
    {
        return (String)job(r -> ((JobMgr)r).getJobPermission(jobId));
    }

    public Collection getJobACL(final String jobId) throws PSEException
    {
        return list(job(r -> ((JobMgr)r).getJobACL(jobId)));
    }

    public void setJobACL(final String jobId, final Collection acl) throws PSEException
    {
        // A non-null ACL is passed on as a new ArrayList, whatever Collection type the caller
        // used; null stays null.
        job(r -> {
            ((JobMgr)r).setJobACL(jobId, (acl == null) ? null : new ArrayList(acl));
            return null;
        });
    }

    public JobStatusValue getJobStatus(final String jobId) throws PSEException
    {
        return (JobStatusValue)job(r -> ((JobMgr)r).getJobStatus(jobId));
    }

    public void setJobName(final String jobId, final String newName) throws PSEException
    {
        job(r -> {
            ((JobMgr)r).setJobName(jobId, newName);
            return null;
        });
    }

    public WorkItemSummary getJobWorkItemSummary(final String jobId)
        throws JobException, JobNotFoundException, PSEException
    {
        return (WorkItemSummary)job(r -> ((JobMgr)r).getJobWorkItemSummary(jobId));
    }

    /**
     * The server keeps the view data of the job with the given id.
     */
    public void saveJobViewData(final String jobId, final JobViewData viewData) throws PSEException
    {
        job(r -> {
            ((JobMgr)r).saveJobViewData(jobId, viewData);
            return null;
        });
    }

    public ModelCustomizeResult customizeModel(final ModelCustomizeInfo modelCustInfo) throws PSEException
    {
        // Checked before the server is contacted, so a missing model fails as an illegal argument.
        if (modelCustInfo == null || modelCustInfo.getModelBytes() == null) {
            throw new PSEIllegalArgumentException(new IString(CLASS, -1, "No model to customize was given."));
        }
        // Only the model bytes and the customization data are taken from the info object; the
        // first argument is null and the last is 0.
        return (ModelCustomizeResult)job(r -> ((JobMgr)r).customizeModel(null, modelCustInfo.getModelBytes(),
            modelCustInfo.getCustomizationData(), 0));
    }

    // --------------------------------------------------------------------------------------
    // job monitoring over JMS

    /**
     * A new JMS monitor for the listener of the RunInfo, whose topic the RunInfo then carries;
     * null if the RunInfo has no listener.
     */
    private Monitor monitorFor(RunInfo ri) throws PSEException
    {
        // Without a listener, no JMS resources are opened and the RunInfo is left unchanged.
        if (ri == null || ri.getJobMonitorListener() == null) {
            return null;
        }
        // The listener goes both into the JMS monitor and into the mirror list, keeping the two in
        // step.
        Monitor m = new Monitor(newMonitor());
        m.impl.addListener(ri.getJobMonitorListener());
        m.listeners.add(ri.getJobMonitorListener());
        try {
            // If the topic cannot be set, the monitor just opened is closed before the exception
            // leaves, so no monitor is left open without an owner.
            ri.setJmsMonitor(m.impl.getTopic());
        }
        catch (Exception e) {
            m.impl.close();
            throw new PSEException(e, new IString(CLASS, -1, "The job monitor topic cannot be passed to the server."));
        }
        return m;
    }

    private JobMonitorImpl newMonitor() throws PSEException
    {
        try {
            // Opens the monitor with the naming context of the profile's server.
            return new JobMonitorImpl(getInitialContext());
        }
        catch (PSEException e) {
            // Rethrown unchanged so it is not wrapped twice. Any other failure, including a
            // runtime one, is wrapped in a PSEException.
            throw e;
        }
        catch (Exception e) {
            throw new PSEException(e, new IString(CLASS, -1, "Cannot open a job monitor: {0}", e.toString()));
        }
    }

    /**
     * Keeps the monitor of a job; a monitor the job had already is closed.
     */
    private void register(String jobId, Monitor m)
    {
        // A null monitor comes from a RunInfo without a listener, so there is nothing to keep.
        if (m == null) {
            return;
        }
        Monitor old;
        // The map is read and replaced under its lock, so concurrent calls for one job see a
        // single filed monitor.
        synchronized (monitors) {
            old = monitors.get(jobId);
            if (old != null) {
                // the listeners of both stay with the job
                for (JobMonitorListener l : old.listeners) {
                    // A listener the new monitor already has is skipped, so it is not added to it
                    // twice.
                    if (!m.listeners.contains(l)) {
                        m.listeners.add(l);
                        m.impl.addListener(l);
                    }
                }
            }
            monitors.put(jobId, m);
        }
        // The old monitor is taken off the server and closed after the lock is released, so the
        // remote call does not hold up other monitor operations.
        if (old != null) {
            removeServerMonitor(jobId, old);
        }
    }

    private void removeServerMonitor(final String jobId, Monitor m)
    {
        try {
            // The server is told of the topic in the serializable form JMSUtil gives.
            final Object topic = JMSUtil.getSerializableTopic(m.impl.getTopic());
            job(r -> {
                ((JobMgr)r).removeJobMonitor(jobId, topic);
                return null;
            });
        }
        catch (Exception e) {
            // A failure to reach the server is only logged at INFO level; the local monitor is
            // closed either way.
            SysLog.log(Log.INFO, e, new IString(CLASS, -1, "The job monitor of job {0} could not be removed.", jobId));
        }
        m.impl.close();
    }

    /**
     * Closes only the local monitor and does not tell the server. It is used once jobs have been
     * deleted.
     */
    private void closeMonitor(String jobId)
    {
        Monitor m;
        synchronized (monitors) {
            m = monitors.remove(jobId);
        }
        if (m != null) {
            m.impl.close();
        }
    }

    /**
     * The listener receives the job's events over JMS from now on.
     */
    public void addJobMonitorListener(final String jobId, JobMonitorListener listener) throws PSEException
    {
        // Both arguments are checked before anything is opened.
        if (jobId == null || listener == null) {
            throw new PSEIllegalArgumentException(new IString(CLASS, -1, "A job monitor needs a job id and a listener."));
        }
        // If the job already has a monitor, the listener joins it with no new topic and no server
        // call. Adding the same listener again does nothing.
        synchronized (monitors) {
            Monitor m = monitors.get(jobId);
            if (m != null) {
                if (!m.listeners.contains(listener)) {
                    m.listeners.add(listener);
                    m.impl.addListener(listener);
                }
                return;
            }
        }
        // Otherwise a new monitor is opened outside the lock, because the server call below is
        // remote. register then files it and takes over the listeners of any monitor filed for the
        // job meanwhile.
        Monitor m = new Monitor(newMonitor());
        m.listeners.add(listener);
        m.impl.addListener(listener);
        try {
            // The server is asked to publish this job's events to the new topic. The monitor is
            // registered only after the server accepts.
            final Object topic = JMSUtil.getSerializableTopic(m.impl.getTopic());
            job(r -> {
                ((JobMgr)r).addJobMonitor(jobId, topic);
                return null;
            });
        }
        catch (PSEException e) {
            // On failure the monitor is closed and never registered, so the map stays unchanged.
            m.impl.close();
            throw e;
        }
        catch (Exception e) {
            // Other failures, such as failing to get the topic, are wrapped in a PSEException that
            // names the job.
            m.impl.close();
            throw new PSEException(e, new IString(CLASS, -1, "Cannot monitor job {0}.", jobId));
        }
        register(jobId, m);
    }

    /**
     * The listener receives no more events of the job; the job's monitor is closed with its last
     * listener.
     */
    public void removeJobMonitorListener(String jobId, JobMonitorListener listener) throws PSEException
    {
        Monitor m;
        synchronized (monitors) {
            m = monitors.get(jobId);
            // A job without a monitor is ignored.
            if (m == null) {
                return;
            }
            m.listeners.remove(listener);
            m.impl.removeListener(listener);
            // Other listeners remain, so the monitor stays registered and the server keeps
            // publishing to it.
            if (!m.listeners.isEmpty()) {
                return;
            }
            // The last listener is gone, so the job leaves the map under the lock, and the server
            // is told to stop publishing after the lock is released.
            monitors.remove(jobId);
        }
        removeServerMonitor(jobId, m);
    }

    /**
     * Closes the job monitors and forgets the connection.
     */
    public void resetConnection() throws PSEException
    {
        // The monitors are taken out under the lock and closed after it, locally only, with no
        // server calls.
        List<Monitor> all;
        synchronized (monitors) {
            all = new ArrayList<Monitor>(monitors.values());
            monitors.clear();
        }
        for (Monitor m : all) {
            m.impl.close();
        }
        // Cleared under the same lock that getUserId, getSystemProperties and
        // getPublicKeyDescriptor use, so the next of those calls asks the server again.
        synchronized (this) {
            userId = null;
            systemProperties = null;
            publicKey = null;
        }
        // The superclass forgets the connection last, after the monitors opened with its naming
        // context are closed.
        super.resetConnection();
    }

    // --------------------------------------------------------------------------------------
    // logs

    public Collection getLogsForJob(final String jobId) throws PSEException
    {
        return list(log(r -> ((JobLogMgr)r).getLogsForJob(jobId)));
    }

    public Collection getLogsForWI(final String wiId) throws PSEException
    {
        return list(log(r -> ((JobLogMgr)r).getLogsForWI(wiId)));
    }

    public Collection getLogsEarlierThan(final String timestamp) throws PSEException
    {
        // The timestamp is passed to the server as the given string, without being parsed here.
        return list(log(r -> ((JobLogMgr)r).getLogsEarlierThan(timestamp)));
    }

    public Collection getLogsLaterThan(final String timestamp) throws PSEException
    {
        return list(log(r -> ((JobLogMgr)r).getLogsLaterThan(timestamp)));
    }

    public Collection getLogsSevereThan(final String jobId, final int level) throws PSEException
    {
        return list(log(r -> ((JobLogMgr)r).getLogsSevereThan(jobId, level)));
    }

    public Collection getLastNLogs(final String jobId, final int lastN) throws PSEException
    {
        return list(log(r -> ((JobLogMgr)r).getLastNLogs(jobId, lastN)));
    }

    public void writeLog(final JobLogValue logValue) throws PSEException
    {
        log(r -> {
            ((JobLogMgr)r).writeLog(logValue);
            return null;
        });
    }

    // --------------------------------------------------------------------------------------
    // partners

    public List getPartnerProfileList() throws PSEException
    {
        // Partner lists have their own null check because the answer is cast to List rather than
        // Collection. A null answer becomes an empty ArrayList.
        Object o = partner(r -> ((RemoteMgr)r).getPartnerProfileList());
        return (o == null) ? new ArrayList() : (List)o;
    }

    public PartnerInfoValue addPartnerProfile(final PartnerInfoValue partnerinfo) throws PSEException
    {
        return (PartnerInfoValue)partner(r -> ((RemoteMgr)r).addPartnerProfile(partnerinfo));
    }

    public void addUserMap(final PartnerInfoId key, final PartnerUserMap usermap) throws PSEException
    {
        partner(r -> {
            ((RemoteMgr)r).addUserMap(key, usermap);
            return null;
        });
    }

    public void deleteUserMap(final PartnerInfoId partnerinfoid, final String maplist) throws PSEException
    {
        partner(r -> {
            ((RemoteMgr)r).deleteUserMap(partnerinfoid, maplist);
            return null;
        });
    }

    public PartnerInfoValue updatePartnerProfile(final PartnerInfoValue partnerinfo) throws PSEException
    {
        return (PartnerInfoValue)partner(r -> ((RemoteMgr)r).updatePartnerProfile(partnerinfo));
    }

    public void deletePartnerProfile(final PartnerInfoId partnerinfoid) throws PSEException
    {
        partner(r -> {
            ((RemoteMgr)r).deletePartnerProfile(partnerinfoid);
            return null;
        });
    }

    public List getPartnerLibList(final String partnerName) throws PSEException
    {
        Object o = partner(r -> ((RemoteMgr)r).getPartnerLibList(partnerName));
        return (o == null) ? new ArrayList() : (List)o;
    }

    /**
     * The server gives the model interface serialized.
     */
    public ModelInterface getPartnerModelInterface(final String partnerName, final String libName,
        final Version wiType) throws PSEException
    {
        // The version is sent in its string form, or null when none is given.
        byte[] data = (byte[])partner(r -> ((RemoteMgr)r).getPartnerModelInterface(partnerName, libName,
            (wiType == null) ? null : wiType.toString()));
        // No data from the server means no interface, and that is not an error.
        if (data == null) {
            return null;
        }
        try {
            // Java deserialization of the bytes; the stream is closed even when readObject fails.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return (ModelInterface)in.readObject();
            }
            finally {
                in.close();
            }
        }
        catch (Exception e) {
            // Any failure is reported as one PSEException naming the library and the partner. This
            // includes an unknown class or a ClassCastException when the object is not a
            // ModelInterface.
            throw new PSEException(e, new IString(CLASS, -1,
                "The model interface of {0} from partner {1} cannot be read.", libName, partnerName));
        }
    }

    // --------------------------------------------------------------------------------------
    // files

    /**
     * Only a file kept by this client can be made here: the data are copied to a file of the
     * client's temporary directory and a file data handler refers to it. The server takes no
     * uploads, so a file created on the server is not supported.
     */
    public DataHandler createJobInputFile(String jobId, InputStream in, boolean createdOnServer)
        throws JobNotFoundException, PSEException
    {
        // A stream has no file name, so null is passed and the handler gets the temporary file's
        // own name.
        return createJobInputFile(jobId, in, createdOnServer, null);
    }

    private DataHandler createJobInputFile(String jobId, InputStream in, boolean createdOnServer, String name)
        throws PSEException
    {
        // Checked before the job is asked for or any data is read.
        if (createdOnServer) {
            throw new NotSupportedException(new IString(CLASS, -1,
                "The server takes no uploaded input files; use a file kept by this client."));
        }
        // Asked first, so a failing status call stops the method before any file is written.
        getJobStatus(jobId); // the job must exist
        File target;
        try {
            // One directory per job under the local temporary directory. The id goes through
            // scrubFileName before it becomes part of the path.
            File dir = new File(IOUtil.getLocalTempDirectory(), "jobinputs" + File.separator + IOUtil.scrubFileName(jobId));
            IOUtil.mkdirs(dir);
            // createTempFile picks a new unique name, so several inputs of one job do not
            // overwrite each other.
            target = File.createTempFile("input", ".dat", dir);
            OutputStream out = new FileOutputStream(target);
            try {
                IOUtil.copyStream(in, out);
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            throw new PSEException(e, new IString(CLASS, -1, "Failed to store an input file of job {0}.", jobId));
        }
        try {
            // The handler is the runtime class of the file-handler metamodel, and it refers to the
            // stored copy by absolute path.
            MetaModel mm = MetaModelManager.instance().lookupMetaModel(EsiTypes.FILE_HANDLER);
            DataHandler dh = (DataHandler)mm.getRuntimeClassInstance(DataHandler.class);
            dh.setResourceName(target.getAbsolutePath());
            // The caller's file name when one is known, as from the File overload; otherwise the
            // temporary name, such as input123.dat.
            dh.setOriginalFileName((name == null) ? target.getName() : name);
            return dh;
        }
        catch (Exception e) {
            throw new PSEException(e, new IString(CLASS, -1, "No file data handler is available."));
        }
    }

    public DataHandler createJobInputFile(String jobId, File f, boolean createdOnServer)
        throws JobNotFoundException, PSEException
    {
        InputStream in;
        // An unreadable file is reported before the job is checked.
        try {
            in = new FileInputStream(f);
        }
        catch (IOException e) {
            throw new PSEException(e, new IString(CLASS, -1, "Cannot read the input file {0}.", f));
        }
        try {
            return createJobInputFile(jobId, in, createdOnServer, f.getName());
        }
        finally {
            // The stream this overload opened is always closed here, and the File's name becomes
            // the handler's original file name.
            try {
                in.close();
            }
            catch (IOException e) {
                // read already
            }
        }
    }

    /**
     * The archive is written to a temporary file whose URI is the handle the server imports.
     */
    public JobInfoValue importJob(InputStream jobSourceZipStream, final ImportOptions importOptions)
        throws PSEException
    {
        // A null stream is rejected before any temporary file is made.
        if (jobSourceZipStream == null) {
            throw new PSEIllegalArgumentException(new IString(CLASS, -1, "No job results stream was given."));
        }
        File tmp = null;
        try {
            // The archive goes to a temporary .zrf file in the local temporary directory, and the
            // file's file: URI becomes the handle.
            tmp = File.createTempFile("import", ".zrf", IOUtil.getLocalTempDirectory());
            OutputStream out = new FileOutputStream(tmp);
            try {
                IOUtil.copyStream(jobSourceZipStream, out);
            }
            finally {
                out.close();
            }
            final String handle = tmp.toURI().toString();
            return (JobInfoValue)job(r -> ((JobMgr)r).importJob(handle, importOptions));
        }
        catch (IOException e) {
            throw new PSEException(e, new IString(CLASS, -1, "Failed to pass the job results to the server."));
        }
        finally {
            // Deleted whether the server call returns or fails, so the file exists only while
            // importJob is running.
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    /**
     * The server gives the latest import of the original job (from any system); it counts if the
     * user (any user when null) was the one who imported it.
     */
    public ImportInfoValue getImportDetailsByOrigJobId(final String userId, final String origJobId)
        throws PSEException
    {
        // The server is asked with null as the second argument; the user check is done here.
        ImportInfoValue info = (ImportInfoValue)job(r -> ((JobMgr)r).getImportDetailsByOrigJobId(origJobId, null));
        if (info == null || userId == null) {
            return info;
        }
        // One more call fetches the imported job without details so its user can be compared. If
        // getJob returns null, the details are withheld.
        JobInfoValue imported = getJob(info.getJobId(), false);
        // equals is case-sensitive, so a user id that differs only in case gets null.
        return (imported != null && userId.equals(imported.getUser())) ? info : null;
    }

    /**
     * The server gives the handle (URI) of the archive it wrote; it is opened here.
     */
    public InputStream exportJob(final String jobId, final ExportOptions exportOptions) throws PSEException
    {
        String handle = (String)job(r -> ((JobMgr)r).exportJob(jobId, exportOptions));
        if (handle == null) {
            throw new PSEException(new IString(CLASS, -1, "The server gave no archive of job {0}.", jobId));
        }
        try {
            // The handle is read as a URI and opened as a URL, which works for schemes the JVM has
            // handlers for, such as file:. The caller receives the open stream and closes it.
            return URI.create(handle).toURL().openStream();
        }
        catch (Exception e) {
            throw new PSEException(e, new IString(CLASS, -1, "Cannot read the archive {0} of job {1}.", handle, jobId));
        }
    }

    // --------------------------------------------------------------------------------------
    // stations and the system

    public StationInfoValue getStation(final String stationName) throws PSEException
    {
        return (StationInfoValue)station(r -> ((StationMgr)r).getStation(stationName));
    }

    public StationInfoValue getStationById(final String stationId) throws PSEException
    {
        return (StationInfoValue)station(r -> ((StationMgr)r).getStationById(stationId));
    }

    public Collection<StationInfoValue> getStationList(final boolean includeDefaults) throws PSEException
    {
        return list(station(r -> ((StationMgr)r).getStationList(includeDefaults)));
    }

    public void shutdownStation(final String stationId) throws PSEException
    {
        // The second argument is always false here.
        station(r -> {
            ((StationMgr)r).shutdownStation(stationId, false);
            return null;
        });
    }

    /**
     * The server has no call to start a station; it is started on its own host.
     */
    public void restartStation(String stationId) throws PSEException
    {
        // The station is looked up first, so an exception from that lookup is thrown instead of
        // the not-supported one. Otherwise the call always ends with NotSupportedException.
        getStationById(stationId);
        throw new NotSupportedException(new IString(CLASS, -1,
            "The server cannot restart station {0}; start it on its host.", stationId));
    }

    public void deleteStation(final String stationName) throws PSEException
    {
        station(r -> {
            ((StationMgr)r).deleteStation(stationName);
            return null;
        });
    }

    public void deleteStationByID(final String stationID) throws PSEException
    {
        station(r -> {
            ((StationMgr)r).deleteStationByID(stationID);
            return null;
        });
    }

    public Collection getRunningWorkItems(final String id) throws PSEException
    {
        return list(admin(r -> ((AdminMgr)r).getRunningWorkItems(id)));
    }

    public ActiveSystemInfoValue getActiveSystemStatus(final String stationID) throws PSEException
    {
        return (ActiveSystemInfoValue)admin(r -> ((AdminMgr)r).getActiveSystemStatus(stationID));
    }

    public void setConnectionProfile(ConnectionProfile connectionProfile) throws PSEException
    {
        // The old connection's monitors and cached values are dropped before the new profile is
        // set, so nothing from the old server carries over.
        resetConnection();
        setProfile(connectionProfile);
    }

    public ConnectionProfile getConnectionProfile() throws PSEException
    {
        // The field is inherited from AbstractEJBWrapper.
        return connectionProfile;
    }

    /**
     * Pings the server.
     *
     * @return true if the server answers
     */
    public boolean isAvailable() throws PSEException
    {
        try {
            // Only a PSEException counts as unavailable; a runtime exception still propagates.
            invoke(JNDI_PING, r -> {
                ((Ping)r).ping();
                return null;
            });
            return true;
        }
        catch (PSEException e) {
            return false;
        }
    }

    public boolean isLocal() throws PSEException
    {
        return false;
    }

    /**
     * @return true once a call has reached the server
     */
    public boolean isInitialized() throws PSEException
    {
        return isConnected();
    }

    public BuildLevel getBuildLevel() throws PSEException
    {
        return (BuildLevel)admin(r -> ((AdminMgr)r).getBuildLevel());
    }

    /**
     * The user the server knows this connection by.
     */
    public String getUserId() throws PSEException
    {
        // The cache is checked under the lock, but the remote call runs outside it. Two threads
        // may both ask the server, and the answer stored last is kept.
        synchronized (this) {
            if (userId != null) {
                return userId;
            }
        }
        String id = (String)admin(r -> ((AdminMgr)r).getUserId());
        synchronized (this) {
            userId = id;
        }
        return id;
    }

    /**
     * The server's own properties, asked once unless refreshed.
     */
    public Properties getSystemProperties(boolean refresh) throws PSEException
    {
        // refresh=true skips the cache. Without it the cached object itself is returned, so later
        // callers see any change made to it.
        synchronized (this) {
            if (!refresh && systemProperties != null) {
                return systemProperties;
            }
        }
        // The server is always asked with true, whatever refresh was.
        Properties p = (Properties)admin(r -> ((AdminMgr)r).getSystemProperties(true));
        synchronized (this) {
            // A null answer is cached as an empty Properties, so a later call without refresh does
            // not ask again.
            systemProperties = (p == null) ? new Properties() : p;
            return systemProperties;
        }
    }

    public boolean isUserInRole(final String role) throws PSEException
    {
        // The server's boolean is boxed to pass through invoke and unboxed here.
        return ((Boolean)admin(r -> Boolean.valueOf(((AdminMgr)r).isUserInRole(role)))).booleanValue();
    }

    /**
     * The key the server publishes in its naming context; passwords sent to it are encrypted with
     * it.
     */
    public KeyDescriptor getPublicKeyDescriptor() throws PSEException
    {
        synchronized (this) {
            if (publicKey != null) {
                return publicKey;
            }
        }
        // The lambda returns the object it is handed, unchanged. For this name, getRemote below
        // supplies the naming-context object itself rather than a bean from a home.
        KeyDescriptor kd = (KeyDescriptor)invoke(JNDI_PUBLICKEY, r -> r);
        synchronized (this) {
            publicKey = kd;
        }
        return kd;
    }

    /**
     * The public key is a plain object of the naming context, not a home.
     */
    protected Object getRemote(String homeName) throws Exception
    {
        // For the public-key name, the looked-up object is returned directly; every other name
        // goes through the superclass's home lookup.
        if (JNDI_PUBLICKEY.equals(homeName)) {
            return lookupJNDI(homeName);
        }
        return super.getRemote(homeName);
    }

    public ACSDescriptor getACSDescriptor() throws PSEException
    {
        return (ACSDescriptor)admin(r -> ((AdminMgr)r).getACSDescriptor());
    }

    /**
     * Asks the server for its state every second until it is one of the given states or the time
     * is up. A server that cannot be reached is in the state its exception tells (not started or
     * stopped).
     */
    public boolean waitForServerState(int timeoutS, ServerState... states) throws PSEException, InterruptedException
    {
        // A negative timeout counts as 0, which still allows one check. Example: a timeoutS of 3
        // puts the deadline 3000 ms ahead.
        long deadline = System.currentTimeMillis() + 1000L * Math.max(0, timeoutS);
        while (true) {
            ServerState current;
            try {
                ACSDescriptor d = getACSDescriptor();
                // A missing descriptor or state is taken as RUNNING, since the server did answer.
                current = (d == null || d.getACSState() == null) ? ServerState.RUNNING : d.getACSState();
            }
            catch (PSEServerNotRunningException e) {
                // Other PSEExceptions are not caught and end the wait.
                current = e.getCurrState();
            }
            // When no states are given, the method waits for RUNNING.
            if (states == null || states.length == 0) {
                states = new ServerState[] { ServerState.RUNNING };
            }
            for (ServerState s : states) {
                if (s == current) {
                    return true;
                }
            }
            // The deadline is checked after the state, so a matching state on the last check still
            // returns true.
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            // Sleeps one second, or only the time left when that is less, but at least 1 ms; with
            // 400 ms left it sleeps 400 ms. An InterruptedException ends the wait.
            Thread.sleep(Math.min(1000L, Math.max(1L, deadline - System.currentTimeMillis())));
        }
    }
}
