package com.elranex.frameworks.designdriver.gui.opt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The objectives and constraints pages of the optimization wizard list the component's outputs
 * and turn edits into objectives and constraints of the plan.
 */
public class OutputsPanelsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestPlugins.register();
	}

	@Test
	void editsBecomeObjectivesAndConstraints() throws Exception
	{
		OptimizationPlan plan = DesignDriverFactory.createOptPlan(TestPlugins.component("com.elranex.component.Optimization", 1, 2));
		ObjectivesPanel objectives = new ObjectivesPanel();
		objectives.setPlan(plan);
		assertEquals(Arrays.asList("y", "w"), objectives.getRowNames());
		objectives.getTable().getModel().setValueAt(Boolean.TRUE, 0, 0);
		objectives.getTable().getModel().setValueAt("maximize", 0, 2);
		assertEquals("maximize", plan.getObjective("y").getAttribute("Direction").getAsString());

		ConstraintsPanel constraints = new ConstraintsPanel();
		constraints.setPlan(plan);
		constraints.getTable().getModel().setValueAt("4", 1, 2);
		assertEquals(4.0, plan.getConstraint("w").getBound("Lower Bound"), 0.0);
		constraints.getTable().getModel().setValueAt(Boolean.FALSE, 1, 0);
		assertNull(plan.getConstraint("w"));
		// a refused value is not taken: the new constraint keeps its bound at the current value
		constraints.getTable().getModel().setValueAt("four", 1, 3);
		assertEquals(0.0, plan.getConstraint("w").getBound("Upper Bound"), 0.0);
		// a refused bound that the constraint did not have is not added; a good one then is
		constraints.getTable().getModel().setValueAt("abc", 1, 2);
		assertFalse(plan.getConstraint("w").hasAttribute("Lower Bound"));
		constraints.getTable().getModel().setValueAt("1.5", 1, 2);
		assertEquals(1.5, plan.getConstraint("w").getBound("Lower Bound"), 0.0);
	}
}
