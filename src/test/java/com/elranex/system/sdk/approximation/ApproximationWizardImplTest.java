/*
 * Drives ApproximationWizardImpl on the Swing event thread for a linear-fit approximation of
 * Task1, with inputs x1 and x2, output y and random sampling. The test picks an option in the
 * first page's combo box, steps with next() and checks which pages have a panel (shown) or none
 * (skipped). It then finishes and reads the polynomial order from the technique plugin. A second
 * wizard on the same approximation changes the combo and cancels, and the order must stay at 1. On
 * a headless JVM the test is skipped.
 */
package com.elranex.system.sdk.approximation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.sdk.approximation.ApproxAPI;
import com.elranex.sdk.approximation.LinearFitTechnique;
import com.elranex.sdk.approximation.SamplingApproximationTechnique;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Variable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The technique's wizard pages in the approximation wizard host (needs a display, e.g. xvfb-run):
 * the pages the technique gives for random sampling are shown and the others skipped; Finish
 * writes the pages' changes into the approximation, Cancel drops them.
 */
public class ApproximationWizardImplTest
{
    /**
     * Task1 gets x1 and x2 as inputs and y as output, and the approximation is made active on it.
     * apply() commits the API settings before the approximation reaches the wizard.
     */
    static DtApproximation approximation() throws Exception
    {
        DtModelManager m = DtModelManager.createEmptyModel();
        DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Task1");
        m.setRootComponent(task);
        for (String n : new String[] { "x1", "x2", "y" }) {
            task.addParameter(DtModelManager.createScalarVariable(n, "com.elranex.datatype.Real", Variable.ROLE_PARAMETER,
                n.startsWith("x") ? Variable.MODE_INPUT : Variable.MODE_OUTPUT, null, null));
        }
        DtApproximation a = DtModelManager.createApproximation(LinearFitTechnique.NAME);
        a.setDisplayName("Fit");
        task.setActiveApproximation(a);
        ApproxAPI api = a.getAPI();
        api.setInputParameterNames(new String[] { "x1", "x2" });
        api.setOutputParameterNames(new String[] { "y" });
        api.setSamplingType(ApproxAPI.SAMPLING_TYPE_RANDOM);
        api.apply();
        return a;
    }

    /**
     * Depth-first search of the container tree for the first JComboBox; returns null if there is
     * none.
     */
    static JComboBox combo(Container c)
    {
        for (Component child : c.getComponents()) {
            if (child instanceof JComboBox) {
                return (JComboBox) child;
            }
            if (child instanceof Container && combo((Container) child) != null) {
                return combo((Container) child);
            }
        }
        return null;
    }

    /**
     * Lets the lambdas below throw checked exceptions, which Runnable's run cannot.
     */
    interface Step
    {
        void run() throws Exception;
    }

    /**
     * invokeAndWait runs the step on the event thread and blocks until it ends; a checked
     * exception is stored in the array and rethrown on the calling thread.
     */
    static void onEdt(final Step s) throws Exception
    {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                try {
                    s.run();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static int order(DtApproximation a) throws Exception
    {
        // Reads the technique plugin's POLYNOMIAL_ORDER property as an int; it reflects only what
        // the wizard has written.
        return (int) ((DtScalarVariable) a.getTechniquePlugin().getPropertyByTag(ApproxAPI.POLYNOMIAL_ORDER))
            .getValueObj().getAsInt();
    }

    @Test
    void techniquePagesInTheHost(@TempDir File dir) throws Exception
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        Logon.initStandalone();
        // Registers the linear-fit technique using the temporary directory before the
        // approximation is created with its name.
        LinearFitTechnique.register(dir);
        final DtApproximation a = approximation();
        // A one-element array, so the lambda can hand the wizard it created back to this thread.
        final ApproximationWizardImpl[] w = new ApproximationWizardImpl[1];
        onEdt(() -> {
            w[0] = new ApproximationWizardImpl((Frame) null);
            w[0].setModal(false);
            w[0].setDtApproximation(a);
            w[0].setVisible(true);
        });
        final ApproximationWizardImpl wizard = w[0];
        final List<ApproximationWizardPageImpl> pages = wizard.getApproximationPages();
        // The host holds 11 pages, the first being the technique's options page titled "Linear Fit
        // Options".
        assertEquals(11, pages.size());
        assertEquals("Linear Fit Options", pages.get(0).getTitle());
        onEdt(() -> {
            // Sets the first page's combo to index 1; after Finish the order reads 1, where it
            // read 0 before.
            combo((Container) pages.get(0).getPanel()).setSelectedIndex(1);
            wizard.next();
        });
        // A null panel marks a page the wizard skipped.
        assertNull(pages.get(1).getPanel(), "no sampling data yet: the data page is skipped");
        assertNotNull(pages.get(2).getPanel(), "the sampling options page");
        onEdt(() -> wizard.next());
        assertNotNull(pages.get(3).getPanel(), "random sampling: the input ranges page");
        onEdt(() -> wizard.next());
        assertNull(pages.get(4).getPanel(), "no DOE: the DOE matrix page is skipped");
        assertNotNull(pages.get(5).getPanel(), "the error analysis method page");
        assertEquals(0, order(a), "nothing is written before Finish");
        // finish() writes the pages' changes into the approximation, marks the wizard applied and
        // not cancelled, and hides it.
        onEdt(() -> wizard.finish());
        assertTrue(wizard.isApplied() && !wizard.isCancelled());
        assertEquals(1, order(a));
        assertFalse(wizard.isVisible());

        // A second wizard on the same approximation: the combo is set to index 0, the wizard steps
        // forward and then cancels, all in one event-thread step.
        onEdt(() -> {
            w[0] = new ApproximationWizardImpl((Frame) null);
            w[0].setModal(false);
            w[0].setDtApproximation(a);
            w[0].setVisible(true);
            combo((Container) w[0].getApproximationPages().get(0).getPanel()).setSelectedIndex(0);
            w[0].next();
            w[0].cancel();
        });
        assertFalse(w[0].isApplied());
        assertEquals(1, order(a));
        // Both the plugin property and the technique's own options still give order 1 after the
        // cancel.
        assertEquals(1, ((Number) ((SamplingApproximationTechnique) a.getTechniqueInstance()).getTechniqueOptions()
            .get(ApproxAPI.POLYNOMIAL_ORDER)).intValue(), "Cancel drops the pages' changes");
    }
}
