package com.elranex.sdk.approximation;

import com.elranex.common.gui.ETextArea;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ScalarVariable;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Base for approximation techniques fitted to sampled design points. It holds the sampling and
 * error-analysis options that the wizard panels below read and write directly. The option codes
 * are listed beside each field.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique
{
    /**
     * For resource bundle strings.
     */
    private static final transient Class                   CLASS =
            SamplingApproximationTechnique.class;

    /**
     * Number of new random points. It counts toward the expected total only when samplingType is 0
     * and randomUseNumPoints is set.
     */
    protected int nPoints = 0;

    protected int nIn = 0;

    // 0 = random, 2 = DOE, 4 = gateway
    protected int samplingType = 0;

    /**
     * Uses the same codes as samplingType. Only 2 (DOE) produces an error input-parameters panel,
     * and 0 produces none.
     */
    protected int errorSamplingType = 0;

    protected boolean   randomUseNumPoints = true;

    /**
     * Reset to 0 when the user switches to "preserve existing data and add points".
     */
    protected long   randomSeed = 0;

    protected long   errorSeed = 0;

    protected AssocList inputParms = null;

    protected AssocList outputParms = null;

    protected DOEPlan doePlan = null;

    protected DOEPlan errorDoePlan = null;
    
    // 1 = use existing data, 2 = preserve and add points, 3 = delete and regenerate
    protected long samplingDatasetOption = 0;

    // 1 = separate data set, 2 = cross-validation, 3 = none
    protected long errorAnalysisMethodOption = 0;

    // 1 = use existing data, 2 = preserve and add points, 3 = delete and regenerate
    protected long errorDatasetOption = 0;

    /**
     * Baseline for inputParms. If the two differ, the error-dataset choice is not offered.
     */
    private AssocList originalInputs;

    private AssocList originalOutputs;

    class SamplingDataPanel extends AbstractApproxPanel
    {
        private ETextArea label = new ETextArea();

        private JRadioButton radio1 =
                new JRadioButton(
                    ResMgr.getMessage(
                        CLASS,
                        58423,
                        "Use existing sampling data"));

        private JRadioButton radio2 =
                new JRadioButton(
                    ResMgr.getMessage(
                        CLASS,
                        37875,
                        "Preserve existing sampling data and generate additional points"));

        private JRadioButton radio3 =
                new JRadioButton(
                    ResMgr.getMessage(
                        CLASS,
                        11029,
                        "Delete existing sampling data and generate a new data set"));

        /**
         * When true, reusing existing sampling data is never offered.
         */
        private boolean automatic = false;

        public SamplingDataPanel(boolean automatic)
        {
            this();
            this.automatic = automatic;
        }

        public SamplingDataPanel()
        {
            super.setLayout(new GridBagLayout());
            super.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(30, 30, 30, 30), 0, 0));
            super.add(radio1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 50, 0, 0), 0, 0));
            super.add(radio2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 50, 0, 0), 0, 0));
            super.add(radio3, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 50, 0, 0), 0, 0));

            ButtonGroup group = new ButtonGroup();
            group.add(radio1);
            group.add(radio2);
            group.add(radio3);
            radio1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // Clicking the button that is already selected must not mark the panel as
                    // changed.
                    if (samplingDatasetOption != 1L)
                    {
                        samplingDatasetOption = 1L;
                        changesMade = true;
                    }
                }
            });
            radio2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (samplingDatasetOption != 2L)
                    {
                        samplingDatasetOption = 2L;
                        changesMade = true;
                    }
                }
            });
            radio3.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (samplingDatasetOption != 3L)
                    {
                        samplingDatasetOption = 3L;
                        changesMade = true;
                    }
                }
            });

            label.setLabelMode();
        }

        public String getTitle() throws EWizardException
        {
            return ResMgr.getMessage(CLASS, 89782, "Sampling Data Set");
        }

        public void update() throws EWizardException
        {
            try
            {
                // IException from the counting calls is rethrown as EWizardException, so the
                // wizard sees a single exception type.
                int nPts = getNumberExecutedSamplingPoints(inputParms.size());
                int minNumOfDesigns = getMinimumNumberOfDesigns(inputParms, null);

                // Reusing the existing points cannot work if there are fewer of them than the
                // technique's minimum, or if the panel is automatic. Option 1 is disabled in that
                // case, and an unset (0) or "use existing" (1) choice is moved to "preserve and
                // add" (2). Nothing shown here enables the button again.
                if (automatic || nPts < minNumOfDesigns)
                {
                    radio1.setEnabled(false);
                    if (samplingDatasetOption <= 1L)
                    {
                        samplingDatasetOption = 2L;
                    }
                }

                label.setText(ResMgr
                        .getMessage(
                            CLASS,
                            85850,
                            "Your approximation contains {0} previously executed sampling points. Select one of the following options:",
                            new Integer(nPts)));
            }
            catch (IException e)
            {
                throw new EWizardException(e);
            }

            // setSelected on a radio button fires no ActionEvent, so these calls do not run the
            // listeners above.
            if (samplingDatasetOption == 1L)
            {
                radio1.setSelected(true);
            }
            else if (samplingDatasetOption == 2L)
            {
                radio2.setSelected(true);
            }
            else if (samplingDatasetOption == 3L)
            {
                radio3.setSelected(true);
            }
            else
            {
                // Any unrecognised option value falls back to "use existing data".
                radio1.setSelected(true);
                samplingDatasetOption = 1L;
            }

            // Reset last, so that displaying the panel and any default forced above do not count
            // as user changes.
            changesMade = false;
        }

        public boolean applyChanges() throws EWizardException
        {
            // The seed is cleared only when the user changed the selection on this visit and ended
            // on "preserve and add". Revisiting the panel without changing anything keeps the
            // seed.
            if (changesMade && radio2.isSelected())
            {
                randomSeed = 0;
            }
            return super.applyChanges();
        }
    }

    class ErrorAnalysisMethodPanel extends AbstractApproxPanel
    {
        private ETextArea label = new ETextArea(ResMgr
                .getMessage(CLASS, 11038,
                        "Select one of the following error analysis methods for your approximation:"));

        private JRadioButton radio1 = new JRadioButton();

        private JRadioButton radio2 = new JRadioButton();

        private JRadioButton radio3 = new JRadioButton();

        private ETextArea text1 = new ETextArea(ResMgr
                .getMessage(
                    CLASS,
                    64471,
                    "Separate data set - generate and execute a new set of data points and compare exact and approximate output values for each data point"));

        private ETextArea text2 = new ETextArea(ResMgr
                .getMessage(
                    CLASS,
                    93995,
                    "Cross-validation - select a subset of points from the main data set, remove each point one at a time, re-calculate coefficients, compare exact and approximate output values at each removed point"));

        private ETextArea text3 = new ETextArea(ResMgr.getMessage(CLASS, 43661,
                "No error analysis"));

        /**
         * Expected total number of sampling points after this run. It is recomputed in update()
         * and read by isCrossValidationPossible(). A value of 0 means the total is unknown.
         */
        private int nTotal = 0;

        public ErrorAnalysisMethodPanel()
        {
            super.setLayout(new GridBagLayout());
            super.add(label, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(30, 20, 30, 20), 0, 0));
            super.add(radio1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(0, 40, 0, 0), 0, 0));
            super.add(text1, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(3, 10, 0, 20), 0, 0));
            super.add(radio2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 40, 0, 0), 0, 0));
            super.add(text2, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(13, 10, 0, 20), 0, 0));
            super.add(radio3, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 40, 0, 0), 0, 0));
            super.add(text3, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    new Insets(13, 10, 0, 20), 0, 0));

            ButtonGroup group = new ButtonGroup();
            group.add(radio1);
            group.add(radio2);
            group.add(radio3);
            radio1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorAnalysisMethodOption != 1L)
                    {
                        errorAnalysisMethodOption = 1L;
                        changesMade = true;
                        // Listeners are told about the change because the later panels depend on
                        // this option. For example, getErrorDatasetSelectionPanel returns a panel
                        // only for option 1.
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorAnalysisMethodPanel.this));
                    }
                }
            });
            radio2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorAnalysisMethodOption != 2L)
                    {

                        // The ButtonGroup has already moved the selection to radio2, so a rejected
                        // choice must restore the previous button by hand. Any previous value
                        // other than 1 restores radio3. The stored option is left unchanged.
                        if (!isCrossValidationPossible())
                        {
                            if (errorAnalysisMethodOption == 1L)
                            {
                                radio1.setSelected(true);
                            }
                            else
                            {
                                radio3.setSelected(true);
                            }
                            return;
                        }
                        errorAnalysisMethodOption = 2L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorAnalysisMethodPanel.this));
                    }
                }
            });
            radio3.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorAnalysisMethodOption != 3L)
                    {
                        errorAnalysisMethodOption = 3L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorAnalysisMethodPanel.this));
                    }
                }
            });
            label.setLabelMode();
            text1.setLabelMode();
            text2.setLabelMode();
            text3.setLabelMode();
        }

        public String getTitle() throws EWizardException
        {
            return ResMgr.getMessage(CLASS, 68291, "Error Analysis Method");
        }

        public void update() throws EWizardException
        {
            // Estimate of the total point count. For example, with 10 executed points and random
            // sampling of 20 points, the total is 30. With DOE, it is the executed count plus the
            // plan's experiments. Any other sampling setup gives 0 (unknown).
            int nExisting = getNumberExecutedSamplingPoints(nIn);
            if (samplingDatasetOption == 1L)
            {
                nTotal = nExisting;
            }
            else if (samplingType == 0
                    && randomUseNumPoints)
            {
                nTotal = nExisting + nPoints;
            }
            else if (samplingType == 2)
            {
                try
                {
                    nTotal = nExisting
                            + doePlan.getDOETechnique().getNumberOfExperiments();
                }
                catch (DesignDriverException e)
                {
                    throw new EWizardException(e, new IString(CLASS, 74383,
                            "Could not get number of experiments from DOE technique"));
                }
            }
            else
            {
                nTotal = 0;
            }

            if (errorAnalysisMethodOption == 1L)
            {
                radio1.setSelected(true);
            }
            else if (errorAnalysisMethodOption == 2L)
            {
                // A stored cross-validation choice is checked again because nTotal may have shrunk
                // since it was made. If it is no longer possible, the dialog appears during
                // update() and the option falls back to a separate data set.
                if (isCrossValidationPossible())
                {
                    radio2.setSelected(true);
                }
                else
                {
                    errorAnalysisMethodOption = 1L;
                    radio1.setSelected(true);
                }
            }
            else if (errorAnalysisMethodOption == 3L)
            {
                radio3.setSelected(true);
            }
            else if (rtGatewayMode
                    && samplingType == 4)
            {
                radio2.setSelected(true);
                errorAnalysisMethodOption = 2L;
            }
            else
            {
                radio1.setSelected(true);
                errorAnalysisMethodOption = 1L;
            }

            changesMade = false;
        }

        /**
         * Shows an error dialog and returns false when there are too few points. Callers must not
         * show a second message.
         */
        protected boolean isCrossValidationPossible()
        {
            try
            {
                int minNumOfDesigns =  getMinimumNumberOfDesigns(inputParms, null);

                // Each point is left out once, so the remaining points must still meet the
                // minimum. For example, a minimum of 6 requires at least 7 points. A total of 0
                // (unknown) is always allowed.
                if (nTotal == 0 || nTotal >= minNumOfDesigns + 1)
                {
                    return true;
                }
                JOptionPane
                        .showMessageDialog(
                            this,
                            ResMgr
                                    .getMessage(
                                        CLASS,
                                        2175,
                                        "Cross-validation cannot be used. To perform cross-validation, total number \nof design points must be higher than the minimum required number of points ({0}).",
                                        new Integer(minNumOfDesigns)),
                            ResMgr.getMessage(CLASS, 95135,
                                    "Cross-validation cannot be used"),
                            JOptionPane.ERROR_MESSAGE);
                return false;
            }
            catch (Exception e)
            {
                ExceptionHandler
                        .showSystemError(
                            this,
                            e,
                            new IString(
                                    CLASS,
                                    21591,
                                    "Failed when checking cross-validation setup"));
            }
            return true;
        }

        public boolean isNextable() throws EWizardException
        {
            return true;
        }

        public boolean isFinishable() throws EWizardException
        {
            return false;
        }
    }

    /**
     * A new panel is built on every call. Its state comes from the fields each time update() runs.
     */
    public ApproximationPanel getErrorAnalysisMethodPanel()
            throws EWizardException
    {
        return new ErrorAnalysisMethodPanel();
    }

    class ErrorSamplingDataPanel extends AbstractApproxPanel
    {
        private ETextArea label = new ETextArea(ResMgr
                .getMessage(CLASS, 94951,
                        "Your approximation contains previously executed error analysis points. Select one of the following options:"));

        private JRadioButton radio1 =
                new JRadioButton(
                    ResMgr
                            .getMessage(CLASS, 63398,
                                "Use existing error analysis data"));

        private JRadioButton radio2 =
                new JRadioButton(
                    ResMgr
                            .getMessage(
                                CLASS,
                                2959,
                                "Preserve existing error analysis data and generate additional points"));

        private JRadioButton radio3 = new JRadioButton(ResMgr.getMessage(CLASS,
                33499, "Delete existing error analysis data and generate a new dataset"));

        public ErrorSamplingDataPanel()
        {
            super.setLayout(new GridBagLayout());
            super.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(30, 30, 30, 30), 0, 0));
            super.add(radio1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 50, 0, 0), 0, 0));
            super.add(radio2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 50, 0, 0), 0, 0));
            super.add(radio3, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 50, 0, 0), 0, 0));

            ButtonGroup group = new ButtonGroup();
            group.add(radio1);
            group.add(radio2);
            group.add(radio3);
            radio1.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorDatasetOption != 1L)
                    {
                        errorDatasetOption = 1L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorSamplingDataPanel.this));
                    }
                }
            });
            radio2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorDatasetOption != 2L)
                    {
                        errorDatasetOption = 2L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorSamplingDataPanel.this));
                    }
                }
            });
            radio3.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    if (errorDatasetOption != 3L)
                    {
                        errorDatasetOption = 3L;
                        changesMade = true;
                        fireApproxPanelStateChangedEvent(new ApproxPanelStateChangedEvent(
                                ErrorSamplingDataPanel.this));
                    }
                }
            });

            label.setLabelMode();
        }

        public String getTitle() throws EWizardException
        {
            return ResMgr.getMessage(CLASS, 61325,
                "Error Analysis Data Set");
        }

        public void update() throws EWizardException
        {
            if (errorDatasetOption == 1L)
            {
                radio1.setSelected(true);
            }
            else if (errorDatasetOption == 2L)
            {
                radio2.setSelected(true);
            }
            else if (errorDatasetOption == 3L)
            {
                radio3.setSelected(true);
            }
            else
            {
                radio1.setSelected(true);
                errorDatasetOption = 1L;
            }
            changesMade = false;
        }

        public boolean isNextable() throws EWizardException
        {
            return true;
        }

        public boolean isFinishable() throws EWizardException
        {
            return false;
        }

        /**
         * Same rule as the sampling panel, applied to errorSeed.
         */
        public boolean applyChanges() throws EWizardException
        {
            if (changesMade && radio2.isSelected())
            {
                errorSeed = 0;
            }
            return super.applyChanges();
        }
    }

    protected ApproximationPanel getErrorDatasetSelectionPanel()
            throws EWizardException
    {

        // The error-dataset choice applies only to a separate error data set.
        if (errorAnalysisMethodOption != 1L)
        {
            return null;
        }

        try
        {
            // The value stored on the plugin is checked as well as the field. A stored
            // cross-validation choice also suppresses the panel.
            ScalarVariable var = (ScalarVariable) plugin
                    .getPropertyByTag("ErrorAnalysisMethodOption");
            if (var.getValueObj().getAsInt() == 2L)
            {
                return null;
            }

            // With no existing error analysis points, there is nothing to keep or delete.
            if (!hasErrorAnalysisData())
            {
                return null;
            }

            // if input and/or output parameters changed, do not show the
            // selection panel
            if (hasAssocListChanged(originalInputs, inputParms))
            {
                return null;
            }
            if (hasAssocListChanged(originalOutputs, outputParms))
            {
                return null;
            }
        }
        catch (IException e)
        {
            throw new EWizardException(e);
        }
        return new ErrorSamplingDataPanel();
    }

    public ApproximationPanel getErrorInputParametersPanel()
            throws EWizardException
    {

        if (errorAnalysisMethodOption != 1L)
        {
            return null;
        }

        // Error sampling type 0 has no input-parameters panel.
        if (errorSamplingType == 0)
        {
            return null;
        }

        return getErrorInputParametersPanel(false);
    }

    protected ApproximationPanel getErrorInputParametersPanel(boolean alwaysShow)
            throws EWizardException
    {
        // Only the DOE type (2) has a panel. Every other type returns null, meaning the step is
        // not shown.
        switch (errorSamplingType)
        {
        case 2:
            return new DoeInputParametersPanel(ResMgr.getMessage(CLASS, 35837,
                    "Error Analysis DOE Factor Attributes"), errorDoePlan,
                    false);

        default:
            return null;
        }
    }

}
