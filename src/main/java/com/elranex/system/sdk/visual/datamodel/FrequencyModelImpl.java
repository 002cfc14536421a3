package com.elranex.system.sdk.visual.datamodel;

import com.elranex.common.i18n.NumberUtils;
import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.FrequencyVisualModel;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a frequency graph (histogram) of the variable: the values of the
 * runs fall into ceil(sqrt(n)) bins (at most 50) of equal width between the
 * smallest and the largest value; a point per bin at its centre with the
 * number of runs in it, labelled by the bin's range. A bin's key is that of
 * its first run; getBinKeys gives all of them.
 */
public class FrequencyModelImpl extends RunSeriesModelImpl implements FrequencyVisualModel
{
    static final int MAX_BINS = 50;

    private double[] edges = new double[0];
    private long[][] binKeys = new long[0][];

    public FrequencyModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    /**
     * The bin edges: bin i runs from edge i (included) to edge i + 1.
     */
    public synchronized double[] getBinEdges()
    {
        return edges.clone();
    }

    /**
     * The keys of the runs in a bin.
     */
    public synchronized long[] getBinKeys(int bin)
    {
        return binKeys[bin].clone();
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> vars = variables();
        if (vars.isEmpty())
            return;
        VariableDescriptor vd = vars.get(0);
        double[] v = runs.column(columnOf(rs, vd));
        int n = 0;
        for (double d : v)
        {
            if (!Double.isNaN(d))
                n++;
        }
        if (n == 0)
        {
            synchronized (this)
            {
                edges = new double[0];
                binKeys = new long[0][];
            }
            return;
        }
        double min = ModelMath.min(v);
        double max = ModelMath.max(v);
        int bins = Math.min(MAX_BINS, Math.max(1, (int) Math.ceil(Math.sqrt(n))));
        if (min == max)
            bins = 1;
        double width = bins == 1 && min == max ? 1.0 : (max - min) / bins;
        double lo = min == max ? min - 0.5 : min;
        double[] e = new double[bins + 1];
        for (int i = 0; i <= bins; i++)
            e[i] = lo + i * width;
        List<List<Long>> members = new ArrayList<List<Long>>();
        for (int i = 0; i < bins; i++)
            members.add(new ArrayList<Long>());
        for (int r = 0; r < v.length; r++)
        {
            if (Double.isNaN(v[r]))
                continue;
            int b = (int) Math.floor((v[r] - lo) / width);
            if (b >= bins)
                b = bins - 1;
            if (b < 0)
                b = 0;
            members.get(b).add(Long.valueOf(runs.keys[r]));
        }
        double[] x = new double[bins];
        double[] y = new double[bins];
        long[] keys = new long[bins];
        String[] labels = new String[bins];
        long[][] bk = new long[bins][];
        for (int i = 0; i < bins; i++)
        {
            x[i] = (e[i] + e[i + 1]) / 2;
            y[i] = members.get(i).size();
            bk[i] = new long[members.get(i).size()];
            for (int j = 0; j < bk[i].length; j++)
                bk[i][j] = members.get(i).get(j).longValue();
            keys[i] = bk[i].length > 0 ? bk[i][0] : 0;
            labels[i] = "[" + NumberUtils.doubleToString(e[i]) + ", " + NumberUtils.doubleToString(e[i + 1]) + ")";
        }
        synchronized (this)
        {
            edges = e;
            binKeys = bk;
        }
        series.add(new VisualSeriesImpl(vd.getName(), displayName(vd), new double[][] {x, y}, keys, labels, null));
    }
}
