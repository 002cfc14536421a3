/*
 * Defines the concrete messages the local runtime hands to running components, each a small holder
 * whose fields are all final and whose getType returns a fixed type constant. Five of the six
 * kinds carry a job ID; Timeout carries only the environment. A static helper pulls the job ID out
 * of any message that has one, matching on the message interfaces rather than on these classes.
 */
package com.elranex.system.sdk.runtime;

import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.RuntimeMessage;
import com.elranex.sdk.runtime.RuntimeMessageJobCanceled;
import com.elranex.sdk.runtime.RuntimeMessageJobEnded;
import com.elranex.sdk.runtime.RuntimeMessageJobPaused;
import com.elranex.sdk.runtime.RuntimeMessageJobResumed;
import com.elranex.sdk.runtime.RuntimeMessageResumeComponent;
import com.elranex.sdk.runtime.RuntimeMessageTimeout;

/**
 * The messages the local runtime sends to running components: through
 * {@link com.elranex.sdk.runtime.RuntimeEnv#checkMessages()} and to the listeners added with
 * {@link com.elranex.sdk.runtime.StationEnv#addRuntimeMessageListener}.
 */
public final class RuntimeMessages
{
    /**
     * No instances: the class only groups the nested message classes and the static helper.
     */
    private RuntimeMessages()
    {
    }

    /** The job was cancelled. */
    public static class JobCanceled implements RuntimeMessageJobCanceled
    {
        static final long serialVersionUID = 1L;
        private final String jobId;
        /**
         * Transient, so the environment is left out when the message is serialized and is null in
         * a copy read back.
         */
        private final transient RuntimeEnv env;

        public JobCanceled(String jobId, RuntimeEnv env)
        {
            this.jobId = jobId;
            this.env = env;
        }

        public int getType() { return TYPE_JOBCANCELLED; }
        public String getJobID() { return jobId; }
        public RuntimeEnv getRuntimeEnv() { return env; }
    }

    /** The job ended. */
    public static class JobEnded implements RuntimeMessageJobEnded
    {
        static final long serialVersionUID = 1L;
        private final String jobId;
        /**
         * The job's completion code, returned by getJobCC.
         */
        private final int cc;

        public JobEnded(String jobId, int cc)
        {
            this.jobId = jobId;
            this.cc = cc;
        }

        public int getType() { return TYPE_JOEENDED; }
        public String getJobID() { return jobId; }
        public int getJobCC() { return cc; }
    }

    /** The job was paused. */
    public static class JobPaused implements RuntimeMessageJobPaused
    {
        static final long serialVersionUID = 1L;
        private final String jobId;

        public JobPaused(String jobId)
        {
            this.jobId = jobId;
        }

        public int getType() { return TYPE_JOBPAUSED; }
        public String getJobID() { return jobId; }
    }

    /** The job was resumed after a pause. */
    public static class JobResumed implements RuntimeMessageJobResumed
    {
        static final long serialVersionUID = 1L;
        private final String jobId;

        public JobResumed(String jobId)
        {
            this.jobId = jobId;
        }

        public int getType() { return TYPE_JOBRESUMED; }
        public String getJobID() { return jobId; }
    }

    /** A component waiting for the user is told to go on. */
    public static class ResumeComponent implements RuntimeMessageResumeComponent
    {
        static final long serialVersionUID = 1L;
        private final String jobId;
        private final boolean repeatStep;
        /**
         * repeatStep and the user input are passed to the component unchanged through repeatStep
         * and getUserInputXML.
         */
        private final String userInputXML;

        public ResumeComponent(String jobId, boolean repeatStep, String userInputXML)
        {
            this.jobId = jobId;
            this.repeatStep = repeatStep;
            this.userInputXML = userInputXML;
        }

        public int getType() { return TYPE_RESUME; }
        public String getJobID() { return jobId; }
        public boolean repeatStep() { return repeatStep; }
        public String getUserInputXML() { return userInputXML; }
    }

    /** The component ran longer than its timeout. */
    public static class Timeout implements RuntimeMessageTimeout
    {
        static final long serialVersionUID = 1L;
        /**
         * Transient like the environment in JobCanceled, so a deserialized Timeout returns null
         * from getRuntimeEnv.
         */
        private final transient RuntimeEnv env;

        public Timeout(RuntimeEnv env)
        {
            this.env = env;
        }

        public int getType() { return TYPE_TIMEOUT; }
        public RuntimeEnv getRuntimeEnv() { return env; }
    }

    /**
     * Returns the job id of a message, or null for a message that carries none.
     */
    public static String getJobId(RuntimeMessage message)
    {
        // Matching is done on the interfaces, so messages from other implementations are handled
        // too. A Timeout, a null message or any other type falls through to null.
        if (message instanceof RuntimeMessageJobCanceled) {
            return ((RuntimeMessageJobCanceled) message).getJobID();
        } else if (message instanceof RuntimeMessageJobEnded) {
            return ((RuntimeMessageJobEnded) message).getJobID();
        } else if (message instanceof RuntimeMessageJobPaused) {
            return ((RuntimeMessageJobPaused) message).getJobID();
        } else if (message instanceof RuntimeMessageJobResumed) {
            return ((RuntimeMessageJobResumed) message).getJobID();
        } else if (message instanceof RuntimeMessageResumeComponent) {
            return ((RuntimeMessageResumeComponent) message).getJobID();
        }
        return null;
    }
}
