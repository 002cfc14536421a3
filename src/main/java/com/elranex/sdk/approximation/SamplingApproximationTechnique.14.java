package com.elranex.sdk.approximation;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.gui.event.EditingFinishedEvent;
import com.elranex.common.gui.event.EditingFinishedListener;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableCollection;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique
{
    /**
     * Key for all ResMgr message lookups in this class and its inner panel.
     */
    private static final transient Class CLASS = SamplingApproximationTechnique.class;
    
    /** the number of new sampling points to generate for initialization  */
    protected int nPoints = 0;
    /**
     * Passed as the input count when the cross-validation panel counts executed sampling points.
     */
    protected int nIn = 0;

    /** the number of new error analysis points to generate */
    protected int nErrorPoints = 0;
    
    /**
     *  Sampling method option for generating coefficients.
     *  <LI> <i>SAMPLE_RANDOM</i>       - randomly distributes sampling points within the parameter space
     *  <LI> <i>SAMPLE_FROM_FILE</i>    - read sampling points from a static (flat) .dat file or a dynamic (on disk) file
     *  <LI> <i>SAMPLE_FROM_DOE_TABLE</i> - generate the table points and read data sets from the temporary .DAT file
     */
    protected int samplingType = 0;
    
    /** Sampling method option for generating error analysis points. */
    protected int errorSamplingType = 0;
    
    /** the option for the method for generating new sampling points initialization  */
    protected boolean randomUseNumPoints = true;
    
    /** whether random error analysis points are limited by count rather than by time */
    protected boolean errorUseNumPoints = true;
    
    /** fixed seed for selecting cross-validation points (0 means the clock time is used) */
    protected long crossValSeed = 0L;
    
    /** the time (amount) to spend on generating sampling points */
    protected long samplingTime = 0L;
    
    /** the time (amount) to spend on error analysis points */
    protected long errorTime = 0L;
    
    /**
     *  the units for the time to spend on generating sampling points
     *  <li> <i>SECONDS</i>
     *  <li> <i>MINUTES</i>
     *  <li> <i>HOURS</i>
     */
    protected long samplingTimeUnits = 0L;
    
    /**
     *  the units for the time to spend on error analysis points
     *  <li> <i>SECONDS</i>
     *  <li> <i>MINUTES</i>
     *  <li> <i>HOURS</i>
     */
    protected long errorTimeUnits = 0L;
    
    /** the name for the file for sampling the design space */
    protected String dataFileName = "";
    
    /** the name for the file for error analysis points */
    protected String errorDataFileName = "";
    
    /**
     * Named in the initialization message when dataFileType is 2, so it must be set for that file
     * type.
     */
    protected ScalarVariable fileParmVar = null;
    
    /** the type of the input data file selected by user */
    protected int dataFileType = 0;
    
    /** Input parameters for generating table points */
    protected AssocList inputParms = null;
    
    /** the instance of the doeTechnique used for the design of experiments algorithm */
    protected DOEPlan doePlan = null;
    
    /** the instance of the doeTechnique used for the design of experiments algorithm for Error Analysis*/
    protected DOEPlan errorDoePlan = null;

    /** the method for selecting points for initialization  */
    protected long samplingDatasetOption = 0L;

    /**
     * 1 means separate error analysis points, and 2 means cross-validation on the initialization
     * data.
     */
    protected long errorAnalysisMethodOption = 0L;
    
    /**
     * 1 re-uses executed error points. 2 reports them and still generates new ones.
     */
    protected long errorDatasetOption = 0L;
    
    /** the number of points to use for cross-validation */
    protected long nCrossValidationPoints = 0L;
    
	
	/**
	 * For sampling type 4, selects the imported-data message instead of the History data message.
	 */
	private boolean dataImportApproximation = false;
	
	
    /**
     *  Wizard panel for the number of cross-validation points and the random seed.
     */
    class CrossValidationOptionsPanel extends AbstractApproxPanel
    {
        private ETextArea label = new ETextArea();
        private ETextArea label2 = new ETextArea();
        private IntegerTextField nPointsEntry;
        /**
         * A value of 0 means the total is unknown and puts no upper limit on the count.
         */
        private int nTotal = 0;
        private JCheckBox useFixedSeedChkBox;
        private IntegerTextField seedEntry;

        public CrossValidationOptionsPanel()
        {
            label.setText( ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 25111, "For cross-validation error analysis, a number of data points will be removed from the sampling data set, one at a time. For each of the removed points, the approximation coefficients will be re-calculated, and the exact and approximate output values will be compared. The removed point is then put back into the data set and the next point is removed. The points are selected randomly." ));

            nPointsEntry = new IntegerTextField( 0 );
            nPointsEntry.addEditingFinishedListener( new EditingFinishedListener()
            {
                public void editingFinished( EditingFinishedEvent event )
                {
                    CrossValidationOptionsPanel.this.validateNumPoints();
                }
            });
            nPointsEntry.setColumns( 6 );

            useFixedSeedChkBox = new JCheckBox( ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 25032, "Use a fixed random seed for selecting points:" ));
            String tip = ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 30770, "If selected, the random number generator will use\nthe specified seed, otherwise it will use the clock time");
            useFixedSeedChkBox.setToolTipText( tip );
            useFixedSeedChkBox.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent event )
                {
                    boolean selected = CrossValidationOptionsPanel.this.useFixedSeedChkBox.isSelected();
                    CrossValidationOptionsPanel.this.seedEntry.setEnabled( selected );
                    CrossValidationOptionsPanel.this.seedEntry.setEditable( selected );
                    if( selected )
                    {
                        // default seed when none was set before
                        if( SamplingApproximationTechnique.this.crossValSeed <= 0L )
                            SamplingApproximationTechnique.this.crossValSeed = 12345L;
                        // The box shows the stored seed, or the default chosen above, so that
                        // checking it always displays a positive value.
                        CrossValidationOptionsPanel.this.seedEntry.setValue( SamplingApproximationTechnique.this.crossValSeed );
                    }
                    else
                    {
                        // A seed of 0 means no fixed seed, and the generator then uses the clock
                        // time.
                        SamplingApproximationTechnique.this.crossValSeed = 0L;
                        CrossValidationOptionsPanel.this.seedEntry.setText( "" );
                    }
                    CrossValidationOptionsPanel.this.changesMade = true;
                }
            });

            seedEntry = new IntegerTextField( 0 );
            seedEntry.addEditingFinishedListener( new EditingFinishedListener()
            {
                public void editingFinished( EditingFinishedEvent event )
                {
                    // Clearing the seed field restores the stored seed instead of accepting an
                    // empty value.
                    if( CrossValidationOptionsPanel.this.seedEntry.getText().equals( "" ) )
                        CrossValidationOptionsPanel.this.seedEntry.setValue( SamplingApproximationTechnique.this.crossValSeed );
                    else
                        SamplingApproximationTechnique.this.crossValSeed = CrossValidationOptionsPanel.this.seedEntry.getValue();
                    CrossValidationOptionsPanel.this.changesMade = true;
                }
            });
            seedEntry.setColumns( 10 );
            seedEntry.setToolTipText( tip );

            super.setLayout( new GridBagLayout() );
            super.add( label, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 30, 20, 20, 20 ), 0, 0 ));
            super.add( label2, new GridBagConstraints( 0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 20, 0, 20 ), 0, 0 ));
            super.add( nPointsEntry, new GridBagConstraints( 0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 15, 40, 0, 20 ), 0, 0 ));
            super.add( useFixedSeedChkBox, new GridBagConstraints( 0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 13, 40, 0, 0 ), 0, 0 ));
            super.add( seedEntry, new GridBagConstraints( 1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 15, 5, 0, 20 ), 0, 0 ));
            label.setLabelMode();
            label2.setLabelMode();
        }

        private void validateNumPoints()
        {
            // A blank entry silently restores the stored count instead of reporting an error.
            if( nPointsEntry.getText().trim().length() == 0 )
            {
                nPointsEntry.setValue( SamplingApproximationTechnique.this.nCrossValidationPoints );
                return;
            }

            // A text that does not parse stays at -1, so it fails the range check below and is
            // treated as an invalid entry.
            int value = -1;
            try
            {
                value = Integer.parseInt( nPointsEntry.getText() );
            }
            catch( Exception e )
            {
            }

            // an unknown total (0) puts no upper limit on the entry
            if( value > 0 && ( nTotal <= 0 || value <= nTotal ) )
            {
                SamplingApproximationTechnique.this.nCrossValidationPoints = value;
                changesMade = true;
            }
            else
            {
                JOptionPane.showMessageDialog( this,
                        ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 82352, "The value must be between 1 and {0}.", new Integer( nTotal ) ),
                        ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 9850, "Invalid Entry" ),
                        JOptionPane.ERROR_MESSAGE );
                nPointsEntry.grabFocus();
                // Focus returns to the entry, and its text goes back to the last accepted count,
                // so a rejected value is never stored.
                nPointsEntry.setValue( SamplingApproximationTechnique.this.nCrossValidationPoints );
            }
        }

        public String getTitle()
        throws EWizardException
        {
            return ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 2421, "Cross-Validation Options" );
        }

        public void update()
        throws EWizardException
        {
            // Computes the pool size the cross-validation count is checked against. Option 1
            // re-uses only already executed points, so only they count. A point-limited random run
            // or a DOE run adds its new points; for example, 40 executed plus 60 random points
            // gives 100. Time-limited random runs, files and the other sampling types leave the
            // total unknown, stored as 0.
            int executed = SamplingApproximationTechnique.this.getNumberExecutedSamplingPoints( SamplingApproximationTechnique.this.nIn );
            if( SamplingApproximationTechnique.this.samplingDatasetOption == 1L )
                nTotal = executed;
            else
            if( SamplingApproximationTechnique.this.samplingType == 0 && SamplingApproximationTechnique.this.randomUseNumPoints )
                nTotal = executed + SamplingApproximationTechnique.this.nPoints;
            else
            if( SamplingApproximationTechnique.this.samplingType == 2 )
            {
                try
                {
                    nTotal = executed + SamplingApproximationTechnique.this.doePlan.getDOETechnique().getNumberOfExperiments();
                }
                catch( DesignDriverException e )
                {
                    // A failing DOE technique is reported as a wizard error, because the total
                    // cannot be computed without it.
                    throw new EWizardException( e, new IString(SamplingApproximationTechnique.CLASS, 67887, "Could not get number of experiements from DOE technique" ));
                }
            }
            else
                nTotal = 0;

            if( nTotal > 0 )
                label2.setText( ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 79642, "Specify how many points from the total number of sampling points ({0}) you want to use for cross-validation error analysis:", new Integer( nTotal ) ));
            else
                label2.setText( ResMgr.getMessage(SamplingApproximationTechnique.CLASS, 68393, "Specify how many points from the total number of sampling points you want to use for cross-validation error analysis:" ));

            // default to a tenth of the points, at least 10
            if( SamplingApproximationTechnique.this.nCrossValidationPoints == 0L )
            {
                // Only a stored value of 0 gets this default, so a count the user already chose is
                // kept. A total of 250 gives 25, and a total of 40 gives 4, which is raised to 10.
                // An unknown total of 0 also ends at 10.
                SamplingApproximationTechnique.this.nCrossValidationPoints = nTotal / 10;
                if( SamplingApproximationTechnique.this.nCrossValidationPoints < 10L )
                    SamplingApproximationTechnique.this.nCrossValidationPoints = 10L;
            }
            // The count is clamped to a known total even when the user set it earlier, so a total
            // of 6 turns 10 into 6. With an unknown total no clamp applies.
            if( nTotal != 0 && SamplingApproximationTechnique.this.nCrossValidationPoints > nTotal )
                SamplingApproximationTechnique.this.nCrossValidationPoints = nTotal;
            nPointsEntry.setValue( SamplingApproximationTechnique.this.nCrossValidationPoints );

            // Only a positive seed counts as fixed. A seed of 0 or below shows as an unchecked box
            // with an empty, disabled field, which means clock-time seeding.
            boolean useSeed = SamplingApproximationTechnique.this.crossValSeed > 0L;
            if( useSeed )
                seedEntry.setValue( SamplingApproximationTechnique.this.crossValSeed );
            else
                seedEntry.setText( "" );
            seedEntry.setEnabled( useSeed );
            seedEntry.setEditable( useSeed );
            useFixedSeedChkBox.setSelected( useSeed );
            // This runs after the fields are filled from the stored values, so loading the panel
            // never counts as a user edit.
            changesMade = false;
        }

        public boolean isNextable()
        throws EWizardException
        {
            return true;
        }

        public boolean isFinishable()
        throws EWizardException
        {
            return false;
        }

        public boolean applyChanges()
        throws EWizardException
        {
            // A blank entry keeps the stored count. The flag is raised only when the value really
            // differs.
            if( !nPointsEntry.getText().equals( "" ) && SamplingApproximationTechnique.this.nCrossValidationPoints != nPointsEntry.getValue().longValue() )
            {
                SamplingApproximationTechnique.this.nCrossValidationPoints = nPointsEntry.getValue();
                changesMade = true;
            }
            // The seed is copied only while the fixed-seed box has enabled the field. An unchecked
            // box therefore leaves crossValSeed at 0.
            if( seedEntry.isEnabled() && !seedEntry.getText().equals( "" ) && SamplingApproximationTechnique.this.crossValSeed != seedEntry.getValue().longValue() )
            {
                SamplingApproximationTechnique.this.crossValSeed = seedEntry.getValue();
                changesMade = true;
            }
            return super.applyChanges();
        }
    }
	  
    /**
     *  Return the number of custom wizard panels supplied
     *  by this object, if any.
     */
    public int getNumberOfCustomWizardPanels()
    throws EWizardException
    {
        // Must match the highest index served by getCustomWizardPanel, which uses indices 1 to 11.
        // Index 0 falls to the default case and returns null.
        return 11; 
    }
    

    /**
     *  Return the requested custom wizard panel, for this
     *  object's use, if any.  If there is none, then return null.
     */
    public ApproximationPanel getCustomWizardPanel( int panelIndex )
    throws EWizardException
    {
        // Type 3 reads saved coefficients, so panels 1 to 4 are skipped. Panels 5 to 11 are still
        // returned.
        if ( samplingType == 3 && panelIndex <= 4 )
            return null;//a saved coefficients file needs no sampling panels
        
        switch (panelIndex)
        {
            case 1:
                return getTechniqueOptionsPanel();
            case 2:
                return getSamplingDataPanel();
            case 3:
                return getSamplingOptionsPanel();
            case 4:
                return getInputParametersPanel();
            case 5:
                return getDoeMatrixPanel();
            case 6:
                return getErrorAnalysisMethodPanel();
            case 7:
                return getErrorDatasetSelectionPanel();
            case 8:
                return getErrorSamplingOptionsPanel();
            case 9:
                return getErrorInputParametersPanel();
            case 10:
                return getErrorDoeMatrixPanel();
            case 11:
                return getRuntimeOptionsPanel();
            default:
                return null;
        }
    }
    
    
    public String getInitializationPanelMessage()
    throws EWizardException
    {
        boolean doInitialization = true;

        StringBuffer buf = new StringBuffer();
        
        try
        {
        	// inputParms must be set before the message is built, because its size is passed as
        	// the input count.
        	int count = getNumberExecutedSamplingPoints(inputParms.size());
            // Existing points are re-used only when option 1 is chosen and some points exist. With
            // none, the text falls through and describes generating new ones. Option 2 reports the
            // existing points and still describes the new ones.
            if( samplingDatasetOption == 1L && count > 0 )
            {
                buf.append( ResMgr.getMessage(CLASS, 77987, "For initialization, approximation will re-use previously executed data points ({0}) and calculate new coefficients.\n\n",
                		new Integer( count ) ));
                doInitialization = false;
            }
            else
            if( samplingDatasetOption == 2L && count > 0 )
            {
            	buf.append( ResMgr.getMessage(CLASS, 31714, "Approximation contains {0} previously executed sampling data points.\n\n", new Integer( count ) ));
            }
            
            if( doInitialization && samplingType == 0 )
            {
                if( randomUseNumPoints )
                	buf.append( ResMgr.getMessage(CLASS, 15488, "For initialization, approximation will generate and analyze {0} random data points.\n\n", new Integer( nPoints ) ));
                else
                {
                    // Units outside 0 to 2 leave the unit text empty.
                    String units = "";
                    if( samplingTimeUnits == 0L )
                        units = ResMgr.getMessage(CLASS, 44102, "second(s)");
                    else
                    if( samplingTimeUnits == 1L )
                        units = ResMgr.getMessage(CLASS, 39665, "minute(s)");
                    if( samplingTimeUnits == 2L )
                        units = ResMgr.getMessage(CLASS, 48200, "hour(s)");

                    buf.append( ResMgr.getMessage(CLASS, 31947, "For initialization, approximation will be analyzing random data points for {0} {1}.\n\n",
                    		new Long( samplingTime ),
                            units) );
                }
            }
            else
            if( doInitialization && samplingType == 2 )
            {
            	// A non-positive experiment count means the size is not known, so the generic DOE
            	// text is used.
            	int cnt = doePlan.getDOETechnique().getNumberOfExperiments();
                
                if( cnt > 0 )
                    buf.append( ResMgr.getMessage(CLASS, 78140, "For initialization, approximation will generate and analyze {0} data points using a DOE matrix.\n\n", new Integer( cnt ) ));
                else
                	buf.append( ResMgr.getMessage(CLASS, 42193, "For initialization, approximation will execute a DOE matrix.\n\n" ));
            }
            else
            if( doInitialization && samplingType == 1 )
            {
            	if( dataFileType == 0 )
                    buf.append( ResMgr.getMessage(CLASS, 62433, "For initialization, approximation will read new sampling points from static (in memory) data file \"{0}\".\n\n",
                    		dataFileName ));
            	else if( dataFileType == 1 )
            		buf.append( ResMgr.getMessage(CLASS, 18243, "For initialization, approximation will read new sampling points from dynamic (on disk) data file \"{0}\".\n\n",
            			dataFileName ));
            	else if( dataFileType == 2 )
            		buf.append( ResMgr.getMessage(CLASS, 97280, "For initialization, approximation will read new sampling points from File Parameter \"{0}\".\n\n",
            			fileParmVar.getName() ));
            }
            else
            if( doInitialization && samplingType == 3 )
            {
            	buf.append( ResMgr.getMessage(CLASS, 26586, "For initialization, approximation will read previously saved coefficients data file \"{0}\".\n\n",
            			dataFileName ));
            }
			else
			if( doInitialization && samplingType == 4 )
			{
				if( !dataImportApproximation )
				{
					buf.append( ResMgr.getMessage(CLASS, 25316, "For initialization, approximation will use the History data of the selected component.\n\n" ) );
				}
				else 
				{
					buf.append( ResMgr.getMessage(CLASS, 34278, "For initialization, approximation will use the imported data.\n\n" ) ) ;
				}
			}
            
            // count is reused here for error analysis points with the same input count.
            count = getNumberExecutedErrorPoints(inputParms.size());
            
            // Option 1 uses separate error analysis points and option 2 uses cross-validation. Any
            // other value adds no error analysis text.
            if( errorAnalysisMethodOption == 1L )
            {
                boolean doErrorInit = true;
                // Option 1 re-uses the executed error points and skips the generation text. When
                // no points exist, it falls through like the initialization branch.
                if( errorDatasetOption == 1L && count > 0 )
                {
                	buf.append( ResMgr.getMessage(CLASS, 3714, "For error analysis, approximation will re-use previously executed error analysis points ({0}).\n\n",
                			new Integer( count ) ));
                	doErrorInit = false;
                }
                else
                if( errorDatasetOption == 2L && count > 0 )
                {
                	buf.append( ResMgr.getMessage(CLASS, 45970, "Approximation contains {0} previously executed error analysis points.\n\n",
                			new Integer( count ) ));
                }
                
                if( doErrorInit && errorSamplingType == 0 )
                {
                    if( errorUseNumPoints )
                    	buf.append( ResMgr.getMessage(CLASS, 26372, "For error analysis, approximation will generate and analyze {0} random data points.\n\n", new Integer( nErrorPoints ) ));
                    else
                    {
                        String units = "";
                        if( errorTimeUnits == 0L )
                            units = ResMgr.getMessage(CLASS, 44102, "second(s)");
                        else
                        if( errorTimeUnits == 1L )
                            units = ResMgr.getMessage(CLASS, 39665, "minute(s)");
                        if( errorTimeUnits == 2L )
                            units = ResMgr.getMessage(CLASS, 48200, "hour(s)");

                        buf.append( ResMgr.getMessage(CLASS, 35142, "For error analysis, approximation will be analyzing random data points for {0} {1}.\n\n",
                        		new Long( errorTime ), units ));
                    }
                }
                else
                if( doErrorInit && errorSamplingType == 2 )
                {
                    int cnt = errorDoePlan.getDOETechnique().getNumberOfExperiments();
                    
                    if( cnt > 0 )
                        buf.append( ResMgr.getMessage(CLASS, 17462, "For error analysis, approximation will generate and analyze {0} data points using a DOE matrix.\n\n", new Integer( cnt ) ));
                    else
                    	buf.append( ResMgr.getMessage(CLASS, 61615, "For error analysis, approximation will execute a DOE matrix.\n\n" ));
                }
                else
                if( doErrorInit && errorSamplingType == 1 )
                {
                    buf.append( ResMgr.getMessage(CLASS, 8833, "For error analysis, approximation will read new data points from data file \"{0}\".\n\n",
                    		errorDataFileName ));
                }
            }
            else
            if( errorAnalysisMethodOption == 2L )
            {
                buf.append( ResMgr.getMessage(CLASS, 55201, "For error analysis, approximation will randomly select {0} points from the initialization data and perform cross-validation.\n\n", new Long( nCrossValidationPoints ) ));
            }
        }
        catch( IException e )
        {
            // Failures from the DOE technique and the executed-point counts surface as a wizard
            // error.
            throw new EWizardException( e );
        }
        
        // The closing prompt is always appended, whatever options are set.
        buf.append( ResMgr.getMessage(CLASS, 38162, "Click the button below to start initialization." ));
        return buf.toString();
    }
    
    
    /**
     *  Return whether or not the approximation has all the necessary information to
     *  execute properly.  This will be called before the approximation component
     *  is executed, so if for some reason the component is not initialized the user
     *  has one last opportunity to cancel the execution, and make the necessary changes.
     *
     *  If this method returns FALSE then the user will be informed that the execution
     *  of the component will not continue until the technique is properly initialized
     *  (as determined by this method).
     */
    public boolean isInitialized(ApproxEnv arg, VariableCollection input, VariableCollection status)
    throws SDKException
    {
        try
        {
            // fall back to the runtime property variables when none are passed in
            if (status == null && this.runtimeEnv != null)
            {
                // Without an explicit status collection, the runtime environment's property
                // variables are checked instead. If neither exists, the answer is false.
                status = runtimeEnv.getPropertyVarList();
            }
            
            if( status == null )
                return false;
            else
            {
            	// A missing status tag means the component has not been initialized yet. It is not
            	// treated as an error.
            	if(!status.has("IsInitialized"))
            	{
            		return false;
            	}

            	if(!status.has("Sampling Method") || !status.has("DataFileType"))
            	{
            		return false;
            	}
            	
            	// the dynamic data file option works only in local execution
            	int compType = (int) status.getScalarByTag("Sampling Method").getValueObj().getAsInt();
            	// Sampling Method 1 is file sampling, and DataFileType 1 is the dynamic (on disk)
            	// file. That combination is refused for station types 1 to 3 and allowed for all
            	// others. The check comes before the IsInitialized test, so it raises an error
            	// even for an initialized component.
            	if( compType == 1 && (int) status.getScalarByTag("DataFileType").getValueObj().getAsInt() == 1 )
            	{
            		// get type from runtime
            		switch(arg.getStationType())
            		{
        				case 1:
        				case 2:
        				case 3:
        				{
        					throw new SDKException( new IString(CLASS, 34096,
        						"Approximation initialization with the dynamic file option is not supported " +
        						"in this execution environment.  This option is supported only in local execution."));
        				}
            		}
            	}
            	
            	if(!status.getScalarByTag("IsInitialized").getValueObj().getAsBoolean())
                    return false;
            	
            	//Sampling from a file: check if the file is changed
    			if( compType == 1 )
    			{
    				// file was changed
    				if (dataFileChanged(input, status))
    				{
						return false;
					}
    			}
            	
            	String oldAlias = getArrayElementNames(arg, input);
                // With no array element names to compare, an initialized flag is enough.
                if (oldAlias.length() == 0)
                {
                    return true;
                }
            	//Compare the alias names with the one stored in property vars
                if(oldAlias.equals( status.getScalarByTag("DynamicArraysElementNameList").getValueObj().getAsString()))
                {
                	return true;
                }
                
                return false;
            }
        }
        catch( SDKException e )
        {
           // The SDKException is rethrown unchanged so the station-type message reaches the caller
           // unwrapped. Every other Throwable, including runtime exceptions, is wrapped below.
           throw e;
        }
        catch( Throwable e )
        {
            throw new SDKException( e, new IString(CLASS,35349,"Approximation initialization check failed."));
        }
    }
 }
