package com.elranex.sdk.approximation;

import com.elranex.common.VersionInfo;
import com.elranex.common.gui.ELabel;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.gui.GeneralPanel;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.FileValueType;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Abstract base for sampling approximation techniques; inputParms and outputParms must be set
 * before either validation runs, since both dereference them.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique
{
    /** Class for Resource Bundle support. */
    private static final transient Class CLASS =
        SamplingApproximationTechnique.class;

    /** List of input parameters. */
    protected AssocList inputParms = null;

    /** List of output parameters. */
    protected AssocList outputParms = null;

    /**
     * Defaults to true and seeds the checkbox state whenever the DOE panel is configured.
     */
    protected boolean executeInParallel = true;

    /**
     * Selects the imported-data wording and, in the history branch of applyChanges, whether
     * insufficient data forces a fallback.
     */
    private boolean dataImportApproximation = false;

    /**
     * Panel for the options common to all the sampling approximation techniques
     *
     */
    public class SamplingOptionsPanel extends AbstractApproxPanel
        implements TechniqueSelectionListener, PlanChangeListener
    {
        /** Pane for selecting the DOE technique */
        protected JPanel doePanel = new JPanel();

        /** Label with message to the user about DOE */
        protected ETextArea doeLabel = null;

        /** Label with message to the user about History data */
        protected ELabel historyLabel = new ELabel();

        /** Field entry for data file */
        protected JTextField dataFileEntry = new JTextField();

        /** Panel to select DOE techniques */
        protected GeneralPanel gPanel = null;

        /** Label for number of designs in the selected DOE matrix */
        protected JLabel nDesignsLabel = new JLabel();

        /** Whether we're in automatic mode or not */
        protected boolean automaticMode = false;

        /** DOE Plan */
        protected DOEPlan myDoePlan = null;

        /** Previous number of experiments */
        private int prevNumExp = 0;

        protected JCheckBox executeInParallelChkBox =
            new JCheckBox(ResMgr.getMessage(CLASS, 99438,
                "Execute design points in parallel"));

        /**
         * Create DOE pane
         */
        protected void createDoePanel()
        {
            // Create DOE options panel
            if (doeLabel != null)
            {
                // A non-null doeLabel means the panel is already built, which makes this method
                // safe to call on every configuration.
                return;
            }

            doeLabel = new ETextArea();
            doeLabel.setLabelMode();

            gPanel = new GeneralPanel()
                {
                    {
                        // Instance initializer of the anonymous subclass; it runs after the
                        // GeneralPanel constructor, so descViewer exists here and the design-count
                        // label sits in column 1 of row 0.
                        super.descViewer.showImage(false);
                        super.add(nDesignsLabel,
                            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST,
                                GridBagConstraints.NONE,
                                new Insets(5, 10, 10, 0), 0, 0));
                    }
                };

            // The DOE chooser is shown without its import and export button.
            gPanel.showImportExportButton(false);

            doePanel.setLayout(new GridBagLayout());
            doePanel.add(doeLabel,
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            doePanel.add(gPanel,
                new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
            doePanel.add(executeInParallelChkBox,
                new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }

        /**
         * The message fills {0} with the minimum and {1} with the recommended number of designs.
         */
        protected String getDoeLabelText(int minPoints, int recommendedPoints)
        {
            return ResMgr.getMessage(CLASS, 52145,
                    "To initialize your approximation, the system will generate a DOE " +
                    "matrix and execute the analysis for each design point. \n\n\t - Minimum required number of designs in the " +
                    "selected DOE matrix: {0}\n\t - Recommended number of designs in the selected DOE matrix: {1}",
                    new Integer(minPoints), new Integer(recommendedPoints));
        }

        /**
         * Configure DOE panel
         */
        protected void configureDoePanel()
        {
            createDoePanel();

            // AWT removes a component from its current parent before adding it, so this re-add
            // moves the checkbox rather than duplicating it.
            doePanel.add(executeInParallelChkBox,
                new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            try
            {
                // The listener is detached while the plan is set, so selection events fired by
                // setPlan do not call back into this panel, and it is re-attached once only, so it
                // is never registered twice.
                gPanel.techChooser.removeTechniqueSelectionListener(this);
                gPanel.setPlan(myDoePlan);
                gPanel.techChooser.addTechniqueSelectionListener(this);

                int minNumPoints = getMinNumPoints();
                int recommendedNumPoints = getRecommendedNumPoints();
                doeLabel.setText(
                    getDoeLabelText(minNumPoints, recommendedNumPoints));

                int curNExpr = myDoePlan.getDOETechnique().getNumberOfExperiments();

                // An unchanged experiment count ends configuration here, before the label refresh
                // and before the checkbox is synced from executeInParallel at the end.
                if (prevNumExp == curNExpr)
                {
                    return;
                }

                prevNumExp = curNExpr;

                // A zero or negative count clears the design-count label and also skips the
                // checkbox sync.
                if (curNExpr <= 0)
                {
                    nDesignsLabel.setText("");

                    return;
                }
                else
                {
                    nDesignsLabel.setText(ResMgr.getMessage(CLASS, 54852,
                            "Number of designs in the matrix: {0}", new Integer(curNExpr)));
                }

            }
            catch (Exception e)
            {
                // After a reported failure, configuration still continues to the checkbox sync.
                ExceptionHandler.showSystemError(this, e,
                    new IString(CLASS, 96038, "Could not create DOE options panel"));
            }

            executeInParallelChkBox.setSelected(executeInParallel);
        }

        /**
         * Validates the DOE Setup.
         *
         * @return true if valid, else false.
         */
        protected boolean validateDoeSetup()
        {
            int curNExpr = 0;
            int minNumPoints = 0;

            try
            {
                curNExpr = myDoePlan.getDOETechnique().getNumberOfExperiments();
                minNumPoints = getMinNumPoints();

                int nInputs = inputParms.size();

                // Only an Orthogonal Array with no experiments is rejected; the caller then resets
                // the point count and falls back to combo index 0.
                if (myDoePlan.getTechnique().getMetaModel()
                    .isOfType("com.elranex.plugin.doe.OrthogonalArray")
                    && curNExpr <= 0)
                {
                    JOptionPane.showMessageDialog(
                        this,
                        ResMgr.getMessage(CLASS, 46288,
                            "Invalid DOE Technique selection - a suitable Orthogonal Array could not be \n"
                            + "found for the selected number of inputs ({0}) and required minimum number \n"
                            + "of design points ({1}).\n\n"
                            + "Sampling method will be changed to \"Random Points\".",
                            new Integer(nInputs), new Integer(minNumPoints)),
                        ResMgr.getMessage(CLASS, 0xC8, "Error: Invalid DOE Technique"),
                        JOptionPane.ERROR_MESSAGE);

                    // Returning false makes the caller switch the sampling method to Random
                    // Points.
                    return false;
                }
                else if (curNExpr <= 0)
                {
                    // zero experiments is okay
                    return true;
                }

                // Too few experiments only warns; the setup is still reported valid.
                if (curNExpr < minNumPoints)
                {
                    // Single warning for too small a DOE matrix
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 82106,
                            "Warning: Current number of experiments in the DOE matrix is below the required \n"
                            + "number of design points ({0}).", new Integer(minNumPoints)),
                        ResMgr.getMessage(CLASS, 29617, "Warning: DOE Matrix Too Small"),
                        JOptionPane.WARNING_MESSAGE);
                }
            }
            catch (Exception e)
            {
                // Any failure while reading the plan is reported and the setup is treated as
                // valid.
                ExceptionHandler.showSystemError(this, e,
                    new IString(CLASS, 8657, "Could not get # experiments"));
            }

            return true;
        }

        /**
         * Check whether the data file holds valid data.
         *
         * @param fname  file name
         * @param label  user label
         * @param minPts minimum number of points
         * @return true if the validation passed; false if some errors were shown
         * @throws IException if something went wrong
         */
        protected boolean validateDataFile(String fname, String label, int minPts)
            throws IException
        {
            BufferedReader rd = null;
            String ln = "";
            ArrayList fields = new ArrayList();

            try
            {
                rd = new BufferedReader(new FileReader(fname));
                ln = rd.readLine();

                // An empty file fails validation with a dialog rather than an exception.
                if (ln == null)
                {
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 9107,
                            "Unexpected End of File in {0} \"{1}\"", label, fname),
                        ResMgr.getMessage(CLASS, 98009, "Invalid Data File"),
                        JOptionPane.ERROR_MESSAGE);

                    return false;
                }

                // Special handling for sampling approximation technique plug-ins
                // that currently use "CoeffDataFileHeader"

                boolean matchedHeader = false;

                try
                {
                    // Browse through all sampling approximation techniques
                    Iterator vItr = MetaModelManager.instance()
                        .browseMetaModelsByPluginTypeName(
                            "Sampling Approximation Technique").iterator();

                    outer:

                    while (vItr.hasNext())
                    {
                        MetaModel samplingTech = (MetaModel)vItr.next();

                        // Check CoeffDataFileHeaders
                        if (samplingTech.hasProperty("CoeffDataFileHeader"))
                        {
                            String tmplProperty =
                                samplingTech.getProperty("CoeffDataFileHeader")
                                .getReference().getValueObj().getAsString();

                            // Header match is case-insensitive against the CoeffDataFileHeader
                            // property of every sampling approximation plug-in; the first match
                            // stops the search.
                            if (ln.compareToIgnoreCase(tmplProperty) == 0)
                            {
                                matchedHeader = true;
                                break outer;
                            }
                        }
                    }
                }
                catch (MetaModelException mme)
                {
                    // Plug-in lookup failures are rethrown as SDKException, not shown in a dialog.
                    throw new SDKException(mme,
                        new IString(CLASS, 7353,
                            "Error when searching for approximation plug-ins"));
                }

                // Matched layout: the header line, two skipped lines, a run of lines starting with
                // "x", one skipped line for the output count, then a run starting with "y". Each
                // such line is name=value, and the field is the text after '=' with quotes turned
                // to spaces and trimmed, so x1 = "a.b" yields a.b.
                if (matchedHeader)
                {
                    // Read parameter names from data file
                    rd.readLine(); // skip a header line

                    rd.readLine(); // skip a header line
                    ln = rd.readLine().trim();

                    // read in parameters until we get to the outputs
                    for (; ln.startsWith("x"); ln = rd.readLine().trim())
                    {
                        String[] vnm = ln.split("=");
                        vnm[1] = vnm[1].replaceAll("\"", " ");
                        fields.add(vnm[1].trim());
                    }

                    // skip number of outputs line
                    ln = rd.readLine();

                    // read in responses
                    for (ln = rd.readLine().trim(); ln.startsWith("y");
                            ln = rd.readLine().trim())
                    {
                        String[] vnm = ln.split("=");
                        vnm[1] = vnm[1].replaceAll("\"", " ");
                        fields.add(vnm[1].trim());
                    }

                    // We don't care about points - we check for variables in param file
                    minPts = 0;
                }
                else
                {
                    // try in whitespace or comma-delimited
                    String[] fieldArray = null;

                    // Delimiter choice: a .csv name in any case splits on commas; otherwise a tab
                    // anywhere in the header splits on tabs; otherwise each single whitespace
                    // character splits, so two adjacent spaces give an empty field between them.
                    if (fname.toLowerCase().endsWith(".csv"))
                    {
                        fieldArray = ln.split(",");
                    }
                    else if (ln.indexOf('\t') >= 0)
                    {
                        fieldArray = ln.split("\\t");
                    }
                    else
                    {
                        fieldArray = ln.split("\\s");
                    }

                    // remove any quote marks around the field names
                    for (int i = 0; i < fieldArray.length; i++)
                    {
                        String s = fieldArray[i];

                        // Quotes are removed only when a field both starts and ends with one.
                        if (s.startsWith("\"") && s.endsWith("\""))
                        {
                            s = s.substring(1, s.length() - 1);
                        }

                        fields.add(s);
                    }
                }

                // confirm that proper inputs exist
                ArrayList badInputs = new ArrayList();
                // Inputs and outputs alike must match a header field exactly, case included, by
                // their full path name; missing names of both kinds collect in one list.
                Iterator itr = inputParms.iterator();

                while (itr.hasNext())
                {
                    AssocParm ap = (AssocParm)itr.next();
                    String pnm = ap.getParameterRef().getFullPathName();

                    if (!fields.contains(pnm))
                    {
                        badInputs.add(pnm);
                    }
                }

                itr = outputParms.iterator();

                while (itr.hasNext())
                {
                    AssocParm ap = (AssocParm)itr.next();
                    String pnm = ap.getParameterRef().getFullPathName();

                    if (!fields.contains(pnm))
                    {
                        badInputs.add(pnm);
                    }
                }

                if (badInputs.size() > 0)
                {
                    StringBuffer bfr = new StringBuffer("");

                    for (int j = 0; j < badInputs.size(); j++)
                    {
                        bfr.append("    \"" + badInputs.get(j) + "\"\n");

                        // The check follows the append, so at most 11 names are listed before the
                        // ellipsis.
                        if (j >= 10)
                        {
                            bfr.append("    ...");

                            break;
                        }
                    }

                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 14210,
                            "{0} \"{1}\" \n" +
                            "does not contain the following input/output parameters:\n{2}",
                            label, fname, bfr),
                        ResMgr.getMessage(CLASS, 98009, "Invalid Data File"),
                        JOptionPane.ERROR_MESSAGE);

                    return false;
                }

                // With no minimum, and always for a matched coefficient header, point counting and
                // the size warning are both skipped.
                if (minPts <= 0)
                {
                    // Nothing more to do
                    return true;
                }

                // Count number of points
                int count = 0;

                // Count the lines that hold data values
                try
                {
                    // Counting starts at the line after the header; only this first data line is
                    // trimmed.
                    ln = rd.readLine();

                    if (ln != null)
                    {
                        ln = ln.trim();
                    }

                    for (; ln != null; ln = rd.readLine())
                    {
                        // Skip "in", "out" and 18N lines
                        if (ln.startsWith("18N") || ln.startsWith("in") ||
                                ln.startsWith("out"))
                        {
                            String[] sp = ln.split("\\s+");
                            boolean found = false;

                            for (int i = 0; i < sp.length; i++)
                            {
                                if (!(sp[i].equals("18N") || sp[i].startsWith("in") ||
                                        sp[i].equals("out")))
                                {
                                    found = true;

                                    break;
                                }
                            }

                            if (!found)
                            {
                                continue;
                            }

                            // else, we got a real line
                            count++;
                        }
                        else
                        {
                            count++;
                        }
                    }
                }
                catch (IOException e)
                {
                    throw new IException(e,
                        new IString(CLASS, 0x13B,
                            "Could not count number of lines in data file {0}", fname));
                }

                if (count < minPts)
                {
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 65695,
                            "{0} \"{1}\" has insufficient number of points: {2} \n" +
                            "Minimum number required is: {3}", label, fname,
                            new Integer(count), new Integer(minPts)),
                        ResMgr.getMessage(CLASS, 98009, "Invalid Data File"),
                        JOptionPane.ERROR_MESSAGE);

                    return false;
                }

                /**
                 * Now check for a large number of data points, based on the
                 * number of params/responses vs. the number of points.
                 */
                int nparam = inputParms.size() + outputParms.size();

                // With no parameters associated, the header field count stands in for the column
                // count.
                if (nparam == 0)
                {
                    // empty, so read it from the file
                    nparam = fields.size();
                }

                // For example 20 columns by 10001 points gives 200020 values, above the 200000
                // limit, which only warns; validation still passes.
                int vcount = nparam * count;

                if (vcount > 200000)
                {
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 68302,
                            "Warning: The number of values in the data file is very large: {0}. \n" +
                            "Using a very large number of data points may lead to a slow system performance \n" +
                            "or Out Of Memory errors.", new Integer(vcount)),
                        ResMgr.getMessage(CLASS, 89132, "Warning: File Maybe Too Large"),
                        JOptionPane.WARNING_MESSAGE);
                }

                return true;
            }
            catch (FileNotFoundException fe)
            {
                // A missing or unopenable file is a user error shown in a dialog; any other read
                // failure propagates as IException.
                JOptionPane.showMessageDialog(this,
                    ResMgr.getMessage(CLASS, 1793,
                        "{0} \"{1}\" does not exist or is non-readable.", label, fname),
                    ResMgr.getMessage(CLASS, 4785, "File Not Found"),
                    JOptionPane.ERROR_MESSAGE);

                return false;
            }
            catch (IOException ie)
            {
                throw new IException(ie,
                    new IString(CLASS, 72680, "Could not read data file \"{0}\"",
                        fname));
            }
            finally
            {
                // The reader is closed on every path; a failure to close is ignored so it cannot
                // mask the result.
                if (rd != null)
                {
                    try
                    {
                        rd.close();
                    }
                    catch (IOException ignore)
                    {
                        ;
                    }
                }
            }
        }

        /**
         * Configure History data panel. Displays the message according to
         * number of history data points
         */
        protected void configureHistoryDataPanel()
        {
            // Read History data (and show message to the user)
            try
            {
                // The number of points sets only the message wording; this panel does not block
                // the selection.
                int hPoints = numHistoryPoints;

                int minNumPoints = getMinNumPoints();

                if (!dataImportApproximation)
                {
                    if (hPoints >= minNumPoints)
                    {
                        historyLabel.setText(ResMgr.getMessage(CLASS, 49313,
                                "<html>{0} will use the History data ({1} points) of the " +
                                "selected component for initializing your approximation.</html>",
                                VersionInfo.instance().getProductName(),
                                Integer.toString(hPoints)));
                    }
                    else
                    {
                        historyLabel.setText(ResMgr.getMessage(CLASS, 91789,
                                "<html>&nbsp;&nbsp;<b>Warning:</b> History data of the selected component ({0} points) " +
                                "is not sufficient for initializing your approximation ({1} points are required). <br><br>Reduce " +
                                "the number of inputs or select a different sampling method.</html>",
                                new Integer(hPoints), new Integer(minNumPoints)));
                    }
                }
                else
                {
                    if (hPoints >= minNumPoints)
                    {
                        historyLabel.setText(ResMgr.getMessage(CLASS, 92139,
                                "<html>{0} will use the imported data ({1} points) for " +
                                "initializing your approximation.</html>",
                                VersionInfo.instance().getProductName(),
                                Integer.toString(hPoints)));
                    }
                    else
                    {
                        historyLabel.setText(ResMgr.getMessage(CLASS, 62169,
                                "<html>&nbsp;&nbsp;<b>Warning:</b> Imported data ({0} points) is not sufficient " +
                                "for initializing your approximation ({1} points are required). <br><br>Reduce " +
                                "the number of inputs to create an approximation from the imported data.</html>",
                                new Integer(hPoints), new Integer(minNumPoints)));
                    }
                }
            }
            catch (IException fException)
            {
                // On failure the label keeps its previous text and the error is reported instead
                // of thrown.
                ExceptionHandler.showSystemError(this, fException,
                    new IString(CLASS, 90797, "Failed to update History data panel"));
            }
        }

        /**
         * Apply changes from this panel
         *
         * @return result of applying the changes
         */
        @Override
        public boolean applyChanges()
            throws EWizardException
        {
            try
            {
                int newComboIndex = combo1.getSelectedIndex();

                // Index 3 is folded into 4 so both entries take the history-data branch below; no
                // case handles 3 directly.
                if (newComboIndex == 3)
                {
                    newComboIndex = 4;
                }

                switch (newComboIndex)
                {
                    case 0:

                        // Dataset option 2 with a seed above zero prompts the user; answering yes
                        // clears the seed to 0, any other answer keeps it.
                        if ((getDatasetOption() == 2L) &&
                                (getSeed() > 0))
                        {
                            int cnfrm =
                                JOptionPane.showConfirmDialog(this,
                                    ResMgr.getMessage(CLASS, 0x736,
                                        "When generating new data points and appending to existing points, \n" +
                                        "using a fixed random seed can produce duplicate data points. \n" +
                                        "A fixed random seed is not recommended when generating and \n" +
                                        "appending new data points.\n\n" +
                                        "Do you want to delete the fixed random seed?"),
                                    ResMgr.getMessage(CLASS, 0xB5F0,
                                        "Fixed Random Seed Not Recommended"),
                                    JOptionPane.YES_NO_OPTION);

                            if (cnfrm == JOptionPane.YES_OPTION)
                            {
                                setSeed(0);
                            }
                        }

                        break;

                    case 2:

                        // check to see if the user has selected 'data file' and has left
                        // the file name empty. If thats the case, switch to 'random points'
                        //
                        MetaModel mm = myDoePlan.getTechnique().getMetaModel();

                        // A DataFile technique with no file handler or a blank resource name falls
                        // back to Random Points before any further validation.
                        if (mm.getName().equals("com.elranex.plugin.doe.DataFile"))
                        {
                            FileValueType valueObj = (FileValueType)myDoePlan.getTechnique()
                                .getOption("File").getValueObj();
                            String fileName = null;

                            if (valueObj.getHandler() != null)
                            {
                                fileName = valueObj.getHandler().getResourceName();
                            }

                            if ((fileName == null) || (fileName.trim().length() == 0))
                            {
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 20667,
                                        "Data file name cannot be empty. " +
                                        "Sampling method will be changed to \"Random Points\"."),
                                    ResMgr.getMessage(CLASS, 52349,
                                        "Empty File Name"),
                                    JOptionPane.WARNING_MESSAGE);
                                // go to "Random Points"
                                combo1.setSelectedIndex(0);
                                // The fallback selection is marked as a change so the base class
                                // applies it.
                                changesMade = true;

                                return super.applyChanges();
                            }
                        }

                        // Validation runs while the plan listener is still attached; the listener
                        // is removed whatever the outcome.
                        boolean isValid = validateDoeSetup();

                        // stop listening to plan changes
                        myDoePlan.removePlanChangeListener(this);

                        // An invalid setup zeroes the point count, selects Random Points and
                        // returns true without applying the base-class changes.
                        if (!isValid)
                        {
                            // The point count is zeroed before Random Points is selected.
                            setNumberPoints(0);
                            combo1.setSelectedIndex(0);

                            return true;
                        }

                        break;

                    case 1:

                        // Get file name specified and validate
                        if (dataFileEntry.getText().trim().length() == 0)
                        {
                            // if empty, switch to "Random Points" unless another data source applies
                            if (!automaticMode &&
                                    (getDataFileType() != 2))
                            {
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 20667,
                                        "Data file name cannot be empty. " +
                                        "Sampling method will be changed to \"Random Points\"."),
                                    ResMgr.getMessage(CLASS, 52349,
                                        "Empty File Name"),
                                    JOptionPane.WARNING_MESSAGE);
                                // go to "Random Points"
                                combo1.setSelectedIndex(0);
                                changesMade = true;

                                return super.applyChanges();
                            }
                            else
                            {
                                // user input empty string, but we can use other methods
                                setDataFileName("");

                                return super.applyChanges();
                            }
                        }

                        String fileName = dataFileEntry.getText();
                        File fle = new File(fileName);

                        // Existence and readability are checked only for data file type 0;
                        // automatic mode warns but keeps the chosen file.
                        if ((getDataFileType() == 0) &&
                                (!fle.isFile() || !fle.canRead()))
                        {
                            if (!automaticMode)
                            {
                                // does not exist
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 99513,
                                        "Data file \"{0}\" does not exist or is non-readable. \n" +
                                        "Sampling method will be changed to \"Random Points\".",
                                        fileName),
                                    ResMgr.getMessage(CLASS, 50795,
                                        "Invalid File Name"),
                                    JOptionPane.WARNING_MESSAGE);
                                combo1.setSelectedIndex(0);
                                changesMade = true;

                                return super.applyChanges();
                            }
                            else
                            {
                                // In automatic mode just warn the user
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 28771,
                                        "Data File \"{0}\" does not exist or is non-readable.",
                                        fileName),
                                    ResMgr.getMessage(CLASS, 0xDF61,
                                        "Warning: File Not Found"),
                                    JOptionPane.WARNING_MESSAGE);

                                return super.applyChanges();
                            }
                        }

                        String fileLabel =
                            ResMgr.getMessage(CLASS, 0xB109, "Sampling Data File");
                        // validate file fields and data count
                        int minPoints = getMinNumPoints();

                        // Content is validated only for type 0; in automatic mode a failure
                        // switches the type to 1 and keeps the file name below.
                        if ((getDataFileType() == 0) &&
                                !validateDataFile(fileName, fileLabel, minPoints))
                        {
                            if (!automaticMode)
                            {
                                combo1.setSelectedIndex(0);
                                changesMade = true;

                                return super.applyChanges();
                            }
                            else
                            {
                                // Switch the data file type
                                setDataFileType(1);
                                changesMade = true;
                            }
                        }

                        // The file name is stored even when automatic mode has just switched the
                        // type.
                        setDataFileName(fileName);

                        break;

                    case 4:

                        // Check whether the history data is sufficient
                        int min = getMinNumPoints();
                        // History points must reach the technique's minimum.
                        int pgmN = numHistoryPoints;

                        if (pgmN < min)
                        {
                            // For imported data the shortage is an error, yet the selection stays
                            // and processing continues; for history data it falls back to Random
                            // Points.
                            if (dataImportApproximation)
                            {
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 21186,
                                        "Imported data ({0} points) are not sufficient for initializing your approximation " +
                                        "({1} points are required)!\n" +
                                        "You must deselect some inputs to be able to use the imported data " +
                                        "for your approximation.", new Integer(pgmN),
                                        new Integer(min)),
                                    ResMgr.getMessage(CLASS, 48805,
                                        "Insufficient Imported Data"),
                                    JOptionPane.ERROR_MESSAGE);
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(this,
                                    ResMgr.getMessage(CLASS, 73110,
                                        "Number of History data points ({0} points) is not sufficient for initialization. \n" +
                                        "Sampling method will be changed to \"Random Points\".",
                                        new Integer(pgmN)),
                                    ResMgr.getMessage(CLASS, 57444,
                                        "Insufficient History Data"),
                                    JOptionPane.WARNING_MESSAGE);
                                combo1.setSelectedIndex(0);
                                changesMade = true;

                                return super.applyChanges();
                            }
                        }

                        break;

                    default:
                        break;
                }

                // check for parallel execution
                boolean isExecutableInParallel =
                    ((DtScalarVariable)SamplingApproximationTechnique.this.plugin.getProperty("ExecuteInParallel"))
                    .getValueObj().getAsBoolean();

                if (executeInParallel != isExecutableInParallel)
                {
                    changesMade = true;
                }
            }
            catch (IException e)
            {
                // Every IException raised in this method, including one from validateDataFile,
                // surfaces under this parallel-execution message.
                throw new EWizardException(e,
                    new IString(CLASS, 0x5322, "Could not check parallel execution option"));
            }

            // Each path that does not return earlier applies the base-class changes here.
            return super.applyChanges();
        }

    } // end SamplingOptionsPanel

}
