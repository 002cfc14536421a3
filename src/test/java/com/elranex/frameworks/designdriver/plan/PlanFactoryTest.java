/*
 * Checks DesignDriverFactory in two ways. First, each no-argument create method gives the same
 * plan class as createDesignPlan on a component of the matching type, and no technique is chosen.
 * Second, a DOE plan refuses parameters and categories it does not know. The arrays fresh and
 * types are matched by index, so both must list the nine kinds in the same order.
 */
package com.elranex.frameworks.designdriver.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.model.DtComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The nine kinds of plan come out of the factory, with no arguments and from a component of
 * their type.
 */
public class PlanFactoryTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestPlugins.register();
	}

	@Test
	void everyKindIsCreatedWithoutArgumentsAndFromItsComponent() throws Exception
	{
		DesignPlan[] fresh = {DesignDriverFactory.createDOEPlan(), DesignDriverFactory.createOptPlan(),
			DesignDriverFactory.createMonteCarloPlan(), DesignDriverFactory.createReliabilityPlan(),
			DesignDriverFactory.createSixSigmaPlan(), DesignDriverFactory.createTaguchiPlan(),
			DesignDriverFactory.createTargetSolverPlan(), DesignDriverFactory.createSDIPlan(),
			DesignDriverFactory.createExplorationPlan()};
		String[] types = {"DOE", "Optimization", "MonteCarlo", "Reliability", "SixSigma", "Taguchi", "TargetSolver",
			"SDI", "Exploration"};
		for (int i = 0; i < types.length; i++) {
			DtComponent comp = TestPlugins.component("com.elranex.component." + types[i], 1, 2);
			DesignPlan plan = DesignDriverFactory.createDesignPlan(comp);
			// Comparing classes ties each component type to its own no-argument factory method.
			assertEquals(fresh[i].getClass(), plan.getClass(), types[i]);
			// The plan keeps the component it was created from.
			assertEquals(comp, plan.getComponent());
			// no technique of the default name ships, so none is chosen
			assertNull(plan.getTechnique(), types[i]);
		}
		// a component of another type has no plan
		assertNull(DesignDriverFactory.createDesignPlan(TestPlugins.component(TestPlugins.QUAD, 1, 2)));
	}

	@Test
	void unknownParametersAndCategoriesAreRefused() throws Exception
	{
		DOEPlanImpl plan = (DOEPlanImpl) DesignDriverFactory.createDOEPlan(TestPlugins.component("com.elranex.component.DOE", 1, 2));
		// A name the component lacks gives null rather than an exception.
		assertNull(plan.addFactor("nosuch"));
		// A DOE plan has no Objective category, so asking for one throws.
		assertThrows(DesignDriverException.class, () -> plan.createDesignParameter("Objective"));
		plan.addFactor("x");
		// Adding the same factor object a second time is refused with an exception.
		assertThrows(DesignDriverException.class, () -> plan.addFactor(plan.getFactor("x")));
		assertTrue(plan.validate(new java.util.ArrayList(), plan.getComponent()) == false);
	}
}
