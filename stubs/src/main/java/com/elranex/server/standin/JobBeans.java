/*
 * Stand-in for the session beans of the execution server (job, job log,
 * station, administration, partner, ping and result managers), which are not
 * part of this project. Each bean answers the remote interface of
 * com.elranex.system.pse.client with the server's local engine (a LocalPSE):
 * jobs, logs and the one station are the engine's, result rows are read from
 * the local result store, and job monitors publish the engine's job events to
 * the client's JMS topic (MonitorPublisher).
 */
package com.elranex.server.standin;

import com.elranex.common.BuildInfo;
import com.elranex.common.i18n.IString;
import com.elranex.common.jms.JMSUtil;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.BuildLevel;
import com.elranex.sdk.model.ModelCustomizeInfo;
import com.elranex.sdk.model.ModelCustomizeResult;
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
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.pse.PartnerInfoId;
import com.elranex.sdk.pse.PartnerInfoValue;
import com.elranex.sdk.pse.PartnerUserMap;
import com.elranex.sdk.pse.ServerState;
import com.elranex.sdk.pse.StateChange;
import com.elranex.sdk.pse.StationInfoValue;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.JobMonitorEvent;
import com.elranex.sdk.runtime.JobMonitorListener;
import com.elranex.sdk.runtime.JobViewData;
import com.elranex.sdk.runtime.RunInfo;
import com.elranex.sdk.runtime.WorkItemSummary;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.version.Version;
import com.elranex.system.pse.client.AdminMgr;
import com.elranex.system.pse.client.JobLogMgr;
import com.elranex.system.pse.client.JobMgr;
import com.elranex.system.pse.client.Ping;
import com.elranex.system.pse.client.RemoteMgr;
import com.elranex.system.pse.client.ResultMgr;
import com.elranex.system.pse.client.StationMgr;
import com.elranex.system.sdk.frapi.LocalResultStore;
import com.elranex.system.sdk.runtime.LocalPSE;
import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.jms.DeliveryMode;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * Answers the job, job log, station, administration, partner, ping and result interfaces from the
 * server's local engine, and sends job events to client topics; the shared base Bean answers the
 * javax.ejb.EJBObject methods itself instead of through an EJB container, and in places it does
 * less than an object made by a container does.
 */
final class JobBeans
{
    private static final transient Class CLASS = JobBeans.class;

    private JobBeans()
    {
    }

    /**
     * The methods of EJBObject are answered by RemoteHandler; a bean only implements the
     * business methods.
     */
    abstract static class Bean implements EJBObject
    {
        final StandInServer server;

        Bean(StandInServer server)
        {
            this.server = server;
        }

        LocalPSE engine()
        {
            return server.getEngine();
        }

        /**
         * Throws here, whereas an EJBObject made by an EJB container returns the home interface of
         * its bean.
         */
        public EJBHome getEJBHome() throws RemoteException
        {
            throw new RemoteException("answered by the container");
        }

        public Object getPrimaryKey() throws RemoteException
        {
            throw new RemoteException("answered by the container");
        }

        /**
         * Does nothing here, whereas remove on an EJBObject made by an EJB container asks the
         * container to remove the session object.
         */
        public void remove() throws RemoteException
        {
        }

        /**
         * Throws here, whereas an EJBObject made by an EJB container returns a serializable handle
         * that can later give back a reference to the object.
         */
        public Handle getHandle() throws RemoteException
        {
            throw new RemoteException("answered by the container");
        }

        public boolean isIdentical(EJBObject obj) throws RemoteException
        {
            return obj == this;
        }
    }

    // ------------------------------------------------------------------------------------------
    // job monitors

    /** "jobId topicName" -> publisher, for every job monitor of the server */
    private static final Map<String, MonitorPublisher> PUBLISHERS = new HashMap<String, MonitorPublisher>();

    /**
     * Publishes the events of a job of the engine to a client's topic: work item and job state
     * changes as StateChange, log entries as JobLogValue, other events as they are.
     */
    static final class MonitorPublisher implements JobMonitorListener
    {
        private final String key;
        private final String jobId;
        private Session session;
        private MessageProducer producer;
        private final LocalPSE engine;

        MonitorPublisher(StandInServer server, String jobId, Object serializedTopic) throws Exception
        {
            this.jobId = jobId;
            this.engine = server.getEngine();
            session = server.getJMSConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = JMSUtil.restoreSerializableTopic(session, serializedTopic);
            producer = session.createProducer(topic);
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            key = jobId + " " + topic.getTopicName();
        }

        public void jobEvent(JobMonitorEvent e)
        {
            Serializable body;
            if (e.getEventType() == JobMonitorEvent.TYPE_WORKITEM || e.getEventType() == JobMonitorEvent.TYPE_JOB) {
                body = new StateChange(e.getJobId(), e.getWorkItemId(), e.getCompName(), e.getStatus(),
                    e.getCompletionCode(), e.getDuration());
            }
            else if (e.getEventType() == JobMonitorEvent.TYPE_LOG && e.getLogEntry() != null) {
                body = e.getLogEntry();
            }
            else {
                body = e;
            }
            try {
                synchronized (this) {
                    if (producer == null) {
                        return;
                    }
                    producer.send(session.createObjectMessage(body));
                }
            }
            catch (Exception ex) {
                // the client has gone (its topic was deleted) or the server stopped
                SysLog.log(Log.INFO, ex, new IString(CLASS, -1, "Job monitor of job {0} closed.", jobId));
                close();
            }
        }

        void close()
        {
            synchronized (PUBLISHERS) {
                PUBLISHERS.remove(key);
            }
            try {
                engine.removeJobMonitorListener(jobId, this);
            }
            catch (Exception e) {
                // the job is gone
            }
            synchronized (this) {
                if (session != null) {
                    try {
                        session.close();
                    }
                    catch (Exception e) {
                        // closed already
                    }
                }
                session = null;
                producer = null;
            }
        }
    }

    private static void addMonitor(StandInServer server, String jobId, Object serializedTopic) throws PSEException
    {
        MonitorPublisher p;
        try {
            p = new MonitorPublisher(server, jobId, serializedTopic);
        }
        catch (Exception e) {
            throw new PSEException(e, new IString(CLASS, -1, "The monitor topic of job {0} cannot be used.", jobId));
        }
        synchronized (PUBLISHERS) {
            if (PUBLISHERS.containsKey(p.key)) {
                p.close();
                return;
            }
            PUBLISHERS.put(p.key, p);
        }
        try {
            server.getEngine().addJobMonitorListener(jobId, p);
        }
        catch (PSEException e) {
            p.close();
            throw e;
        }
    }

    /**
     * A job with a monitor topic in its RunInfo gets a publisher to it.
     */
    private static void addMonitor(StandInServer server, String jobId, RunInfo ri) throws PSEException
    {
        Object topic = null;
        if (ri != null) {
            try {
                Session s = server.getJMSConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
                try {
                    topic = ri.getJmsMonitor(s);
                }
                finally {
                    s.close();
                }
            }
            catch (Exception e) {
                throw new PSEException(e, new IString(CLASS, -1, "The monitor topic of job {0} cannot be read.", jobId));
            }
        }
        if (topic != null) {
            addMonitor(server, jobId, topic);
        }
    }

    // ------------------------------------------------------------------------------------------
    // beans

    static final class JobMgrBean extends Bean implements JobMgr
    {
        private final String user;

        JobMgrBean(StandInServer server, String user)
        {
            super(server);
            this.user = user;
        }

        public Collection getJobList(String userName) throws PSEException
        {
            return engine().getJobList(userName);
        }

        public Collection getJobList(String userName, String jobName, Version jobVersion) throws PSEException
        {
            return engine().getJobList(userName, jobName, jobVersion);
        }

        public void deleteJob(String jobId) throws PSEException
        {
            engine().deleteJob(jobId);
        }

        public PSEException[] deleteJobs(String[] jobIds) throws PSEException
        {
            return engine().deleteJobList(jobIds);
        }

        public void cancelJob(String jobId) throws PSEException
        {
            engine().cancelJob(jobId);
        }

        public JobInfoValue getJob(String jobId, boolean includeInputs) throws PSEException
        {
            return engine().getJob(jobId, includeInputs);
        }

        public Collection getJobList() throws PSEException
        {
            return engine().getJobList(user);
        }

        /**
         * The results of this server's jobs are result rows, read through the result manager.
         */
        public Context getJobResults(String jobId) throws PSEException
        {
            engine().getJobStatus(jobId);
            throw new NotSupportedException(new IString(CLASS, -1,
                "This server gives the results of job {0} as result rows (ResultMgr).", jobId));
        }

        public JobInfoValue createJob(RunInfo jobDetails) throws PSEException
        {
            return createJob(jobDetails, null, null, null, null);
        }

        /**
         * The second argument, if given, is the time (milliseconds) before the job expires.
         */
        public JobInfoValue createJob(RunInfo jobDetails, String timeout, String arg3, String arg4, String arg5)
            throws PSEException
        {
            long timeoutMillis = 0;
            if (timeout != null) {
                try {
                    timeoutMillis = Long.parseLong(timeout.trim());
                }
                catch (NumberFormatException e) {
                    timeoutMillis = 0;
                }
            }
            JobInfoValue job = engine().createJob(jobDetails, timeoutMillis);
            addMonitor(server, job.getId(), jobDetails);
            return job;
        }

        public Collection getJobList(String userName, Version jobFamilyVersion) throws PSEException
        {
            return engine().getJobList(userName, jobFamilyVersion);
        }

        public Collection getJobList(int count) throws PSEException
        {
            List all = new ArrayList(engine().getJobList(user));
            if (count >= 0 && all.size() > count) {
                all = new ArrayList(all.subList(all.size() - count, all.size()));
            }
            return all;
        }

        public void pauseJob(String jobId) throws PSEException
        {
            engine().pauseJob(jobId);
        }

        public void resumeJob(String jobId) throws PSEException
        {
            engine().resumeJob(jobId);
        }

        public String getJobPermission(String jobId) throws PSEException
        {
            return engine().getJobPermission(jobId);
        }

        public Collection getJobACL(String jobId) throws PSEException
        {
            return engine().getJobACL(jobId);
        }

        public void setJobACL(String jobId, Collection collection) throws PSEException
        {
            engine().setJobACL(jobId, collection);
        }

        public void addJobMonitor(String jobId, Object jaxMsg) throws PSEException
        {
            engine().getJobStatus(jobId); // the job must exist
            addMonitor(server, jobId, jaxMsg);
        }

        public void removeJobMonitor(String jobId, Object jaxMsg) throws PSEException
        {
            String topicName;
            try {
                topicName = ((Topic)jaxMsg).getTopicName();
            }
            catch (Exception e) {
                topicName = String.valueOf(jaxMsg);
            }
            MonitorPublisher p;
            synchronized (PUBLISHERS) {
                p = PUBLISHERS.get(jobId + " " + topicName);
            }
            if (p != null) {
                p.close();
            }
        }

        public void setJobName(String jobId, String newName) throws PSEException
        {
            engine().setJobName(jobId, newName);
        }

        public Collection getJobList(String userName, String jobFamName, String jobFamVer, Date createdAfter,
            Date createdBefore, Integer numJobs) throws JobException, PSEException
        {
            Collection jobs = engine().getJobList(userName, jobFamName, null, createdAfter, createdBefore,
                (numJobs == null) ? 0 : numJobs.intValue(), true);
            return filterVersion(jobs, jobFamVer);
        }

        public Collection<JobInfoValue> getJobList(String userName, String jobName, String jobVersion, String status,
            String origJobId, Long origWkstationId, Date createdAfter, Date createdBefore, Integer from, Integer maxNum)
            throws JobException, PSEException
        {
            Collection<JobInfoValue> jobs = engine().getJobList(userName, null, status, jobName, null, null,
                createdAfter, createdBefore, from, maxNum, Boolean.TRUE);
            List<JobInfoValue> result = new ArrayList<JobInfoValue>();
            for (JobInfoValue j : filterVersion(jobs, jobVersion)) {
                if (origJobId != null) {
                    ImportInfoValue ii = j.getImportInfoValue();
                    if (ii == null || !origJobId.equals(ii.getOrigJobId())) {
                        continue;
                    }
                }
                result.add(j);
            }
            return result;
        }

        private static List<JobInfoValue> filterVersion(Collection jobs, String version)
        {
            List<JobInfoValue> result = new ArrayList<JobInfoValue>();
            for (Object o : jobs) {
                JobInfoValue j = (JobInfoValue)o;
                if (version == null || version.length() == 0
                        || (j.getModelVersion() != null && version.equals(j.getModelVersion().toString()))) {
                    result.add(j);
                }
            }
            return result;
        }

        /**
         * The handle is the URI of an archive this server can read.
         */
        public JobInfoValue importJob(String fileHandle, ImportOptions options) throws PSEException
        {
            InputStream in;
            try {
                in = URI.create(fileHandle).toURL().openStream();
            }
            catch (Exception e) {
                throw new PSEException(e, new IString(CLASS, -1, "Cannot read the job archive {0}.", fileHandle));
            }
            try {
                return engine().importJob(in, options);
            }
            finally {
                try {
                    in.close();
                }
                catch (Exception e) {
                    // read already
                }
            }
        }

        public ImportInfoValue getImportDetailsByOrigJobId(String jobId, String wkstationId) throws PSEException
        {
            return engine().getImportDetailsByOrigJobId(null, jobId);
        }

        /**
         * Writes the archive to the server's export folder and gives its URI.
         */
        public String exportJob(String jobId, ExportOptions options) throws PSEException
        {
            File f;
            try {
                f = File.createTempFile(jobId + "-", ".zrf", server.getExportDir());
            }
            catch (Exception e) {
                throw new PSEException(e, new IString(CLASS, -1, "Cannot write the archive of job {0}.", jobId));
            }
            engine().exportJob(jobId, f, options);
            return f.toURI().toString();
        }

        public JobInfoValue runJob(String jobId, RunInfo runInfo)
            throws JobNotFoundException, JobStateException, PSEException
        {
            addMonitor(server, jobId, runInfo);
            if (runInfo == null) {
                engine().runJob(jobId);
                return engine().getJob(jobId, false);
            }
            return engine().runJob(jobId, runInfo);
        }

        public JobStatusValue getJobStatus(String jobId) throws PSEException
        {
            return engine().getJobStatus(jobId);
        }

        public WorkItemSummary getJobWorkItemSummary(String jobId) throws PSEException
        {
            return engine().getJobWorkItemSummary(jobId);
        }

        public ModelCustomizeResult customizeModel(String modelName, byte[] modelUpdate, VariableCollection vars,
            int fileInList) throws PSEException
        {
            RtVariableCollection data = null;
            if (vars instanceof RtVariableCollection) {
                data = (RtVariableCollection)vars;
            }
            else if (vars != null) {
                try {
                    data = new RtVariableCollection(vars.getList());
                }
                catch (Exception e) {
                    throw new PSEException(e, new IString(CLASS, -1, "The customization data cannot be read."));
                }
            }
            return engine().customizeModel(new ModelCustomizeInfo(modelUpdate, data));
        }

        /**
         * The first argument is the id of the job whose view data are kept.
         */
        public void saveJobViewData(String jobId, JobViewData viewData) throws PSEException
        {
            engine().saveJobViewData(jobId, viewData);
        }
    }

    static final class JobLogMgrBean extends Bean implements JobLogMgr
    {
        JobLogMgrBean(StandInServer server)
        {
            super(server);
        }

        public Collection getLogsForJob(String jobId) throws PSEException
        {
            return engine().getLogsForJob(jobId);
        }

        public Collection getLogsForWI(String wiId) throws PSEException
        {
            return engine().getLogsForWI(wiId);
        }

        public Collection getLogsEarlierThan(String timestamp) throws PSEException
        {
            return engine().getLogsEarlierThan(timestamp);
        }

        public Collection getLogsLaterThan(String timestamp) throws PSEException
        {
            return engine().getLogsLaterThan(timestamp);
        }

        public Collection getLogsSevereThan(String jobId, int severity) throws PSEException
        {
            return engine().getLogsSevereThan(jobId, severity);
        }

        public Collection getLastNLogs(String jobId, int count) throws PSEException
        {
            return engine().getLastNLogs(jobId, count);
        }

        public void writeLog(JobLogValue log) throws PSEException
        {
            engine().writeLog(log);
        }
    }

    static final class StationMgrBean extends Bean implements StationMgr
    {
        StationMgrBean(StandInServer server)
        {
            super(server);
        }

        public StationInfoValue getStation(String stationName) throws PSEException
        {
            return engine().getStation(stationName);
        }

        public StationInfoValue getStationById(String stationId) throws PSEException
        {
            return engine().getStationById(stationId);
        }

        public Collection getStationList(boolean getRetired) throws PSEException
        {
            return new ArrayList(engine().getStationList(getRetired));
        }

        public void shutdownStation(String stationId, boolean checkFlagAndReturn) throws PSEException
        {
            engine().shutdownStation(stationId);
        }

        public void deleteStation(String stationId) throws PSEException
        {
            engine().deleteStation(stationId);
        }

        public void deleteStationByID(String stationId) throws PSEException
        {
            engine().deleteStationByID(stationId);
        }
    }

    static final class AdminMgrBean extends Bean implements AdminMgr
    {
        private final String user;

        AdminMgrBean(StandInServer server, String user)
        {
            super(server);
            this.user = user;
        }

        public BuildLevel getBuildLevel() throws PSEException
        {
            return new BuildInfo();
        }

        public String getUserId() throws PSEException
        {
            return user;
        }

        public Collection getRunningWorkItems(String name) throws PSEException
        {
            return new ArrayList(engine().getRunningWorkItems(name));
        }

        /**
         * The server's name and address, and the JVM's "fiper." properties.
         */
        public Properties getSystemProperties(boolean ourPropertiesOnly) throws PSEException
        {
            Properties p = new Properties();
            Properties sys = System.getProperties();
            for (String k : sys.stringPropertyNames()) {
                if (!ourPropertiesOnly || k.startsWith("fiper.")) {
                    p.setProperty(k, sys.getProperty(k));
                }
            }
            p.setProperty("fiper.server.name", server.getName());
            p.setProperty("fiper.server.address", server.getAddress());
            return p;
        }

        public ActiveSystemInfoValue getActiveSystemStatus(String systemId) throws PSEException
        {
            return engine().getActiveSystemStatus(systemId);
        }

        public boolean isUserInRole2(String role) throws PSEException
        {
            return isUserInRole(role);
        }

        /**
         * Every user of this server is a user (also of partner models); the user who runs the
         * server is also its administrator and may run stations.
         */
        public boolean isUserInRole(String role) throws PSEException
        {
            if (PSE.ROLE_USER.equals(role) || PSE.ROLE_B2BUSER.equals(role)) {
                return true;
            }
            return (PSE.ROLE_ADMIN.equals(role) || PSE.ROLE_STATION.equals(role))
                && user != null && user.equals(System.getProperty("user.name"));
        }

        public void ping() throws PSEException
        {
        }

        public ACSDescriptor getACSDescriptor() throws PSEException
        {
            return new ACSDescriptor(server.getName(), "Master", null, false, true, "none", "", "",
                server.getStartDate(), server.isRunning() ? ServerState.RUNNING : ServerState.STOPPED);
        }

        public Serializable benchmark(String msg) throws PSEException
        {
            return msg;
        }
    }

    static final class RemoteMgrBean extends Bean implements RemoteMgr
    {
        RemoteMgrBean(StandInServer server)
        {
            super(server);
        }

        public List getPartnerProfileList() throws PSEException
        {
            return engine().getPartnerProfileList();
        }

        public PartnerInfoValue addPartnerProfile(PartnerInfoValue partnerInfoValue) throws PSEException
        {
            return engine().addPartnerProfile(partnerInfoValue);
        }

        public PartnerInfoValue updatePartnerProfile(PartnerInfoValue partnerInfoValue) throws PSEException
        {
            return engine().updatePartnerProfile(partnerInfoValue);
        }

        public void deletePartnerProfile(PartnerInfoId partnerId) throws PSEException
        {
            engine().deletePartnerProfile(partnerId);
        }

        /**
         * This server keeps no partners.
         */
        public PartnerInfoValue getPartnerProfile(PartnerInfoId partnerId) throws PSEException
        {
            engine().getPartnerProfileList();
            throw new NotSupportedException(new IString(CLASS, -1, "This server keeps no partners."));
        }

        public void addUserMap(PartnerInfoId partnerId, PartnerUserMap userMap) throws PSEException
        {
            engine().addUserMap(partnerId, userMap);
        }

        public void deleteUserMap(PartnerInfoId partnerId, String pseUserId) throws PSEException
        {
            engine().deleteUserMap(partnerId, pseUserId);
        }

        public List getPartnerLibList(String sid) throws PSEException
        {
            return engine().getPartnerLibList(sid);
        }

        public byte[] getPartnerModelInterface(String sid, String lib, String revn) throws PSEException
        {
            engine().getPartnerModelInterface(sid, lib, null);
            throw new NotSupportedException(new IString(CLASS, -1, "This server keeps no partners."));
        }
    }

    static final class PingBean extends Bean implements Ping
    {
        PingBean(StandInServer server)
        {
            super(server);
        }

        public String getServerName() throws PSEException
        {
            return server.getName();
        }

        public void ping()
        {
        }
    }

    static final class ResultMgrBean extends Bean implements ResultMgr
    {
        ResultMgrBean(StandInServer server)
        {
            super(server);
        }

        public List getResultRows(String jobId, String[] componentPath, Boolean subflow) throws PSEException
        {
            try {
                return new ArrayList(LocalResultStore.getInstance().getRows(jobId, componentPath, subflow));
            }
            catch (Exception e) {
                throw new PSEException(e, new IString(CLASS, -1, "The results of job {0} cannot be read.", jobId));
            }
        }

        /**
         * A job is complete when the store was told its end; a job the store never heard of when
         * it is done (or unknown).
         */
        public boolean isJobComplete(String jobId) throws PSEException
        {
            LocalResultStore store = LocalResultStore.getInstance();
            if (store.isJobKnown(jobId)) {
                return store.isJobEnded(jobId);
            }
            try {
                return engine().getJobStatus(jobId).getStatus() == PSEUtils.JOB_STATUS_DONE;
            }
            catch (JobNotFoundException e) {
                return true;
            }
        }
    }
}
