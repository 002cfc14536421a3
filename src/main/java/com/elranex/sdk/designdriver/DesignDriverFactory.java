package com.elranex.sdk.designdriver;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.ExplorationPlan;
import com.elranex.sdk.designdriver.plan.MonteCarloPlan;
import com.elranex.sdk.designdriver.plan.OptimizationPlan;
import com.elranex.sdk.designdriver.plan.ReliabilityPlan;
import com.elranex.sdk.designdriver.plan.SDIPlan;
import com.elranex.sdk.designdriver.plan.SixSigmaPlan;
import com.elranex.sdk.designdriver.plan.TaguchiPlan;
import com.elranex.sdk.designdriver.plan.TargetSolverPlan;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.vars.AggregateVariable;

/**
 * Provides methods for creating new instances of design plans.
 *
 * @see DesignPlan
 * @see DOEPlan
 * @see MonteCarloPlan
 * @see OptimizationPlan
 */

public class DesignDriverFactory {

    /**
     * Passed to every IString in this factory, so all its message keys are tied to this class.
     */
    private static final transient Class<DesignDriverFactory> CLASS = DesignDriverFactory.class;

    // framework constants for creating design plan objects
    private static String DOE_PLAN = "com.elranex.frameworks.designdriver.plan.DOEPlanImpl";
    /**
     * These names, like DOE_PLAN above, are loaded with Class.forName on every call, so this class
     * compiles without the implementations. A missing or renamed class only shows up at run time
     * as a DesignDriverException.
     */
    private static String OPT_PLAN = "com.elranex.frameworks.designdriver.plan.OptimizationPlanImpl";
    private static String MCS_PLAN = "com.elranex.frameworks.designdriver.plan.MonteCarloPlanImpl";
    private static String SDI_PLAN = "com.elranex.frameworks.designdriver.plan.SDIPlanImpl";
    private static String RBD_PLAN = "com.elranex.frameworks.designdriver.plan.ReliabilityPlanImpl";
    private static String SS_PLAN = "com.elranex.frameworks.designdriver.plan.SixSigmaPlanImpl";
    private static String TRD_PLAN = "com.elranex.frameworks.designdriver.plan.TaguchiPlanImpl";
    private static String EXPLORATION_PLAN = "com.elranex.frameworks.designdriver.plan.ExplorationPlanImpl";
    private static String TARGETSOLVER_PLAN = "com.elranex.frameworks.designdriver.plan.TargetSolverPlanImpl";

    /**
     * Creates an appropriate <code>DesignPlan</code> for the specified component.
     *
     * @param component the <code>DtComponent</code> containing information to be used to build <code>DesignPlan</code>.
     * @return a <code>DesignPlan</code> containing information describing the DtComponent instance
     * @throws DesignDriverException when <code>DesignPlan</code> could not be created.
     */
    public static DesignPlan createDesignPlan(final DtComponent component)
        throws DesignDriverException {

        // Stays null when the type matches no branch below, so an unknown component type yields
        // null, not an exception.
        DesignPlan plan = null;
        Object driver = null;

        String description;

        // Only the type lookup is wrapped here; each create method below wraps its own failures.
        try {
            description = component.getType();
        } catch (DtModelException e) {
            throw new DesignDriverException(e, new IString(CLASS, 85113, "Error creating design plan"));
        }

        // Full type names are compared exactly and case-sensitively, so a near match falls through
        // to null.
        if (description.equals("com.elranex.component.DOE")) {
            // Every branch uses the component-only overload, so each implementation needs a public
            // constructor taking just a DtComponent.
            plan = createDOEPlan(component);
        } else if (description.equals("com.elranex.component.Optimization")) {
            plan = createOptPlan(component);
        } else if (description.equals("com.elranex.component.MonteCarlo")) {
            plan = createMonteCarloPlan(component);
        } else if (description.equals("com.elranex.component.SixSigma")) {
            plan = createSixSigmaPlan(component);
        } else if (description.equals("com.elranex.component.Reliability")) {
            plan = createReliabilityPlan(component);
        } else if (description.equals("com.elranex.component.SDI")) {
            plan = createSDIPlan(component);
        } else if (description.equals("com.elranex.component.Taguchi")) {
            plan = createTaguchiPlan(component);
        } else if (description.equals("com.elranex.component.TargetSolver")) {
            plan = createTargetSolverPlan(component);
        } else if (description.equals("com.elranex.component.Exploration")) {
            plan = createExplorationPlan(component);
        }

        // Non-null whenever a branch matched, because the chosen create method throws rather than
        // returning null.
        return plan;
    }

    // SIX SIGMA PLAN
    // ------------------------------------------------------------------------------

    /**
     * Create a default instance of {@link SixSigmaPlan} with default technique and no context.
     * Used when the user has a new study.
     *
     * @throws DesignDriverException when the SixSigmaPlan could not be created
     */
    public static SixSigmaPlan createSixSigmaPlan()
            throws DesignDriverException {
        // Needs a public no-argument constructor. The cast is inside the try, so a class that is
        // not a SixSigmaPlan is reported as a DesignDriverException, like a missing class.
        // Class.newInstance also passes on checked exceptions from the constructor, and catching
        // Exception wraps those too.
        try {
            return (SixSigmaPlan) Class.forName(SS_PLAN).newInstance();
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 26854, "Could not create a SixSigmaPlan instance"));
        }
    }

    /**
     * Create default instance from variables in a component.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static SixSigmaPlan createSixSigmaPlan(final DtComponent component)
            throws DesignDriverException {
        // The cast happens after the helper returns, outside its try. A class of the wrong type
        // therefore raises ClassCastException here instead of DesignDriverException. The same
        // holds for every overload that calls a createDesignPlan helper.
        return (SixSigmaPlan) createDesignPlan(SS_PLAN, component);
    }

    /**
     * Create Design Plan for an executable and aggregate variable.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static SixSigmaPlan createSixSigmaPlan(final DtComponent component, final DtExecutable executable,
                                                  final DtAggregateVariable aggregateData)
            throws DesignDriverException {
        // Needs a public constructor declared exactly as (DtComponent, DtExecutable,
        // DtAggregateVariable). Arguments are passed on as given, nulls included.
        return (SixSigmaPlan) createDesignPlan(SS_PLAN, component, executable, aggregateData);
    }

    /**
     * Create an instance of {@link SixSigmaPlan} loading saved data from the environment.
     *
     * @param env the <code>RuntimeEnv</code> that describes the execution environment.
     * @return a {@link SixSigmaPlan} containing information describing the Design Plan
     * @throws DesignDriverException when the SixSigmaPlan could not be created
     */
    public static SixSigmaPlan createSixSigmaPlan(final RuntimeEnv env)
            throws DesignDriverException {
        return (SixSigmaPlan) createDesignPlan(SS_PLAN, env);
    }

    /**
     * Create an instance of {@link SixSigmaPlan} with a given design technique and runtime
     * environment.  This technique is used to specify the six-sigma method and other settings.
     *
     * @param technique the {@link DesignTechnique} used to build the <code>SixSigmaPlan</code>.
     * @param env       the runtime environment that contains all the needed SDK runtime interfaces.
     * @return A {@link SixSigmaPlan} populated using the provided technique
     * @throws DesignDriverException when the SixSigmaPlan could not be created
     */
    public static SixSigmaPlan createSixSigmaPlan(final DesignTechnique technique,
                                                  final RuntimeEnv env)
            throws DesignDriverException {
        try {
            // getConstructor matches declared parameter types exactly, so the implementation must
            // declare (DesignTechnique, RuntimeEnv). A constructor declared with a narrower
            // technique type would not be found, even though any DesignTechnique subtype may be
            // passed in.
            return (SixSigmaPlan) Class.forName(SS_PLAN).getConstructor(DesignTechnique.class,
                    RuntimeEnv.class).newInstance(technique, env);
        } catch (Exception e) {
            // Same key and text as the no-argument variant, so only the wrapped cause tells the
            // two failures apart.
            throw new DesignDriverException(e, new IString(CLASS, 26854, "Could not create a SixSigmaPlan instance"));
        }
    }

    // DOE PLAN
    // ------------------------------------------------------------------------------

    /**
     * Create a default instance of {@link DOEPlan} with default technique and no context.
     * Used when the user has a new study.
     *
     * @throws DesignDriverException when the DOEPlan could not be created
     */
    public static DOEPlan createDOEPlan()
            throws DesignDriverException {
        try {
            // Same reflective pattern as createSixSigmaPlan(); each plan type repeats it with its
            // own message key.
            return (DOEPlan) Class.forName(DOE_PLAN).newInstance();
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 68743, "Could not create a DOEPlan instance"));
        }
    }

    /**
     * Create default instance from variables in a component.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static DOEPlan createDOEPlan(final DtComponent component)
            throws DesignDriverException {
        return (DOEPlan) createDesignPlan(DOE_PLAN, component);
    }

    /**
     * Create Design Plan for an executable and aggregate variable.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static DOEPlan createDOEPlan(final DtComponent component, final DtExecutable executable,
                                        final DtAggregateVariable aggregateData)
            throws DesignDriverException {
        return (DOEPlan) createDesignPlan(DOE_PLAN, component, executable, aggregateData);
    }

    /**
     * Create an instance of {@link DOEPlan} loading saved data from the environment.
     *
     * @param env the <code>RuntimeEnv</code> that describes the execution environment.
     * @return a {@link DOEPlan} containing information describing the Design Plan
     * @throws DesignDriverException when the DOEPlan could not be created
     */
    public static DOEPlan createDOEPlan(final RuntimeEnv env)
            throws DesignDriverException {
        return (DOEPlan) createDesignPlan(DOE_PLAN, env);
    }

    /**
     * Create a DOEPlan object
     *
     * @param pluginSpec
     * @param inputs
     * @param outputs
     * @param aggregate
     * @throws DesignDriverException
     */
    public static DOEPlan createDOEPlan(final DtPlugin pluginSpec, final AssocList inputs, final AssocList outputs,
                                        final AggregateVariable aggregate)
            throws DesignDriverException {
        try {
            // inputs and outputs share a type, so swapping them still compiles. The order must
            // match the constructor (DtPlugin, AssocList, AssocList, AggregateVariable).
            return (DOEPlan) Class.forName(DOE_PLAN).getConstructor(DtPlugin.class, AssocList.class, AssocList.class,
                    AggregateVariable.class).newInstance(pluginSpec, inputs, outputs, aggregate);
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 68743, "Could not create a DOEPlan instance"));
        }
    }

    /**
     * Create a DOEPlan object
     *
     * @param technique
     * @param inputs
     * @param outputs
     * @param aggregate
     * @param context
     * @throws DesignDriverException
     */
    public static DOEPlan createDOEPlan(final DOETechnique technique, final AssocList inputs, final AssocList outputs,
                                        final AggregateVariable aggregate, final Context context)
            throws DesignDriverException {
        try {
            // Requires a public constructor declared with exactly these five types in this order,
            // with context last.
            return (DOEPlan) Class.forName(DOE_PLAN).getConstructor(DOETechnique.class, AssocList.class, AssocList.class,
                    AggregateVariable.class,
                    Context.class).newInstance(technique, inputs, outputs, aggregate, context);
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 68743, "Could not create a DOEPlan instance"));
        }
    }

    /**
     * Create a DOEPlan object
     *
     * @param technique
     * @param aggregate - aggregate data
     * @param env       the <code>RuntimeEnv</code> that describes the execution environment.
     * @throws DesignDriverException
     */
    public static DOEPlan createDOEPlan(final DOETechnique technique, final AggregateVariable aggregate,
                                        final RuntimeEnv env)
            throws DesignDriverException {
        try {
            // Built in two steps: first the technique-only constructor, then restore with the
            // aggregate and env, passing null and false as written.
            DOEPlan plan = (DOEPlan) Class.forName(DOE_PLAN).getConstructor(DOETechnique.class).newInstance(technique);
            // A failure in restore is caught by the same handler as a construction failure. The
            // caller gets the same message and never receives the partly restored plan.
            plan.restore(aggregate, null, env, false);

            return plan;
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 68743, "Could not create a DOEPlan instance"));
        }
    }
    
    // MONTE CARLO PLAN
    // ------------------------------------------------------------------------------

    /**
     * Create a default instance of {@link MonteCarloPlan} with default technique and no context.
     * Used when the user has a new study.
     *
     * @throws DesignDriverException when the MonteCarloPlan could not be created
     */
    public static MonteCarloPlan createMonteCarloPlan()
            throws DesignDriverException {
        try {
            return (MonteCarloPlan) Class.forName(MCS_PLAN).newInstance();
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 38982, "Could not create a MonteCarloPlan instance"));
        }
    }

    /**
     * Create default instance from variables in a component.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static MonteCarloPlan createMonteCarloPlan(final DtComponent component)
            throws DesignDriverException {
        return (MonteCarloPlan) createDesignPlan(MCS_PLAN, component);
    }

    /**
     * Create Design Plan for an executable and aggregate variable.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static MonteCarloPlan createMonteCarloPlan(final DtComponent component, final DtExecutable executable,
                                                      final DtAggregateVariable aggregateData) throws DesignDriverException {
        return (MonteCarloPlan) createDesignPlan(MCS_PLAN, component, executable, aggregateData);
    }

    /**
     * Create an instance of {@link MonteCarloPlan} loading saved data from the environment.
     *
     * @param env the <code>RuntimeEnv</code> that describes the execution environment.
     * @return a {@link MonteCarloPlan} containing information describing the Design Plan
     * @throws DesignDriverException when the MonteCarloPlan could not be created
     */
    public static MonteCarloPlan createMonteCarloPlan(final RuntimeEnv env)
            throws DesignDriverException {
        return (MonteCarloPlan) createDesignPlan(MCS_PLAN, env);
    }

    
    // SDI PLAN
    // ------------------------------------------------------------------------------

    /**
     * Create a default instance of {@link SDIPlan} with default technique and no context.
     * Used when the user has a new study.
     *
     * @throws DesignDriverException when the SDIPlan could not be created
     */
    public static SDIPlan createSDIPlan()
            throws DesignDriverException {
        try {
            return (SDIPlan) Class.forName(SDI_PLAN).newInstance();
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 38117, "Could not create an SDIPlan instance"));
        }
    }

    /**
     * Create default instance from variables in a component.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static SDIPlan createSDIPlan(final DtComponent component)
            throws DesignDriverException {
        return (SDIPlan) createDesignPlan(SDI_PLAN, component);
    }

    /**
     * Create Design Plan for an executable and aggregate variable.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static SDIPlan createSDIPlan(final DtComponent component, final DtExecutable executable,
                                        final DtAggregateVariable aggregateData)
            throws DesignDriverException {
        return (SDIPlan) createDesignPlan(SDI_PLAN, component, executable, aggregateData);
    }

    /**
     * Create an instance of {@link SDIPlan} loading saved data from the environment.
     *
     * @param env the <code>RuntimeEnv</code> that describes the execution environment.
     * @return a {@link SDIPlan} containing information describing the Design Plan
     * @throws DesignDriverException when the SDIPlan could not be created
     */
    public static SDIPlan createSDIPlan(final RuntimeEnv env)
            throws DesignDriverException {
        return (SDIPlan) createDesignPlan(SDI_PLAN, env);
    }

  // RBD PLAN
  // ------------------------------------------------------------------------------

  /**
   * Create a default instance of {@link ReliabilityPlan} with default technique and no context.
   * Used when the user has a new study.
   *
   * @throws DesignDriverException when the ReliabilityPlan could not be created
   */
  public static ReliabilityPlan createReliabilityPlan() throws DesignDriverException {
    try {
      return (ReliabilityPlan) Class.forName(RBD_PLAN).newInstance();
    } catch (Exception e) {
      throw new DesignDriverException(e, new IString(CLASS, 51859, "Could not create a ReliabilityPlan instance"));
    }
  }

  /**
   * Create default instance from variables in a component.
   *
   * @param component
   * @throws DesignDriverException
   */
  public static ReliabilityPlan createReliabilityPlan(final DtComponent component) throws DesignDriverException {
    return (ReliabilityPlan) createDesignPlan(RBD_PLAN, component);
  }

  /**
   * Create Design Plan for an executable and aggregate variable.
   *
   * @param component
   * @throws DesignDriverException
   */
  public static ReliabilityPlan createReliabilityPlan(final DtComponent component,
                                                      final DtExecutable executable,
                                                      final DtAggregateVariable aggregateData)
      throws DesignDriverException {
    return (ReliabilityPlan) createDesignPlan(RBD_PLAN, component, executable, aggregateData);
  }

  /**
   * Create an instance of {@link ReliabilityPlan} loading saved data from the environment.
   *
   * @param env the <code>RuntimeEnv</code> that describes the execution environment.
   * @return a {@link ReliabilityPlan} containing information describing the Design Plan
   * @throws DesignDriverException when the ReliabilityPlan could not be created
   */
  public static ReliabilityPlan createReliabilityPlan(final RuntimeEnv env) throws DesignDriverException {
    return (ReliabilityPlan) createDesignPlan(RBD_PLAN, env);
  }

    // OPTIMIZATION PLAN
    // ------------------------------------------------------------------------------

    /**
     * Create a default instance of {@link OptimizationPlan} with default technique and no context.
     * Used when the user has a new study.
     *
     * @throws DesignDriverException when the OptimizationPlan could not be created
     */
    public static OptimizationPlan createOptPlan()
            throws DesignDriverException {
        try {
            return (OptimizationPlan) Class.forName(OPT_PLAN).newInstance();
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 79577,
                    "Could not create a OptimizationPlan instance"));
        }
    }

    /**
     * Create default instance from variables in a component.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static OptimizationPlan createOptPlan(final DtComponent component)
            throws DesignDriverException {
        return (OptimizationPlan) createDesignPlan(OPT_PLAN, component);
    }

    /**
     * Create Design Plan for an executable and aggregate variable.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static OptimizationPlan createOptPlan(final DtComponent component,
                                                 final DtExecutable executable,
                                                 final DtAggregateVariable aggregateData)
            throws DesignDriverException {
        return (OptimizationPlan) createDesignPlan(OPT_PLAN, component, executable, aggregateData);
    }

    /**
     * Create an instance of {@link OptimizationPlan} loading saved data from the environment.
     *
     * @param env the <code>RuntimeEnv</code> that describes the execution environment.
     * @return a {@link OptimizationPlan} containing information describing the Optimization Plan
     * @throws DesignDriverException when the OptimizationPlan could not be created
     */
    public static OptimizationPlan createOptPlan(final RuntimeEnv env)
            throws DesignDriverException {
        return (OptimizationPlan) createDesignPlan(OPT_PLAN, env);
    }

    // TAGUCHI PLAN
    // ------------------------------------------------------------------------------

    /**
     * Create a default instance of {@link TaguchiPlan} with default technique and no context.
     * Used when the user has a new study.
     *
     * @throws DesignDriverException when the TaguchiPlan could not be created
     */
    public static TaguchiPlan createTaguchiPlan()
            throws DesignDriverException {
        try {
            return (TaguchiPlan) Class.forName(TRD_PLAN).newInstance();
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 52180, "Could not create a TaguchiPlan instance"));
        }
    }

    /**
     * Create default instance from variables in a component.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static TaguchiPlan createTaguchiPlan(final DtComponent component)
            throws DesignDriverException {
        return (TaguchiPlan) createDesignPlan(TRD_PLAN, component);
    }

    /**
     * Create Design Plan for an executable and aggregate variable.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static TaguchiPlan createTaguchiPlan(final DtComponent component,
                                                final DtExecutable executable,
                                                final DtAggregateVariable aggregateData)
            throws DesignDriverException {
        return (TaguchiPlan) createDesignPlan(TRD_PLAN, component, executable, aggregateData);
    }

    /**
     * Create an instance of {@link TaguchiPlan} loading saved data from the environment.
     *
     * @param env the <code>RuntimeEnv</code> that describes the execution environment.
     * @return a {@link TaguchiPlan} containing information describing the Taguchi Plan
     * @throws DesignDriverException when the TaguchiPlan could not be created
     */
    public static TaguchiPlan createTaguchiPlan(final RuntimeEnv env)
            throws DesignDriverException {
        return (TaguchiPlan) createDesignPlan(TRD_PLAN, env);
    }

    // Exploration Plan
    // ------------------------------------------------------------------------------

    /**
     * Create a default instance of {@link ExplorationPlan} with default technique and no context.
     * Used when the user has a new study.
     *
     * @throws DesignDriverException when the ExplorationPlan could not be created
     */
    public static ExplorationPlan createExplorationPlan()
            throws DesignDriverException {
        try {
            return (ExplorationPlan) Class.forName(EXPLORATION_PLAN).newInstance();
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 14836, "Could not create a ExplorationPlan instance"));
        }
    }

    /**
     * Create default instance from variables in a component.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static ExplorationPlan createExplorationPlan(final DtComponent component)
            throws DesignDriverException {
        return (ExplorationPlan) createDesignPlan(EXPLORATION_PLAN, component);
    }

    /**
     * Create Design Plan for an executable and aggregate variable.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static ExplorationPlan createExplorationPlan(final DtComponent component,
                                                        final DtExecutable executable,
                                                        final DtAggregateVariable aggregateData)
            throws DesignDriverException {
        return (ExplorationPlan) createDesignPlan(EXPLORATION_PLAN, component, executable, aggregateData);
    }

    /**
     * Create an instance of {@link ExplorationPlan} loading saved data from the environment.
     *
     * @param env the <code>RuntimeEnv</code> that describes the execution environment.
     * @return a {@link ExplorationPlan} containing information describing the Exploration Plan
     * @throws DesignDriverException when the ExplorationPlan could not be created
     */
    public static ExplorationPlan createExplorationPlan(final RuntimeEnv env)
            throws DesignDriverException {
        return (ExplorationPlan) createDesignPlan(EXPLORATION_PLAN, env);
    }

    // TARGETSOLVER PLAN
    // ------------------------------------------------------------------------------

    /**
     * Create a default instance of {@link TargetSolverPlan} with default technique and no context.
     * Used when the user has a new study.
     *
     * @throws DesignDriverException when the TargetSolverPlan could not be created
     */
    public static TargetSolverPlan createTargetSolverPlan()
            throws DesignDriverException {
        try {
            return (TargetSolverPlan) Class.forName(TARGETSOLVER_PLAN).newInstance();
        } catch (Exception e) {
            throw new DesignDriverException(e, new IString(CLASS, 43183, "Could not create a TargetSolverPlan instance"));
        }
    }

    /**
     * Create default instance from a component.
     *
     * @param component
     * @throws DesignDriverException
     */
    public static TargetSolverPlan createTargetSolverPlan(final DtComponent component)
            throws DesignDriverException {
        // Unlike the other plan types, TargetSolverPlan has no executable-and-aggregate overload.
        return (TargetSolverPlan) createDesignPlan(TARGETSOLVER_PLAN, component);
    }

    /**
     * Create an instance of {@link TargetSolverPlan} loading saved data from the environment.
     *
     * @param env the <code>RuntimeEnv</code> that describes the execution environment.
     * @return a {@link TargetSolverPlan} containing information describing the Target Solver Plan
     * @throws DesignDriverException when the TargetSolverPlan could not be created
     */
    public static TargetSolverPlan createTargetSolverPlan(final RuntimeEnv env)
            throws DesignDriverException {
       return (TargetSolverPlan) createDesignPlan(TARGETSOLVER_PLAN, env);
    }


    // GENERIC FACTORY METHODS
    // ------------------------------------------------------------------------------

    private static DesignPlan createDesignPlan(final String sclass, final RuntimeEnv env) throws DesignDriverException {
        try {
            // Requires a public constructor taking only a RuntimeEnv. Any failure, including a
            // wrong class name, is wrapped with the name in the message.
            return (DesignPlan) Class.forName(sclass).getConstructor(RuntimeEnv.class).newInstance(env);
        } catch (Exception e) {
            // The fully qualified name fills {0}, e.g. "Could not create a
            // com.elranex.frameworks.designdriver.plan.SDIPlanImpl instance". The underlying
            // exception is kept as the cause.
            throw new DesignDriverException(e,
                    new IString(CLASS, 41677, "Could not create a {0} instance", sclass));
        }
    }

    /**
     * Reached through every createXPlan(DtComponent), and so also from
     * createDesignPlan(DtComponent). Needs a public constructor taking only a DtComponent.
     */
    private static DesignPlan createDesignPlan(final String sclass, final DtComponent component)
            throws DesignDriverException {
        try {
            return (DesignPlan) Class.forName(sclass).getConstructor(DtComponent.class).newInstance(component);
        } catch (Exception e) {
            throw new DesignDriverException(e,
                    new IString(CLASS, 41677, "Could not create a {0} instance", sclass));
        }
    }

    /**
     * Shared by the three-argument overloads. The arguments reach the constructor in the order
     * given, nulls included.
     */
    private static DesignPlan createDesignPlan(final String sclass, final DtComponent component,
                                               final DtExecutable executable,
                                               final DtAggregateVariable aggregateData)
            throws DesignDriverException {
        try {
            return (DesignPlan) Class.forName(sclass).getConstructor(DtComponent.class, DtExecutable.class,
                    DtAggregateVariable.class).newInstance(component, executable, aggregateData);
        } catch (Exception e) {
            throw new DesignDriverException(e,
                    new IString(CLASS, 41677, "Could not create a {0} instance", sclass));
        }
    }



}
