package com.elranex.sdk.runtime;

import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.common.jms.JMSUtil;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.library.LibraryACLUtils;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.security.KeyDescriptor;
import com.elranex.sdk.security.PKIUtils;
import com.elranex.sdk.server.PropertyInfo;
import com.elranex.sdk.server.ServerDescriptor;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;
import com.elranex.system.pse.security.JobOwnerValue;
import com.elranex.system.sdk.runtime.ContextImpl;
import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.NamingException;

/**
 * This class contains all of the information needed to submit job.
 */
public class RunInfo implements Serializable {
    /**
     * Owner class passed to ResMgr and IString for localized messages.
     */
    private static final transient Class CLASS = RunInfo.class;
    /**
     * Changing this breaks reading of RunInfo objects serialized with the value 3.
     */
    static final long serialVersionUID = 3L;
    private boolean jobDbWriteEnabled = true;
    private String jobName;

    /**
     * When set from a DtModelManager this holds its zipped model XML.
     */
    private byte[] model;
    private String modelLibraryLocation;
    private Version modelLibraryVersion = Version.LATEST;
    private File modelDir = null;
    private int logLevel = 2;
    /**
     * Held in the form returned by JMSUtil.getSerializableTopic, since javax.jms.Topic is not
     * Serializable. getJmsMonitor rebuilds the Topic from it.
     */
    private Object jmsMonitor;
    private RtVariableCollection inputList = new RtVariableCollection();
    private boolean jobPausedOnSubmission = false;
    private JobOwnerValue jobOwnerValue;
    private String submissionHost = null;
    private List acList = null;
    // Transient: not serialized with the object.
    private transient JobMonitorListener jobMonitorListener = null;
    private String parentJobId;
    private long seedValue;
    private boolean useFixedSeed;
    private int exactLookupMode;
    private int exactLookupIgnoreFiles;

    /**
     * Shared by all instances in the JVM and advanced by every constructor, so default names are
     * numbered in creation order. With the default message the first one is "Job 1". The counter
     * is static and is not serialized.
     */
    private static int jobNum = 1;

    /**
     * Create new run information with default settings.
     */
    public RunInfo() throws PSEException {
        initDefaults();
    }

    /**
     * Sets job name and DB write setting; other methods also need to be called.
     *
     * @param jobName         job name.
     * @param jobDbWriteEnabled true to enable the writing to the job database.
     */
    public RunInfo(String jobName, boolean jobDbWriteEnabled)
            throws com.elranex.sdk.pse.PSEException {
        // Defaults are applied first so that the explicit arguments override them.
        initDefaults();
        setJobName(jobName);
        setJobDbWriteEnabled(jobDbWriteEnabled);
    }

    /**
     * Sets the the job name, jobDbWriteEnabled and the jobOwnerValue.
     *
     * @param jobName         job name.
     * @param jobDbWriteEnabled true to enable the writing to the job database.
     * @param jobOwnerValue   the job owner value information.
     */
    public RunInfo(String jobName, boolean jobDbWriteEnabled, JobOwnerValue jobOwnerValue)
            throws com.elranex.sdk.pse.PSEException {
        // Must precede initDefaults. buildDefaultJobCredentials keeps an owner value that is
        // already set, so the given owner is not replaced and no logon properties are read. A null
        // owner still gets default credentials.
        setJobOwnerValue(jobOwnerValue);
        initDefaults();
        setJobName(jobName);
        setJobDbWriteEnabled(jobDbWriteEnabled);
    }

    private void initDefaults() throws PSEException {
        // The preference falls back to 2, the same value as the field initializer.
        setLogLevel(PreferencesMgr.getInt("FIPER_RUNTIME", "logLevel", 2));
        setJobOwnerValue(buildDefaultJobCredentials());
        setSubmissionHost(Util.getNonFQLocalHostName());

        String aclString = PreferencesMgr.get("FIPER_ACL", "ACL_NEW_JOB_DEFAULT", "");
        if (aclString != null) {
            // An ACL preference that cannot be parsed is ignored, which leaves the ACL list null.
            try {
                setJobACL(LibraryACLUtils.aclStringToObjectList(aclString));
            } catch (Exception e) {}
        }
        // Consumes a number from jobNum even when the caller later sets its own name.
        int num;
        synchronized (CLASS) {
            num = jobNum++;
        }
        setJobName(ResMgr.getMessage(CLASS, 6742, "Job {0}", new Integer(num)));
        exactLookupMode = -1;
        exactLookupIgnoreFiles = 0x01000000;
    }

    public String getJobName() {
        return jobName;
    }

    /**
     * Sets the job name.
     *
     * @param n job name.
     */
    public void setJobName(String n) {
        jobName = n;
    }

    /**
     * Returns the parent job id (non-null if this job is a rerun)
     *
     * @return parent job id, or null if this is not a rerun.
     */
    public String getParentJobId() {
        return parentJobId;
    }

    /**
     * Sets the parent job id.
     *
     * @param parentJobId job id.
     */
    public void setparentJobId(String parentJobId) {
        // Any non-null id makes isRerunJob return true.
        this.parentJobId = parentJobId;
    }

    /**
     * Returns <code>true</code> if this job is a rerun.
     *
     * @return <code>true</code> if this job is a rerun.
     */
    public boolean isRerunJob() {
        return (parentJobId != null);
    }

    /**
     * Returns <code>true</code> if writing to the job database is enabled.
     *
     * @return <code>true</code> if writing to the job database is enabled.
     */
    public boolean isJobDbWriteEnabled() {
        return jobDbWriteEnabled;
    }

    /**
     * Sets the job db write enabled.
     *
     * @param g true to enable job db writes.
     */
    public void setJobDbWriteEnabled(boolean g) {
        jobDbWriteEnabled = g;
    }

    /**
     * Sets the model to the one held by the model manager.
     *
     * @param modelManager the model manager for the model to use for this job.
     */
    public void setModel(DtModelManager modelManager) throws DtModelException {
        try {
            // A VariableException from the model manager is rethrown as DtModelException with the
            // original as cause.
            setModel(modelManager.getZippedModelXml());
        } catch (VariableException e) {
            throw new DtModelException(e,
                    new IString(CLASS, 64815, "Failed to create model."));
        }
    }

    /**
     * Returns the model.
     *
     * @return model.
     */
    public byte[] getModel() {
        return model;
    }

    /**
     * Sets the model.
     *
     * @param model the model.
     */
    public void setModel(byte[] model) {
        this.model = model;
    }

    /**
     * Gets the model name. Same as {@link #getModelLibraryLocation}.
     *
     * @return model name.
     */
    public String getModelName() {
        // Model name and library location share one field, so setting either changes both getters.
        return modelLibraryLocation;
    }

    public String getModelLibraryLocation() {
        return modelLibraryLocation;
    }

    /**
     * Sets the model name. Same as {@link #setModelLibraryLocation}.
     *
     * @param n model name.
     */
    public void setModelName(String n) {
        modelLibraryLocation = n;
    }

    public void setModelLibraryLocation(String n) {
        modelLibraryLocation = n;
    }

    /**
     * Gets the model version.
     *
     * @return model version.
     */
    public Version getModelVer() {
        // getModelVer and getModelLibraryVersion read the same field, which is Version.LATEST
        // unless set.
        return modelLibraryVersion;
    }

    /**
     * Gets the model library version.
     *
     * @return model library version.
     */
    public Version getModelLibraryVersion() {
        return modelLibraryVersion;
    }


    /**
     * Sets the model version.
     *
     * @param v model version.
     */
    public void setModelVer(Version v) {
        modelLibraryVersion = v;
    }

    public void setModelLibraryVersion(Version v) {
        modelLibraryVersion = v;
    }

    /**
     * Sets the model directory.
     *
     * @param f the directory containing the model.
     */
    public void setModelDir(File f) {
        modelDir = f;
    }

    /**
     * Gets the model directory.
     *
     * @return model directory.
     */
    public File getModelDir() {
        return modelDir;
    }

    /**
     * Returns the log level of the job.
     *
     * @return log level of the job.
     */
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Sets the log level of the job.
     *
     * @param n log level.
     */
    public void setLogLevel(int n) {
        logLevel = n;
    }

    /**
     * Get the JMS Topic that is being used.
     * This method throws exceptions if it cannot get the JNDI Context.
     *
     * @param jmsSess JMS session object.
     * @return JMS topic.
     */
    public Topic getJmsMonitor(Session jmsSess)
            throws NamingException, JMSException, PSEException {
        // A session is needed to rebuild the Topic from its serialized form.
        return JMSUtil.restoreSerializableTopic(jmsSess, jmsMonitor);
    }

    /**
     * Sets the topic to use for monitoring.
     *
     * @param t JMS topic.
     */
    public void setJmsMonitor(Topic t) throws JMSException {
        // A null topic is ignored and the previous monitor is kept. setSerializedJmsMonitor(null)
        // clears it.
        if (t != null) {
            jmsMonitor = JMSUtil.getSerializableTopic(t);
        }
    }

    /**
     * Can be used to set a serialized monitor topic of any type.
     *
     * @param serializedTopic serialized monitor topic.
     */
    public void setSerializedJmsMonitor(Object serializedTopic) {
        this.jmsMonitor = serializedTopic;
    }

    /**
     * Return the context with its collection of variables. This
     * context contains the inputs to the job.
     *
     * @return context with collection of variables.
     */
    public Context getJobContext() {
        try {
            // Each call builds a new unnamed context around the current input list. A failure
            // surfaces as an unchecked RuntimeException.
            return new ContextImpl("", inputList);
        } catch (IException e) {
            throw new RuntimeException(
                    ResMgr.getMessage(CLASS, 74102, "Failed to extract variables from context."),
                    e);
        }
    }

    /**
     * Set the contents of the context to those of the specified context.
     *
     * @param ctx context.
     */
    public void setJobContext(Context ctx) {
        // The cast requires a ContextImpl; any other Context implementation throws
        // ClassCastException.
        setJobInputList((ContextImpl) ctx);
    }

    /**
     * Set the input list to the specified collection of variables,
     * or to a copy of it if it is not a runtime collection.
     * If the specified list is null then the current
     * list is cleared out. Thus it is possible to clear out the
     * job variables.
     *
     * @param varList list of variables.
     */
    public void setJobInputList(VariableCollection varList) {
        if (varList == null) {
            inputList = new RtVariableCollection();
            return;
        }

        if (varList instanceof RtVariableCollection) {
            // A runtime collection is kept by reference, so later changes to it change the job
            // inputs.
            inputList = (RtVariableCollection) varList;
        } else {
            try {
                // Any failure, including errors, is rethrown as RuntimeException with the cause
                // attached.
                inputList = new RtVariableCollection(varList.getList());
            } catch (Throwable e) {
                throw new RuntimeException(
                        ResMgr.getMessage(CLASS, 62335, "Failed to create job input list."),
                        e);
            }
        }
    }

    /**
     * Add an input variable to the input list. If the input list
     * is missing, then a new collection is created to hold the variable.
     *
     * @param variable variable to be added to the input list.
     * @throws VariableException if there is a problem adding the variable
     */
    public void addJobInputVariable(Variable variable)
            throws VariableException {
        if (inputList == null) {
            inputList = new RtVariableCollection();
        }

        inputList.addMember(variable);
    }

    /**
     * Add a String input variable to the input list.
     *
     * @param name  name of the variable to be added.
     * @param value value of the variable to be added.
     * @throws VariableException if there is a problem adding the variable
     */
    public void addJobInputVariable(String name, String value)
            throws VariableException {
        ScalarVariable var =

        DtModelManager.createScalarVariable(name,
                "com.elranex.datatype.String",
                Variable.ROLE_PARAMETER,
                Variable.MODE_INPUT,
                null,
                null);

        var.getValueObj().setValue(value);

        addJobInputVariable(var);
    }

    /**
     * Add a variable to the input list, choosing the variable type
     * from the type of the value. A null value is added as an empty string.
     *
     * @param name  name of the variable to be added.
     * @param value value of the variable to be added.
     * @throws VariableException if there is a problem adding the variable
     */
    public void addJobInputVariable(String name, Object value)
            throws VariableException {
        // Null is stored as an empty String variable.
        if (value == null) {
            value = "";
        }

        if (value instanceof Boolean) {
            addJobInputVariable(name, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            addJobInputVariable(name, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            // Long is narrowed to int and wraps outside the int range, so 4294967297L is added as
            // 1.
            addJobInputVariable(name, ((Long) value).intValue());
        } else if (value instanceof Double) {
            addJobInputVariable(name, ((Double) value).doubleValue());
        } else if (value instanceof Float) {
            // Float is widened to double and stored as a Real variable.
            addJobInputVariable(name, ((Float) value).doubleValue());
        } else if (value instanceof String) {
            addJobInputVariable(name, (String) value);
        } else {
            // Any other type is stored as its toString() text.
            addJobInputVariable(name, value.toString());
        }
    }

    /**
     * Add a Double input variable to the input list.
     *
     * @param name  name of the variable to be added.
     * @param value value of the variable to be added.
     * @throws VariableException if there is a problem adding the variable
     */
    public void addJobInputVariable(String name, double value)
            throws VariableException {
        ScalarVariable var =
                DtModelManager.createScalarVariable(name,
                        "com.elranex.datatype.Real",
                        Variable.ROLE_PARAMETER,
                        Variable.MODE_INPUT,
                        null,
                        null);

        var.getValueObj().setValue(value);

        addJobInputVariable(var);
    }

    /**
     * Add a Integer input variable to the input list.
     *
     * @param name  name of the variable to be added.
     * @param value value of the variable to be added.
     * @throws VariableException if there is a problem adding the variable
     */
    public void addJobInputVariable(String name, int value)
            throws VariableException {
        ScalarVariable var =

        DtModelManager.createScalarVariable(name,
                "com.elranex.datatype.Integer",
                Variable.ROLE_PARAMETER,
                Variable.MODE_INPUT,
                null,
                null);

        var.getValueObj().setValue(value);

        addJobInputVariable(var);
    }

    /**
     * Add a Boolean input variable to the input list.
     *
     * @param name  name of the variable to be added.
     * @param value value of the variable to be added.
     * @throws VariableException if there is a problem adding the variable
     */
    public void addJobInputVariable(String name, boolean value)
            throws VariableException {
        ScalarVariable var =

        DtModelManager.createScalarVariable(name,
                "com.elranex.datatype.Bool",
                Variable.ROLE_PARAMETER,
                Variable.MODE_INPUT,
                null,
                null);

        var.getValueObj().setValue(value);

        addJobInputVariable(var);
    }

    /**
     * Get the collection of variables
     * being used for the input to the job.
     *
     * @return current collection of the variables.
     */
    public VariableCollection getJobInputList() {
        return inputList;
    }

    /**
     * Is the job to be paused when it finishes submission?
     *
     * @return true if the job is to be paused on submission.
     */
    public boolean isJobPausedOnSubmission() {
        return jobPausedOnSubmission;
    }

    /**
     * Set whether job is to be paused when it finishes submission.
     *
     * @param pause true to pause the job on submission.
     */
    public void setJobPausedOnSubmission(boolean pause) {
        jobPausedOnSubmission = pause;
    }

    public JobMonitorListener getJobMonitorListener() {
        return jobMonitorListener;
    }

    public void setJobMonitorListener(JobMonitorListener jobMonitorListener) {
        this.jobMonitorListener = jobMonitorListener;
    }

    public void setJobOwnerValue(JobOwnerValue jobOwnerValue) {
        this.jobOwnerValue = jobOwnerValue;
    }

    public JobOwnerValue getJobOwnerValue() {
        return jobOwnerValue;
    }

    public String getSubmissionHost() {
        return submissionHost;
    }

    public void setSubmissionHost(String submissionHost) {
        this.submissionHost = submissionHost;
    }

    public List getJobACL() {
        return acList;
    }

    public void setJobACL(List acList) {
        this.acList = acList;
    }

    /**
     * Builds the owner from the logon properties of the current connection profile. Windows and
     * Unix names and passwords fall back to the logon user and password.
     */
    private JobOwnerValue buildDefaultJobCredentials() throws PSEException {
        // an owner value that was already set is kept
        if (jobOwnerValue != null) {
            return jobOwnerValue;
        }

        String user = null;
        String pw = null;
        String winDomain = null;
        String winName = null;
        String winPW = null;
        String unixName = null;
        String unixPW = null;
        // Without a server descriptor the user and password stay null, and so do the platform
        // values that fall back to them.
        ServerDescriptor sd = SysPSE.getPSE().getConnectionProfile().getDescriptor();
        if (sd != null) {
            List props = sd.getLogonProperties();
            PropertyInfo pi = null;
            // Property names are matched exactly. Unknown names are ignored, and a later duplicate
            // replaces an earlier one.
            for (Object prop : props) {
                pi = (PropertyInfo) prop;
                if (pi.getName().equals("user")) {
                    user = pi.getValue();
                } else if (pi.getName().equals("pw")) {
                    pw = pi.getValue();
                } else if (pi.getName().equals("win_domain")) {
                    winDomain = pi.getValue();
                } else if (pi.getName().equals("win_name")) {
                    winName = pi.getValue();
                } else if (pi.getName().equals("win_pw")) {
                    winPW = pi.getValue();
                } else if (pi.getName().equals("unix_name")) {
                    unixName = pi.getValue();
                } else if (pi.getName().equals("unix_pw")) {
                    unixPW = pi.getValue();
                }
            }
        } else {
            user = null;
            pw = null;
        }

        // missing platform credentials fall back to the logon user and password
        if (winName == null || winName.length() == 0) {
            winName = user;
        }

        if (winPW == null || winPW.length() == 0) {
            winPW = pw;
        }

        if (unixName == null || unixName.length() == 0) {
            unixName = user;
        }

        if (unixPW == null || unixPW.length() == 0) {
            unixPW = pw;
        }


        byte[] encryptedPW = null;
        byte[] encryptedWinPW = null;
        byte[] encryptedUnixPW = null;

        KeyDescriptor ekd = SysPSE.getPSE().getPublicKeyDescriptor();
        // Passwords are encrypted only when a public key descriptor exists. Otherwise all three
        // encrypted values stay null.
        if (ekd != null) {
            if (pw != null) {
                // String.getBytes() uses the platform default charset, so the encrypted bytes
                // depend on it.
                encryptedPW = PKIUtils.encryptData(pw.getBytes(), ekd);
            }

            if (winPW != null) {
                encryptedWinPW = PKIUtils.encryptData(winPW.getBytes(), ekd);
            }

            if (unixPW != null) {
                encryptedUnixPW = PKIUtils.encryptData(unixPW.getBytes(), ekd);
            }
        }

        // Only the encrypted password bytes go into the owner value; the plain passwords are not
        // passed on.
        return new JobOwnerValue(null, user, encryptedPW, winDomain, winName, encryptedWinPW, unixName, encryptedUnixPW);
    }

    public long getSeedValue() {
        return seedValue;
    }

    public void setSeedValue(long seedValue) {
        this.seedValue = seedValue;
    }

    public boolean isUseFixedSeed() {
        return useFixedSeed;
    }

    public void setUseFixedSeed(boolean useFixedSeed) {
        this.useFixedSeed = useFixedSeed;
    }

    public int getExactLookupMode() {
        return exactLookupMode;
    }

    public void setExactLookupMode(int exactLookupMode) {
        this.exactLookupMode = exactLookupMode;
    }

    public int getExactLookupIgnoreFiles() {
        return exactLookupIgnoreFiles;
    }

    public void setExactLookupIgnoreFiles(int exactLookupIgnoreFiles) {
        this.exactLookupIgnoreFiles = exactLookupIgnoreFiles;
    }

   
}
