/*
 * Fits the first chosen variable, as the response, against every factor column of the result set
 * after scaling each factor to [-1, 1]. The fitted coefficients are then ranked by their share of
 * the summed absolute coefficients. The options choose the regression order, the term subset,
 * signed or absolute shares and the display limits; unset options fall back to quadratic, absolute
 * and all terms. The full term list is published under the lock before the fit, so getTermNames
 * can still number the terms when the fit fails and no series is produced.
 */
package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.FiperResultSetMetaData;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.ParetoVisualModel;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.sdk.visual.options.ParetoVisualOptions;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The data of a pareto graph of a response: the response is fitted by least
 * squares on the factors of the results (scaled to [-1, 1]) with the terms of
 * the options' regression order (Linear: the factors; Quadratic: also their
 * squares and products), or the terms the options select by number. Each
 * term's share is 100 |b| / sum |b| percent (signed when absolute values are
 * not wanted); the terms are sorted by share, largest first.
 * <p>
 * Series 0 holds a bar per term (x 1, 2, ..., labelled with the term, keyed
 * by its number in the full term list plus one), series 1 the cumulative
 * share. The options' index, value or sum limits choose the terms shown.
 */
public class ParetoModelImpl extends RunSeriesModelImpl implements ParetoVisualModel
{
    /**
     * Names of every term in the last build, linear terms first; the array is replaced as a whole.
     */
    private String[] termNames = new String[0];

    public ParetoModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    /**
     * All terms of the regression, in the order the options' term numbers count them.
     */
    public synchronized String[] getTermNames()
    {
        return termNames.clone();
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> vars = variables();
        // With no variable or no result set, no series and no term names are built.
        if (vars.isEmpty() || rs == null)
            return;
        VariableDescriptor resp = vars.get(0);
        int respCol = columnOf(rs, resp);
        double[] y = runs.column(respCol);

        // The factor columns are chosen by RelationBarModelImpl from the result set, given the
        // response column.
        List<Integer> cols = RelationBarModelImpl.factorColumns(rs, respCol, resp);
        FiperResultSetMetaData md = rs.getFiperMetaData();
        List<String> factorNames = new ArrayList<String>();
        List<double[]> factors = new ArrayList<double[]>();
        for (Integer c : cols)
        {
            double[] f = runs.column(c.intValue());
            double min = ModelMath.min(f);
            double max = ModelMath.max(f);
            // The factor is scaled in place: with min 2 and max 6, the value 4 becomes 0. A
            // constant factor becomes all zeros.
            for (int i = 0; i < f.length; i++)
                f[i] = ModelMath.scale(f[i], min, max);
            factors.add(f);
            try
            {
                factorNames.add(displayName(md.getVariableDescriptor(c.intValue())));
            }
            catch (Exception e)
            {
                // A factor whose descriptor cannot be read is named by '#' and its column index.
                factorNames.add("#" + c);
            }
        }

        ParetoVisualOptions po = getVisualOptions() instanceof ParetoVisualOptions ? (ParetoVisualOptions) getVisualOptions() : null;
        boolean quadratic = true;
        boolean abs = true;
        int[] selected = null;
        if (po != null)
        {
            try
            {
                // Any order that starts with Q, ignoring case and surrounding spaces, counts as
                // quadratic; anything else is linear.
                quadratic = po.getRegressionOrder().trim().toUpperCase().startsWith("Q");
            }
            catch (OptionNotSetException e)
            {
                // quadratic
            }
            try
            {
                abs = po.isShowAbsValues();
            }
            catch (OptionNotSetException e)
            {
                // absolute
            }
            try
            {
                selected = po.getRegressionTerms();
            }
            catch (OptionNotSetException e)
            {
                // all terms of the order
            }
        }

        // the terms: linear, then squares and products
        List<String> names = new ArrayList<String>();
        List<double[]> terms = new ArrayList<double[]>();
        int m = factors.size();
        for (int i = 0; i < m; i++)
        {
            names.add(factorNames.get(i));
            terms.add(factors.get(i));
        }
        // Squares and products are built whenever term numbers are selected, even under a linear
        // order, so the selected numbers always index the full quadratic list. With factors A and
        // B the numbers are 0 A, 1 B, 2 A^2, 3 B^2, 4 A*B.
        if (quadratic || selected != null)
        {
            for (int i = 0; i < m; i++)
            {
                names.add(factorNames.get(i) + "^2");
                terms.add(product(factors.get(i), factors.get(i)));
            }
            for (int i = 0; i < m; i++)
            {
                for (int j = i + 1; j < m; j++)
                {
                    names.add(factorNames.get(i) + "*" + factorNames.get(j));
                    terms.add(product(factors.get(i), factors.get(j)));
                }
            }
        }
        synchronized (this)
        {
            termNames = names.toArray(new String[names.size()]);
        }
        List<Integer> use = new ArrayList<Integer>();
        if (selected != null)
        {
            for (int t : selected)
            {
                // Out-of-range numbers are dropped silently; duplicate numbers are kept.
                if (t >= 0 && t < terms.size())
                    use.add(Integer.valueOf(t));
            }
        }
        else
        {
            // Under a linear order only the first m terms, which are the factors themselves, are
            // used.
            int count = quadratic ? terms.size() : m;
            for (int t = 0; t < count; t++)
                use.add(Integer.valueOf(t));
        }
        // fewer runs than terms: drop the higher-order terms from the end
        while (!use.isEmpty() && use.size() + 1 > countRows(y))
            use.remove(use.size() - 1);
        // After the trimming above, no term is left when there are fewer than two non-NaN
        // responses, and nothing is shown.
        if (use.isEmpty())
            return;

        double[][] a = new double[y.length][use.size() + 1];
        for (int r = 0; r < y.length; r++)
        {
            // Column 0 is the intercept, so b[0] is left out of the shares and b[k + 1] belongs to
            // use.get(k).
            a[r][0] = 1;
            for (int k = 0; k < use.size(); k++)
                a[r][k + 1] = terms.get(use.get(k).intValue())[r];
        }
        double[] b = ModelMath.leastSquares(a, y);
        // A singular or underdetermined system produces no series.
        if (b == null)
            return;
        double sum = 0;
        for (int k = 1; k < b.length; k++)
            sum += Math.abs(b[k]);
        final double[] share = new double[use.size()];
        for (int k = 0; k < share.length; k++)
            share[k] = sum == 0 ? 0 : 100 * (abs ? Math.abs(b[k + 1]) : b[k + 1]) / sum;

        Integer[] order = new Integer[share.length];
        for (int k = 0; k < order.length; k++)
            order[k] = Integer.valueOf(k);
        Arrays.sort(order, new Comparator<Integer>()
        {
            public int compare(Integer p, Integer q)
            {
                // Terms are sorted by absolute share, largest first. Sorting an object array is
                // stable, so equal shares keep their term order.
                return Double.compare(Math.abs(share[q.intValue()]), Math.abs(share[p.intValue()]));
            }
        });

        // the limits of the options
        int mode = ParetoVisualOptions.MODE_UNSET;
        try
        {
            if (po != null)
                mode = po.getMode();
        }
        catch (OptionNotSetException e)
        {
            // no limit
        }
        List<Integer> shown = new ArrayList<Integer>();
        double cumulative = 0;
        for (int i = 0; i < order.length; i++)
        {
            double s = share[order[i].intValue()];
            // The rank is 1-based over all sorted terms and counts skipped terms too. The running
            // cumulative adds only the terms that are shown.
            if (!withinLimits(po, mode, i + 1, s, cumulative))
                continue;
            shown.add(order[i]);
            cumulative += Math.abs(s);
        }

        int n = shown.size();
        double[] x = runNumbers(n);
        double[] bars = new double[n];
        double[] cum = new double[n];
        long[] keys = new long[n];
        String[] labels = new String[n];
        // The cumulative is rebuilt from absolute shares, so series 1 never decreases and reaches
        // 100 when all terms are shown.
        double c = 0;
        for (int i = 0; i < n; i++)
        {
            int k = shown.get(i).intValue();
            bars[i] = share[k];
            c += Math.abs(share[k]);
            cum[i] = c;
            // The key is the term's number in the full term list plus one, not its position in use
            // or in the sorted order.
            keys[i] = use.get(k).intValue() + 1;
            labels[i] = names.get(use.get(k).intValue());
        }
        series.add(new VisualSeriesImpl(resp.getName(), displayName(resp), new double[][] {x, bars}, keys, labels, null));
        // The cumulative series takes copies of x, keys and labels, so the two series share no
        // arrays.
        series.add(new VisualSeriesImpl(resp.getName() + ".cumulative", displayName(resp) + " (cumulative %)",
            new double[][] {x.clone(), cum}, keys.clone(), labels.clone(), null));
    }

    /**
     * Decides whether the term of a given 1-based rank and share is shown. Index and value bounds
     * are each checked only when set. In sum mode an unset sum shows the term, and so does an
     * unknown mode.
     */
    private static boolean withinLimits(ParetoVisualOptions po, int mode, int rank, double share, double cumulativeBefore)
    {
        try
        {
            switch (mode)
            {
                case ParetoVisualOptions.INDEX_MODE:
                    if (isSetQuietly(po, true, true) && rank < po.getMinIndex())
                        return false;
                    if (isSetQuietly(po, true, false) && rank > po.getMaxIndex())
                        return false;
                    return true;
                case ParetoVisualOptions.VALUE_MODE:
                    if (isSetQuietly(po, false, true) && Math.abs(share) < po.getMinValue())
                        return false;
                    if (isSetQuietly(po, false, false) && Math.abs(share) > po.getMaxValue())
                        return false;
                    return true;
                // Example: with a sum of 80 and shares 50, 25, 25, the cumulative before the third
                // term is 75, which is under 80, so that term is shown and the total reaches 100.
                case ParetoVisualOptions.SUM_MODE:
                    // terms are taken until their shares reach the sum
                    return cumulativeBefore < po.getSumValue();
                default:
                    return true;
            }
        }
        catch (OptionNotSetException e)
        {
            return true;
        }
    }

    /**
     * Calls a limit getter only to learn whether it throws OptionNotSetException. The index flag
     * picks index or value limits, and the min flag picks the lower or upper one.
     */
    private static boolean isSetQuietly(ParetoVisualOptions po, boolean index, boolean min)
    {
        try
        {
            if (index)
            {
                if (min)
                    po.getMinIndex();
                else
                    po.getMaxIndex();
            }
            else
            {
                if (min)
                    po.getMinValue();
                else
                    po.getMaxValue();
            }
            return true;
        }
        catch (OptionNotSetException e)
        {
            return false;
        }
    }

    /**
     * Counts the responses that are not NaN; NaNs in the factors are not counted here.
     */
    private static int countRows(double[] y)
    {
        int n = 0;
        for (double d : y)
        {
            if (!Double.isNaN(d))
                n++;
        }
        return n;
    }

    /**
     * Multiplies element by element over the length of a, so b must be at least that long.
     */
    private static double[] product(double[] a, double[] b)
    {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i] * b[i];
        return r;
    }
}
