package com.elranex.sdk.approximation;

import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.gui.event.EditingFinishedEvent;
import com.elranex.common.gui.event.EditingFinishedListener;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.Attr;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Base class for approximation techniques that work on sampling data.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique
{
    /**
     * Owner class passed to ResMgr and IString for message lookup.
     */
    private static final transient Class CLASS = SamplingApproximationTechnique.class;

    /**
     * Number of sampling points and number of inputs.
     */
    protected int nPoints = 0, nIn = 0;
    
    /**
     * vector of all the inputs for sampling points, stored point by point.
     * </p>
     * To select it from Model use restoreSamplingVals method
     */
    protected double[] samplingInputsAll = null;
    
    /**
     * Per-input minimum of the sampling inputs, one entry per input, filled during
     * re-initialization.
     */
    private double[] samplingMinInputVals = null;
    
    /**
     * Per-input maximum of the sampling inputs, paired with samplingMinInputVals.
     */
    private double[] samplingMaxInputVals = null;
    
    /**
     * Sampling point option.
     */
    protected int samplingType = 0;

    /**
     * Error Sampling option.
     */
    protected int errorSamplingType = 0;
    
    /**
     * Whether the number of random points is used for generating random samples.
     */
    protected boolean randomUseNumPoints = true;
    
    /**
     * Long for random seed value for additional point generation for sampling methods.
     */
    protected long randomSeed = 0;
    
    /**
     * Name of the data file used for error analysis.
     */
    protected String errorDataFileName = "";

    /**
     * Input Parameters.
     */
    protected AssocList inputParms = null;
    /**
     * Output Parameters.
     */
    protected AssocList outputParms = null;
    /**
     * Whether sampling uses the From/To ranges of the inputs.
     */
    protected boolean randomUseRangeForSampling = true;

    /**
     * Sampling dataset option.
     */
    protected long samplingDatasetOption = 0L;
    
    /**
     * Error Analysis Method Option:
     * <p> 1 - Separate Data File
     * <p> 2 - Cross Validation
     * <p> 3 - No Error Analysis
     */
    protected long errorAnalysisMethodOption = 0L;    

    /**
     * Panel for choosing the error analysis method.
     */
    class ErrorAnalysisPanel extends AbstractApproxPanel
    {
        private JLabel label = new JLabel( ResMgr.getMessage( CLASS, 34206, "Error Analysis Method:" ) );
        private JComboBox combo;
        private JPanel thePanel = new JPanel();
        private CardLayout card = new CardLayout();
        private static final String EMPTY_PANEL = "EMPTY_PANEL";
        private static final String DATAFILE_PANEL = "DATAFILE_PANEL";
        private static final String CROSSVAL_PANEL = "CROSSVAL_PANEL";
        private JPanel emptyPanel = new JPanel();
        private ErrorSamplingOptionsPanel datafilePanel = new ErrorSamplingOptionsPanel(true);
        private CrossValidationOptionsPanel crossvalPanel = new CrossValidationOptionsPanel();

        public ErrorAnalysisPanel()
        {
            super();
            // The order of these entries matters. Index 0, 1 and 2 map to
            // errorAnalysisMethodOption 3, 1 and 2 in the listener and in update().
            combo = new JComboBox( new String[] {ResMgr.getMessage( CLASS, 75213, "No Error Analysis" ),
                                                 ResMgr.getMessage( CLASS, 5913, "Separate Data File" ), ResMgr.getMessage( CLASS, 19378, "Cross-Validation" ) } );
            combo.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent event )
                {
                    try
                    {
                        if( combo.getSelectedIndex() == 0 )
                        {
                            card.show( thePanel, EMPTY_PANEL );
                            // no error analysis
						    errorAnalysisMethodOption = 3L;
                        }
                        else if( combo.getSelectedIndex() == 1 )
                        {
                            card.show( thePanel, DATAFILE_PANEL );
                            errorAnalysisMethodOption = 1L;
                            // Choosing a separate data file also sets errorSamplingType to 1
                            // before the data file panel reloads.
                            errorSamplingType = 1;
                            datafilePanel.update();
                        }
                        else
                        {
                            card.show( thePanel, CROSSVAL_PANEL );
                            errorAnalysisMethodOption = 2L;
                            crossvalPanel.update();
                        }
                        // Any selection counts as an edit. update() clears this afterwards for
                        // programmatic selections.
                        changesMade = true;
                    }
                    catch( Exception e )
                    {
                        ExceptionHandler.showSystemError( ErrorAnalysisPanel.this, e, new IString( CLASS, 19333, "Failed to update error analysis panel" ) );
                    }
                }
            }
            );
            thePanel.setLayout( card );
            thePanel.add( EMPTY_PANEL, emptyPanel );
            thePanel.add( DATAFILE_PANEL, datafilePanel );
            thePanel.add( CROSSVAL_PANEL, crossvalPanel );
            // The empty card is shown until update() selects the card for the stored option.
            card.show( thePanel, EMPTY_PANEL );

            super.setLayout( new GridBagLayout() );
            super.add( label, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 15, 10, 5, 10 ), 0, 0 ) );
            super.add( combo, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                      new Insets( 10, 0, 5, 10 ), 0, 0 ) );
            super.add( thePanel, new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0,
                                                         GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                         new Insets( 10, 10, 5, 10 ), 0, 0 ) );
        }

        public void setDtApproximation( DtApproximation approx, AssocList approxList, AssocList optionList ) throws EWizardException
        {
            super.setDtApproximation( approx, approxList, optionList );
            // Both option panels are bound to the same approximation, so each can load and save
            // its own settings whichever card is showing.
            datafilePanel.setDtApproximation( approx, approxList, optionList );
            crossvalPanel.setDtApproximation( approx, approxList, optionList );
        }

        public void update() throws EWizardException
        {
            // an unset option is treated as No Error Analysis
            if( errorAnalysisMethodOption == 0L )
            {
                errorAnalysisMethodOption = 3L;
            }
            if( errorAnalysisMethodOption == 3L )
            {
                combo.setSelectedIndex( 0 );
            }
            else if( errorAnalysisMethodOption == 1L )
            {
                combo.setSelectedIndex( 1 );
				datafilePanel.update();
            }
            else if( errorAnalysisMethodOption == 2L )
            {
                combo.setSelectedIndex( 2 );
				crossvalPanel.update();
            }
            // The setSelectedIndex calls above run the combo listener, which sets changesMade.
            // Clearing it last stops a plain reload from counting as an edit.
            changesMade = false;
        }

        public boolean applyChanges() throws EWizardException
        {
            if( errorAnalysisMethodOption == 1L )
            {
                // Edits in the data file panel are merged with the edit flag already set by the
                // combo.
                changesMade = datafilePanel.applyChanges() || changesMade;
                
                // A blank data file name falls back to No Error Analysis. If the stored
                // ErrorAnalysisMethodOption already equals 3, this counts as no change, even when
                // the data file panel reported edits.
                if( errorDataFileName.trim().equals( "" ) )
                {
                    errorAnalysisMethodOption = 3L;
                    try
                    {
                        if( errorAnalysisMethodOption == ((DtScalarVariable)plugin.getProperty( "ErrorAnalysisMethodOption" )).getValueObj().getAsInt() )
                            changesMade = false;
                    }
                    catch( IException e )
                    {
                        // Property access failures surface to the wizard as EWizardException.
                        throw new EWizardException( e );
                    }
                }
            }
            else if( errorAnalysisMethodOption == 2L )
            {
                changesMade = crossvalPanel.applyChanges() || changesMade;
            }
            return super.applyChanges();
        }
    }

    class ReInitializationPanel extends AbstractApproxPanel
    {
        private ETextArea label = new ETextArea( ResMgr.getMessage( CLASS, 1628, "Select one of the following options to re-initialize the approximation:" ) );

        private JRadioButton radio1 = new JRadioButton();
        private ETextArea text1 = new ETextArea( ResMgr.getMessage( CLASS, 29734, "Preserve existing sampling data and generate additional random points using the same input sampling ranges." ) );
        private JLabel label1 = new JLabel( ResMgr.getMessage( CLASS, 17337, "Number of additional random points:" ) );
        private IntegerTextField nPointsEntry = new IntegerTextField( 0 );

        private JRadioButton radio2 = new JRadioButton();
        private ETextArea text2 = new ETextArea( ResMgr.getMessage( CLASS, 70094, "Delete existing sampling points and generate new random points after reducing the input sampling ranges." ) );
        private JLabel label2 = new JLabel( ResMgr.getMessage( CLASS, 46347, "Reduce input sampling ranges by (%):" ) );
        private IntegerTextField percentEntry = new IntegerTextField( 0 );

        private JRadioButton radio3 = new JRadioButton();
        private ETextArea text3 = new ETextArea( ResMgr.getMessage( CLASS, 78294, "Invoke Approximation Wizard to edit the configuration of the approximation." ) );

        /**
         * The default percentage and point count are shown in the entry fields and restored when a
         * field is cleared.
         */
        private long percentValue = 15;
        private long nPointsValue = 10;

        public ReInitializationPanel()
        {
            super.setLayout( new GridBagLayout() );

            super.add( label, new GridBagConstraints( 0, 0, 3, 1, 1.0, 0.0,
                                                      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                      new Insets( 15, 30, 15, 30 ), 0, 0 ) );

            super.add( radio1, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                       new Insets( 0, 30, 0, 0 ), 0, 0 ) );
            super.add( text1, new GridBagConstraints( 1, 1, 2, 1, 1.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                      new Insets( 3, 0, 0, 10 ), 0, 0 ) );
            super.add( label1, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                       new Insets( 10, 5, 0, 0 ), 0, 0 ) );
            super.add( nPointsEntry, new GridBagConstraints( 2, 2, 1, 1, 0.0, 0.0,
                                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                             new Insets( 10, 10, 0, 10 ), 0, 0 ) );
            super.add( radio2, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                       new Insets( 10, 30, 0, 0 ), 0, 0 ) );
            super.add( text2, new GridBagConstraints( 1, 3, 2, 1, 1.0, 0.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                      new Insets( 13, 0, 0, 10 ), 0, 0 ) );
            super.add( label2, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                       new Insets( 10, 5, 0, 0 ), 0, 0 ) );
            super.add( percentEntry, new GridBagConstraints( 2, 4, 1, 1, 0.0, 0.0,
                                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                             new Insets( 10, 10, 0, 10 ), 0, 0 ) );
            super.add( radio3, new GridBagConstraints( 0, 5, 1, 1, 0.0, 1.0,
                                                       GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                       new Insets( 10, 30, 0, 10 ), 0, 0 ) );
            super.add( text3, new GridBagConstraints( 1, 5, 2, 1, 1.0, 1.0,
                                                      GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                      new Insets( 13, 0, 0, 10 ), 0, 0 ) );

            nPointsEntry.setColumns( 6 );
            nPointsEntry.setValue( nPointsValue );
            nPointsEntry.addEditingFinishedListener( new EditingFinishedListener()
            {
                public void editingFinished( EditingFinishedEvent event )
                {
                    // Clearing the field restores the last accepted point count rather than
                    // leaving it empty.
                    if(nPointsEntry.getText().equals( "" )) nPointsEntry.setValue( nPointsValue );
                    else
                    {
                        try
                        {
                            long newValue = nPointsEntry.getValue();
                            // The warning counts values for every input and output parameter. For
                            // example, 10 inputs plus 5 outputs with 20000 points gives 300000
                            // values and triggers the warning. The value is still accepted after
                            // the warning.
                            long totalPoints = (inputParms.size()+outputParms.size())*newValue;
                            if( totalPoints > 200000 )
                            {
                                JOptionPane.showMessageDialog( ReInitializationPanel.this, ResMgr.getMessage( CLASS, 17339, "Warning: The entered number of points ({0}) will result in {1} additional values in the data matrix. \nUsing a very large number of data points may lead to a slow system performance \nor Out Of Memory errors.", new Long( newValue ), new Long( totalPoints ) ), ResMgr.getMessage( CLASS, 65447, "Warning: Value Maybe Too Large" ), JOptionPane.WARNING_MESSAGE );
                            }
                            nPointsValue = newValue;
                        }
                        catch( IException e )
                        {
                            ExceptionHandler.showSystemError( ReInitializationPanel.this, e, new IString( CLASS, 32359, "Failed when validating number of points" ) );
                        }
                    }
                }
            } );

            percentEntry.setColumns( 6 );
            percentEntry.setValue( percentValue );
            percentEntry.addEditingFinishedListener( new EditingFinishedListener()
            {
                public void editingFinished( EditingFinishedEvent event )
                {
                    // Clearing the field restores the last accepted percentage.
                    if(percentEntry.getText().equals( "" )) percentEntry.setValue( percentValue );
                    else
                    {
                        long newValue = percentEntry.getValue();
                        // At 100% each side would move inward by half the width, collapsing every
                        // range to a single value, so only values below 100 are kept. A rejected
                        // value reverts to the last accepted one.
                        if( newValue >= 100 )
                        {
                            JOptionPane.showMessageDialog( ReInitializationPanel.this, ResMgr.getMessage( CLASS, 93593, "Range reduction percentage must be below 100." ), ResMgr.getMessage( CLASS, 90113, "Invalid Value" ), JOptionPane.ERROR_MESSAGE );
                            percentEntry.setValue( percentValue );
                        }
                        else
                        {
                            percentValue = newValue;
                        }
                    }
                }
            } );

            ButtonGroup group = new ButtonGroup();
            group.add( radio1 );
            group.add( radio2 );
            group.add( radio3 );

            label.setLabelMode();
            text1.setLabelMode();
            text2.setLabelMode();
            text3.setLabelMode();

            radio1.setSelected( true );
        }

        public boolean applyChanges() throws EWizardException
        {
            // With the wizard option chosen, nothing is changed and false is returned. The other
            // two options return true.
            if(radio3.isSelected()) return false;
            if(radio1.isSelected())
            {
                // Option 2 keeps the existing points and adds nPoints random points with seed 0.
                // Option 3 replaces the points after the ranges are reduced.
                samplingDatasetOption = 2L;
                // The point count is read straight from the entry field.
                nPoints = nPointsEntry.getValue().intValue();
                randomUseNumPoints = true;
                randomSeed = 0;
            }
            else if(radio2.isSelected())
            {
                samplingDatasetOption = 3L;
            }
            try
            {
                // A non-zero sampling type is switched to 0 with range-based sampling. The new
                // From/To ranges are taken from the actual spread of the existing sampling inputs,
                // and radio2 additionally shrinks them.
                if(samplingType != 0)
                {
                    samplingType = 0;
                    randomUseRangeForSampling = true;
                    // Sampling inputs are read from the model only if they have not already been
                    // loaded.
                    if( samplingInputsAll == null ) samplingInputsAll = restoreSamplingVals("SamplingPoints", "InputValsAsString");
                    samplingMinInputVals = new double[nIn];
                    samplingMaxInputVals = new double[nIn];
                    for( int i = 0;i < nIn;++i )
                    {
                        // Each input starts at the extreme opposite values so the first sampling
                        // point sets both its minimum and its maximum. If there are no sampling
                        // points, these starting values are what ends up written to From and To.
                        samplingMinInputVals[i] = Double.MAX_VALUE;
                        samplingMaxInputVals[i] = -Double.MAX_VALUE;
                    }
                    // determine the range of each input over all sampling points
                    for( int i = 0, k = 0;i < samplingInputsAll.length;++i,++k )
                    {
                        if(k >= nIn) k = 0;
                        if( samplingInputsAll[i] < samplingMinInputVals[k] ) samplingMinInputVals[k] = samplingInputsAll[i];
                        if( samplingInputsAll[i] > samplingMaxInputVals[k] ) samplingMaxInputVals[k] = samplingInputsAll[i];
                    }
                    // Only the delete-and-reduce option shrinks the ranges derived from the data.
                    if( radio2.isSelected() )
                    {
                        for( int i = 0;i<nIn;++i )
                        {
                            double del = samplingMaxInputVals[i] - samplingMinInputVals[i];
                            // Each side moves inward by half the percentage, so the range shrinks
                            // by percentValue percent in total. For min 0, max 10 and 20%, del is
                            // 10 and each side moves by 1, giving [1, 9]. del is a double, so the
                            // division by 200 is not integer division.
                            samplingMinInputVals[i] += del * percentValue / 200;
                            samplingMaxInputVals[i] -= del * percentValue / 200;
                        }
                    }
                    int k = 0;
                    Collection reFromAll = null;                           
                    for( Iterator i = inputParms.iterator(); i.hasNext(); )
                    {
                        AssocParm par = (AssocParm)i.next();
                        Attr fromAttr = par.getAttr( "From" );
                        // A parameter with no From attribute gets copies of the
                        // "RandomAttributesRange" attributes, so that the From and To lookups
                        // below find something. The list is fetched once and cloned for each
                        // parameter, so no two parameters share an Attr instance.
                        if( fromAttr == null )
                        {
                            if(reFromAll == null) reFromAll = getAttributes( "RandomAttributesRange" );
                            for( Iterator m= reFromAll.iterator(); m.hasNext(); )
                            {
                                par.addAttr( (Attr)((Attr)m.next()).clone() );
                            }
                        }
                        // k follows the iteration order of inputParms. That order must match the
                        // column order of samplingInputsAll, and the list must hold exactly nIn
                        // parameters.
                        par.getAttr( "From" ).setValue( samplingMinInputVals[k] );
                        par.getAttr( "To" ).setValue( samplingMaxInputVals[k] );
                        ++k;
                    }
                }
                else if(radio2.isSelected())
                {
                    // With range-based sampling, the shrink is a share of the From/To width.
                    // Otherwise it is a share of each bound's absolute value.
                    if(randomUseRangeForSampling)
                    {
                        for( Iterator i = inputParms.iterator(); i.hasNext(); )
                        {
                            AssocParm par = (AssocParm)i.next();
                            Attr fromAttr = par.getAttr( "From" );
                            double a = fromAttr.getAsReal();
                            Attr toAttr = par.getAttr( "To" );
                            double b = toAttr.getAsReal();
                            double del = b - a;
                            // Same symmetric shrink as applied to the sampled data ranges. From 2
                            // to 12 with 15% becomes 2.75 to 11.25.
                            double a1 = a + del * percentValue / 200;
                            double b1 = b - del * percentValue / 200;
                            par.getAttr( "From" ).setValue( a1 );
                            par.getAttr( "To" ).setValue( b1 );
                        }
                    }
                    else
                    {
                        for( Iterator i = inputParms.iterator(); i.hasNext(); )
                        {
                            AssocParm par = (AssocParm)i.next();
                            Attr fromAttr = par.getAttr( "From" );
                            double a = fromAttr.getAsReal();
                            Attr toAttr = par.getAttr( "To" );
                            double b = toAttr.getAsReal();
                            // Without range-based sampling, each bound moves inward by a
                            // percentage of its own magnitude. For a = -10, b = 20 and 15%, this
                            // gives From = -8.5 and To = 17. A bound of 0 does not move.
                            double a1 = a + Math.abs( a ) * percentValue / 100;
                            double b1 = b - Math.abs( b ) * percentValue / 100;
                            par.getAttr( "From" ).setValue( a1 );
                            par.getAttr( "To" ).setValue( b1 );
                        }
                    }
                }
            }
            catch( Exception e )
            {
                // Any failure while reconfiguring ranges, including a missing To attribute, is
                // reported as one wizard error.
                throw new EWizardException( e, new IString( CLASS, 53976, "Could not re-configure the sampling ranges for re-initialization" ) );
            }
            return true;
        }
    }

    /**
     * Gets the error analysis panel.
     * 
     * @return ApproximationPanel the error analysis panel
     */
    public ApproximationPanel getErrorAnalysisPanel() throws SDKException
    {
        // A new panel is built on every call, and it holds no data until setDtApproximation and
        // update are called.
        return new ErrorAnalysisPanel();
    }

}
