/*
 * Checks that a grid plug-in built on AbstractGridPlugin runs a command through the station
 * environment and passes its exit code back. StationGrid keeps the StationEnv handed to initialize
 * and uses it in submitJobAndWait, so initialize has to run first. Its exit code is stored and
 * returned by the status methods, and the job-control methods do nothing. The test runs a shell
 * command that writes a file and exits with 3, then copies that file back through
 * writeFileToStream.
 */
package com.elranex.sdk.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.grid.exceptions.RtGridException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.SimpleLog;
import com.elranex.sdk.runtime.StationEnv;
import com.elranex.system.sdk.runtime.StationEnvImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A grid plug-in of its own runs a command through the station and returns its exit code.
 */
public class AbstractGridPluginTest
{
    /** Runs the command on the local station. */
    static class StationGrid extends AbstractGridPlugin
    {
        /**
         * Set only in initialize; submitJobAndWait dereferences it, so calling that before
         * initialize fails.
         */
        private StationEnv station;
        /**
         * Exit code of the last command, 0 before any run; waitForJob, getJobStatus and
         * getJobStatusAsString all report it.
         */
        private int status = 0;

        public void initialize(StationEnv env) throws RtException
        {
            // The base class is initialized before the station is kept.
            super.initialize(env);
            station = env;
        }

        public int submitJobAndWait(String[] command, String[] inputFileTags, String[] outputFileTags,
                File workingDir, Log messageLog) throws RtGridException
        {
            try {
                StringBuffer out = new StringBuffer();
                // The command's output is collected into out and then logged at info level once
                // the command has returned.
                status = station.runSystemCommand(command, null, out, null, null, workingDir, 10000);
                messageLog.logInfo(out.toString());
                return status;
            } catch (RtException e) {
                // Station failures come out as RtGridException, the only checked exception this
                // method declares.
                throw new RtGridException(e, "command failed");
            }
        }

        public void terminateJob() {}
        public void pauseJob() {}
        public void resumeJob() {}
        public int waitForJob() { return status; }
        public int getJobStatus() { return status; }
        public String getJobStatusAsString() { return String.valueOf(status); }
        /**
         * Only one job runs at a time, on this machine, so the id is fixed.
         */
        public String getJobIDAsString() { return "local"; }
    }

    @Test
    void runsCommandAndReturnsExitCode(@TempDir File dir) throws Exception
    {
        StationGrid grid = new StationGrid();
        grid.initialize(new StationEnvImpl(null));
        // The eight-argument overload comes from AbstractGridPlugin; the shell writes "done" to
        // out.txt in dir and exits with 3, which needs a POSIX sh on the path.
        int rc = grid.submitJobAndWait(new String[] { "sh", "-c", "echo done > out.txt; exit 3" }, null,
            new ByteArrayOutputStream(), null, null, new String[] { "out.txt" }, dir, new SimpleLog());
        // 3 shows the shell's exit code is returned as it is.
        assertEquals(3, rc);
        assertTrue(new File(dir, "out.txt").isFile());
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        grid.writeFileToStream(dir, "out.txt", copy);
        // trim removes the newline that echo adds after "done".
        assertEquals("done", copy.toString().trim());
    }
}
