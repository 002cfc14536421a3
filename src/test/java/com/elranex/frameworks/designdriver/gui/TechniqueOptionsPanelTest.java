package com.elranex.frameworks.designdriver.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * The generic technique options editor on the test optimizer's options: an edit in the table sets
 * the option through the technique, a value the option refuses is reported and not kept.
 */
public class TechniqueOptionsPanelTest
{
	@Test
	void editsSetAndRefuseOptionValues() throws Exception
	{
		TestPlugins.register();
		OptimizationPlan plan = DesignDriverFactory.createOptPlan(
			TestPlugins.component("com.elranex.component.Optimization", 1, 0));
		plan.setTechnique(TestPlugins.OPTIMIZER);
		TechniqueOptionsPanel panel = new TechniqueOptionsPanel(plan.getTechnique());
		JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
		TableModel model = table.getModel();
		int row = 0;
		while (!"Max Evaluations".equals(model.getValueAt(row, 0)))
			row++;
		assertEquals("400", model.getValueAt(row, 1));

		model.setValueAt("50", row, 1);
		assertEquals("50", model.getValueAt(row, 1));
		assertEquals("50", plan.getTechnique().getOption("Max Evaluations").getAsString());
		assertEquals(" ", panel.getStatusText());

		model.setValueAt("many", row, 1);
		assertEquals("50", model.getValueAt(row, 1));
		assertTrue(panel.getStatusText().contains("Max Evaluations"), panel.getStatusText());
	}
}
