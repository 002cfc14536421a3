package com.elranex.system.sdk.runtime;

import com.elranex.common.LicenseException;
import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtInterruptedException;
import com.elranex.sdk.runtime.RtTimeoutException;
import com.elranex.sdk.runtime.RuntimeMessage;
import com.elranex.sdk.runtime.RuntimeMessageListener;
import com.elranex.sdk.runtime.StationEnv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The services of the local station for one component or plug-in type: its meta-model, the
 * station log, system commands and the runtime message listeners.
 */
public class StationEnvImpl implements StationEnv
{
    private static final transient Class CLASS = StationEnvImpl.class;

    protected final MetaModel metaModel;

    protected final List<RuntimeMessageListener> messageListeners =
        new CopyOnWriteArrayList<RuntimeMessageListener>();

    /** the licences checked out through this environment and not yet checked in */
    private final List<Util> licenses = new ArrayList<Util>();

    /**
     * @param metaModel the meta-model of the component or plug-in the environment serves
     */
    public StationEnvImpl(MetaModel metaModel)
    {
        this.metaModel = metaModel;
    }

    public Log getStationLog()
    {
        return StationLog.instance();
    }

    public MetaModel getMetaModel()
    {
        return metaModel;
    }

    public int getStationType()
    {
        return TYPE_LOCAL;
    }

    public void addRuntimeMessageListener(RuntimeMessageListener listener)
    {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeRuntimeMessageListener(RuntimeMessageListener listener)
    {
        messageListeners.remove(listener);
    }

    /**
     * Hands a message to every listener. A failing listener is logged; the others still get it.
     */
    public void deliverMessage(RuntimeMessage message)
    {
        for (RuntimeMessageListener l : messageListeners) {
            try {
                l.runtimeMessageReceived(message);
            } catch (Throwable t) {
                getStationLog().logWarn(t, new IString(CLASS, 73301,
                    "A runtime message listener failed on message type {0}.", message.getType()));
            }
        }
    }

    public int runSystemCommand(String[] args, long timeout) throws RtException
    {
        return runSystemCommand(args, null, null, null, null, null, timeout);
    }

    /**
     * Runs a command and waits for it.
     *
     * @param args the command and its arguments
     * @param workingDir directory to run in, used when dir is null
     * @param outbuf receives the standard output, may be null
     * @param errbuf receives the standard error, may be null
     * @param env extra environment entries "NAME=value", may be null
     * @param dir directory to run in, may be null
     * @param timeout milliseconds to wait, 0 or less to wait without limit
     * @return the exit code
     * @throws RtException if the command cannot be started, is interrupted or times out
     */
    public int runSystemCommand(String[] args, String workingDir, StringBuffer outbuf, StringBuffer errbuf,
            String[] env, File dir, long timeout) throws RtException
    {
        if (args == null || args.length == 0) {
            throw new RtException(new IString(CLASS, 73302, "No command was given."));
        }
        ProcessBuilder pb = new ProcessBuilder(args);
        File runDir = dir;
        if (runDir == null && workingDir != null && workingDir.length() > 0) {
            runDir = new File(workingDir);
        }
        if (runDir == null) {
            runDir = getDefaultCommandDir();
        }
        if (runDir != null) {
            pb.directory(runDir);
        }
        if (env != null) {
            Map<String, String> penv = pb.environment();
            for (String entry : env) {
                int eq = (entry == null) ? -1 : entry.indexOf('=');
                if (eq > 0) {
                    penv.put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        Process p;
        try {
            p = pb.start();
        } catch (IOException e) {
            throw new RtException(e, new IString(CLASS, 73303, "Failed to start command {0}.", args[0]));
        }
        Thread outReader = pump(p.getInputStream(), outbuf);
        Thread errReader = pump(p.getErrorStream(), errbuf);
        try {
            p.getOutputStream().close();
        } catch (IOException e) {
            // the command reads no input
        }
        try {
            if (timeout > 0) {
                if (!p.waitFor(timeout, TimeUnit.MILLISECONDS)) {
                    p.destroyForcibly();
                    throw new RtTimeoutException(new IString(CLASS, 73304,
                        "Command {0} did not end within {1} ms.", args[0], timeout));
                }
            } else {
                p.waitFor();
            }
            outReader.join();
            errReader.join();
        } catch (InterruptedException e) {
            p.destroyForcibly();
            throw new RtInterruptedException(new IString(CLASS, 73305, "Command {0} was interrupted.", args[0]));
        }
        return p.exitValue();
    }

    /**
     * Checks out a licence of the product. The licence stays checked out until licenseCheckin,
     * which a runtime environment calls when its work ends.
     */
    public void licenseCheckout(String licenseProd) throws RtException
    {
        try {
            Util handle = Util.open(licenseProd);
            synchronized (licenses) {
                licenses.add(handle);
            }
        } catch (LicenseException e) {
            throw new RtException(e, new IString(CLASS, 73306,
                "A license for {0} could not be checked out.", licenseProd));
        }
    }

    public void licenseCheckin() throws RtException
    {
        List<Util> held;
        synchronized (licenses) {
            held = new ArrayList<Util>(licenses);
            licenses.clear();
        }
        for (Util u : held) {
            try {
                Util.close(u);
            } catch (LicenseException e) {
                throw new RtException(e);
            }
        }
    }

    /**
     * Returns the path of a file in the directory that does not exist yet: prefix and extension,
     * with a number between them where that name is taken.
     */
    protected static String uniqueFileName(File dir, String prefix, String extension)
    {
        String pre = (prefix == null) ? "" : prefix;
        String ext = (extension == null || extension.length() == 0) ? ""
            : (extension.startsWith(".") ? extension : "." + extension);
        File f = new File(dir, pre + ext);
        int n = 1;
        while (f.exists()) {
            f = new File(dir, pre + n + ext);
            n++;
        }
        return f.getAbsolutePath();
    }

    /**
     * The directory a command runs in when none is given; null for the JVM's directory.
     */
    protected File getDefaultCommandDir()
    {
        return null;
    }

    private static Thread pump(final InputStream in, final StringBuffer buf)
    {
        Thread t = new Thread("command-output") {
            public void run()
            {
                try {
                    Reader r = new InputStreamReader(in);
                    char[] cbuf = new char[4096];
                    int n;
                    while ((n = r.read(cbuf)) > 0) {
                        if (buf != null) {
                            buf.append(cbuf, 0, n);
                        }
                    }
                } catch (IOException e) {
                    // the process ended
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }
}
