package com.elranex.sdk.approximation;
import com.elranex.common.Util;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.beans.FileChooserDialog;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.FileValueType;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Keeps the data-file and sampling settings that SamplingOptionsPanel edits.
 */
public abstract class SamplingApproximationTechnique extends AbstractApproximationTechnique
{
	private static final transient Class CLASS = SamplingApproximationTechnique.class;
	protected String          dataFileName    = "";
    protected String          fileParmTag     = "";
    /**
     * Holds a data file type code: 0 = static, 1 = dynamic, 2 = file parameter.
     */
    protected int             dataFileType    = 0; 	// type of the file 
    protected AssocList       inputParms      = null; // input parms contain parms defining point locations
    /**
     * The value 2 switches the random-points label to the wording about adding to points already
     * executed.
     */
    protected long            samplingDatasetOption = 0;
	protected boolean         executeInParallel     = true;
	
	/**
	 * Edits the sampling options: number of points or time limit, seed, parallel execution and the
	 * data-file source. Edits set changesMade.
	 */
	public class SamplingOptionsPanel extends AbstractApproxPanel
    implements TechniqueSelectionListener, PlanChangeListener
    {
    	// RANDOM POINT PANEL
        protected JPanel randomPanel = new JPanel();               // panel for random points input
		protected JPanel radioPanel = new JPanel(new GridBagLayout());
		protected JPanel datafilePanel = new JPanel();			// panel for data file input
        protected ETextArea randomLabel = null;                      // label on top of the panel
        protected ETextArea datafileLabel = null;                    // label for data file panel
        protected IntegerTextField samplePointsTxt = new IntegerTextField(0); // default # points
        protected IntegerTextField timeTxt = new IntegerTextField(0);	// default max time
        protected JCheckBox useFixedSeedChkBox; // use fixed seed 
        protected IntegerTextField seedEntry;
        protected JRadioButton samplePointsRadio = new JRadioButton();     // points vs. time selection radio buttons
        protected JRadioButton timeRadio = new JRadioButton();
        protected JComboBox timeCombo = new JComboBox(); // time units - sec/min/hour
        protected JTextField dataFileEntry = new JTextField();   // entry field for the data file name
        protected JButton dataFileBrowseBtn = new JButton(ResMgr.getMessage(CLASS, 57072, "Browse...")); // browse for a file
        protected JRadioButton staticFileRadio = new JRadioButton(ResMgr.getMessage(CLASS, 11017, "Static file")); // static radio button
        protected JRadioButton dynamicFileRadio = new JRadioButton(ResMgr.getMessage(CLASS, 48626, "Dynamic file")); // dynamic radio button
        protected ETextArea fileParameterLabel = new ETextArea(); // label for file parameter
        protected JRadioButton fileParameterRadio = new JRadioButton(ResMgr.getMessage(CLASS, 28109, "File parameter")); // file parameter radio button 
        protected JButton reloadFileBtn = new JButton(ResMgr.getMessage(CLASS, 63175, "Re-read File"));
        protected JCheckBox executeInParallelChkBox = new JCheckBox(ResMgr.getMessage(CLASS, 99438, "Execute design points in parallel"));
		/**
		 * Builds the random-points panel and loads stored settings into it. Missing defaults are
		 * filled in before they are shown.
		 */
		protected void configureRandomPanel() {
			// start off by initialization of the GUI
			createRandomPanel();
			// Row 4 with weighty 1.0 takes the spare height, so the check box sits under the rows
			// above it.
			randomPanel.add(executeInParallelChkBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 0, 0, 0), 0, 0));
	    	
	    	try {
	    		int minPoints = getMinNumPoints();
	            int recommendedPoints = getRecommendedNumPoints();
	            setRandomLabelText(minPoints, recommendedPoints);
	    		// A stored count of 0 means "not yet set" and takes the recommended count. A
	    		// nonzero count below the minimum is raised to the minimum.
	    		if (getNumberPoints() == 0)
	    		    setNumberPoints(recommendedPoints); // set to recommended # of points
	    		else if (getNumberPoints() < minPoints) 
	    		    setNumberPoints(minPoints);
	    		samplePointsTxt.setValue(getNumberPoints()); // update the GUI
	    		// A sampling time of 0 means "not yet set". It defaults to sampling by points,
	    		// with a 60 s limit (60 in unit 0).
	    		if (getSamplingTime() == 0) {
	    			setUseNumPoints(true); 	// set sampling by points
	    			setSamplingTime(60); // set default max sampling time to 1 min       			    	
	    			setTimeUnits(0); // 0 = sec, 1 = min, 2 = hour       			
	    		}
	    		// The controls are loaded only after the defaults above, so they never show an
	    		// unset time of 0.
	    		timeTxt.setValue(getSamplingTime());
	    		timeCombo.setSelectedIndex((int)getTimeUnits());
	    		samplePointsRadio.setSelected(getUseNumPoints());
				timeRadio.setSelected(!getUseNumPoints());  
	    		// Only the controls for the active mode (points or time) are editable.
	    		if (getUseNumPoints()) {
	    			samplePointsTxt.setEnabled(true);
	    			timeTxt.setEnabled(false);
	    			timeCombo.setEnabled(false);
	    		}
	    		else {
					samplePointsTxt.setEnabled(false);
					timeTxt.setEnabled(true);
					timeCombo.setEnabled(true);					
	    		}	
	    		// A seed of 0 or less means no fixed seed. The entry is cleared and locked, and
	    		// the check box is cleared.
	    		if (getSeed() <= 0) {
	    			// seedEntry and useFixedSeedChkBox have no initializer here, so they must
	    			// already exist when this runs. Otherwise the exception is reported as a
	    			// system error.
	    			seedEntry.setText("");
	    			seedEntry.setEnabled(false);
	    			seedEntry.setEditable(false);
	    			useFixedSeedChkBox.setSelected(false);
	    		}
	    		else {
	    			seedEntry.setEnabled(true);
	    			seedEntry.setEditable(true);
	    			seedEntry.setValue(getSeed());	    			
	    			useFixedSeedChkBox.setSelected(true);
	    		}
	    		executeInParallelChkBox.setSelected(executeInParallel);
    		}
	    	catch (Exception e) {
	    		ExceptionHandler.showSystemError(this, e, new IString(CLASS, 49319, "Could not configure random sampling options panel"));
	    	}
		}
		
		/**
		 * Sets the text for the randomLabel.
		 * 
		 * @param minPoints
		 * @param recommendedPoints
		 */
		protected void setRandomLabelText(int minPoints, int recommendedPoints) {
		    // Option 2 adds new random points to points already executed, so the label also shows
		    // that executed count.
		    if (samplingDatasetOption == 2) {
		        try {
                    int executedPoints =
                        getNumberExecutedSamplingPoints(inputParms.size());
		            randomLabel.setText(
		                ResMgr.getMessage(CLASS, 56807,
		                "To initialize your approximation, the system will generate a set of random points and add them to the previously executed {0} points. The accuracy of " +
		                "the approximation is directly dependant on the number of points. \n\n\t - Minimum number of additional points: {1}\n\t - Recommended number of points: {2}" +
		                "\n\nSelect the number of additional points for your approximation:",
                        new Integer(executedPoints),
                        new Integer(minPoints),
		                new Integer(recommendedPoints)));
                } catch (Exception e) {
                    // If the executed count cannot be read, the label keeps its previous text.
                    ExceptionHandler.showSystemError(this, e,
                            new IString(CLASS, 64320,
                                    "Could not get number of executed points from plug-in"));
                }
		    } else {
                randomLabel.setText(ResMgr.getMessage(CLASS, 37159, 
                        "To initialize your approximation, the system will generate a set of random points. The accuracy of " +
                        "the approximation is directly dependant on the number of points.\n\n\t - Minimum required number of points: {0} \n\t - Recommended number of points: {1}" +
                        "\n\nSelect the number of points for your approximation:", 
                        new Integer(minPoints), new Integer(recommendedPoints)));		        
		    }
		}

		/**
		 * Checks and updates the value of the sample points textfield.
		 */
        protected void validateNumberPoints() {
            try {
                // An empty field puts back the stored count rather than treating it as zero.
                if (samplePointsTxt.getText().trim().length() == 0) {
                    samplePointsTxt.setValue(getNumberPoints());
                    return;
                }
                // Non-numeric text throws here and is reported by the catch below. The stored
                // count is left unchanged.
                int points = Integer.parseInt(samplePointsTxt.getText());
                int minPoints = getMinNumPoints();
                int recommendedPoints = getRecommendedNumPoints();
                if (points < minPoints) {
                    JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 85253, 
                                    "The value must be above {0}. The recommended value is {1}.", 
                                    new Integer(minPoints), new Integer(recommendedPoints)),
                            ResMgr.getMessage(CLASS, 9850, "Invalid Entry"),
                            JOptionPane.ERROR_MESSAGE);
                    samplePointsTxt.grabFocus();
                    // A value below the minimum is rejected and the stored count is kept, so the
                    // model never holds fewer than getMinNumPoints() points from this field.
                    samplePointsTxt.setValue(getNumberPoints()); // revert to what was set before
                }
                else {	
                    // Counts the values in the data matrix: e.g. 4 inputs + 6 outputs at 20,000
                    // points gives 200,000, which is not warned; 20,001 points is. The warning
                    // does not block saving the value.
                    int matrixSize = (inputs.size() + outputs.size()) * points;
                    if (matrixSize > 200000) {
                        JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 32877, 
                            "Warning: The entered number of points ({0}) will result in {1} values in the " +
                            "data matrix. \nUsing a very large number of data points may lead to a slow system " +
                            "performance \nor Out Of Memory errors.", 
                            new Integer(points), new Integer(matrixSize)), 
                            ResMgr.getMessage(CLASS, 65447, "Warning: Value Maybe Too Large"), 
                            JOptionPane.WARNING_MESSAGE);
                    }
                    setNumberPoints(points);
                    changesMade = true;
                }
            }
            catch (Exception e) {
                ExceptionHandler.showSystemError(this, e, 
                    new IString(CLASS, 49380, "Could not validate number of sampling points"));            
            }            
        }

		/**
		 * Checks and updates the sampling length of time.
		 */
		protected void validateTime() {
		    try
		    {
                if (timeTxt.getText().trim().length() == 0) {
                    timeTxt.setValue(getSamplingTime());
                    return;
                }
                int t = Integer.parseInt(timeTxt.getText());
                // The combo index doubles as the unit code: 0 = sec, 1 = min, 2 = hour. Any other
                // index leaves mult at 1, so the value is taken as seconds.
                int ts = timeCombo.getSelectedIndex();
                int mult = 1;
                if (ts == 1) {
                    mult = 60;
                    t = t*60;
                }
                else if (ts == 2) {
                    mult = 3600;
                    t = t*3600;
                }
                // t is in seconds at this point, so the limit 1*60*60*1000 = 3,600,000 s is the
                // 1000 hours named in the message.
                if (t > 1*60*60*1000) {
                    JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 8980, 
                        "The time you have selected exceedes the recommended maximum of {0} hours. A smaller value must be used.", 
                        new Integer(1000)));
                    timeTxt.grabFocus();
                    // set it to the maximum in current time units
                    long timeInUnits = (long) (3.6E06 / mult);
                    timeTxt.setValue(timeInUnits);
                    setSamplingTime(timeInUnits);			
                    changesMade = true;
                }
                else {
                    // The stored sampling time stays in the units chosen in timeCombo; only the
                    // check above uses seconds.
                    setSamplingTime(timeTxt.getValue());
                    changesMade = true;
                }         
		    }
		    catch (Exception e) {
		        ExceptionHandler.showSystemError(this, e, new IString(CLASS, 63300, "Could not validate max sampling time"));
		    }
        }

		/**
		 * Sets the dataFileType.
		 * 
		 * @param type
		 */
		protected void setDataFileType(int type) {
			dataFileType = type;
		}

		/**
		 * Queries for the dataFileType.
		 * 
		 * @return dataFileType.
		 */
		protected int getDataFileType() {
			return dataFileType;
		}

		/**
		 * Sets the dataFileName.
		 * 
		 * @param name
		 */
		protected void setDataFileName(String name) {
			dataFileName = name;
		}

		/**
		 * Queries for the dataFileName.
		 * 
		 * @return dataFileName.
		 */
		protected String getDataFileName() {
			return dataFileName;
		}

		/**
		 * Sets the parameter tag name of the File property of the approximation model.
		 * 
		 * @param name
		 */
		protected void setDataFileParmTag(String name) {
			fileParmTag = name;
		}

		/**
		 * Queries for the parameter tag name of the File property of the approximation model.
		 * 
		 * @return fileParmTag
		 */
		protected String getDataFileParmTag() {
			return fileParmTag;
		}

		/**
		 * Creates the data file selection panel, if not already done so.
		 */
		protected void createDatafilePanel() {
		    // A non-null datafileLabel marks the panel as built. This keeps the listeners below
		    // from being added more than once.
		    if (datafileLabel != null) 
		        return;
		    String labelStr = getDatafileLabelText();
	        datafileLabel = new ETextArea(labelStr);
	        datafileLabel.setLabelMode();		
	        dataFileBrowseBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    browse();
                }
	        });
	        // Enter in the name field re-checks whether Re-read applies to the new name.
	        dataFileEntry.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                configureRereadBtn();
	                changesMade = true;
	            }
	        });
	        // Any key event, including non-editing keys, marks the panel as changed.
	        dataFileEntry.addKeyListener(new java.awt.event.KeyListener() {
                public void keyPressed(KeyEvent e) {
                    changesMade = true;
                }
                public void keyReleased(KeyEvent e) {
                    changesMade = true;
                }
                public void keyTyped(KeyEvent e) {
                    changesMade = true;
                }
	        });
	        reloadFileBtn.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                try {
		                // Re-read needs a non-empty name that is an existing, readable regular
		                // file before applyChanges() reads its data.
		                if (dataFileEntry.getText().trim().length() == 0) {
		                    JOptionPane.showMessageDialog(SamplingOptionsPanel.this, ResMgr.getMessage(CLASS, 90176, 
		                        "Data file name cannot be empty."), ResMgr.getMessage(CLASS, 50795, "Invalid File Name"), JOptionPane.ERROR_MESSAGE);
		                    return;
		                }
		                String fname = dataFileEntry.getText();
		                File f = new File(fname);
		                if (!f.isFile() || !f.canRead()) {
		                    JOptionPane.showMessageDialog(SamplingOptionsPanel.this, ResMgr.getMessage(CLASS, 5478, 
		                        "Data file \"{0}\" does not exist or is non-readable.", fname), ResMgr.getMessage(CLASS, 4785, "File Not Found"), JOptionPane.ERROR_MESSAGE);
		                    return;
		                }
		                applyChanges(); // save data from the file                        
		                changesMade = true;
	                }
	                catch (Exception ex) {
	                    ExceptionHandler.showSystemError(SamplingOptionsPanel.this, ex, new IString(CLASS, 23057, "Failed to read data from file"));
	                }
	            }
	        });
	        // Only one of static, dynamic or file parameter can be selected.
	        ButtonGroup group = new ButtonGroup();
	        group.add(staticFileRadio);
	        group.add(dynamicFileRadio);
	        group.add(fileParameterRadio);
	        ETextArea staticLabel = new ETextArea(ResMgr.getMessage(CLASS, 48522, 
	            "The data in the file never changes. It will be read now and saved in memory for future use."));
	        staticLabel.setLabelMode();
	        String dynamicMessage;
	        // The Abaqus variant of the dynamic-file message omits the note about local-only
	        // execution.
	        if(Util.isISIGHTforAbaqus())
	        {
	            dynamicMessage=ResMgr.getMessage(CLASS, 34160, "The data in the file can change. It will be read from "+
	            "the file system prior to initialization. If " +
	            "the file is changed at any time after initialization, approximation will be cleared and forced to re-initialize.");
	        }
	        else
	        {    
	            dynamicMessage=ResMgr.getMessage(CLASS, 20184, "The data in the file can change. It will be read from "+
	            "the file system prior to initialization. If " +
	                "the file is changed at any time after initialization, approximation will be cleared and forced to re-initialize." +
	                "  (This option is supported in Isight local execution only.  It is not supported by the {0}.)",
	                    "SIMULIA Execution Engine");
	        }
	        ETextArea dynamicLabel = new ETextArea(dynamicMessage);
	        dynamicLabel.setLabelMode();
	        fileParameterLabel.setLabelMode();
	        
	        staticFileRadio.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                // The data file type codes are: 0 = static, 1 = dynamic, 2 = file parameter.
	                setDataFileType(0);
					changesMade = true;
					configureRereadBtn();
	            }
	        });
	        staticLabel.addMouseListener(new MouseAdapter() {
	            public void mouseClicked(MouseEvent e) {
	                staticFileRadio.setSelected(true);
	            }
	        });
	        dynamicFileRadio.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                setDataFileType(1);
					changesMade = true;
					configureRereadBtn();
	            }
	        });
	        dynamicLabel.addMouseListener(new MouseAdapter() {
	            public void mouseClicked(MouseEvent e) {
	                dynamicFileRadio.setSelected(true);
	            }
	        });
	        fileParameterRadio.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                setDataFileType(2);
					changesMade = true;
					configureRereadBtn();
	            }
	        });
	        fileParameterLabel.addMouseListener(new MouseAdapter() {
	            public void mouseClicked(MouseEvent e) {
	                fileParameterRadio.setSelected(true);
	            }
	        });
	        radioPanel.add(staticFileRadio, 		 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	        radioPanel.add(staticLabel,     		 new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 0, 0), 0, 0));
	        radioPanel.add(reloadFileBtn,    		 new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
	        radioPanel.add(dynamicFileRadio, 		 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	        radioPanel.add(dynamicLabel,     		 new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 0, 0), 0, 0));
	        radioPanel.add(fileParameterRadio, 		 new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 	 new Insets(10, 0, 0, 0), 0, 0));
	        radioPanel.add(fileParameterLabel,  	 new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 0, 0), 0, 0));

	        datafilePanel.setLayout(new GridBagLayout());
			datafilePanel.add(datafileLabel, 	new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			datafilePanel.add(dataFileEntry, 	new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 5), 0, 0));
			datafilePanel.add(dataFileBrowseBtn,new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
			datafilePanel.add(radioPanel,       new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
		
		protected String getDatafileLabelText() {
	        return ResMgr.getMessage(CLASS, 1449, 
                    "A data file will be used for initializing your approximation. The file must contain input and output names on the first line, and data points (input and output values) on each line after " +
                    "that. Alternatively, you can use a previously saved file with coefficient data from another approximation with the same number of " +
                    "input and output parameters. Data points will be extracted from the file and used for initialization.\n\nPlease specify the name of the data file:");			
		}
		
		protected String getFileParameterLabelText() {
		    return ResMgr.getMessage(CLASS, 19558, "A pre-configured File parameter named \"Initialization Data for {0}\" will be created in the component. You can map this File parameter " +
            "to receive data from another component at run-time. Approximation will then use this data for initialization.", 
            approxModel.getDisplayName());			
		}
		
		/**
		 * Configure the data file selection panel.
		 */
		protected void configureDatafilePanel() {
		    createDatafilePanel();
		    // The label text is set on every call, while the panel itself is built only once.
		    fileParameterLabel.setText(getFileParameterLabelText());
		    updateDatafilePanel();		    
		}
		
		protected void updateDatafilePanel() {
			// A type code other than 0, 1 or 2 selects no radio button here.
			switch (getDataFileType())
			{
			case 0:
				staticFileRadio.setSelected(true);
				break;
			case 1:
			    dynamicFileRadio.setSelected(true);
				break;
			case 2:
				fileParameterRadio.setSelected(true);
				break;
			}
			// The file name must be set before configureRereadBtn(), which compares the field text
			// with the model's file.
			dataFileEntry.setText(getDataFileName());
			configureRereadBtn();			
		}
		
		/**
		 * Enables/disables the "Re-read File" button.
		 */
		protected void configureRereadBtn() {
			// Starts disabled. It is enabled only for a non-empty name with Static selected, when
			// the plug-in has the file property and its resource name equals the typed text
			// exactly.
			reloadFileBtn.setEnabled(false);		
			String txtName = dataFileEntry.getText();
			if (!txtName.equals("") && staticFileRadio.isSelected()) {
				try {
					// With no property under the file tag, the button stays disabled.
					if (!SamplingApproximationTechnique.this.plugin.hasPropertyByTag(getDataFileParmTag()))
						return;
					DtScalarVariable fvar = (DtScalarVariable) SamplingApproximationTechnique.this.plugin.getPropertyByTag(getDataFileParmTag());
					String modelFileName = ((FileValueType) fvar.getValueObj()).getHandler().getResourceName();
					if (modelFileName.equals(txtName)) 
						reloadFileBtn.setEnabled(true); // do not enable if the model file name is not the same
				}
				catch (Exception e) {
					ExceptionHandler.showSystemError(this, e, new IString(CLASS, 35471, "Could not query the data file property of plug-in"));
				}
			}
		}

		/**
		 * Lets the user pick a data file and stores the chosen name.
		 */
		protected void browse() {
		    try {
		        FileChooserDialog dialog = new FileChooserDialog(false);
		        dialog.setSelectedFileName(getDataFileName());
		        dialog.setCurrentDirectory(IOUtil.getLastOpenDir());
		        // A return value of 0 is taken as approval. On cancel the name and change flag
		        // stay as they were.
		        if(dialog.showOpenDialog(this) == 0) {
		            String filename = dialog.getSelectedFileName();
		            dataFileEntry.setText(filename);
		            setDataFileName(filename);				
		            changesMade = true;
		            configureRereadBtn();
		        }
		        // The last-open directory is updated whether or not a file was chosen.
		        IOUtil.setLastOpenDir(dialog.getSelectedFile());		    	
		    }
		    catch (Exception e) {
		        ExceptionHandler.showSystemError(this, e, new IString(CLASS, 99341, "Could not set file name in plug-in"));
		    }
		}
    }
}
