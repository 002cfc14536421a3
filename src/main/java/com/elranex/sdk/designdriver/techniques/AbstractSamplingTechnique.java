/*
 * Supplies sampling techniques with a random number generator seeded from the "Random Seed" option
 * and with a Swing panel for editing the "Number of Simulations" and "Random Seed" options. The
 * generator is set up in initialize and reseeded in preExecute, so initialize must run before any
 * getRandom call. The getRandom methods share one call counter that triggers a reseed after many
 * draws. The panel is built once; its listeners write edits back through setOptionValue and report
 * problems in dialogs. validateOption applies the range rules for both options.
 */
package com.elranex.sdk.designdriver.techniques;

import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.gui.event.EditingFinishedEvent;
import com.elranex.common.gui.event.EditingFinishedListener;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.gui.AttributeEntryField;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.VariableException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base implementation of common functionality of a sampling technique.
 * Sampling techniques generally consist of sampling the design space
 *  of the problem and then calculating the corresponding responses at
 *  each point. 
 */
public abstract class AbstractSamplingTechnique extends AbstractDesignTechnique
        implements SamplingTechnique
{
    //Get NLS resources
    private static final transient Class CLASS = AbstractSamplingTechnique.class;

    /**
     * A generator for generating random numbers.
     */

    private Random _random;

    /**
     * Number of calls to nextDouble(), nextInt(), and nextLong() since the
     * generator was last reseeded.
     */
    private long _numCalls = 0;

    /**
     * This panel contains the entry fields specifying the technique options.
     */
    private JPanel techniqueOptionsPanel = null;

    /**
     * Bound to the "Number of Simulations" option; null until getTechniqueOptionsPanel first
     * builds the panel.
     */
    private AttributeEntryField numberSimulationsEntry = null;

    /**
     * Both seed controls are created with the panel, so they are null until
     * getTechniqueOptionsPanel has run once.
     */
    private JCheckBox useFixedSeedChkBox;
    private IntegerTextField seedEntry;
    
    public AbstractSamplingTechnique () {
        super ();



    }
    
    public void initialize (DtPlugin plugin) throws TechniqueException {
        super.initialize (plugin);
        // Done here so that the generator exists before any getRandomDouble, getRandomLong or
        // getRandomInt call, which use _random without a null check.
        initializeRandomNumberGenerator ();
    }
    
    @Override
	public String getPluginTypeName() {
        return "Sampling Technique";
    }
    
    /**
     *  Method to return the panel that allows users
     *  to edit the technique options
     *
     *  @return the options panel
    */
     public JPanel getTechniqueOptionsPanel () throws TechniqueException {
        // The widgets are built only on the first call; every call, including the first, then runs
        // the refresh block below to load current option values into them.
        if (techniqueOptionsPanel == null) {

            //Initialize the techniqueOptionsPanel
            techniqueOptionsPanel = new JPanel();
            techniqueOptionsPanel.setLayout(new GridBagLayout());

            JLabel numSamplesLabel = new JLabel (ResMgr.getMessage (CLASS, 77020,
                    "Number of Simulations:"));

            numberSimulationsEntry = new AttributeEntryField
                    (getOption ("Number of Simulations") ,new IntegerTextField (0));
            numberSimulationsEntry.setInitialParameterName(ResMgr.getMessage (CLASS, 28433,"Number of Simulations" ));
            numberSimulationsEntry.addEditingFinishedListener (new EditingFinishedListener()
            {
                public void editingFinished (EditingFinishedEvent evt)
                {
                    try
                    {
                        // Runs when editing ends. Blank text is rejected and the stored value
                        // restored; otherwise the text goes to setOptionValue and the returned
                        // result decides which dialog, if any, appears.
                        String text = numberSimulationsEntry.getText ();

                        //If user has erased the text box, notify the user
                        if (text.trim ().equals (""))
                        {
                            String title = ResMgr.getMessage (CLASS, 51552,
                                "Invalid Value");
                            JOptionPane.showMessageDialog(
                                numberSimulationsEntry,
                                new IString (CLASS, 2424,"Must set Number of Simulations to positive integer value"),
                                title, JOptionPane.ERROR_MESSAGE);
                            // Restores the last stored value so the field never stays blank, then
                            // returns focus for another try.
                            numberSimulationsEntry.setText
                                (getOption ("Number of Simulations").getAsString());
                            numberSimulationsEntry.grabFocus();
                        }
                        else
                        {
                            ValidationResult result =
                                setOptionValue ("Number of Simulations" , text, false);
                            if (result != null)
                            {
                                // Only results more severe than a warning reset the field to the
                                // stored value; a warning result shows its dialog and leaves the
                                // typed text in place.
                                if (result.getSeverity() > ValidationEvent.SEVERITY_WARNING)
                                {
                                    String title = ResMgr.getMessage (CLASS, 82793,"Invalid Number of Simulations");
                                    JOptionPane.showMessageDialog
                                        (numberSimulationsEntry, result.getMessage().toString(), title,
                                        JOptionPane.ERROR_MESSAGE);
                                    numberSimulationsEntry.setText
                                        (getOption("Number of Simulations").getAsString());
                                }
                                //Display only warning dialog for large numbers of simulations
                                else if (result.getSeverity() == ValidationEvent.SEVERITY_WARNING)
                                {
                                    String title = ResMgr.getMessage (CLASS, 90279,
                                            "Warning: Large Number of Simulations");
                                    JOptionPane.showMessageDialog(
                                        numberSimulationsEntry,
                                        result.getMessage().toString(), title,
                                        JOptionPane.WARNING_MESSAGE);
                                }
                            }
                        }
                    }
                    catch(Throwable t)
                    {
                        // Any failure is shown in a dialog rather than thrown, because an
                        // exception would otherwise escape into the Swing event thread.
                        ExceptionHandler.showSystemError(
                            techniqueOptionsPanel, t,
                            new IString(CLASS, 50883,
                                "Could not get Number of Simulations"));
                    }
                }
            });

            // Labels sit in grid column 0 and fields in column 1; row 0 holds the simulation count
            // and row 1 the seed controls.
            techniqueOptionsPanel.add(numSamplesLabel,
                new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets (10, 10, 0, 10), 0, 0)
            );

            // A weightx of 1.0 lets the entry field take the extra horizontal space while the
            // label keeps its natural width.
            techniqueOptionsPanel.add (numberSimulationsEntry,
                new GridBagConstraints (1, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 40, 4, 10), 0, 0)
            );
            numberSimulationsEntry.getTextField().setColumns (9);

            
            // Seed for random number generator
            
            useFixedSeedChkBox = new JCheckBox(ResMgr.getMessage (CLASS, 14043,"Use a fixed seed:" ));
            String tooltipString =ResMgr.getMessage (CLASS,7782, "If selected, the random number generator will use\nthe specified seed, otherwise it will use the clock time");
            
            useFixedSeedChkBox.setToolTipText(tooltipString);
            // seedEntry is assigned further down, but this listener only runs on a user click,
            // after the panel has been built.
            useFixedSeedChkBox.addActionListener(new ActionListener(){
            	public void actionPerformed(ActionEvent evt){
            		boolean selected = useFixedSeedChkBox.isSelected();
            		seedEntry.setEnabled(selected);
            		seedEntry.setEditable(selected);
            		
            		try {
            			if (selected){
            				long seed = getRandomSeed();
            				// A stored seed that is not positive means no fixed seed, so checking
            				// the box takes the current clock time instead; for example a stored
            				// -1 becomes the current millisecond count.
            				if (seed <= 0){
            					seed = System.currentTimeMillis();
            				}
            				setOptionValue("Random Seed", seed, false);
            				seedEntry.setText(Long.toString(seed));
            			} else {
            				// Unchecking stores -1, the value initializeRandomNumberGenerator
            				// skips, so the generator's seed is not set from the option.
            				setOptionValue("Random Seed", -1, false);
            				seedEntry.setText("");
            			}
            		} catch (Throwable e){
            			ExceptionHandler.showSystemError(null, e, 
                            new IString(CLASS, 12372, "Could not get Random Seed"));
            		}
            	}
            });
            
            seedEntry = new IntegerTextField(0);
            seedEntry.addEditingFinishedListener(
            	new EditingFinishedListener(){
            	    public void editingFinished(EditingFinishedEvent evt){
            	    	try {
            	    		String seedStr = seedEntry.getText();
            	    		if (seedStr.trim().equals("")){
            	    			String title = ResMgr.getMessage (CLASS, 51552,
                                "Invalid Value");
            	    			JOptionPane.showMessageDialog(seedEntry,
                                    new IString (CLASS, 9917, "Must set fixed seed to positive integer value"),
                                    title, JOptionPane.ERROR_MESSAGE);
            	    			seedEntry.setText(getOption("Random Seed").getAsString());
            	    			seedEntry.grabFocus();
            	    		}  else {
            	    		    // Unlike the simulation field, this branch acts only on results
            	    		    // above warning severity; a warning result shows no dialog.
            	    		    ValidationResult result = setOptionValue("Random Seed", seedStr, false);
            	    		    if (result != null){
            	    		    	if (result.getSeverity() > ValidationEvent.SEVERITY_WARNING){
            	    		            String title = ResMgr.getMessage (CLASS, 83704,"Invalid Fixed Seed");
            	    					JOptionPane.showMessageDialog
            	    						(seedEntry, result.getMessage().toString(), title,
            	    								JOptionPane.ERROR_MESSAGE);
            	    					seedEntry.setText(getOption("Random Seed").getAsString());
            	    					System.out.println("The value of Random Seed is: "+ getOption("Random Seed").getAsString());
            	    				}
            	    		    }

            	    		}
            	    	} catch (Throwable e){
            	    		ExceptionHandler.showSystemError(null, e,
                            new IString(CLASS, 93515, "Could not set Random Seed"));
            	    	}
            	    }
            	});

        	techniqueOptionsPanel.add(useFixedSeedChkBox,
        		new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
        				new Insets(10, 10, 0, 10), 0, 0));
        	techniqueOptionsPanel.add(seedEntry,
        		new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
        				new Insets(10, 40, 0, 10), 0, 0));
        	seedEntry.setColumns(10);
        }

        // Loads option values into the widgets on every call, so a panel reused after the options
        // change in code still shows them.
        try
        {
            numberSimulationsEntry.setText (getOption("Number of Simulations").getAsString());
            boolean seedSpecified = false;

            long seed = getRandomSeed();
            // A seed of zero or below means no fixed seed: the field is blank and disabled and the
            // box unchecked. A seed of 42 shows "42" with the box checked.
            if (seed <= 0){
            	seedEntry.setText("");
            } else {
            	seedEntry.setText(Long.toString(seed));
            	seedSpecified = true;
            }
            
            seedEntry.setEnabled(seedSpecified);
            seedEntry.setEditable(seedSpecified);
            useFixedSeedChkBox.setSelected(seedSpecified);
        } catch (Throwable t) {
            // Any failure while reading the options is wrapped in a TechniqueException for the
            // caller.
            throw new TechniqueException (t,
                new IString (CLASS, 50883,
                    "Could not get Number of Simulations"));
        }

        return techniqueOptionsPanel;
     }


    public void preExecute (RuntimeEnv runtime) throws RtException
    {
        // The parent step runs first; the reseed follows so that each run with a fixed seed starts
        // the same random sequence again.
        super.preExecute (runtime);
        try
        {
            initializeRandomNumberGenerator ();
        }catch (Throwable t)
        {
            // Turns the checked TechniqueException, or any other failure, into the RtException
            // this method is declared to throw.
            throw new RtException (t,
                new IString(CLASS, 30294,"Could not initialize random number generator"));
        }
    }


    /**
     *  Sets up the random number generator.
     *  A seed of -1 leaves the generator's seed unchanged.
     */
    protected void initializeRandomNumberGenerator () throws TechniqueException
    {
        // The generator is obtained once and then kept; later calls only reseed it.
        if (_random == null)
        {
            _random = getRandomGenerator();
        }
        long seed = getRandomSeed();
        // Only -1 is skipped; zero and other negative seeds are still passed to setSeed.
        if (seed != -1)
        {
            _random.setSeed (seed);
        }
    }

    /**
     *  Sets the Random Seed Value
     *
     *  @param randomSeed
     */
    protected void setRandomSeed(long randomSeed) throws TechniqueException
    {
        // Writes the option without going through the panel, so the seed field shows the new value
        // only on the next getTechniqueOptionsPanel call.
        setOptionValue("Random Seed", randomSeed, false);
        
    }
    
    /**
     *  Gets the Random Seed Value
     */
    protected long getRandomSeed() throws TechniqueException
    {
        long seed;
        try {
            // The option value is read as an int and widened to long.
            seed = getOption("Random Seed").getValueObj().getAsInt (); 
        } catch (VariableException ve) {
        	// The VariableException is wrapped so that callers deal only with TechniqueException.
        	throw new TechniqueException(ve);
        }
        return seed;
    }
    
    /**
     *  Returns a random value.
     *
     *  @return double
     */
    protected double getRandomDouble() throws TechniqueException {
        // The counter is incremented before the comparison, so the Integer.MAX_VALUE-th draw since
        // the last reset zeroes it and reseeds with whatever seed the option holds, and the
        // sequence starts over. The three getRandom methods share this counter.
        if (++_numCalls == Integer.MAX_VALUE)
        {
            _numCalls = 0;
            _random.setSeed(getRandomSeed());
        }
        return _random.nextDouble();
    }

    /**
     * Returns a random long value.
     *
     * @return long
     */
    protected long getRandomLong() throws TechniqueException {
        // Shares _numCalls with getRandomDouble and getRandomInt, so draws of every kind count
        // toward the same reseed point.
        if (++_numCalls == Integer.MAX_VALUE)
        {
            _numCalls = 0;
            _random.setSeed(getRandomSeed());
        }
        return _random.nextLong();
    }

    /**
     * Returns a random integer.
     *
     * @return int
     */
    protected int getRandomInt() throws TechniqueException {
        // Same counting and reseed rule as getRandomDouble, applied before drawing an int.
        if (++_numCalls == Integer.MAX_VALUE)
        {
            _numCalls = 0;
            _random.setSeed(getRandomSeed());
        }
        return _random.nextInt();
    }
 
    /**
     * Validates the "Number of Simulations" and "Random Seed" options.
     * Returns null when the value is acceptable, an error result for
     * non-positive or non-integer values, and a warning for very large
     * numbers of simulations.
     */
    public ValidationResult validateOption (String optionName, String value) {

        ValidationResult result = null;
        String name = optionName;
        // Defaults to the simulation label; the seed branch below swaps in "Seed" for both the
        // check name and the displayed name.
        String displayName = ResMgr.getMessage(CLASS, 28433,"Number of Simulations");
        
        // Option names other than these two fall through with a null result, meaning no objection.
        if( optionName.equals("Number of Simulations") || optionName.equals("Random Seed")) {
	            if(name.equals("Random Seed")) {
	            	name = "Seed";
	            	displayName = ResMgr.getMessage(CLASS, 1129,"Seed" );
	            }
	            try {
	                // Values that are not integers make parseLong throw, and the catch below turns
	                // that into the error result.
	                long nextLong = Long.parseLong (value);
                    if (nextLong <= 0) {//value <= 0 
                    	//If it's Seed and value = -1 then it is ok
                    	if(!((optionName.equals("Random Seed")) && (value.equals("-1")))) {
	                        // Severity 3 is the error level used here; for example "0" for the
	                        // simulation count lands here.
	                        result = new ValidationResult (
		                            3, null,
		                            new IString (CLASS, 31072, "{0} must be an integer value greater than 0.",displayName) );                    		
                    	}
                    }
	            } catch (Exception ez) {
	                result = new ValidationResult
	                    (3, null,
	                    new IString (CLASS, 26635,
	                        "An integer value greater than 0 must be specified for {0}.", displayName) );
	            }


            //Check whether it is very large; if so, issue a warning
            try
            {
                // The size check runs only when no error was found, so an error result is never
                // replaced by the warning.
                if (result == null)
                {
                    // Only the simulation count is checked for size, and only above 500000:
                    // "600000" gets the warning, while "500000" returns null.
                    if(name.equals("Number of Simulations") && Long.parseLong (value) > 500000)
                    {
                        // Severity 2 marks this as the warning-level result, not an error.
                        result = new ValidationResult (2,
                            null,
                            new IString (CLASS, 99587, "With this very large value specified for {0}, memory \n" +
                                "usage will be high and 'out of memory' errors may occur. \n" +
                                "A value less than 500,000 is recommended.", name ));
                    }
                }
            }
            catch (Exception e)
            {
                result = new ValidationResult (2, null,
                  new IString (CLASS, 99587, "With this very large value specified for {0}, memory \n" +
                      "usage will be high and 'out of memory' errors may occur. \n" +
                      "A value less than 500,000 is recommended.", name ));
            }
        }

       return result;
    }
    /**
     * Return the estimated number of design points the technique will
     * compute, which is the value of the "Number of Simulations" option.
     *
     * @param numDesignPointsToGenerate The default number of design points to
     * be generated, as supplied by the design plan; it is ignored here.
     *
     */
    public int getEstimatedNumberOfDesignPoints(int numDesignPointsToGenerate)
    	throws DesignDriverException{

		try {
            // The argument is ignored; the estimate is always the current "Number of Simulations"
            // option value.
            return getOption ("Number of Simulations").getAsInt ();
        } catch (Exception e) {
        	// Any failure reading or converting the option is wrapped in a DesignDriverException.
        	throw new DesignDriverException(e);
		}
	}    

}
