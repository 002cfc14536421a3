package com.elranex.sdk.grid;

import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.grid.exceptions.RtGridException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.runtime.AbstractPlugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Base class for grid plugins, providing access to the common "options" aggregate.
 */
public abstract class AbstractGridPlugin extends AbstractPlugin implements GridPlugin
{
    /**
     * Owner class passed to every IString message this class creates.
     */
    private static final transient Class<?> CLASS = AbstractGridPlugin.class;
    /**
     * The design time handle of this plugin.
     */
    protected DtPlugin                   plugin         = null;

    /** Common Options AggregateVariable */
    protected AggregateVariable          optionsAggr;

    public AbstractGridPlugin() {}

    /**
     * Ignores the stream arguments and delegates to the stream-less submitJobAndWait.
     * 
     * @see com.elranex.sdk.grid.GridPlugin#submitJobAndWait(java.lang.String[],
     *      java.io.InputStream, java.io.OutputStream, java.io.OutputStream, java.lang.String[],
     *      java.lang.String[], java.io.File, com.elranex.sdk.log.Log)
     */
    @Override
    public int submitJobAndWait(String[] command, InputStream in, OutputStream out, OutputStream err,
        String[] inputFiles, String[] outputFiles, File directory, Log messageLog) throws RtGridException
    {
        // Redirection of stdin, stdout and stderr is dropped here, so a subclass that wants
        // streams honoured must override this method.
        return submitJobAndWait(command, inputFiles, outputFiles, directory, messageLog);
    }

    /**
     * @see com.elranex.sdk.grid.GridPlugin#getJobIDAsString()
     */
    @Override
    public abstract String getJobIDAsString();

    /**
     * Appends the suffix without checking for one, so on Windows "ls" becomes "ls.exe" and "x.exe"
     * becomes "x.exe.exe".
     */
    protected String addWindowsExe(String cmd)
    {
        if (Util.isWindowsPlatform()) {
            return cmd + ".exe";
        } else {
            return cmd;
        }
    }

    /**
     * Returns null. Implementation classes must override this method if a grid options specific to
     * their implementation are to be exposed.
     * 
     * @return null. Implementation classes should override this method if grid options specific to
     *         their implementation are to be exposed.
     */
    @Override
    public GridOptionsPanel getOptionsPanel() throws com.elranex.sdk.exception.SDKException
    {
        // Callers must handle null, which means the plugin offers no options panel.
        return null;
    }

    /**
     * Returns the value of the given option as a string.
     * 
     * @param tag
     * @return the value of this option, or null if there is no such option.
     */
    @Override
    public String getOptionValueAsString(String tag)
    {
        String ret = null;

        try {
            // optionsAggr must already be set by initEditor or preExecute. A missing tag or a
            // VariableException gives the default value. A member that is not a ScalarVariable
            // raises ClassCastException, which is not caught.
            if (optionsAggr.hasMemberByTag(tag)) {
                ScalarVariable v = (ScalarVariable) optionsAggr.getMemberByTag(tag);
                ret = v.getValueObj().getAsString();
            }
        } catch (VariableException ve) {}

        return ret;
    }

    /**
     * Returns the value of the given option as a boolean.
     * 
     * @param tag
     * @return the value of this option, or false if there is no such option.
     */
    @Override
    public boolean getOptionValueAsBoolean(String tag)
    {
        boolean ret = false;

        try {
            // Same rules as getOptionValueAsString, with false as the default.
            if (optionsAggr.hasMemberByTag(tag)) {
                ScalarVariable v = (ScalarVariable) optionsAggr.getMemberByTag(tag);
                ret = v.getValueObj().getAsBoolean();
            }
        } catch (VariableException ve) {}

        return ret;
    }

    /**
     * Returns the value of the given option as an integer.
     * 
     * @param tag
     * @return the value of this option, or 0 if there is no such option.
     */
    @Override
    public long getOptionValueAsInt(String tag)
    {
        long ret = 0;

        try {
            // Same rules as getOptionValueAsString, with 0 as the default.
            if (optionsAggr.hasMemberByTag(tag)) {
                ScalarVariable v = (ScalarVariable) optionsAggr.getMemberByTag(tag);
                ret = v.getValueObj().getAsInt();
            }
        } catch (VariableException ve) {}

        return ret;
    }

    /**
     * Returns the value of the given option as a real.
     * 
     * @param tag
     * @return the value of this option, or 0 if there is no such option.
     */
    @Override
    public double getOptionValueAsReal(String tag)
    {
        double ret = 0;

        try {
            // Same rules as getOptionValueAsString, with 0.0 as the default.
            if (optionsAggr.hasMemberByTag(tag)) {
                ScalarVariable v = (ScalarVariable) optionsAggr.getMemberByTag(tag);
                ret = v.getValueObj().getAsReal();
            }
        } catch (VariableException ve) {}

        return ret;
    }

    /**
     * Sets the value of the given option, if it exists.
     * 
     * @param tag
     * @param value
     */
    @Override
    public void setOptionValue(String tag, String value)
    {
        try {
            // An unknown tag is ignored. A VariableException from the conversion is swallowed, so
            // the caller gets no sign that the set failed.
            if (optionsAggr.hasMemberByTag(tag)) {
                ScalarVariable v = (ScalarVariable) optionsAggr.getMemberByTag(tag);
                v.getValueObj().setValue(value);
            }
        } catch (VariableException ve) {}

    }

    /**
     * Sets the value of the given option, if it exists.
     * 
     * @param tag
     * @param value
     */
    @Override
    public void setOptionValue(String tag, boolean value)
    {
        try {
            if (optionsAggr.hasMemberByTag(tag)) {
                ScalarVariable v = (ScalarVariable) optionsAggr.getMemberByTag(tag);
                v.getValueObj().setValue(value);
            }
        } catch (VariableException ve) {}

    }

    /**
     * Sets the value of the given option, if it exists.
     * 
     * @param tag
     * @param value
     */
    @Override
    public void setOptionValue(String tag, long value)
    {
        try {
            if (optionsAggr.hasMemberByTag(tag)) {
                ScalarVariable v = (ScalarVariable) optionsAggr.getMemberByTag(tag);
                v.getValueObj().setValue(value);
            }
        } catch (VariableException ve) {}

    }

    /**
     * Sets the value of the given option, if it exists.
     * 
     * @param tag
     * @param value
     */
    @Override
    public void setOptionValue(String tag, double value)
    {
        try {
            if (optionsAggr.hasMemberByTag(tag)) {
                ScalarVariable v = (ScalarVariable) optionsAggr.getMemberByTag(tag);
                v.getValueObj().setValue(value);
            }
        } catch (VariableException ve) {}

    }

    @Override
    public void initEditor(final DtPlugin plugin) throws IException
    {
        // The plugin is stored before the options check, so getDtPlugin returns it even when this
        // method throws.
        this.plugin = plugin;

        // metaModel is inherited from AbstractPlugin.
        this.metaModel = plugin.getMetaModel();

        // Every grid plugin's design-time model must define an "options" aggregate. Without one,
        // editing fails here.
        if (plugin.hasPropertyByTag("options")) {
            optionsAggr = (AggregateVariable) plugin.getPropertyByTag("options");
        } else {
            throw new IException(new IString(CLASS, 34729,
                "AbstractGridPlugin must provide an \"options\" aggregate"));
        }

    }

    @Override
    public void preExecute(RuntimeEnv env) throws RtException
    {
        // Runs before the lookup below, which reads the inherited runtimeEnv.
        super.preExecute(env);
        try {
            // At run time the runtime environment's "options" aggregate replaces the one taken
            // from the design-time plugin, so the option getters and setters act on run values.
            optionsAggr = this.runtimeEnv.getAggregatePropertyByTag("options");
        } catch (Exception e) {
            // Any failure, including runtime exceptions, is wrapped so that callers only see
            // RtGridException.
            throw new RtGridException(e, new IString(CLASS, 79293, "Failed in pre-execution setup"));
        }
    }

    /**
     * getDtPlugin.
     * 
     * @return DtPlugin
     */
    @Override
    public DtPlugin getDtPlugin()
    {
        return plugin;
    }

    protected void writeFileToStream(File dir, String outputFile, OutputStream outputStream)
        throws RtGridException
    {
        // outputFile is resolved relative to dir.
        File outputFileTmp = new File(dir, outputFile);

        BufferedReader tmpReader = null;

        PrintWriter ps = null;

        try {
            // The file is decoded with the platform default charset.
            tmpReader = new BufferedReader(new FileReader(outputFileTmp));

            ps = new PrintWriter(outputStream);

            String str = null;

            // Each line is rewritten with println, so the output uses the platform line separator
            // whatever the file used.
            while ((str = tmpReader.readLine()) != null) {
                ps.println(str);
            }
        } catch (IOException ioe) {
            // Only read failures reach here. PrintWriter does not throw on write errors to
            // outputStream.
            throw new RtGridException(ioe, new IString(CLASS, 64700, "Error reading file: {0}",
                outputFile));
        } finally {
            if (tmpReader != null) {
                try {
                    tmpReader.close();
                } catch (Throwable e) {
                    // disregard
                }
            }
            if (ps != null) {
                // Closing the PrintWriter also closes the caller's outputStream, so the stream
                // cannot be written after this returns.
                ps.close();
            }
        }
    }

}
