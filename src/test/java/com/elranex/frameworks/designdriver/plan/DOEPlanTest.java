/*
 * Tests the DOE plan's life cycle on TestPlugins' DOE component. A shared setUp builds a plan with
 * factor x at three levels, factor z at two levels, response y and one skipped run. The tests then
 * check four things: the design matrix, storing into the component and restoring from it, writing
 * back through a component API, and file export and import. A last test covers FactorImpl's level
 * arithmetic. Every test needs TestPlugins.register to have run once, which start does before any
 * plan is created.
 */
package com.elranex.frameworks.designdriver.plan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elranex.frameworks.designdriver.TestPlugins;
import com.elranex.frameworks.designdriver.parameters.FactorImpl;
import com.elranex.library.common.DescriptorJar;
import com.elranex.sdk.designdriver.DesignDriverFactory;
import com.elranex.sdk.designdriver.component.AbstractDesignDriverAPI;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.validation.ValidationResultList;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Setting up a DOE study: factors and responses of a component, the test technique, options; the
 * plan stored into its component and restored; design parameters exported and imported.
 */
public class DOEPlanTest
{
	@BeforeAll
	static void start() throws Exception
	{
		// Registers the test techniques and component types that setUp and every test below pass
		// to the factory; it must run before the first plan is created.
		TestPlugins.register();
	}

	/**
	 * Also used by DOERuntimeTest, which stores this plan into its driver component, so changing
	 * the factors, levels or options here changes the results expected there (six runs, the second
	 * one skipped).
	 */
	static DOEPlan setUp(DtComponent comp) throws Exception
	{
		DOEPlan plan = DesignDriverFactory.createDOEPlan(comp);
		plan.setTechnique(TestPlugins.DOE);
		// Levels are a space-separated string; three levels of x and two of z give 3 x 2 = 6
		// full-factorial rows.
		plan.addFactor("x").setAttributeValue("Levels", "1 2 3");
		plan.addFactor("z").setAttributeValue("Levels", "0 10");
		plan.addResponse("y");
		// Option values are strings; the restored plan below reports one skipped run, and the
		// runtime test sees a NaN result for run 2.
		plan.setExecutionOption(DOEPlan.OPTION_SKIPPED_RUNS, "2");
		return plan;
	}

	@Test
	void studyIsStoredToItsComponentAndRestoredEqual() throws Exception
	{
		DtComponent comp = TestPlugins.component("com.elranex.component.DOE", 1, 0);
		DOEPlan plan = setUp(comp);
		// Row 0 is the header of factor names and the six runs follow, so there are 7 rows; the
		// last row holds the highest levels, 3 and 10.
		String[][] matrix = plan.getDesignMatrix();
		assertArrayEquals(new String[] {"x", "z"}, matrix[0]);
		assertEquals(7, matrix.length);
		assertArrayEquals(new String[] {"3", "10"}, matrix[6]);
		assertEquals(3, plan.getFactor("x").getNumberOfLevels());
		// Writes the study into the component so that a plan created from it afterwards reads it
		// back.
		plan.store(comp);

		DOEPlan copy = DesignDriverFactory.createDOEPlan(comp);
		// The restored technique is an instance of the test's full-factorial class, not just
		// something with the same name.
		assertInstanceOf(TestPlugins.FullFactorial.class, copy.getTechnique());
		assertEquals(plan.getDesignParameterNames(), copy.getDesignParameterNames());
		assertEquals("1 2 3", copy.getFactor("x").getLevels());
		// "# Levels" is derived from the levels string: "1 2 3" gives 3.
		assertEquals("3", copy.getFactor("x").getAttribute("# Levels").getAsString());
		assertEquals("2", copy.getExecutionOption(DOEPlan.OPTION_SKIPPED_RUNS).getAsString());
		assertEquals(1, copy.getSkippedRuns().size());
		// The restored plan regenerates the same matrix, header row included.
		assertArrayEquals(matrix, copy.getDesignMatrix());
	}

	/** The component API that the test's DOE component names in its meta-model. */
	public static class DOEAPI extends AbstractDesignDriverAPI
	{
		/**
		 * Returns an empty DOE plan; the test below shows api.getPlan() handing it back filled
		 * with the study stored in the component.
		 */
		protected DesignPlan createPlan() throws DesignDriverException
		{
			return DesignDriverFactory.createDOEPlan();
		}
	}

	@Test
	void driverAPIRestoresAndStoresThePlan(@TempDir File tmp) throws Exception
	{
		// Publishes a meta-model that extends the DOE component type and names DOEAPI as its
		// component API, so comp.getAPI() below returns a DOEAPI.
		DescriptorJar.publish(new File(tmp, "doeapi.jar"), "test/DOEWithAPI.xml", "<MetaModel name=\"test.designdriver.DOEWithAPI\""
			+ " version=\"1.0.0\" supername=\"com.elranex.component.DOE\" superversion=\"1.*\"><Runtime type=\""
			+ "com.elranex.sdk.component.ComponentAPI\">" + DOEAPI.class.getName() + "</Runtime></MetaModel>");
		DtComponent comp = TestPlugins.component("test.designdriver.DOEWithAPI", 1, 0);
		// Stores the study before the API is fetched, so the API's plan has a study to restore.
		setUp(comp).store(comp);
		AbstractDesignDriverAPI api = (AbstractDesignDriverAPI) comp.getAPI();
		DOEPlan plan = (DOEPlan) api.getPlan();
		assertEquals("1 2 3", plan.getFactor("x").getLevels());
		plan.getFactor("z").setAttributeValue("Levels", "0 5 10");
		// apply writes the edited plan back into the component; a fresh plan created from the
		// component then sees z's three levels.
		api.apply();
		assertEquals("0 5 10", DesignDriverFactory.createDOEPlan(comp).getFactor("z").getLevels());
	}

	@Test
	void designParametersAreExportedAndImported(@TempDir File tmp) throws Exception
	{
		DOEPlan plan = setUp(TestPlugins.component("com.elranex.component.DOE", 1, 0));
		File file = new File(tmp, "dp.txt");
		// Writes factors x and z and response y to a text file, which the two imports below read
		// back.
		plan.exportDesignParameters(file, "DOE");

		// Uses a different component and sets a technique first; after the import, factors x (3
		// levels) and z (2 levels) give 3 x 2 = 6 experiments.
		DOEPlan other = DesignDriverFactory.createDOEPlan(TestPlugins.component("com.elranex.component.DOE", 5, 5));
		other.setTechnique(TestPlugins.DOE);
		ValidationResultList issues = other.importDesignParameters(file, "import");
		// Passes the issue list as the failure message, so any error shows up in the report.
		assertTrue(issues.getErrors().isEmpty(), issues.toString());
		assertEquals("0 10", other.getFactor("z").getLevels());
		assertNotNull(other.getResponse("y"));
		assertEquals(6, other.getNumberOfExperiments());

		// a parameter the component does not have is reported and skipped
		DtComponent small = TestPlugins.component("com.elranex.component.DOE", 1, 0);
		// Without z on the component, the file's factor z is unknown: the import reports exactly
		// one warning and adds no factor z.
		small.removeParameter("z");
		DOEPlan third = DesignDriverFactory.createDOEPlan(small);
		issues = third.importDesignParameters(file, "import");
		assertEquals(1, issues.getWarnings().size());
		assertNull(third.getFactor("z"));
	}

	@Test
	void levelsFollowRelationAndBaseline() throws Exception
	{
		// Relation "%" reads levels as a percent of the baseline: 100 - 10% = 90 and 100 + 10% =
		// 110.
		assertArrayEquals(new String[] {"90", "110"}, FactorImpl.levelsToValues(new String[] {"-10", "10"}, 100, "%"));
		// Relation "diff" subtracts the baseline: 4 - 5 = -1 and 7 - 5 = 2.
		assertArrayEquals(new String[] {"-1", "2"}, FactorImpl.valuesToLevels(new String[] {"4", "7"}, 5, "diff"));
		DesignDriverException e = assertThrows(DesignDriverException.class,
			() -> FactorImpl.levelsToValues(new String[] {"a"}, 1, "diff"));
		// A non-numeric level is wrapped in a DesignDriverException whose child exception is the
		// NumberFormatException.
		assertInstanceOf(NumberFormatException.class, e.getChildException());
		// Five points from -10 to 10 step by 20 / 4 = 5.
		assertArrayEquals(new String[] {"-10", "-5", "0", "5", "10"}, FactorImpl.calculateDistribution("-10", "10", 5, true));
		// A non-numeric bound gives null rather than an exception.
		assertNull(FactorImpl.calculateDistribution("low", "10", 3, false));
		// Picking three of five discrete values keeps the first, the middle and the last.
		assertArrayEquals(new String[] {"a", "c", "e"}, FactorImpl.createDiscreteLevels(new String[] {"a", "b", "c", "d", "e"}, 3));

		// a factor with relation "diff" gets its values from its baseline
		DOEPlan plan = setUp(TestPlugins.component("com.elranex.component.DOE", 1, 0));
		Factor x = plan.getFactor("x");
		x.setAttributeValue("Baseline", 100.0);
		x.setAttributeValue("Relation", "diff");
		// Each value is baseline plus level: 100 + 1, 100 + 2 and 100 + 3.
		assertEquals("101 102 103", x.getValues());
		// "# Levels" redistributes the levels over the range
		x.setAttributeValue("# Levels", 5);
		// The range 1 to 3 is kept, and five levels step by (3 - 1) / 4 = 0.5.
		assertEquals("1 1.5 2 2.5 3", x.getLevels());
	}
}
