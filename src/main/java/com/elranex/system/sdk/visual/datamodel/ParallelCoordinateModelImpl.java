/*
 * Builds one polyline series for each run that is not filtered out, visiting one axis per
 * variable. Each axis range is first taken from the run column and then replaced by the
 * parallel-coordinate options where they set it. The ranges and display names are published
 * together under the lock, so the getters see one matching set. The series are then built from the
 * local arrays. When no parallel-coordinate options are present, every run is shown and the values
 * are normalized.
 */
package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.ParallelCoordinateVisualModel;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.sdk.visual.options.ParallelCoordinateVisualOptions;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The data of a parallel coordinate graph: a series per run that visits the
 * axes 0, 1, ... (one per variable) at the run's value. Normalized, each axis
 * runs from 0 at its minimum to 1 at its maximum; the minimum and maximum of
 * an axis come from the options when set there, else from the data. Runs
 * named in the options' filtered runs (numbers from 1) are left out.
 */
public class ParallelCoordinateModelImpl extends RunSeriesModelImpl implements ParallelCoordinateVisualModel
{
    /**
     * Axis ranges and names from the last build, indexed by variable position. Each array is
     * replaced as a whole and never changed in place, and the getters hand out copies.
     */
    private double[] axisMin = new double[0];
    private double[] axisMax = new double[0];
    private String[] axisNames = new String[0];

    public ParallelCoordinateModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    public synchronized String[] getAxisNames()
    {
        return axisNames.clone();
    }

    public synchronized double[] getAxisMinimum()
    {
        return axisMin.clone();
    }

    public synchronized double[] getAxisMaximum()
    {
        return axisMax.clone();
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> vars = variables();
        int m = vars.size();
        double[][] cols = new double[m][];
        double[] min = new double[m];
        double[] max = new double[m];
        String[] names = new String[m];
        VisualOptions o = getVisualOptions();
        // Options of any other type are ignored, which leaves normalization on and no run
        // filtered.
        ParallelCoordinateVisualOptions po = o instanceof ParallelCoordinateVisualOptions ? (ParallelCoordinateVisualOptions) o : null;
        boolean normalize = true;
        Set<Integer> filteredRuns = new HashSet<Integer>();
        if (po != null)
        {
            try
            {
                // An unset normalization option keeps the default of true.
                normalize = po.isNormalized();
            }
            catch (OptionNotSetException e)
            {
                // normalized
            }
            for (int r : po.getFilteredRuns())
                filteredRuns.add(Integer.valueOf(r));
        }
        for (int i = 0; i < m; i++)
        {
            VariableDescriptor vd = vars.get(i);
            // The display name is the key for the options' per-axis minimum and maximum, and also
            // the point label in every run's series.
            names[i] = displayName(vd);
            cols[i] = runs.column(columnOf(rs, vd));
            // ModelMath.min and max skip NaN and infinite values, so an axis with no finite data
            // gets NaN bounds.
            min[i] = ModelMath.min(cols[i]);
            max[i] = ModelMath.max(cols[i]);
            // A single try covers both lookups, so if reading the minimum throws, that axis's
            // maximum override is skipped as well.
            try
            {
                if (po != null && po.hasMinimum(names[i]))
                    min[i] = po.getMinimum(names[i]);
                if (po != null && po.hasMaximum(names[i]))
                    max[i] = po.getMaximum(names[i]);
            }
            catch (OptionNotSetException e)
            {
                // the data's range stays
            }
        }
        synchronized (this)
        {
            axisMin = min;
            axisMax = max;
            axisNames = names;
        }
        for (int r = 0; r < runs.size(); r++)
        {
            // Filtered run numbers count from 1 while r counts from 0, so filtered run 3 drops r =
            // 2.
            if (filteredRuns.contains(Integer.valueOf(r + 1)))
                continue;
            double[] x = new double[m];
            double[] y = new double[m];
            long[] keys = new long[m];
            for (int i = 0; i < m; i++)
            {
                x[i] = i;
                double v = cols[i][r];
                // Example: min 10, max 30 and value 25 give (25 - 10) / 20 = 0.75. A constant axis
                // maps to 0.5 instead of dividing by zero. Values outside a range set by the
                // options fall outside [0, 1].
                if (normalize)
                    v = max[i] == min[i] ? 0.5 : (v - min[i]) / (max[i] - min[i]);
                y[i] = v;
                // Every point of the series carries the same run key.
                keys[i] = runs.keys[r];
            }
            // The run label serves as both the series name and its display name.
            series.add(new VisualSeriesImpl(runs.labels[r], runs.labels[r], new double[][] {x, y}, keys, names, null));
        }
    }
}
