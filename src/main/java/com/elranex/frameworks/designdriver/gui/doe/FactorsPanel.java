package com.elranex.frameworks.designdriver.gui.doe;

import com.elranex.sdk.designdriver.plan.DOEPlan;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The factors page of a DOE plan, holding the factors table.
 */
public class FactorsPanel extends JPanel
{
	private static final transient Class CLASS = FactorsPanel.class;

	private final FactorsTable factorsTable = new FactorsTable();
	private DOEPlan plan;

	public FactorsPanel()
	{
		super(new BorderLayout());
		add(factorsTable, BorderLayout.CENTER);
	}

	/**
	 * Shows the factors of the plan.
	 */
	public void setPlan(DOEPlan plan)
	{
		this.plan = plan;
		factorsTable.setPlan(plan);
	}

	public DOEPlan getPlan()
	{
		return plan;
	}

	public FactorsTable getFactorsTable()
	{
		return factorsTable;
	}
}
