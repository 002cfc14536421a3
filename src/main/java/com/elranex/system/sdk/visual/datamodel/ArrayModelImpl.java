package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.LineVisualModel;

import java.util.List;

/**
 * The data of an array graph: for every run and every array variable of the
 * Y axis a series of its elements, against the elements of the X array, or
 * against the element numbers when X is the indices placeholder (or no
 * array). All points of a series carry the key of its run.
 */
public class ArrayModelImpl extends XYModelImpl implements LineVisualModel
{
    public ArrayModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config, false);
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> xs = getParameterList(VisualConfig.X);
        List<Integer> xCols = xs.isEmpty() ? null : elementColumnsOf(rs, xs.get(0));
        for (VariableDescriptor yd : getParameterList(VisualConfig.Y))
        {
            List<Integer> yCols = elementColumnsOf(rs, yd);
            if (yCols.isEmpty())
            {
                // a scalar on the Y axis: one point per run
                int c = columnOf(rs, yd);
                if (c > 0)
                    yCols.add(Integer.valueOf(c));
            }
            for (int r = 0; r < runs.size(); r++)
            {
                int n = yCols.size();
                double[] x = new double[n];
                double[] y = new double[n];
                long[] keys = new long[n];
                String[] labels = new String[n];
                for (int i = 0; i < n; i++)
                {
                    boolean useX = xCols != null && i < xCols.size();
                    x[i] = useX ? numeric(runs.value(r, xCols.get(i).intValue())) : i;
                    y[i] = numeric(runs.value(r, yCols.get(i).intValue()));
                    keys[i] = runs.keys[r];
                    labels[i] = runs.labels[r];
                }
                String name = displayName(yd) + " (" + runs.labels[r] + ")";
                VisualSeries s = series(yd.getName(), name, x, y, keys, labels, null);
                series.add(isAutoSort() ? sorted(s) : s);
            }
        }
    }
}
