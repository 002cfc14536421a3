package com.elranex.system.sdk.visual.datamodel;

/**
 * The statistics the data models compute: means, deviations, correlation,
 * least squares, the normal density.
 */
final class ModelMath
{
    private ModelMath()
    {
    }

    /** Mean of the values that are not NaN; NaN when there are none. */
    static double mean(double[] v)
    {
        double s = 0;
        int n = 0;
        for (double d : v)
        {
            if (!Double.isNaN(d))
            {
                s += d;
                n++;
            }
        }
        return n == 0 ? Double.NaN : s / n;
    }

    /** Sample standard deviation of the values that are not NaN; NaN for fewer than two. */
    static double std(double[] v)
    {
        double m = mean(v);
        double s = 0;
        int n = 0;
        for (double d : v)
        {
            if (!Double.isNaN(d))
            {
                s += (d - m) * (d - m);
                n++;
            }
        }
        return n < 2 ? Double.NaN : Math.sqrt(s / (n - 1));
    }

    static double min(double[] v)
    {
        double r = Double.NaN;
        for (double d : v)
        {
            if (!Double.isNaN(d) && !Double.isInfinite(d) && (Double.isNaN(r) || d < r))
                r = d;
        }
        return r;
    }

    static double max(double[] v)
    {
        double r = Double.NaN;
        for (double d : v)
        {
            if (!Double.isNaN(d) && !Double.isInfinite(d) && (Double.isNaN(r) || d > r))
                r = d;
        }
        return r;
    }

    /**
     * Pearson correlation of the pairs where neither value is NaN; NaN when
     * either side does not vary.
     */
    static double correlation(double[] x, double[] y)
    {
        double sx = 0, sy = 0;
        int n = 0;
        for (int i = 0; i < x.length; i++)
        {
            if (Double.isNaN(x[i]) || Double.isNaN(y[i]))
                continue;
            sx += x[i];
            sy += y[i];
            n++;
        }
        if (n < 2)
            return Double.NaN;
        double mx = sx / n, my = sy / n;
        double sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++)
        {
            if (Double.isNaN(x[i]) || Double.isNaN(y[i]))
                continue;
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
        }
        if (sxx == 0 || syy == 0)
            return Double.NaN;
        return sxy / Math.sqrt(sxx * syy);
    }

    /**
     * Least squares: the coefficients b minimizing |A b - y| (A has a row per
     * observation). Rows with a NaN are left out. Returns null when the
     * system is singular or has fewer rows than columns.
     */
    static double[] leastSquares(double[][] a, double[] y)
    {
        int m = a.length == 0 ? 0 : a[0].length;
        double[][] ata = new double[m][m + 1];
        int rows = 0;
        for (int r = 0; r < a.length; r++)
        {
            boolean ok = !Double.isNaN(y[r]);
            for (int c = 0; ok && c < m; c++)
                ok = !Double.isNaN(a[r][c]);
            if (!ok)
                continue;
            rows++;
            for (int i = 0; i < m; i++)
            {
                for (int j = 0; j < m; j++)
                    ata[i][j] += a[r][i] * a[r][j];
                ata[i][m] += a[r][i] * y[r];
            }
        }
        if (m == 0 || rows < m)
            return null;
        // Gaussian elimination with partial pivoting
        for (int col = 0; col < m; col++)
        {
            int piv = col;
            for (int r = col + 1; r < m; r++)
            {
                if (Math.abs(ata[r][col]) > Math.abs(ata[piv][col]))
                    piv = r;
            }
            if (Math.abs(ata[piv][col]) < 1e-12)
                return null;
            double[] t = ata[piv];
            ata[piv] = ata[col];
            ata[col] = t;
            for (int r = 0; r < m; r++)
            {
                if (r == col)
                    continue;
                double f = ata[r][col] / ata[col][col];
                for (int c = col; c <= m; c++)
                    ata[r][c] -= f * ata[col][c];
            }
        }
        double[] b = new double[m];
        for (int i = 0; i < m; i++)
            b[i] = ata[i][m] / ata[i][i];
        return b;
    }

    static double normalDensity(double x, double mean, double std)
    {
        double z = (x - mean) / std;
        return Math.exp(-0.5 * z * z) / (std * Math.sqrt(2 * Math.PI));
    }

    /**
     * The normal density curve over [mean - half, mean + half] at evenly spaced points: x values
     * as row 0, densities as row 1.
     */
    static double[][] normalCurve(double mean, double std, double half, int points)
    {
        double[] x = new double[points];
        double[] y = new double[points];
        for (int i = 0; i < points; i++)
        {
            x[i] = mean - half + 2 * half * i / (points - 1);
            y[i] = normalDensity(x[i], mean, std);
        }
        return new double[][] {x, y};
    }

    /**
     * Scales a value of [min, max] to [-1, 1]; 0 when min equals max.
     */
    static double scale(double v, double min, double max)
    {
        if (max == min)
            return 0;
        return 2 * (v - min) / (max - min) - 1;
    }
}
