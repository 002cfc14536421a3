/*
 * Fits, for each output, a least-squares polynomial in the inputs: linear, or linear plus each
 * input squared. configure and store move the polynomial order between the plugin's
 * PolynomialOrder property and the order field, and the wizard panel and technique options edit
 * that same field. initializeApprox runs the sampling points, solves the normal equations, and
 * saves the coefficients as text in the runtime Coefficients property. evaluate reloads them from
 * that property whenever the in-memory array is null, so reset only clears memory. Coefficients
 * are held output by output, one block of basis terms per output.
 */
package com.elranex.sdk.approximation;

import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableCollection;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The approximation technique plug-in the tests bring: a least-squares polynomial per output
 * (PolynomialOrder 0 linear, 1 with the squares of the inputs), coefficients kept in the
 * "Coefficients" property. Descriptor: LinearFit.xml beside this class.
 */
public class LinearFitTechnique extends SamplingApproximationTechnique
{
    /**
     * Dotted meta-model name of the technique; its path form matches the descriptor entry that
     * register writes.
     */
    public static final String NAME = "test.approx.LinearFit";

    /**
     * Fitted coefficients, output by output: output k's terms sit from k * m to k * m + m - 1,
     * where m comes from terms. The field is null before a fit or after reset, and evaluate then
     * reloads it from the Coefficients property.
     */
    private double[] coeffs;

    /**
     * Polynomial order: 0 fits a constant plus the inputs, and 1 adds their squares. The wizard's
     * combo index maps directly to it.
     */
    private int order;

    /**
     * Publishes the technique's descriptor jar to the local library.
     */
    public static void register(File dir) throws Exception
    {
        String xml;
        // Reads the descriptor template that sits next to the class and replaces its RUNTIME
        // placeholder with this class's name before publishing it into dir.
        try (InputStream in = LinearFitTechnique.class.getResourceAsStream("LinearFit.xml")) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("RUNTIME",
                LinearFitTechnique.class.getName());
        }
        DescriptorJar.publish(new File(dir, "linearfit.jar"), "test/approx/LinearFit.xml", xml);
    }

    /**
     * Counts basis terms: a constant, one per input, and at order 1 one more per input for the
     * squares. Two inputs give 3 terms at order 0 and 5 at order 1.
     */
    private int terms(int nInputs)
    {
        return 1 + nInputs * (order + 1);
    }

    /**
     * Builds the basis row in the layout that terms counts: constant, then inputs, then squares
     * when order > 0. x = {2, 3} at order 1 gives {1, 2, 3, 4, 9}.
     */
    private double[] row(double[] x)
    {
        double[] r = new double[terms(x.length)];
        r[0] = 1.0;
        for (int i = 0; i < x.length; i++) {
            r[1 + i] = x[i];
            if (order > 0) {
                r[1 + x.length + i] = x[i] * x[i];
            }
        }
        return r;
    }

    /**
     * Reads a property as text, using the runtime environment's scalar property when runtimeEnv is
     * set and otherwise the design-time plugin's property.
     */
    private String property(String tag) throws IException
    {
        if (runtimeEnv != null) {
            return runtimeEnv.getScalarPropertyByTag(tag).getValueObj().getAsString();
        }
        return ((ScalarVariable) plugin.getPropertyByTag(tag)).getValueObj().getAsString();
    }

    /**
     * The superclass configures first, then the order is loaded from the PolynomialOrder property;
     * a failed property access is rethrown as an SDKException.
     */
    public void configure(DtPlugin dtPlugin, DtApproximation approx, AssocList in, AssocList out) throws SDKException
    {
        super.configure(dtPlugin, approx, in, out);
        try {
            order = (int) ((ScalarVariable) dtPlugin.getPropertyByTag(ApproxAPI.POLYNOMIAL_ORDER)).getValueObj().getAsInt();
        } catch (IException e) {
            throw new SDKException(e);
        }
    }

    /**
     * Mirrors configure: the superclass stores its state, then the current order is written back
     * to the same property.
     */
    public void store(DtPlugin dtPlugin, DtApproximation approx, AssocList in, AssocList out) throws SDKException
    {
        super.store(dtPlugin, approx, in, out);
        try {
            ((DtScalarVariable) dtPlugin.getPropertyByTag(ApproxAPI.POLYNOMIAL_ORDER)).getValueObj().setValue(order);
        } catch (IException e) {
            throw new SDKException(e);
        }
    }

    /**
     * The fit needs at least as many designs as basis terms, counted after array inputs are
     * expanded into scalars. If the expansion fails, 1 is reported.
     */
    public int getMinimumNumberOfDesigns(AssocList inputs, VariableCollection vars)
    {
        try {
            return terms(inputs.expandArrays().size());
        } catch (IException e) {
            return 1;
        }
    }

    /**
     * Twice the minimum, for example 10 designs for 2 inputs at order 1.
     */
    public int getRecommendedNumberOfDesigns(AssocList inputs, VariableCollection vars)
    {
        return 2 * getMinimumNumberOfDesigns(inputs, vars);
    }

    /**
     * Reloads coefficients from the Coefficients property. An empty string means none were saved
     * and leaves coeffs null, so callers check for null afterwards. env is not read.
     */
    protected void restore(ApproxEnv env) throws SDKException
    {
        try {
            String s = property("Coefficients");
            coeffs = (s.length() == 0) ? null : getDoubleArrayFromString(s);
        } catch (SDKException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e);
        }
    }

    /** Least squares through the normal equations, one output after the other. */
    protected void fitApproximationToData(ApproxEnv env, VariableCollection vars, int n, double[] in, double[] out)
        throws IException
    {
        // m basis terms per output; nIn and nOut come from the superclass. in and out hold n rows
        // of nIn and nOut values, one point after another.
        int m = terms(nIn);
        double[] c = new double[nOut * m];
        for (int k = 0; k < nOut; k++) {
            // Augmented matrix of the normal equations: A^T A, with A^T y in the last column,
            // summed over each point's basis row.
            double[][] a = new double[m][m + 1];
            for (int p = 0; p < n; p++) {
                double[] r = row(java.util.Arrays.copyOfRange(in, p * nIn, (p + 1) * nIn));
                for (int i = 0; i < m; i++) {
                    for (int j = 0; j < m; j++) {
                        a[i][j] += r[i] * r[j];
                    }
                    a[i][m] += r[i] * out[p * nOut + k];
                }
            }
            // Gauss-Jordan elimination with partial pivoting. For each column it picks the row
            // with the largest magnitude at or below it, swaps the row references, and clears that
            // column in every other row, leaving a diagonal system.
            for (int col = 0; col < m; col++) {
                int piv = col;
                for (int i = col + 1; i < m; i++) {
                    if (Math.abs(a[i][col]) > Math.abs(a[piv][col])) {
                        piv = i;
                    }
                }
                double[] t = a[col]; a[col] = a[piv]; a[piv] = t;
                // A near-zero pivot means the normal matrix is singular, for example with fewer
                // distinct points than terms, so the fit is refused instead of dividing by it.
                if (Math.abs(a[col][col]) < 1e-12) {
                    throw new SDKException("The sampling points do not determine the fit.");
                }
                for (int i = 0; i < m; i++) {
                    if (i != col) {
                        double f = a[i][col] / a[col][col];
                        // Starting at col is enough because the earlier columns are already zero
                        // in the pivot row.
                        for (int j = col; j <= m; j++) {
                            a[i][j] -= f * a[col][j];
                        }
                    }
                }
            }
            // The matrix is now diagonal, so each coefficient is its right-hand side over its
            // pivot. With one input at order 0 and points (0, 1) and (1, 3), the system [[2, 1 |
            // 4], [1, 1 | 3]] yields 1 and 2, the line y = 1 + 2x.
            for (int i = 0; i < m; i++) {
                c[k * m + i] = a[i][m] / a[i][i];
            }
        }
        // Assigned only after every output is solved, so a refused fit leaves the previous
        // coefficients in place.
        coeffs = c;
    }

    /**
     * The order of steps matters. Sampling fills nPoints and the sampling arrays that the fit
     * reads, and the coefficients are saved to the runtime property before the technique is marked
     * initialized, so restore can find them later.
     */
    public void initializeApprox(ApproxEnv env, VariableCollection vars) throws SDKException, RtException
    {
        try {
            executeSamplingPoints(env, vars);
            fitApproximationToData(env, vars, nPoints, samplingInputsAll, samplingOutputsAll);
            runtimeEnv.getScalarPropertyByTag("Coefficients").getValueObj().setValue(storeDoubleArrayAsString(coeffs));
            setIsInitialized(true, env, vars);
        } catch (SDKException e) {
            throw e;
        } catch (RtException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e);
        }
    }

    /**
     * Refits from scratch by repeating both sampling and fitting.
     */
    public void update(ApproxEnv env, VariableCollection vars) throws SDKException, RtException
    {
        initializeApprox(env, vars);
    }

    /**
     * Only drops the in-memory coefficients; the saved property stays, so the next evaluate
     * reloads them.
     */
    public void reset(ApproxEnv env) throws SDKException
    {
        coeffs = null;
    }

    /**
     * The output count is the coefficient count divided by the basis row length, and each output
     * is the dot product of its coefficient block with row(x). x must therefore have as many
     * inputs as the fit had.
     */
    public double[] evaluate(ApproxEnv env, double[] x) throws SDKException, RtException
    {
        if (coeffs == null) {
            restore(env);
        }
        if (coeffs == null) {
            throw new SDKException("The approximation is not initialized.");
        }
        double[] r = row(x);
        double[] y = new double[coeffs.length / r.length];
        for (int k = 0; k < y.length; k++) {
            for (int i = 0; i < r.length; i++) {
                y[k] += coeffs[k * r.length + i] * r[i];
            }
        }
        return y;
    }

    /**
     * Array inputs and outputs are expanded to scalars. Input values are read in that order, and
     * the results are written to the outputs in the order the fit produced them.
     */
    public void evaluate(ApproxEnv env, VariableCollection vars) throws SDKException, RtException
    {
        try {
            AssocList in = env.getInputs().expandArrays(vars);
            AssocList out = env.getOutputs().expandArrays(vars);
            double[] x = new double[in.size()];
            getParmValues(in, vars, x);
            setParmValues(out, vars, evaluate(env, x));
        } catch (SDKException e) {
            throw e;
        } catch (IException e) {
            throw new SDKException(e);
        }
    }

    /**
     * Exposes only the order, as an Integer under the PolynomialOrder key.
     */
    public HashMap<String, Object> getTechniqueOptions() throws SDKException
    {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put(ApproxAPI.POLYNOMIAL_ORDER, Integer.valueOf(order));
        return options;
    }

    public void setTechniqueOptions(HashMap<String, Object> options) throws SDKException
    {
        Object o = options.get(ApproxAPI.POLYNOMIAL_ORDER);
        if (o != null) {
            // Accepts a Number or its trimmed text. A missing key leaves the order unchanged, and
            // text that is not an integer throws NumberFormatException.
            order = (o instanceof Number) ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
        }
    }

    /**
     * Writes one line per output, its name followed by its m coefficients, ahead of the
     * superclass's own coefficient data.
     */
    public String getDisplayCoeffData(AssocList in, AssocList out, VariableCollection props) throws SDKException
    {
        StringBuilder b = new StringBuilder("Linear fit coefficients (order " + order + "):\n");
        try {
            if (coeffs == null) {
                // Loads the saved coefficients if none are in memory. If there are none, m stays 0
                // and only the heading and the superclass text are produced.
                restore(null);
            }
            int m = (coeffs == null) ? 0 : terms(in.size());
            for (int k = 0; m > 0 && k < coeffs.length / m; k++) {
                b.append(out.getAssocParmList().get(k).getParameterRef().getName())
                    .append(" =");
                for (int i = 0; i < m; i++) {
                    b.append(' ').append(coeffs[k * m + i]);
                }
                b.append('\n');
            }
        } catch (IException e) {
            throw new SDKException(e);
        }
        return b.append('\n').append(super.getDisplayCoeffData(in, out, props)).toString();
    }

    /** Page 1 of the wizard: the polynomial order. */
    public ApproximationPanel getTechniqueOptionsPanel() throws EWizardException
    {
        // The panel edits the order field directly: update shows it as the combo index, and
        // applyChanges writes the index back, setting changesMade only when the value differs.
        return new AbstractApproxPanel()
        {
            // Index 0 stands for order 0 and index 1 for order 1.
            private final JComboBox combo = new JComboBox(new String[] { "Linear", "Linear and squares" });

            {
                add(new JLabel("Polynomial order:"));
                add(combo);
            }

            public String getTitle()
            {
                return "Linear Fit Options";
            }

            public void update()
            {
                combo.setSelectedIndex(order);
            }

            public boolean applyChanges() throws EWizardException
            {
                if (combo.getSelectedIndex() != order) {
                    order = combo.getSelectedIndex();
                    changesMade = true;
                }
                return super.applyChanges();
            }
        };
    }
}
