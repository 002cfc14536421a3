/*
 * Checks how ApproxError rates approximations, built either from two column files or from
 * equivalent maps of actual and predicted values. Both forms run the same expectations, so the two
 * constructors must yield identical numbers. The shared check method switches the built-in error
 * type with setSelectedErrorType and reads getError, and acceptability is tested against default
 * and explicitly set limits. A second case publishes a meta-model descriptor for MaxAbsError and
 * then selects that meta-model as the error type, so the error and its default limit come from
 * MaxAbsError's code.
 */
package com.elranex.sdk.approximation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.server.Logon;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ApproxError on two data files and on maps: the built-in error types (average, maximum, RMS,
 * R-squared) with their acceptable limits, and an error analysis plug-in chosen by meta-model.
 */
public class ApproxErrorTest
{
    /** An error analysis plug-in: the largest absolute error, acceptable up to its limit. */
    public static class MaxAbsError implements ApproxErrorAnalysis
    {
        /**
         * Walks every index of actuals and keeps the largest |actual - predicted|. Starting from 0
         * means empty arrays give 0, and predicts must be at least as long as actuals. For actuals
         * {0, 10} and predicts {1, 7} it returns max(1, 3) = 3.
         */
        public double calculateError(double[] actuals, double[] predicts)
        {
            double e = 0;
            for (int i = 0; i < actuals.length; i++) {
                e = Math.max(e, Math.abs(actuals[i] - predicts[i]));
            }
            return e;
        }

        /**
         * The limit is inclusive: an error equal to allowed passes, which the plug-in case relies
         * on when it sets the limit to exactly 3.0.
         */
        public boolean isErrorAcceptable(double error, double allowed)
        {
            return error <= allowed;
        }

        /**
         * This limit applies while none has been set for this error type; the plug-in case expects
         * 2.5 from getAllowedError before any setAllowedError call.
         */
        public double getDefaultAcceptableError()
        {
            return 2.5;
        }
    }

    /**
     * Expects column y = {0, 10} against {1, 8} and column z = {4, 6} against {4, 2}. The type is
     * switched before each group of reads, so getError follows whichever type was selected last.
     */
    static void check(ApproxError err) throws Exception
    {
        err.setSelectedErrorType(ApproxError.TYPE_AVERAGE);
        // The absolute residuals of y are 1 and 2, and their mean 1.5 over the actual range 10
        // matches 0.15. For z, the mean 2 over the range 2 matches 1.0.
        assertEquals(0.15, err.getError("y"), 1e-12);
        assertEquals(1.0, err.getError("z"), 1e-12);
        err.setSelectedErrorType(ApproxError.TYPE_MAXIMUM);
        // Maximum 2 / 10 = 0.2 and RMS sqrt((1 + 4) / 2) / 10 follow the same scaling by the range
        // of the actuals.
        assertEquals(0.2, err.getError("y"), 1e-12);
        err.setSelectedErrorType(ApproxError.TYPE_RMS);
        assertEquals(Math.sqrt(2.5) / 10, err.getError("y"), 1e-12);
        err.setSelectedErrorType(ApproxError.TYPE_RSQUARED);
        // For y the actual mean is 5, so 1 - (1 + 4) / (25 + 25) = 0.9. For z, 1 - 16 / 2 would be
        // -7, yet 0.0 is expected.
        assertEquals(0.9, err.getError("y"), 1e-12);
        assertEquals(0.0, err.getError("z"), 1e-12);
    }

    @Test
    void errorsOfTwoDataFilesAndOfMaps(@TempDir File dir) throws Exception
    {
        File actual = new File(dir, "actual.txt");
        File predicted = new File(dir, "predicted.txt");
        // Each file has a line of column names, a dashed line, and then one row of values per
        // design, holding the same numbers as the maps built below.
        Files.write(actual.toPath(), "y z\n-- --\n0 4\n10 6\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(predicted.toPath(), "y z\n-- --\n1 4\n8 2\n".getBytes(StandardCharsets.US_ASCII));
        ApproxError fromFiles = new ApproxError(actual.getPath(), predicted.getPath());
        // Residuals are kept per column as double arrays with one entry per row; the second z
        // entry matches 6 - 2 = 4.
        assertEquals(2, ((double[]) fromFiles.getResidualData().get("z")).length);
        assertEquals(4.0, ((double[]) fromFiles.getResidualData().get("z"))[1], 0.0);

        HashMap<String, double[]> a = new HashMap<String, double[]>();
        HashMap<String, double[]> p = new HashMap<String, double[]>();
        a.put("y", new double[] { 0, 10 });
        a.put("z", new double[] { 4, 6 });
        p.put("y", new double[] { 1, 8 });
        p.put("z", new double[] { 4, 2 });
        // Both instances must pass the same checks. Under R-squared, y at 0.9 is acceptable and z
        // at 0.0 is not.
        for (ApproxError err : new ApproxError[] { fromFiles, new ApproxError(a, p) }) {
            check(err);
            err.setSelectedErrorType(ApproxError.TYPE_RSQUARED);
            assertTrue(err.isErrorAcceptable("y"));
            assertFalse(err.isErrorAcceptable("z"));
            err.setSelectedErrorType(ApproxError.TYPE_MAXIMUM);
            assertTrue(err.isErrorAcceptable("y"));
            // y's maximum error of 0.2 passes the default limit but fails the explicit limit of
            // 0.1 set for the maximum type.
            err.setAllowedError(ApproxError.TYPE_MAXIMUM, 0.1);
            assertFalse(err.isErrorAcceptable("y"));
        }
    }

    /** An error analysis plug-in chosen by meta-model; its limit is asked for while another type is selected. */
    @Test
    void errorAnalysisPlugin(@TempDir File dir) throws Exception
    {
        // The standalone logon comes first, and the descriptor publication and meta-model lookup
        // that follow run inside it.
        Logon.initStandalone();
        // The descriptor extends the Plugin meta-model and names ApproxErrorAnalysis as its
        // runtime type, with MaxAbsError as the class behind it.
        String xml = "<MetaModel name=\"test.approx.MaxAbsError\" version=\"1.0.0\" supername=\"com.elranex.system.component.Plugin\""
            + " superversion=\"1.*\"><DisplayName>Max Abs Error</DisplayName><Runtime type=\""
            + ApproxErrorAnalysis.class.getName() + "\">" + MaxAbsError.class.getName() + "</Runtime></MetaModel>";
        // Publishes the descriptor at the path form of the same dotted name that the following
        // lookup uses.
        DescriptorJar.publish(new File(dir, "maxabs.jar"), "test/approx/MaxAbsError.xml", xml);
        MetaModel mm = MetaModelManager.instance().lookupMetaModel("test.approx.MaxAbsError");

        HashMap<String, double[]> a = new HashMap<String, double[]>();
        HashMap<String, double[]> p = new HashMap<String, double[]>();
        a.put("y", new double[] { 0, 10 });
        p.put("y", new double[] { 1, 7 });
        ApproxError err = new ApproxError(a, p);
        err.setSelectedErrorType(ApproxError.TYPE_AVERAGE);
        // Average is still selected here, so this value is the plug-in's default limit even though
        // the plug-in is not the selected type.
        assertEquals(2.5, err.getAllowedError(mm), 0.0);
        err.setSelectedErrorType(mm);
        // With the plug-in selected, y's errors of 1 and 3 give 3.0. That exceeds the default 2.5,
        // so it is unacceptable until the limit is raised to 3.0.
        assertEquals(3.0, err.getError("y"), 0.0);
        assertFalse(err.isErrorAcceptable("y"));
        err.setAllowedError(mm, 3.0);
        assertTrue(err.isErrorAcceptable("y"));
    }
}
