/*
 * Lays out a plan page in a five-row grid: technique chooser, description, options area,
 * import/export buttons and a one-line status. The panel registers itself with its
 * TechniqueChooser, so choosing a technique there runs techniqueSelected and then showTechnique,
 * which refreshes the description and swaps the options editor. setPlan takes the same path for
 * the plan's current technique. Import and export act on the plan field and report results or
 * errors in the status label instead of throwing, so both buttons do nothing until setPlan has
 * been called.
 */
package com.elranex.frameworks.designdriver.gui;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionEvent;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.ValidationResultList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The general page of a design plan: the technique chooser, the technique's description, the
 * editor of its options, and buttons to import and export the plan's configuration file.
 */
public class GeneralPanel extends JPanel implements TechniqueSelectionListener
{
	/**
	 * Key passed to ResMgr together with the default text of each label.
	 */
	private static final transient Class CLASS = GeneralPanel.class;

	/** the chooser of the plan's technique */
	public TechniqueChooser techChooser = new TechniqueChooser();

	/** the description of the chosen technique */
	protected DescriptionViewer descViewer = new DescriptionViewer();

	/**
	 * Holds one options editor at a time; showTechnique empties it before adding the next.
	 */
	protected JPanel optionsHolder = new JPanel(new BorderLayout());
	protected JPanel importExportPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected DesignPlan plan;
	/**
	 * A single space rather than empty text, so the status row keeps its height when there is no
	 * message.
	 */
	private JLabel status = new JLabel(" ");

	public GeneralPanel()
	{
		super(new GridBagLayout());
		JButton importButton = new JButton(ResMgr.getMessage(CLASS, -1, "Import..."));
		JButton exportButton = new JButton(ResMgr.getMessage(CLASS, -1, "Export..."));
		importExportPanel.add(importButton);
		importExportPanel.add(exportButton);
		importButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser();
				// While no plan is set the file dialog is not even opened.
				if (plan != null && chooser.showOpenDialog(GeneralPanel.this) == JFileChooser.APPROVE_OPTION) {
					importConfiguration(chooser.getSelectedFile());
				}
			}
		});
		exportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser();
				if (plan != null && chooser.showSaveDialog(GeneralPanel.this) == JFileChooser.APPROVE_OPTION) {
					exportConfiguration(chooser.getSelectedFile());
				}
			}
		});
		add(techChooser, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Rows 1 and 2 split the extra height 0.3 to 0.7, so the options editor grows most. The
		// other rows have zero vertical weight and keep their preferred height.
		add(descViewer, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.3, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(optionsHolder, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.7, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(importExportPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		add(status, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		// From here on each choice made in the chooser calls techniqueSelected on this panel.
		techChooser.addTechniqueSelectionListener(this);
	}

	/**
	 * Shows the plan's technique, its description and options.
	 */
	public void setPlan(DesignPlan plan) throws DesignDriverException
	{
		this.plan = plan;
		// The chooser is filled first. TechniqueChooser sets its updating flag while filling, so
		// no selection event fires here, and the showTechnique call below does the refresh
		// instead.
		techChooser.setPlan(plan);
		showTechnique(plan.getTechnique());
	}

	public DesignPlan getPlan()
	{
		return plan;
	}

	/**
	 * Shows or hides the import and export buttons.
	 */
	public void showImportExportButton(boolean show)
	{
		importExportPanel.setVisible(show);
	}

	public void techniqueSelected(TechniqueSelectionEvent evt) throws DesignDriverException
	{
		showTechnique(evt.getTechnique());
	}

	/**
	 * Shows the description and the options of the technique.
	 */
	protected void showTechnique(DesignTechnique technique) throws DesignDriverException
	{
		descViewer.setTechnique(technique);
		optionsHolder.removeAll();
		if (technique != null) {
			// A technique's own options panel is used when it has one; only a null result builds
			// the generic TechniqueOptionsPanel.
			javax.swing.JPanel panel = technique.getTechniqueOptionsPanel();
			optionsHolder.add(panel != null ? panel : new TechniqueOptionsPanel(technique), BorderLayout.CENTER);
		}
		// Children were swapped after the panel may already be visible, so layout and painting
		// must be redone.
		optionsHolder.revalidate();
		optionsHolder.repaint();
	}

	/**
	 * Reads a configuration file into the plan and reports its issues.
	 */
	public ValidationResultList importConfiguration(File file)
	{
		try {
			ValidationResultList issues = plan.importFromFile(file);
			// Calling setPlan again with the same plan rebuilds the chooser, description and
			// options from the values the file set.
			setPlan(plan);
			// On failure the method returns null, so callers must tell that apart from an empty
			// issue list.
			status.setText(issues.isEmpty() ? " " : issues.toString());
			return issues;
		} catch (DesignDriverException e) {
			status.setText(e.getMessage());
			return null;
		}
	}

	/**
	 * Writes the plan's configuration file.
	 */
	public void exportConfiguration(File file)
	{
		try {
			plan.exportToFile(file);
			// The file's path is filled in for {0} in the message.
			status.setText(ResMgr.getMessage(CLASS, -1, "Configuration written to {0}", file.getPath()));
		} catch (DesignDriverException e) {
			status.setText(e.getMessage());
		}
	}
}
