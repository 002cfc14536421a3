/*
 * Final page of a visual-creation wizard: it can never go to a next page, but it can always go
 * back or finish, and subclasses supply the finish step. A Summary tab lists the visuals passed to
 * setVisualConfig, each with its title and its per-dimension parameters unless setAbbreviate(true)
 * hides them. A Job Selection tab offers Active Job or All Loaded Jobs. Each combo action rewrites
 * the data model's selected jobs and the all-jobs flag in the VisualOptions. The data model is
 * fetched in initialize, so initialize must run before getDescription, entering, setVisualConfig
 * or any combo change.
 */
package com.elranex.sdk.visual.wizardpages;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.gui.AbstractWizardPage;
import com.elranex.sdk.gui.EWizard;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.WizardPage;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualWizardDataModel;
import com.elranex.sdk.visual.options.OptionNotSetException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public abstract class StandardSummaryPage extends AbstractWizardPage implements WizardPage {
    /**
     * Class key passed to every ResMgr and IString lookup on this page.
     */
    private final static transient Class CLASS =
        StandardSummaryPage.class;


    /**
     * Position matters: index 0 is the active job and index 1 is all loaded jobs, and
     * updateSelectedJobList, setOverLayState and jbInit select by these indexes.
     */
    private String[] JOB_LIST_CHOICES = {
        ResMgr.getMessage(CLASS, 80479, "Active Job"),
        ResMgr.getMessage(CLASS, 94445, "All Loaded Jobs")
    };
    /**
     * Help text shown under the combo box on the Job Selection tab.
     */
    private String DEFAULT_DESC_STRING = ResMgr.getMessage
        (CLASS, 32309, "Active Job: [Default] "
                    + "Only data from the job associated with this submission "
                    + "of the model will be loaded.\n\n"
                    + "All Loaded Jobs: Loads data from all loaded jobs by "
                    + "this session of the desktop"
                    + "\n\n");

    private JTabbedPane tabbedPane = new JTabbedPane();
    private BorderLayout borderLayout1 = new BorderLayout();
    private SummaryPanel summaryPanel = new SummaryPanel();
    private JPanel runSpecPanel = new JPanel();
    private VisualWizardDataModel visWizDataModel;
    private JScrollPane summaryScrollPane = new JScrollPane();
    private JTextArea summaryTextArea = new JTextArea();
    private JPanel summaryOptionsPanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel runSpecNameLabel = new JLabel();
    private JComboBox runSpecComboBox = new JComboBox();
    private JTextArea descTextArea = new JTextArea();
    private DefaultComboBoxModel cbm = new DefaultComboBoxModel(JOB_LIST_CHOICES);
    /**
     * Holds the all-jobs flag that jbInit reads and updateSelectedJobList and setOverLayState
     * write; jbInit treats null as a request for the active job.
     */
    private VisualOptions options = null;

    /**
     * When true, flattenParameters returns an empty string, so the summary shows only titles.
     */
    private boolean abbreviate = false;


    /**
     * The options field is assigned before jbInit runs because jbInit reads it to pick the initial
     * combo entry.
     */
    public StandardSummaryPage(String label, VisualOptions options) {
        super(label);
        this.options = options;
        this.jbInit();
        descTextArea.setText(DEFAULT_DESC_STRING);
    }

    public String getTitle() throws EWizardException {
        return ResMgr.getMessage(CLASS, 65758, "Creation Summary and Advanced Options");
    }

    public String getDescription() throws EWizardException {
        String superName = visWizDataModel.getSuperMetaModelDisplayName();
        return ResMgr.getMessage(CLASS, 46630, "The Summary tab below shows how many " +
            "{0}s will be created.", superName);
    }

    /**
     * This is the last page: Next is never offered, while Back and Finish always are.
     */
    public boolean isNextable() throws EWizardException {
        return false;
    }

    public boolean isBackable() throws EWizardException {
        return true;
    }

    public boolean isFinishable() throws EWizardException {
        return true;
    }

    public boolean entering(int fromPageIndex) throws EWizardException {
        // A missing component is only logged, and the page is still entered.
        if (visWizDataModel.getComponent() == null)
            SysLog.log(Log.INFO, new IString(CLASS, 15625, "Entering SummaryPage but component not set"));

        return true;
    }

    /**
     * Tab 1 is the Job Selection tab, added second in jbInit. An overlay clears the all-jobs
     * option and moves the combo box and the selected jobs back to the active job.
     */
    public void setOverLayState(boolean overlay) {
        // overlays allow only the active job to be selected
        if (overlay) {
        	tabbedPane.setEnabledAt(1, false);
        	tabbedPane.setToolTipTextAt(1, ResMgr.getMessage(CLASS, 49409, "Job selection is only enabled for non-overlay visuals (see parameter chooser page)"));
        	options.setAllJobsSelected(false);
        	runSpecComboBox.setSelectedIndex(0);
        }
        else {
        	tabbedPane.setEnabledAt(1, true);
        	tabbedPane.setToolTipTextAt(1, ResMgr.getMessage(CLASS, 25163, "Select which jobs will be displayed within this visual"));
        }
    }

    /**
     * Builds a header, then replaces the Summary tab text with it plus getSummary's output. The
     * counted plural header is used only when there is more than one entry; a single entry or an
     * empty list gets the singular wording.
     */
    public void setVisualConfig(List cpl) {
        String superName = visWizDataModel.getSuperMetaModelDisplayName();

        StringBuffer sb = new StringBuffer();
        if (cpl.size() > 1) {
            sb.append(ResMgr.getMessage(CLASS, 18091, "The following {0,number} {1}s will be produced:\n\n",
                           new Integer(cpl.size()), superName));
        } else {
            sb.append(ResMgr.getMessage(CLASS, 8600, "The following {0} will be produced:\n\n", superName));
        }
        sb.append(getSummary(cpl));
        summaryTextArea.setText(sb.toString());
    }

    /**
     * Numbers entries from 1. If getTitle fails, NOT available replaces the title and the
     * parameters are skipped. If only the parameters fail, the title stays and NOT available
     * follows it. A successful entry looks like "1)   Title: T\n    Parameter: p\n\n", which
     * leaves a blank line before the next entry.
     */
    public String getSummary(List visualConfigList) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < visualConfigList.size(); i++) {
            VisualConfig visConfig = (VisualConfig)visualConfigList.get(i);

            sb.append((i + 1) + ") ");

            sb.append(ResMgr.getMessage(CLASS, 56285, "  Title: "));

            try {
                sb.append(visConfig.getTitle());
                sb.append(ResMgr.getMessage(CLASS, 84635, "\n"));

                // don't rethrow
                try {
                    // Nested so that a parameter failure does not lose the title already appended.
                    sb.append(flattenParameters(visConfig));
                } catch (VisualException exception) {
                    sb.append(ResMgr.getMessage(CLASS, 88586, "NOT available"));
                }
            } catch (VisualException exception) {
                sb.append(ResMgr.getMessage(CLASS, 88586, "NOT available"));
            }

            sb.append("\n");
        }

        return sb.toString();

    }

    public void setAbbreviate(boolean state) {
        abbreviate = state;
    }

    /**
     * Puts each dimension that has parameters on its own indented line. For example, with two
     * dimensions, X holding [a] and Y holding [b, c], the result is "    X Parameter: a\n    Y
     * Parameters: b, c\n". With one dimension holding [a] it is "    Parameter: a\n".
     */
    private String flattenParameters(VisualConfig visConfig)
                                                throws VisualException {
        if (abbreviate)
            return "";

        StringBuffer sb = new StringBuffer();

        String dimName = "";
        int validDimensions = 0;

        for (int dimIndex=0; dimIndex<visConfig.getNumDimensions(); dimIndex++) {
            List pList = visConfig.getParameterList(dimIndex);
            if (pList.size() < 1) continue;

            // A newline goes only between listed dimensions, so skipped empty dimensions leave no
            // blank lines.
            if (validDimensions != 0) sb.append("\n");

            validDimensions++;

            sb.append("    ");

            if (dimIndex == 0) dimName = "X";
            if (dimIndex == 1) dimName = "Y";
            if (dimIndex == 2) dimName = "Z";

            // don't show dimension name for one-dimensional visuals
            if (visConfig.getNumDimensions() > 1) {
                sb.append(dimName);
                sb.append(" ");
            }

            if (pList.size() > 1) {
                sb.append(ResMgr.getMessage(CLASS, 37285, "Parameters: "));
            } else {
                sb.append(ResMgr.getMessage(CLASS, 94833, "Parameter: "));
            }

            for (int pIndex=0; pIndex<pList.size(); pIndex++) {
                if (pIndex != 0) sb.append(ResMgr.getMessage(CLASS, 68683, ", "));

                VariableDescriptor varDes = (VariableDescriptor)pList.get(pIndex);
                try {
                    // Uses the full path name, or the bare name when the metadata lookup fails.
                    sb.append(varDes.getVariableMetaData().getFullPathName());
                } catch (ResultException exception) {
                    sb.append(varDes.getName());
                }
            }
        }

        // Always appended, so a visual whose dimensions are all empty yields just "\n".
        sb.append("\n");

        return sb.toString();
    }

    public boolean goingToNext() throws EWizardException {

        return true;
    }

    public abstract void goingToFinish() throws EWizardException;

    public void initialize(EWizard wizard) throws EWizardException {
        super.initialize(wizard);
        // Looks up the shared data model by its class name; every later use of visWizDataModel
        // depends on this call.
        visWizDataModel = (VisualWizardDataModel)getWizard().
            getDataModel(VisualWizardDataModel.class.getName());
    }

    private void jbInit() {
        this.setLayout(borderLayout1);
        summaryTextArea.setEditable(false);
        summaryTextArea.setText("");
        summaryOptionsPanel.setPreferredSize(new Dimension(10, 20));
        runSpecPanel.setLayout(gridBagLayout1);
        runSpecNameLabel.setText(ResMgr.getMessage(CLASS, 28983, "Name:"));
        descTextArea.setText(DEFAULT_DESC_STRING);
        descTextArea.setOpaque(false);
        descTextArea.setEditable(false);
        descTextArea.setLineWrap(true);
        descTextArea.setWrapStyleWord(true);
        this.add(tabbedPane, BorderLayout.CENTER);

        runSpecComboBox.setModel(cbm);

        // The initial selection is made before the listener is attached, so construction does not
        // reach updateSelectedJobList while visWizDataModel is still null.
        try {
            if (options != null && options.getAllJobsSelected()) {
                runSpecComboBox.setSelectedIndex(1);
            }
            else {
                runSpecComboBox.setSelectedIndex(0);
            }
        }
        catch(OptionNotSetException exception) {
            exception.printStackTrace();
        }

        // From here on every selection, including programmatic ones such as the one in
        // setOverLayState, pushes the choice into the data model and options.
        runSpecComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                updateSelectedJobList();
            }
        });

        tabbedPane.add(summaryPanel, ResMgr.getMessage(CLASS, 24556, "Summary"));
        summaryPanel.add(summaryScrollPane, BorderLayout.CENTER);
        summaryPanel.add(summaryOptionsPanel, BorderLayout.SOUTH);
        summaryScrollPane.getViewport().add(summaryTextArea, null);
        tabbedPane.add(runSpecPanel, ResMgr.getMessage(CLASS, 87193, "Job Selection"));
        // Row 0 puts the label and the combo side by side; row 1 gives the description both
        // columns and all spare space.
        runSpecPanel.add(runSpecNameLabel,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        runSpecPanel.add(runSpecComboBox,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        runSpecPanel.add(descTextArea,
            new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    }

    /**
     * Index 0 selects only the active job, or an empty list when there is none; any other index
     * copies every job from the data model. Any Throwable is shown in a system error dialog
     * instead of being propagated.
     */
    void updateSelectedJobList() {
        try {
            int selectedIndex = runSpecComboBox.getSelectedIndex();
            ArrayList selectedJobList = new ArrayList();

            if (selectedIndex == 0) {
                // choose active Job only
                String activeJobName = visWizDataModel.getActiveJob();

                if (activeJobName != null) {
                    selectedJobList.add(activeJobName);
                }

                visWizDataModel.setSelectedJobs(selectedJobList);
                options.setAllJobsSelected(false);
            }
            else {
                // choose all jobs
                selectedJobList.addAll(visWizDataModel.getJobList());

                visWizDataModel.setSelectedJobs(selectedJobList);
                options.setAllJobsSelected(true);
            }
        }
        catch(Throwable exception) {
            ExceptionHandler.showSystemError(this, exception,
                new IString(CLASS, 39861, "unable to change run specification"),
                new IString(CLASS, 6107, "Standard Summary Page Error"));
        }
    }
}
