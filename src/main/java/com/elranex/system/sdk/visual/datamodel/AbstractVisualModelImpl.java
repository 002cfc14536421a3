package com.elranex.system.sdk.visual.datamodel;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.FiperResultSetMetaData;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.RowDescriptor;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.VariableMetaData;
import com.elranex.sdk.frapi.event.ResultEvent;
import com.elranex.sdk.frapi.event.ResultListener;
import com.elranex.sdk.frapi.event.ResultStatusEvent;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualContainer;
import com.elranex.sdk.visual.VisualDataModelEvent;
import com.elranex.sdk.visual.VisualDataModelListener;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFilterFeedback;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.datamodel.AbstractVisualModel;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.system.sdk.visual.VisualDataModelEventImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of every visual data model. It keeps the configuration (which
 * variables go on which axis), the result provider and its snapshot, the
 * listeners, the selected keys, the page's global filter and the dirty flag.
 * It listens to its result provider: new rows or a changed request mark it
 * dirty and tell the listeners, which fetch again. fetch() reads the
 * provider's snapshot, leaves out the runs hidden by the page's filter keys
 * and hands the rest to the kind's build().
 * <p>
 * The key of a point is the row id of its run.
 */
public abstract class AbstractVisualModelImpl implements AbstractVisualModel, ResultListener
{
    private static final transient Class CLASS = AbstractVisualModelImpl.class;

    private final VisualConfig config;
    private ResultProvider resultProvider;
    private VisualOptions options;
    private final List<VisualDataModelListener> listeners = new CopyOnWriteArrayList<VisualDataModelListener>();
    private FiperResultSet resultSet;
    private int lastFetchId = 0;
    private volatile boolean dirty = true;
    private long[] selectedKeys = new long[0];
    private VisualFilterFeedback globalFilter;
    private VisualContainer container;
    private boolean sampled = false;
    private boolean disposed = false;
    /** the keys of the points of the last fetch, in the order of the runs */
    private long[] orderedKeys = new long[0];

    protected AbstractVisualModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        this.config = config;
        setResultProvider(provider);
    }

    //------------------------------------------------------------ configuration

    public VisualConfig getVisualConfig()
    {
        return config;
    }

    public String getTitle() throws VisualException
    {
        return config == null ? "" : config.getTitle();
    }

    public List<VariableDescriptor> getParameterList(int dimension) throws VisualException
    {
        if (config == null)
            return new ArrayList<VariableDescriptor>();
        return config.getParameterList(dimension);
    }

    public int getNumDimensions() throws VisualException
    {
        return config == null ? 0 : config.getNumDimensions();
    }

    //------------------------------------------------------------ listeners

    public void addVisualDataModelListener(VisualDataModelListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeVisualDataModelListener(VisualDataModelListener listener)
    {
        listeners.remove(listener);
    }

    protected void fireModelChanged(int type)
    {
        VisualDataModelEvent ev = new VisualDataModelEventImpl(this, type);
        for (VisualDataModelListener l : listeners)
        {
            try
            {
                l.visualDataModelChanged(ev);
            }
            catch (RuntimeException e)
            {
                SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "A visual data model listener failed."));
            }
        }
    }

    //------------------------------------------------------------ result provider

    public synchronized void setResultProvider(ResultProvider provider) throws VisualException
    {
        if (provider == resultProvider)
        {
            markAsDirty();
            return;
        }
        try
        {
            if (resultProvider != null)
                resultProvider.removeResultListener(this);
            resultProvider = provider;
            if (resultProvider != null)
                resultProvider.addResultListener(this);
        }
        catch (ResultException e)
        {
            throw new VisualException(e, new IString(CLASS, -1, "Cannot listen to the results of a visual."));
        }
        resultSet = null;
        markAsDirty();
    }

    public ResultProvider getResultProvider() throws ResultException
    {
        return resultProvider;
    }

    public FiperResultSet getResultSet() throws ResultException
    {
        return resultSet;
    }

    public void resultEvent(ResultEvent e) throws ResultException
    {
        markDirtyQuietly();
    }

    public void resultStatusEvent(ResultStatusEvent e) throws ResultException
    {
        markDirtyQuietly();
    }

    public void resultSetStructureChanged() throws ResultException
    {
        markDirtyQuietly();
    }

    public boolean isSwingListener() throws ResultException
    {
        return false;
    }

    private void markDirtyQuietly()
    {
        try
        {
            markAsDirty();
        }
        catch (VisualException e)
        {
            SysLog.log(Log.ERROR, e);
        }
    }

    //------------------------------------------------------------ state

    public synchronized void dispose() throws VisualException
    {
        if (disposed)
            return;
        disposed = true;
        try
        {
            if (resultProvider != null)
                resultProvider.removeResultListener(this);
        }
        catch (ResultException e)
        {
            SysLog.log(Log.ERROR, e);
        }
        listeners.clear();
        resultSet = null;
        container = null;
        globalFilter = null;
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    public void setVisualOptions(VisualOptions options) throws VisualException
    {
        this.options = options;
    }

    public VisualOptions getVisualOptions()
    {
        return options;
    }

    /**
     * Reads the provider's current results and rebuilds the data of the model.
     *
     * @return the id of this fetch
     */
    public int fetch() throws VisualException
    {
        int id;
        synchronized (this)
        {
            if (disposed)
                return lastFetchId;
            FiperResultSet rs = null;
            try
            {
                if (resultProvider != null)
                    rs = resultProvider.getResultSetSnapShot();
                resultSet = rs;
                RunTable runs = readRuns(rs);
                orderedKeys = runs.keys;
                build(rs, runs);
                sampled = isSampled(rs);
            }
            catch (ResultException e)
            {
                throw new VisualException(e, new IString(CLASS, -1, "Cannot read the results of visual \"{0}\".", titleQuietly()));
            }
            dirty = false;
            id = ++lastFetchId;
        }
        fireModelChanged(VisualDataModelEventImpl.DATA_CHANGED);
        return id;
    }

    private boolean isSampled(FiperResultSet rs) throws ResultException
    {
        if (rs == null || resultProvider == null || resultProvider.getResultRequest() == null)
            return false;
        int max = resultProvider.getResultRequest().getMaxRowsPerDataSet();
        return max > 0 && rs.getNumRows() >= max;
    }

    private String titleQuietly()
    {
        try
        {
            return getTitle();
        }
        catch (VisualException e)
        {
            return "";
        }
    }

    /**
     * Rebuilds the data of the model from the runs; rs may be null (no
     * provider) and runs then is empty.
     */
    protected abstract void build(FiperResultSet rs, RunTable runs) throws ResultException, VisualException;

    public int getLastFetchId() throws VisualException
    {
        return lastFetchId;
    }

    public synchronized long[] getSelectedKeys() throws VisualException
    {
        return selectedKeys.clone();
    }

    public void setSelectedKeys(long[] keys) throws VisualException
    {
        synchronized (this)
        {
            long[] k = keys == null ? new long[0] : keys.clone();
            if (Arrays.equals(k, selectedKeys))
                return;
            selectedKeys = k;
        }
        fireModelChanged(VisualDataModelEventImpl.SELECTION_CHANGED);
    }

    /**
     * The key of the next point after startKey in the order of the runs,
     * skipping filtered points; 0 when there is none. An unknown start gives
     * the first point.
     */
    public synchronized long getNextKey(int dimension, long startKey) throws VisualException
    {
        int i = indexOfKey(startKey);
        for (int j = i + 1; j < orderedKeys.length; j++)
        {
            if (!isFiltered(orderedKeys[j]))
                return orderedKeys[j];
        }
        return 0;
    }

    /**
     * The key of the point before startKey, skipping filtered points; 0 when
     * there is none. An unknown start gives the last point.
     */
    public synchronized long getPrevKey(int dimension, long startKey) throws VisualException
    {
        int i = indexOfKey(startKey);
        if (i < 0)
            i = orderedKeys.length;
        for (int j = i - 1; j >= 0; j--)
        {
            if (!isFiltered(orderedKeys[j]))
                return orderedKeys[j];
        }
        return 0;
    }

    private int indexOfKey(long key)
    {
        for (int i = 0; i < orderedKeys.length; i++)
        {
            if (orderedKeys[i] == key)
                return i;
        }
        return -1;
    }

    public void setVisualGlobalFilter(VisualFilterFeedback filter) throws VisualException
    {
        globalFilter = filter;
        markAsDirty();
    }

    public VisualFilterFeedback getVisualGlobalFilter() throws VisualException
    {
        return globalFilter;
    }

    public void setVisualContainer(VisualContainer container) throws VisualException
    {
        this.container = container;
    }

    public VisualContainer getVisualContainer() throws VisualException
    {
        return container;
    }

    public void markAsDirty() throws VisualException
    {
        dirty = true;
        fireModelChanged(VisualDataModelEventImpl.DATA_OUTDATED);
    }

    public boolean isDirty() throws VisualException
    {
        return dirty;
    }

    public boolean isSampled() throws VisualException
    {
        return sampled;
    }

    /**
     * True when the page's filter hides the point of this key.
     */
    protected boolean isFiltered(long key)
    {
        VisualFilterFeedback f = globalFilter;
        if (f == null)
            return false;
        Set<Long> keys = f.getFilterKeys();
        return keys != null && keys.contains(Long.valueOf(key));
    }

    //------------------------------------------------------------ reading the runs

    /**
     * The runs of a result set that the page does not filter: their row ids,
     * names and columns.
     */
    public static class RunTable
    {
        public final FiperResultSet rs;
        /** the row index (0-based) in the result set of each run */
        public final int[] rows;
        public final long[] keys;
        public final String[] labels;

        RunTable(FiperResultSet rs, int[] rows, long[] keys, String[] labels)
        {
            this.rs = rs;
            this.rows = rows;
            this.keys = keys;
            this.labels = labels;
        }

        public int size()
        {
            return rows.length;
        }

        /**
         * The values of a column (1-based, as FiperResultSet counts them) for
         * these runs; a missing or non-numeric value is NaN, and column -1 is
         * all NaN.
         */
        public double[] column(int col)
        {
            double[] d = new double[rows.length];
            for (int i = 0; i < rows.length; i++)
                d[i] = col < 1 ? Double.NaN : numeric(value(i, col));
            return d;
        }

        public Value value(int run, int col)
        {
            if (col < 1 || rs == null)
                return null;
            try
            {
                return rs.getValue(rows[run] + 1, col);
            }
            catch (Exception e)
            {
                return null;
            }
        }
    }

    static double numeric(Value v)
    {
        if (v == null)
            return Double.NaN;
        try
        {
            return v.getAsReal();
        }
        catch (Exception e)
        {
            return Double.NaN;
        }
    }

    protected RunTable readRuns(FiperResultSet rs) throws ResultException
    {
        if (rs == null)
            return new RunTable(null, new int[0], new long[0], new String[0]);
        int n = rs.getNumRows();
        long[] ids = rs.getRowIdList();
        List<Integer> rows = new ArrayList<Integer>();
        for (int r = 0; r < n; r++)
        {
            long key = ids != null && r < ids.length ? ids[r] : r + 1;
            if (!isFiltered(key))
                rows.add(Integer.valueOf(r));
        }
        int[] rowIdx = new int[rows.size()];
        long[] keys = new long[rows.size()];
        String[] labels = new String[rows.size()];
        boolean severalJobs = resultProvider != null && resultProvider.getResultRequest() != null
            && resultProvider.getResultRequest().getJobDescriptor().getJobIdList().size() > 1;
        for (int i = 0; i < rowIdx.length; i++)
        {
            rowIdx[i] = rows.get(i).intValue();
            keys[i] = ids != null && rowIdx[i] < ids.length ? ids[rowIdx[i]] : rowIdx[i] + 1;
            labels[i] = runLabel(rs, rowIdx[i], severalJobs);
        }
        return new RunTable(rs, rowIdx, keys, labels);
    }

    /**
     * The name of a run: its row name (the last iteration number), after its
     * job when the results are of several jobs.
     */
    private static String runLabel(FiperResultSet rs, int row, boolean withJob)
    {
        try
        {
            RowDescriptor rd = rs.getRowDescriptor(row + 1);
            if (rd != null && rd.getRowName() != null && rd.getRowName().length() > 0)
                return withJob ? rd.getJobId() + " / " + rd.getRowName() : rd.getRowName();
        }
        catch (Exception e)
        {
            // fall back to the run number
        }
        return "Run " + (row + 1);
    }

    /**
     * The column (1-based) of a descriptor in the result set, -1 if it has
     * none. A descriptor that is not a column itself (a generic descriptor
     * naming a variable by its path) matches the column of that name; an output
     * column wins over an input column of the same variable.
     */
    public static int columnOf(FiperResultSet rs, VariableDescriptor vd)
    {
        if (rs == null || vd == null)
            return -1;
        try
        {
            FiperResultSetMetaData md = rs.getFiperMetaData();
            int c = md.getColumnIndex(vd);
            if (c > 0)
                return c;
            String want = vd.getName();
            String wantPath = fullPath(vd);
            int found = -1;
            int count = md.getColumnCount();
            for (int i = 1; i <= count; i++)
            {
                VariableDescriptor cvd = md.getVariableDescriptor(i);
                if (cvd == null)
                    continue;
                boolean sameName = cvd.getName().equalsIgnoreCase(want)
                    || (wantPath != null && wantPath.equalsIgnoreCase(fullPath(cvd)))
                    || want.toUpperCase().endsWith("." + cvd.getName().toUpperCase());
                if (!sameName)
                    continue;
                if (cvd.getMode() == vd.getMode())
                    return i;
                if (found < 0 || cvd.getMode() == Variable.MODE_OUTPUT)
                    found = i;
            }
            return found;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * The columns of the elements of an array variable that the descriptor
     * names as a whole (no indexes) or as a slice (-1 for every index of a
     * dimension), in element order.
     */
    public static List<Integer> elementColumnsOf(FiperResultSet rs, VariableDescriptor vd)
    {
        List<Integer> cols = new ArrayList<Integer>();
        if (rs == null || vd == null)
            return cols;
        try
        {
            FiperResultSetMetaData md = rs.getFiperMetaData();
            int count = md.getColumnCount();
            int[] want = vd.getIndexes();
            for (int i = 1; i <= count; i++)
            {
                VariableDescriptor cvd = md.getVariableDescriptor(i);
                if (cvd == null || cvd.getIndexes() == null || !cvd.getBaseName().equalsIgnoreCase(vd.getBaseName()))
                    continue;
                if (cvd.getMode() != vd.getMode() && !(vd.getMode() == Variable.MODE_LOCAL))
                    continue;
                if (want != null && !matchesSlice(want, cvd.getIndexes()))
                    continue;
                cols.add(Integer.valueOf(i));
            }
        }
        catch (Exception e)
        {
            SysLog.log(Log.ERROR, e);
        }
        return cols;
    }

    private static boolean matchesSlice(int[] slice, int[] idx)
    {
        if (slice.length != idx.length)
            return false;
        for (int i = 0; i < slice.length; i++)
        {
            if (slice[i] != -1 && slice[i] != idx[i])
                return false;
        }
        return true;
    }

    static String fullPath(VariableDescriptor vd)
    {
        try
        {
            VariableMetaData md = vd.getVariableMetaData();
            return md == null ? null : md.getFullPathName();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The name a descriptor is shown by: its display name, else its name.
     */
    public static String displayName(VariableDescriptor vd)
    {
        try
        {
            VariableMetaData md = vd.getVariableMetaData();
            if (md != null)
            {
                String n = md.getDisplayName();
                if (n != null && n.length() > 0)
                    return n;
            }
        }
        catch (Exception e)
        {
            // the name is used
        }
        return vd.getName();
    }

    /**
     * Reads a boolean option, false when the options do not have it.
     */
    protected static boolean option(VisualOptions o, String key, boolean dflt)
    {
        if (o instanceof com.elranex.sdk.visual.options.AbstractVisualOptions)
        {
            try
            {
                return Boolean.valueOf(((com.elranex.sdk.visual.options.AbstractVisualOptions) o).getGenericOption(key)).booleanValue();
            }
            catch (OptionNotSetException e)
            {
                return dflt;
            }
        }
        return dflt;
    }
}
