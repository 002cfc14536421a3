package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.FiperResultSetMetaData;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.RelationBarGraphVisualModel;
import com.elranex.sdk.visual.options.RelationBarGraphVisualOptions;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a relation (correlation or effects) bar graph: a bar per other
 * numeric column of the results (the factors) showing how the response (the
 * variable of the graph) relates to it. Correlation gives Pearson's r of
 * factor and response; effects gives the coefficients of the linear
 * regression of the response on all factors, each factor scaled to [-1, 1].
 * The bars are labelled with the factors' names and keyed 1, 2, ...
 */
public class RelationBarModelImpl extends RunSeriesModelImpl implements RelationBarGraphVisualModel
{
    public RelationBarModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    /**
     * RELATION_CORRELATION or RELATION_EFFECT; correlation unless the options say effects.
     */
    protected int relationType()
    {
        VisualOptions o = getVisualOptions();
        if (o instanceof RelationBarGraphVisualOptions
            && ((RelationBarGraphVisualOptions) o).getRelationType() == RelationBarGraphVisualOptions.RELATION_EFFECT)
            return RelationBarGraphVisualOptions.RELATION_EFFECT;
        return RelationBarGraphVisualOptions.RELATION_CORRELATION;
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> vars = variables();
        if (vars.isEmpty() || rs == null)
            return;
        VariableDescriptor resp = vars.get(0);
        int respCol = columnOf(rs, resp);
        double[] y = runs.column(respCol);
        List<Integer> factorCols = factorColumns(rs, respCol, resp);
        List<String> names = new ArrayList<String>();
        List<double[]> factors = new ArrayList<double[]>();
        FiperResultSetMetaData md = rs.getFiperMetaData();
        for (Integer c : factorCols)
        {
            try
            {
                names.add(displayName(md.getVariableDescriptor(c.intValue())));
            }
            catch (java.sql.SQLException e)
            {
                names.add("#" + c);
            }
            factors.add(runs.column(c.intValue()));
        }
        double[] values = new double[factors.size()];
        if (relationType() == RelationBarGraphVisualOptions.RELATION_EFFECT)
        {
            double[] b = effects(factors, y);
            for (int i = 0; i < values.length; i++)
                values[i] = b == null ? Double.NaN : b[i + 1];
        }
        else
        {
            for (int i = 0; i < values.length; i++)
                values[i] = ModelMath.correlation(factors.get(i), y);
        }
        long[] keys = new long[values.length];
        for (int i = 0; i < keys.length; i++)
            keys[i] = i + 1;
        series.add(new VisualSeriesImpl(resp.getName(), displayName(resp),
            new double[][] {runNumbers(values.length), values}, keys, names.toArray(new String[names.size()]), null));
    }

    /**
     * The numeric columns of the results other than the response's; inputs
     * only when the results have any.
     */
    static List<Integer> factorColumns(FiperResultSet rs, int respCol, VariableDescriptor resp)
    {
        List<Integer> all = new ArrayList<Integer>();
        List<Integer> inputs = new ArrayList<Integer>();
        try
        {
            FiperResultSetMetaData md = rs.getFiperMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++)
            {
                VariableDescriptor cvd = md.getVariableDescriptor(i);
                if (i == respCol || cvd == null || cvd.getBaseName().equalsIgnoreCase(resp.getBaseName()))
                    continue;
                String t = cvd.getType();
                if (!"com.elranex.datatype.Real".equals(t) && !"com.elranex.datatype.Integer".equals(t))
                    continue;
                all.add(Integer.valueOf(i));
                if (cvd.getMode() == Variable.MODE_INPUT)
                    inputs.add(Integer.valueOf(i));
            }
        }
        catch (Exception e)
        {
            // no factors
        }
        return inputs.isEmpty() ? all : inputs;
    }

    /**
     * Linear regression of y on the factors scaled to [-1, 1]: the intercept
     * then a coefficient per factor; null when it cannot be solved.
     */
    static double[] effects(List<double[]> factors, double[] y)
    {
        int n = y.length;
        int m = factors.size();
        double[][] a = new double[n][m + 1];
        for (int j = 0; j < m; j++)
        {
            double[] f = factors.get(j);
            double min = ModelMath.min(f);
            double max = ModelMath.max(f);
            for (int r = 0; r < n; r++)
                a[r][j + 1] = ModelMath.scale(f[r], min, max);
        }
        for (int r = 0; r < n; r++)
            a[r][0] = 1;
        return ModelMath.leastSquares(a, y);
    }
}
