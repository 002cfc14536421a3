package com.elranex.sdk.approximation;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import javax.swing.JOptionPane;

/*
This class is a base class for the approximation techniques that provide sampling
techniques from which the data points for building an approximation model
is derived.
Basic methods implemented here include provisions for the wizard
for building the approximations (such as the wizard panels for the
sampling inputs and the DOE matrices).
Common to all sampling techniques, an option exists for error analysis.
This base class also provides default implementation of various Wizard
requirements such as next/finish callbacks.
Methods related to the specific approximation method have to be
implemented by derived classes.
*/
public abstract class SamplingApproximationTechnique 
extends AbstractApproximationTechnique 
{
    //Class used for message lookup.
    private static final transient Class CLASS = SamplingApproximationTechnique.class;    
    
    //Random Inputs parameters panel
    protected ApproximationPanel randomInputsPanel = null;
    
    //DOE Inputs parameters panel
    protected DoeInputParametersPanel doeInputsPanel = null;
    
    //selected number of inputs
    protected int nIn = 0;
    
    //necessary variables for error analysis 
    protected int nErrorPoints = 0;   //Number of error analysis points
    protected int samplingType = 0;   //Sampling technique
    protected int errorSamplingType = 0;   //Sampling technique for error analysis
    protected boolean errorUseNumPoints = true;
    protected long errorSeed = 0;
    protected long errorTime = 0;
    protected long errorTimeUnits = 0;
    protected String errorDataFileName = "";
    protected String errorFileParmTag = "";
    protected int errorDataFileType = 0;
    
    //in/out parameters selected by user
    protected AssocList inputParms = null;
    protected AssocList outputParms = null;
    
    //DOE Plan
    protected DOEPlan doePlan = null;        
    protected DOEPlan errorDoePlan = null;

    //dataset options for sampling and error analysis
    protected long samplingDatasetOption = 0L;
    protected long errorDatasetOption = 0L;

    //originally selected in/out parameters
    private AssocList originalInputs;
    private AssocList originalOutputs;

    private boolean dataImportApproximation = false;
    
    /*
    This class extends the functionality of the 
    AbstractApproxPanel to create a customized panel/wizard
    state for choosing different sampling methods.
    */
    public class SamplingOptionsPanel 
    extends AbstractApproxPanel
    implements TechniqueSelectionListener, PlanChangeListener
    {
        protected boolean automaticMode = false;
        
        //Inner class overriding how we decide if it's ok to hit
        //Next:
        //  -if in Automatic DOE sampling method (sampleType = 4), then 
        //it is NOT ok to hit Next.
        //  -for a data import approximation, only if there are enough
        //history points.
        //  -in other method, always AllowNext
        public boolean isNextable() throws EWizardException {
            // Automatic DOE sampling (type 4) blocks Next so the wizard ends here through Finish.
            // Otherwise Next is allowed, except for a data import approximation with too few
            // history points.
            if(samplingType == 4 && automaticMode) {
                return false;
            } else if (dataImportApproximation) {
                try {
                    // A DtModelException from the point count is rethrown as EWizardException, so
                    // callers see only wizard exceptions.
                    if (numHistoryPoints < getMinNumPoints()) {
                        return false;
                    }
                } catch (DtModelException dme) {
                    throw new EWizardException(dme);
                }    
            }    
            return true;
        }

        //Inner class overriding how we decide if it's ok to hit
        //Finish:
        //  -for a data import approximation, never if there are too few
        //history points.
        //  -if in Automatic DOE sampling method (sampleType = 4), then 
        //it is ok to hit Finish.
        //  -in other method, never allow Finish
        public boolean isFinishable() throws EWizardException {
            // Too few history points for a data import approximation rules out Finish before the
            // sampling type is checked.
            if (dataImportApproximation) {
                try {
                    if (numHistoryPoints < getMinNumPoints()) {
                        return false;
                    }
                } catch (DtModelException dme) {
                    throw new EWizardException(dme);
                }    
            }
            
            // Finish is allowed only in automatic DOE mode. Every other sampling type has to go on
            // through Next.
            if(samplingType == 4 && automaticMode) {
                return true;
            }
            return false;
        }
    }

    /*
    This is a derived class from SamplingOptionsPanel.
    It is customized to allow for choosing sampling methods
    for an optional Error Analysis option.
    */
    public class ErrorSamplingOptionsPanel extends SamplingOptionsPanel {
        //Constructors
        public ErrorSamplingOptionsPanel() {
            super();
         }
         
        public ErrorSamplingOptionsPanel(boolean rtMode) {
            super(rtMode);
         }

        public String getTitle() throws EWizardException {
            return ResMgr.getMessage(CLASS, 16849, 
             "Error Analysis Sampling Options");
        }

        public void setRtGatewayMode (boolean rtMode, int wizardId) {
            // Returning early when the mode has not changed keeps the components below from being
            // removed twice.
            if (this.rtGatewayMode == rtMode) {
                return;
            } else {
                this.rtGatewayMode = rtMode;
            }
            // The combo and its label are removed only when switching into RT gateway mode for a
            // data import approximation. Switching back does not add them again.
            if (this.rtGatewayMode && dataImportApproximation) {
                remove(label);
                remove(combo1);
            }
        }

        protected void createDatafilePanel() {
            // A non-null label means the datafile panel was already built. This guard keeps the
            // superclass from building it again and keeps the removals below from repeating.
            if (datafileLabel != null){
                return;
            }
            super.createDatafilePanel();
            // Error analysis has no file parameter option, so those controls are taken out. This
            // matches the empty label text from getFileParameterLabelText.
            radioPanel.remove(fileParameterLabel);
            radioPanel.remove(fileParameterRadio);
        }
         
        /**
         * These accessors point the shared panel logic at the error-analysis fields, so edits here
         * never touch the main sampling settings.
         */
        protected void  setNumberPoints(int numPoints) { 
            nErrorPoints = numPoints;
        }
        protected int getNumberPoints() { 
            return nErrorPoints;
        }

        protected void  setSamplingTime(long newTime) { 
            errorTime = newTime;
        }
        protected long getSamplingTime() { 
            return errorTime;
        }

        protected void  setSeed(long newSeed) { 
            errorSeed = newSeed;
        }
        protected long getSeed() { 
            return errorSeed;
        }

        protected void setUseNumPoints(boolean newUseNum) { 
            errorUseNumPoints = newUseNum;
        }
        protected boolean getUseNumPoints() { 
            return errorUseNumPoints;
        }

        protected void  setTimeUnits(long newTime) { 
            errorTimeUnits = newTime;
        }
        protected long getTimeUnits() { 
            return errorTimeUnits;
        }

        protected void  setSamplingType (int newType) { 
            errorSamplingType = newType;
            // Listeners are told about the type change so they can re-check Next and Finish.
            fireApproxPanelStateChangedEvent(
                new ApproxPanelStateChangedEvent(this));
        }
        protected int getSamplingType() { 
            return errorSamplingType;
        }

        /**
         * The dataset option is only read here. This panel never sets it.
         */
        protected long getDatasetOption(){
            return errorDatasetOption;
        }

        protected void  setDataFileType(int newFileType) { 
            errorDataFileType = newFileType;
        }
        protected int getDataFileType() { 
            return errorDataFileType;
        }

        protected void  setDataFileName(String newFileName) { 
            errorDataFileName = newFileName;
        }
        protected String getDataFileName() { 
            return errorDataFileName;
        }

        protected void  setDataFileParmTag(String newParmTag) { 
            errorFileParmTag = newParmTag;
        }
        protected String getDataFileParmTag() { 
            return errorFileParmTag;
        }

        protected int getMinNumPoints(){
            int numExecuted = 0;
            // Error points that were already executed count toward the minimum only when the
            // dataset option is not 3 and the input/output selection is unchanged.
            if(errorDatasetOption != 3L 
                && !inputOutputSelectionChanged()){
                numExecuted = getNumberExecutedErrorPoints(nIn);
            }
            // The minimum is 2 less the executed points, but never below 1. For example, 0
            // executed gives 2, and 5 executed gives 1.
            int minPoints = 2 - numExecuted;
            if(minPoints < 1)
                minPoints = 1;
            return minPoints;
        }

        protected int getRecommendedNumPoints() throws DtModelException{
            int numExecuted = 0;
            if(errorDatasetOption != 3L 
                && !inputOutputSelectionChanged()){
                numExecuted = getNumberExecutedErrorPoints(nIn);
            }
            // Half the recommended design count, less the executed points, with a floor of 10. For
            // example, 30 recommended and 4 executed gives 11, and 12 recommended gives 10.
            int minPoints = getRecommendedNumberOfDesigns(inputParms, 
                    plugin.getPropertyVarCollection())/2 - numExecuted;
            //Recommend at least 10 points
            if(minPoints < 10)
                minPoints = 10;

            return minPoints;
        }

        protected DOEPlan getDoePlan() {
             // The plan is created lazily. If creation fails, the error is shown and null is
             // returned, and the next call tries again.
             try {
                if(myDoePlan == null)
                    myDoePlan = createErrorDoePlan();
            } catch (Exception e) {
                ExceptionHandler.showSystemError(this, e, 
                    new IString(CLASS, 89711,
                     "Could not create a DOE plan instance in sampling panel"));
            }
            return myDoePlan;
        }

        protected String getDatafileLabelText(){
            return ResMgr.getMessage(CLASS, 76917, 
                "The system will use a data file for error analysis of your approximation. " +
                "The file must contain input and output names on the first line, " +
                "and data points (input and output values) on each line after that.\n\n" +
                "Please specify the name of the data file:");
        }

        protected String getFileParameterLabelText(){
            return "";
        }

        protected String getDoeLabelText(int minPoints, int recommendedPoints){
            return ResMgr.getMessage(CLASS, 16851, 
                "To perform error analysis of your approximation, the system will " +
                "generate a DOE matrix and execute the analysis for each design point." +
                " Remember that you need at least {0} " +
                "designs in the matrix, the recommended value is {1}.", new Integer(minPoints),
                new Integer(recommendedPoints));
        }

        protected boolean validateDoeSetup(){
            try {
                //Check Doe technique selection a second time to catch
                //changes in inputs
                int numExp = myDoePlan.getDOETechnique().getNumberOfExperiments();
                int minPoints = getMinNumPoints();
                int nInParms = inputParms.size();

                // An orthogonal array with no experiments means no suitable array exists for these
                // inputs, so the setup is rejected.
                if (myDoePlan.getTechnique().getMetaModel().isOfType("com.elranex.plugin.doe.OrthogonalArray")
                    && numExp <= 0){
                    JOptionPane.showMessageDialog(this,
                        ResMgr.getMessage(CLASS, 46288,
                        "Invalid DOE Technique selection - a suitable Orthogonal Array could not be \n" +
                        "found for the selected number of inputs ({0}) and required minimum number \n" +
                        "of design points ({1}).\n\nSampling method will be changed to \"Random Points\".",
                        new Integer(nInParms), new Integer(minPoints)),
                        ResMgr.getMessage(CLASS, 200, "Error: Invalid DOE Technique"),
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // A count of zero or less passes this check. Only a positive count below the
                // minimum is rejected.
                if (numExp > 0 && numExp < minPoints){
                    JOptionPane.showMessageDialog(this, 
                        ResMgr.getMessage(CLASS, 78797,
                        "Number of DOE experiments must be greater than {0} for error analysis.\n" +
                        " Error sampling method will be changed to \"Random Points\".",
                        new Integer(minPoints)),
                        ResMgr.getMessage(CLASS, 33461, "DOE Matrix Too Small"),
                        JOptionPane.WARNING_MESSAGE );
                    return false;
                }
            } catch (Exception e) {
                // Failures are reported to the user, but validation still returns true.
                ExceptionHandler.showSystemError(this, e, 
                    new IString(CLASS, 8657,
                     "Could not get # experiments"));
            }
            return true;
        }

        /**
         * The error panel always allows Next and never Finish, replacing the parent's
         * automatic-mode and history-point rules.
         */
        public boolean isNextable() throws EWizardException {
            return true;
        }

        public boolean isFinishable() throws EWizardException {
            return false;
        }
    }

    // Over-riding Abstract Method
    public ApproximationPanel getInputParametersPanel() throws EWizardException{
        return getInputParametersPanel(false);
    }

    protected ApproximationPanel getInputParametersPanel(boolean forDataFile) 
            throws EWizardException{
        // With dataset option 1 and both inputs and outputs still matching the original selection,
        // no input panel is needed.
        if (samplingDatasetOption == 1L) {
            try {
                if (!hasAssocListChanged(originalInputs, inputParms) 
                        && !hasAssocListChanged(originalOutputs, outputParms)) {
                    return null;
                }
            } catch (IException e) {
                throw new EWizardException(e);
            }
        } 
        
        // Type 0 gives the random-points panel, type 2 gives the DOE factor panel, and type 1 or
        // any other value gives no panel.
        switch(samplingType) {
            case 1:
                return null;
            case 0:
            {
                if (randomInputsPanel == null)
                    randomInputsPanel = new RandomInputParametersPanel(forDataFile);
                return randomInputsPanel;
            }
            case 2:
            {
                if (doeInputsPanel == null)
                    doeInputsPanel = new DoeInputParametersPanel(ResMgr.getMessage(
                        CLASS, 2090, "DOE Factor Attributes"), doePlan, false);
                else
                    doeInputsPanel.setDoePlan(doePlan);
                return doeInputsPanel;
            }
        }
        return null;
    }

    protected ApproximationPanel getDoeMatrixPanel() throws EWizardException{
        // A matrix panel exists only for DOE sampling (type 2). Like the input panel, it is
        // skipped for dataset option 1 with an unchanged selection.
        if (samplingType != 2){
            return null;
        } else if (samplingDatasetOption == 1L) {
            try {
                if (!hasAssocListChanged(originalInputs, inputParms) 
                        && !hasAssocListChanged(originalOutputs, outputParms)) {
                    return null;
                }
            } catch (IException e) {
                throw new EWizardException(e);
            }
        } 
        // A new matrix panel is built on each call rather than cached.
        return new DoeMatrixPanel(ResMgr.getMessage(CLASS, 16905,
            "DOE Design Matrix"), doePlan, false);
    }

    protected ApproximationPanel getErrorDoeMatrixPanel() throws EWizardException{
        if (errorSamplingType != 2){
            return null;
        }
        // This is built on the error-analysis plan, with the flag set to true, unlike the main
        // matrix panel.
        return new DoeMatrixPanel(ResMgr.getMessage(CLASS, 88767,
            "Error Analysis DOE Design Matrix"), errorDoePlan, true);
    }

}
