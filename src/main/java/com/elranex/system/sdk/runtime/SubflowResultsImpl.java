package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.pse.PSEUtils;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.SubflowResults;

/**
 * The outcome of one subflow run of the local runtime: its completion code and the contexts it
 * started from and ended with.
 */
public class SubflowResultsImpl implements SubflowResults
{
    private static final transient Class CLASS = SubflowResultsImpl.class;

    private final String id;

    private final long runNumber;

    private final int cc;

    private Context input;

    private Context output;

    private boolean discarded = false;

    /**
     * @param id the subflow run id
     * @param runNumber the run number
     * @param cc the completion code (10 success)
     * @param input the context the run started from
     * @param output the context the run ended with
     */
    public SubflowResultsImpl(String id, long runNumber, int cc, Context input, Context output)
    {
        this.id = id;
        this.runNumber = runNumber;
        this.cc = cc;
        this.input = input;
        this.output = output;
    }

    public boolean wasSucessful() throws RtException
    {
        return cc == PSEUtils.CC_OK;
    }

    public int getCc() throws RtException
    {
        return cc;
    }

    public synchronized Context getInputContext() throws RtException
    {
        checkKept();
        return input;
    }

    public synchronized Context getOutputContext() throws RtException
    {
        checkKept();
        return output;
    }

    public synchronized void discardResultContexts() throws RtException
    {
        input = null;
        output = null;
        discarded = true;
    }

    private void checkKept() throws RtException
    {
        if (discarded) {
            throw new RtException(new IString(CLASS, 58101,
                "The contexts of subflow run {0} were discarded.", id));
        }
    }

    public String getSubflowId() throws RtException
    {
        return id;
    }

    public long getRunNumber() throws RtException
    {
        return runNumber;
    }
}
