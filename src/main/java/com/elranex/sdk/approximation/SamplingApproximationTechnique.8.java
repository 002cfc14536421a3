package com.elranex.sdk.approximation;
import com.elranex.common.gui.ELabel;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.gui.event.EditingFinishedEvent;
import com.elranex.common.gui.event.EditingFinishedListener;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanChangeEvent;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionEvent;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.EWizardException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is the base for approximation techniques that sample points. SamplingOptionsPanel reads and
 * writes the sampling fields below directly.
 */
public abstract class SamplingApproximationTechnique extends
		AbstractApproximationTechnique
{
	/**
	 * This is the owner class for ResMgr message lookups.
	 */
	private static final transient Class CLASS = SamplingApproximationTechnique.class;

	// sampling options
	protected int nPoints = 0;
	protected int nIn = 0;
	/**
	 * Types used by updateOptionsPanel: 0 random, 1 data file, 2 DOE, 4 component history.
	 */
	protected int samplingType = 0;
	protected boolean randomUseNumPoints = true;
	/**
	 * 0 means no fixed seed.
	 */
	protected long randomSeed = 0;
	protected long samplingTime = 0;
	/**
	 * This holds the index into the time units combo.
	 */
	protected long samplingTimeUnits = 0;
	protected AssocList inputParms = null;
	protected AssocList outputParms = null;
	protected DOEPlan doePlan = null;
	protected long samplingDatasetOption = 0;

	private boolean dataImportApproximation = false;

	//
	// GUI
	//
	public class SamplingOptionsPanel extends AbstractApproxPanel implements
			TechniqueSelectionListener, PlanChangeListener
	{
		protected JLabel label = new JLabel(ResMgr.getMessage(CLASS, 38351,
				"Sampling method:"));

		protected CardLayout card = new CardLayout();

		protected JPanel bottomPanel = new JPanel(card);

		// random points panel
		protected JPanel randomPanel = new JPanel();

		protected String SAMPLING_TYPE_RANDOM_PANEL = "SAMPLING_TYPE_RANDOM_PANEL";
		protected String SAMPLING_TYPE_DATAFILE_PANEL = "SAMPLING_TYPE_DATAFILE_PANEL";
		protected String SAMPLING_TYPE_DOE_PANEL = "SAMPLING_TYPE_DOE_PANEL";
		protected JPanel historyPanel = new JPanel();

		protected String SAMPLING_TYPE_HISTORY_PANEL = "SAMPLING_TYPE_HISTORY_PANEL";

		protected ETextArea randomLabel = null;

		protected ELabel historyLabel = new ELabel();

		protected IntegerTextField samplePointsTxt = new IntegerTextField(0);

		protected IntegerTextField timeTxt = new IntegerTextField(0);

		protected JCheckBox useFixedSeedChkBox;

		protected IntegerTextField seedEntry;

		protected JRadioButton samplePointsRadio = new JRadioButton();

		protected JRadioButton timeRadio = new JRadioButton();

		protected JComboBox timeCombo = new JComboBox();

		// DOE
		protected JLabel nDesignsLabel = new JLabel();

		/**
		 * When true, the method choice is removed from the panel.
		 */
		protected boolean automaticMode = false;

		protected DOEPlan myDoePlan = null;

		protected DOETechnique myDoeTechnique = null;

		/**
		 * This is the last matrix size reported, used to suppress repeated warnings.
		 */
		private int prevNumExp = 0;

		/**
		 * This is a snapshot of inputParms taken when myDoePlan was created.
		 */
		private AssocList prevInputParms;

		private AssocList prevOutputParms;

		/**
		 * This is true only while techniqueSelected runs initDOE.
		 */
		private boolean initializingDOEPlan;

		/**
		 * Sets the rtGatewayMode flag
		 */
		public void setRtGatewayMode(boolean mode, int numHistoryPoints)
		{
			// Only a change of mode is acted on, and numHistoryPoints is stored only then. Turning
			// the mode off leaves the history entry and panel in place.
			if (rtGatewayMode != mode)
			{
				rtGatewayMode = mode;
				this.numHistoryPoints = numHistoryPoints;
				if (rtGatewayMode)
				{
					// update() expects this entry at combo index 3.
					combo1.addItem(ResMgr.getMessage(CLASS, 12879,
							"Component History Data"));
					bottomPanel.add(SAMPLING_TYPE_HISTORY_PANEL, historyPanel);
					historyPanel.setLayout(new GridBagLayout());
					historyPanel
							.add(historyLabel, new GridBagConstraints(0,
									0, 1, 1, 1.0, 1.0,
									GridBagConstraints.NORTH,
									GridBagConstraints.HORIZONTAL,
									new Insets(10, 10, 0, 10), 0, 0));
				}
			}

		}

		/**
		 * automaticMode is assigned after this() has run, so the no-arg constructor sees it as
		 * false.
		 */
		public SamplingOptionsPanel(boolean automaticMode)
		{
			this();
			this.automaticMode = automaticMode;
			// In automatic mode, or for data-import approximations, the method choice is hidden.
			if (automaticMode || dataImportApproximation)
			{
				this.remove(label);
				this.remove(combo1);
			}
		}

		public String getTitle() throws EWizardException
		{
			return (ResMgr.getMessage(CLASS, 18562, "Sampling Options"));
		}

		protected void setNumberPoints(int nPoints)
		{
			SamplingApproximationTechnique.this.nPoints = nPoints;
		}

		protected int getNumberPoints()
		{
			return SamplingApproximationTechnique.this.nPoints;
		}

		protected void setSamplingTime(long samplingTime)
		{
			SamplingApproximationTechnique.this.samplingTime = samplingTime;
		}

		protected long getSamplingTime()
		{
			return SamplingApproximationTechnique.this.samplingTime;
		}

		protected void setSeed(long randomSeed)
		{
			SamplingApproximationTechnique.this.randomSeed = randomSeed;
		}

		protected long getSeed()
		{
			return SamplingApproximationTechnique.this.randomSeed;
		}

		protected void setUseNumPoints(boolean randomUseNumPoints)
		{
			SamplingApproximationTechnique.this.randomUseNumPoints = randomUseNumPoints;
		}

		protected boolean getUseNumPoints()
		{
			return SamplingApproximationTechnique.this.randomUseNumPoints;
		}

		protected void setTimeUnits(long samplingTimeUnits)
		{
			SamplingApproximationTechnique.this.samplingTimeUnits = samplingTimeUnits;
		}

		protected long getTimeUnits()
		{
			return SamplingApproximationTechnique.this.samplingTimeUnits;
		}

		protected void setSamplingType(int samplingType)
		{
			SamplingApproximationTechnique.this.samplingType = samplingType;
		}

		protected int getSamplingType()
		{
			return SamplingApproximationTechnique.this.samplingType;
		}

		protected long getDatasetOption()
		{
			return SamplingApproximationTechnique.this.samplingDatasetOption;
		}

		/**
		 * Minimum number of new points still needed, at least 1.
		 */
		protected int getMinNumPoints() throws DtModelException
		{
			int executedPoints = 0;
			// Points already executed count against the requirement only when the dataset option
			// is not 3 and the input/output selection is unchanged. Otherwise every point must be
			// new.
			if (samplingDatasetOption != 3 && !inputOutputSelectionChanged())
			{
				executedPoints = getNumberExecutedSamplingPoints(nIn);
			}
			// The result is clamped to at least 1. For example, a minimum of 8 with 5 executed
			// gives 3, and with 10 executed it gives -2, which becomes 1.
			int minPoints = getMinimumNumberOfDesigns(inputParms, null)
					- executedPoints;
			if (minPoints < 1)
			{
				minPoints = 1;
			}
			return minPoints;
		}

		/**
		 * Recommended number of new points, at least 10.
		 */
		protected int getRecommendedNumPoints() throws DtModelException
		{
			int executedPoints = 0;
			if (samplingDatasetOption != 3 && !inputOutputSelectionChanged())
			{
				executedPoints = getNumberExecutedSamplingPoints(nIn);
			}
			// The result is raised to at least 10. For example, 20 recommended with 15 executed
			// gives 5, which becomes 10.
			int recommendedPoints = getRecommendedNumberOfDesigns(inputParms,
					plugin.getPropertyVarCollection()) - executedPoints;
			if (recommendedPoints < 10)
			{
				recommendedPoints = 10;
			}
			return recommendedPoints;
		}

		/**
		 * Updates the GUI
		 */
		public void update() throws EWizardException
		{

			int sampleType = getSamplingType();

			boolean changesMade = false;
			// Type 4 appears at combo index 3, and that entry exists only after
			// setRtGatewayMode(true). Without it the type falls back to 0 and the change is
			// flagged.
			if (sampleType == 4)
			{ // history data is shown at combo index 3
				sampleType = 3;
				if (!rtGatewayMode)
				{
					JOptionPane
							.showMessageDialog(
									this,
									ResMgr
											.getMessage(
													CLASS,
													74914,
													"Sampling type \"Component History Data\" can be used only in Runtime Gateway when history data is available. \nSampling type changed to \"Random Points.\""),
									ResMgr
											.getMessage(CLASS, 5810,
													"Warning: Sampling type changed to \"Random Points\""),
									JOptionPane.WARNING_MESSAGE);
					sampleType = 0;
					setSamplingType(sampleType);
					changesMade = true;
				}
			}
			// setSelectedIndex fires no change when the index already matches, so in that case the
			// options panel is refreshed directly.
			if (combo1.getSelectedIndex() != sampleType)
			{
				combo1.setSelectedIndex(sampleType);
			}
			else
			{
				updateOptionsPanel();
			}
			// This is assigned last, so it replaces any value set while the combo selection
			// changed above.
			this.changesMade = changesMade;
		}

		private void updateOptionsPanel()
		{

			// The stored type chooses the card. Type 4 needs the history panel added by
			// setRtGatewayMode.
			switch (getSamplingType())
			{
				case 0:
					configureRandomPanel();
					card.show(bottomPanel, SAMPLING_TYPE_RANDOM_PANEL);
					break;
				case 1:
					configureDatafilePanel();
					card.show(bottomPanel, SAMPLING_TYPE_DATAFILE_PANEL);
					break;
				case 2:
					// getDoePlan may return null after an error. The DOE card is still shown, but
					// unconfigured.
					myDoePlan = getDoePlan();
					if (myDoePlan != null)
					{
						myDoePlan.addPlanChangeListener(this);
						configureDoePanel();
					}
					card.show(bottomPanel, SAMPLING_TYPE_DOE_PANEL);
					break;
				case 4:
					configureHistoryDataPanel();
					card.show(bottomPanel, SAMPLING_TYPE_HISTORY_PANEL);
					break;
				default:
					break;
			}
		}

		/**
		 * This reacts only to technique changes on the current plan and refreshes the design count
		 * label. Any exception is dropped here.
		 */
		public void planChanged(PlanChangeEvent x)
		{

			try
			{
				if (myDoePlan == null || myDoePlan.getDOETechnique() == null)
				{
					return;
				}
				if (x.getChangeType() != PlanChangeEvent.TECHNIQUE_CHANGED)
				{
					return;
				}

				// Only changes to the technique chosen through techniqueSelected are tracked.
				if (myDoeTechnique != myDoePlan.getDOETechnique())
				{
					return;
				}

				// we have made some changes
				changesMade = true;

				int nExp = myDoePlan.getDOETechnique().getNumberOfExperiments();
				// A repeated count is ignored, so each new matrix size warns at most once.
				if (nExp == prevNumExp)
				{
					return;
				}
				prevNumExp = nExp;
				if (nExp > 0)
				{
					nDesignsLabel.setText(ResMgr.getMessage(CLASS, 54852,
							"Number of designs in the matrix: {0}",
							new Integer(nExp)));
					// Check if the matrix is too small
					int nPointsRequired = getMinNumPoints();
					if (nExp < nPointsRequired)
					{
						// While techniqueSelected runs initDOE this warning is held back, because
						// techniqueSelected shows the same warning itself once init finishes.
						if (initializingDOEPlan == false)
						{
							JOptionPane
									.showMessageDialog(
											this,
											ResMgr
													.getMessage(
															CLASS,
															82106,
															"Warning: Current number of experiments in the DOE matrix is below the required "
																	+ "\n"
																	+ "number of design points ({0}).",
															new Integer(
																	nPointsRequired)),
											ResMgr
													.getMessage(CLASS, 29617,
															"Warning: DOE Matrix Too Small"),
											JOptionPane.WARNING_MESSAGE);
						}

					}

				}
				else
				{
					nDesignsLabel.setText("");
				}
			}
			catch (Exception ex)
			{
			}
		}

		public void techniqueSelected(TechniqueSelectionEvent x)
		{
			DOETechnique doeTechnique = (DOETechnique) x.getTechnique();
            // This is set before initDOE so that plan events raised during init pass the technique
            // identity check in planChanged.
            myDoeTechnique = doeTechnique;
            
			// re-initialize the DOE with the recommended number of designs
			try
			{
				initializingDOEPlan = true;
				initDOE(doeTechnique, getRecommendedNumberOfDesigns(
						inputParms, plugin.getPropertyVarCollection()));
				initializingDOEPlan = false;
				// we have made some changes
				changesMade = true;
				int nExp = doeTechnique.getNumberOfExperiments();
				// Recording the count here means a later planChanged reporting the same number
				// returns early and does not warn a second time.
				prevNumExp = nExp;
				if (nExp > 0)
				{
					nDesignsLabel.setText(ResMgr.getMessage(CLASS, 54852,
							"Number of designs in the matrix: {0}",
							new Integer(nExp)));
					int nPointsRequired = getMinNumPoints();
                    if (nExp < nPointsRequired)
                    {
                        JOptionPane
                                .showMessageDialog(
                                        this,
                                        ResMgr
                                                .getMessage(
                                                        CLASS,
                                                        82106,
                                                        "Warning: Current number of experiments in the DOE matrix is below the required "
                                                                + "\n"
                                                                + "number of design points ({0}).",
                                                        new Integer(
                                                                nPointsRequired)),
                                        ResMgr
                                                .getMessage(CLASS, 29617,
                                                        "Warning: DOE Matrix Too Small"),
                                        JOptionPane.WARNING_MESSAGE);
                    }
				}
				else
				{
					nDesignsLabel.setText("");
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler
						.showSystemError(
								this,
								ex,
								new IString(CLASS, 11718,
										"Could not configure selected DOE technique"));
			}

		}

		/**
		 * Returns the doe plan instance, creating it when needed.
		 */
		protected DOEPlan getDoePlan()
		{
			// The cached plan is kept until the input or output list differs from the snapshot
			// taken when it was created. Then it is detached and rebuilt. If creation fails, the
			// error is shown and null may be returned.
			try
			{
				// determine whether inputs and outputs changed
				// since creating the last plan
				if (myDoePlan != null
						&& (hasAssocListChanged(prevInputParms, inputParms) || hasAssocListChanged(
								prevOutputParms, outputParms)))
				{
					// This is detached first so the discarded plan no longer calls back into this
					// panel.
					myDoePlan.removePlanChangeListener(this);
					doePlan = null;
					myDoePlan = null;
				}

				// No relevant DOE plan found, create a new one
				if (myDoePlan == null)
				{
					myDoePlan = createDoePlan();
					// The lists are snapshotted right after creation so the next call can detect a
					// changed selection.
					recordInputOutputLists();
				}
			}
			catch (Exception e)
			{
				ExceptionHandler
						.showSystemError(
								this,
								e,
								new IString(CLASS, 89711,
										"Could not create a DOE plan instance in sampling panel"));
			}
			return myDoePlan;
		}

		/**
		 * Remembers the current input and output lists.
		 */
		private void recordInputOutputLists() throws IException
		{
			if (prevInputParms == null)
			{
				prevInputParms = DtModelManager
						.createAssocList("prevInputParms");
			}
			else
			{
				prevInputParms.removeAll();
			}
			if (prevOutputParms == null)
			{
				prevOutputParms = DtModelManager
						.createAssocList("prevOutputParms");
			}
			else
			{
				prevOutputParms.removeAll();
			}
			for (Iterator iter = inputParms.iterator(); iter.hasNext();)
			{
				AssocParm element = (AssocParm) iter.next();
				prevInputParms.addAssocParm(element);
			}
			for (Iterator iter = outputParms.iterator(); iter.hasNext();)
			{
				AssocParm element = (AssocParm) iter.next();
				prevOutputParms.addAssocParm(element);
			}
		}

		/**
		 * Initialize random panel
		 */
		protected void createRandomPanel()
		{
			// randomLabel doubles as the built flag, so repeated calls do not add the components
			// twice.
			if (randomLabel != null)
			{
				return;
			}

			randomLabel = new ETextArea();
			randomLabel.setLabelMode();

			// Create button group
			ButtonGroup samplePointsGroup = new ButtonGroup();

			samplePointsGroup.add(samplePointsRadio);
			samplePointsGroup.add(timeRadio);

			// Create time units ComboBox
			timeCombo.addItem(ResMgr.getMessage(CLASS, 18098, "Seconds"));
			timeCombo.addItem(ResMgr.getMessage(CLASS, 18327, "Minutes"));
			timeCombo.addItem(ResMgr.getMessage(CLASS, 2438, "Hours"));
			timeCombo.setSelectedIndex(0);
			timeCombo.setEnabled(false);

			timeCombo.setEditable(false);
			timeCombo.setPreferredSize(new Dimension(100, 23));

			// Add listeners
			timeCombo.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// A selection change also fires DESELECTED for the old item, so validation
					// runs only for the newly SELECTED one.
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						validateTime();
					}

					// Units are stored as the combo index, so the addItem order above defines
					// them: 0 seconds, 1 minutes, 2 hours.
					samplingTimeUnits = timeCombo.getSelectedIndex();
				}
			});

			JLabel runLabel = new JLabel(ResMgr.getMessage(CLASS, 98396,
					"sample points "));

			JLabel inLabel = new JLabel(ResMgr.getMessage(CLASS, 71503,
					"As many points as possible in :"));

			samplePointsRadio.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					samplePointsTxt.setEnabled(true);
					samplePointsTxt.setEditable(true);
					timeTxt.setEnabled(false);
					timeCombo.setEnabled(false);
					setUseNumPoints(true);
					changesMade = true;
				}
			});

			timeRadio.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{

					timeTxt.setEnabled(true);
					timeTxt.setEditable(true);
					samplePointsTxt.setEnabled(false);

					timeCombo.setEnabled(true);
					setUseNumPoints(false);
					changesMade = true;
				}
			});

			// Setup radio buttons panel
			JPanel radioBtnPanel = new JPanel();
			radioBtnPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			radioBtnPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			radioBtnPanel.add(samplePointsRadio);
			radioBtnPanel.add(samplePointsTxt);
			radioBtnPanel.add(runLabel);
			samplePointsTxt.setPreferredSize(new Dimension(50, 23));
			// This caps entry at 6 digits, at most 999999.
			samplePointsTxt.setMaxDigits(6);
			samplePointsTxt.addEditingFinishedListener(new EditingFinishedListener()
			{
				public void editingFinished(EditingFinishedEvent e)
				{
					validateNumberPoints();
				}
			});

			JPanel radioBtnPanel2 = new JPanel();
			radioBtnPanel2.setBorder(BorderFactory.createEmptyBorder(3, 3, 3,
					3));
			radioBtnPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
			radioBtnPanel2.add(timeRadio);
			radioBtnPanel2.add(inLabel);
			radioBtnPanel2.add(timeTxt);
			radioBtnPanel2.add(timeCombo);
			timeTxt.setPreferredSize(new Dimension(50, 23));
			timeTxt.setMaxDigits(6);
			timeTxt.addEditingFinishedListener(new EditingFinishedListener()
			{
				public void editingFinished(EditingFinishedEvent e)
				{
					validateTime();
					// The time is read after validateTime has run on the field.
					samplingTime = timeTxt.getValue();
				}
			});

			useFixedSeedChkBox = new JCheckBox(ResMgr.getMessage(CLASS, 97722,
					"Use a fixed random seed:"));

			String toolTip = ResMgr
					.getMessage(
							CLASS,
							30770,
							"If selected, the random number generator will use\nthe specified seed, otherwise it will use the clock time");
			useFixedSeedChkBox.setToolTipText(toolTip);

			useFixedSeedChkBox.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					boolean useFixedSeed = useFixedSeedChkBox.isSelected();
					seedEntry.setEnabled(useFixedSeed);
					seedEntry.setEditable(useFixedSeed);
					if (useFixedSeed)
					{
						// A seed of 0 or less counts as unset, so turning the fixed seed on starts
						// from 12345.
						if (getSeed() <= 0)
						{
							setSeed(12345);
						}
						seedEntry.setValue(getSeed());
					}
					else
					{
						// A seed of 0 marks the fixed seed as off. The tooltip says the clock time
						// is used then.
						setSeed(0);
						seedEntry.setText("");
					}

				}
			});

			// The checkbox listener above reads seedEntry only when fired, so creating the field
			// here is early enough.
			seedEntry = new IntegerTextField(0);
			seedEntry.addEditingFinishedListener(new EditingFinishedListener()
			{
				public void editingFinished(EditingFinishedEvent e)
				{
					// An empty field restores the stored seed instead of storing a value.
					if (seedEntry.getText().equals(""))
					{
						seedEntry.setValue(getSeed());
					}
					else
					{
						setSeed(seedEntry.getValue());
					}
				}
			});
			seedEntry.setColumns(10);
			seedEntry.setToolTipText(toolTip);
			// Finally, add everything to the panel
			randomPanel.setLayout(new GridBagLayout());
			randomPanel.add(randomLabel, new GridBagConstraints(0, 0, 2, 1, 1.0,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			randomPanel.add(radioBtnPanel, new GridBagConstraints(0, 1, 2, 1,
					1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			randomPanel.add(radioBtnPanel2, new GridBagConstraints(0, 2, 2, 1,
					1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			randomPanel.add(useFixedSeedChkBox, new GridBagConstraints(0, 3, 1,
					1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(13, 0, 0, 0), 0, 0));
			randomPanel
					.add(seedEntry, new GridBagConstraints(1, 3, 1, 1, 1.0,
							0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(15, 5, 0, 0),
							0, 0));

		}

	}
}
