package com.elranex.frameworks.designdriver.gui;

import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionEvent;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionListener;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A choice of the techniques available to a plan. Choosing one sets it on the plan and tells the
 * technique selection listeners; setting the plan only shows its current technique.
 */
public class TechniqueChooser extends JPanel
{
	private static final transient Class CLASS = TechniqueChooser.class;

	private final JComboBox combo = new JComboBox();
	private final JLabel error = new JLabel();
	private final Vector listeners = new Vector();
	private DesignPlan plan;
	private boolean updating = false;

	public TechniqueChooser()
	{
		super(new BorderLayout(5, 0));
		add(new JLabel(ResMgr.getMessage(CLASS, -1, "Technique:")), BorderLayout.WEST);
		add(combo, BorderLayout.CENTER);
		add(error, BorderLayout.SOUTH);
		combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!updating && combo.getSelectedItem() != null) {
					select(combo.getSelectedItem().toString());
				}
			}
		});
	}

	public void addTechniqueSelectionListener(TechniqueSelectionListener listener)
	{
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeTechniqueSelectionListener(TechniqueSelectionListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Lists the plan's available techniques and shows its current one.
	 */
	public void setPlan(DesignPlan plan) throws DesignDriverException
	{
		this.plan = plan;
		updating = true;
		try {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			List names = plan.getAvailableTechniques();
			for (Iterator it = names.iterator(); it.hasNext();) {
				model.addElement(it.next());
			}
			DesignTechnique tech = plan.getTechnique();
			if (tech != null) {
				if (model.getIndexOf(tech.getName()) < 0) {
					model.addElement(tech.getName());
				}
				model.setSelectedItem(tech.getName());
			}
			combo.setModel(model);
		} finally {
			updating = false;
		}
	}

	/**
	 * Returns the name of the chosen technique, or null.
	 */
	public String getSelectedTechniqueName()
	{
		Object item = combo.getSelectedItem();
		return item == null ? null : item.toString();
	}

	/**
	 * Sets the named technique on the plan and tells the listeners.
	 */
	public void select(String name)
	{
		if (plan == null) {
			return;
		}
		try {
			plan.setTechnique(name);
			error.setText("");
			TechniqueSelectionEvent event = new TechniqueSelectionEvent(this, plan.getTechnique());
			Vector copy = (Vector) listeners.clone();
			for (int i = 0; i < copy.size(); i++) {
				((TechniqueSelectionListener) copy.get(i)).techniqueSelected(event);
			}
		} catch (DesignDriverException e) {
			error.setText(e.getMessage());
		}
	}

	/**
	 * Returns the display name of a technique meta-model, or the name itself.
	 */
	static String displayName(String name)
	{
		try {
			return MetaModelManager.instance().lookupMetaModel(name).getDisplayName();
		} catch (Exception e) {
			return name;
		}
	}
}
