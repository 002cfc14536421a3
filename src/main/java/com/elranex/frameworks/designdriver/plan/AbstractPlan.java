/*
 * Keeps a design study's parameters in per-category lists in getCategories order, its technique
 * and execution options, and carries them between the model, configuration files and runs.
 * Techniques are created from meta-models as plugins and cached by name, so switching back reuses
 * the earlier instance with its options; setTechnique tells every parameter and then the plan
 * listeners. store writes parameters, options and mappings as aggregates and puts the technique
 * plugin under its type name; the restore methods read them back with loading set, which
 * suppresses the lazy default technique and model-change handling, and finish with afterRestore.
 * Both executePlan methods fix the executor and context, relink parameters, start fresh results
 * and call the subclass's execute, which evaluates designs through submitDesign, waitDesign and
 * readOutputs, each result passing through designEvaluated.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.techniques.OptionImpl;
import com.elranex.frameworks.designdriver.utils.DesignDriverUtils;
import com.elranex.sdk.designdriver.component.DesignDriverPostProcessor;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.DesignParameterException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignParameterSetChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterSetChangeListener;
import com.elranex.sdk.designdriver.plan.DesignEvaluation;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.PlanChangeEvent;
import com.elranex.sdk.designdriver.plan.PlanChangeListener;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.designdriver.techniques.DesignEvaluationArchive;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.designdriver.techniques.Option;
import com.elranex.sdk.designdriver.techniques.TechniqueChangeEvent;
import com.elranex.sdk.designdriver.techniques.TechniqueSelectionEvent;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.Executor;
import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.validation.ValidationResultList;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.runtime.ContextImpl;
import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

/**
 * Everything the design plans share: the design parameters by category, the technique (a plugin
 * of the plan's technique type, stored in the component under that type's name, e.g. "DOE
 * Technique"), the execution options, listeners, storing into and restoring from a component, an
 * aggregate or a run-time environment, configuration files, validation and the evaluation of
 * designs on the subflow.
 * <p>
 * A plan stores itself in its component as the properties "Design Parameters" (one aggregate per
 * category, one aggregate per design parameter, see {@link DesignParameterImpl}), "Execution
 * Options" (the option variables) and "Mapped Attributes and Options" (the full path names of
 * the parameters that attributes and options are mapped to), and as the technique plugin.
 * <p>
 * Designs are evaluated through an {@link Executor}: the run-time environment's, or the
 * in-process {@link DesignEvaluation} given to {@link #executePlan(DesignEvaluation, Collection)}.
 * For each design a subflow context is created, the input values are set by full path name, the
 * subflow is run and the outputs are read from its output context.
 */
public abstract class AbstractPlan implements DesignPlan
{
	/**
	 * Owner class handed to every IString message built in this class.
	 */
	private static final transient Class CLASS = AbstractPlan.class;

	/** the version of the written plan format */
	public static final Version CURRENT_VERSION = createVersion("2.1.0");

	/** stored member holding the version the plan was written with */
	public static final String PLAN_VERSION = "Plan Version";

	/**
	 * Set by setComponent, store, restore and initialize; it resolves references, receives
	 * techniques and supplies the meta-model for post-processing when no run-time environment is
	 * set.
	 */
	protected DtComponent component;
	protected RuntimeEnv runtimeEnv;
	/** in-process executor, set by executePlan(DesignEvaluation, Collection) */
	protected Executor executor;
	/**
	 * Context used to resolve references during a run; executePlan sets it, and resolveReference
	 * prefers it over the run-time context and the component.
	 */
	protected Context executionContext;

	/**
	 * The current technique; the plan registers as its change listener in setTechnique and
	 * deregisters when another replaces it.
	 */
	protected DesignTechnique technique;
	/** techniques used before, by name, so switching back keeps their options */
	protected LinkedHashMap techniques = new LinkedHashMap();

	/** category -> ArrayList of design parameters, in the order of getCategories() */
	protected LinkedHashMap parameters = new LinkedHashMap();
	/**
	 * Execution options, looked up by name without regard to case; getExecutionOptions hands out
	 * this live list.
	 */
	protected ArrayList executionOptions = new ArrayList();
	/**
	 * Listener lists are Vectors so firePlanChange and fireSetChange can clone them under the
	 * plan's lock; a clone of the plan gets fresh, empty ones.
	 */
	protected transient Vector planListeners = new Vector();
	protected transient Vector setListeners = new Vector();

	protected PlanResults planResults;
	/**
	 * True while a restore runs: getTechnique then skips the default technique and modelChanged
	 * ignores events.
	 */
	protected boolean loading = false;
	/**
	 * Version read from the stored Plan Version member; null for a plan that was never restored or
	 * whose stored text could not be parsed.
	 */
	protected Version writtenVersion;
	/**
	 * Created on first use by getRandomGenerator, or replaced by setRandomSeed.
	 */
	protected Random random;
	protected DesignEvaluationArchive archive;
	protected boolean approximationsDisabled = false;
	/**
	 * When true, parameters added by reference are initialized from the problem formulation, and
	 * store writes their attributes back to it.
	 */
	protected boolean syncWithProblemFormulation = true;
	/** number of subflows run by this plan */
	protected int runCounter = 0;
	/** true once the default technique was looked for, so a missing one is not looked for again */
	private transient boolean defaultTechniqueTried = false;

	/**
	 * A version text that cannot be parsed yields Version.UNKNOWN instead of failing class
	 * initialization.
	 */
	private static Version createVersion(String text)
	{
		try {
			return Version.create(text);
		} catch (Exception e) {
			return Version.UNKNOWN;
		}
	}

	protected AbstractPlan()
	{
		// Runs during construction, before subclass field initializers, so getCategories must not
		// depend on subclass instance fields. Each category gets an empty list up front, which is
		// what lets categoryList tell known categories from unknown ones.
		String[] categories = getCategories();
		for (int i = 0; i < categories.length; i++) {
			parameters.put(categories[i], new ArrayList());
		}
	}

	// ================================================================== set-up

	/**
	 * Sets up a new plan: default options and the default technique, when it is available.
	 */
	protected void initialize() throws DesignDriverException
	{
		// A new plan gets only defaults; a missing default technique leaves technique null, and
		// getTechnique will not try again.
		createExecutionOptions();
		assignDefaultTechnique();
	}

	/**
	 * Sets up a plan restored from its component.
	 */
	protected void initialize(DtComponent comp) throws DesignDriverException
	{
		// Options are created first in every initialize variant, so a restore overwrites their
		// values instead of adding options of the same names.
		createExecutionOptions();
		restore(comp);
	}

	/**
	 * Sets up a plan restored from an aggregate; the executable holds the parameters.
	 */
	protected void initialize(DtComponent comp, DtExecutable exe, DtAggregateVariable agg)
		throws DesignDriverException
	{
		createExecutionOptions();
		// The component is set before the restore so techniques created during it are given the
		// component.
		component = comp;
		if (agg != null) {
			// An aggregate takes precedence, with the executable, or else the component, supplying
			// the technique plugins; without an aggregate the component's own properties are read,
			// and only then the executable's.
			restore(agg, exe != null ? exe : comp, null, false);
		} else if (comp != null) {
			restore(comp);
		} else if (exe != null) {
			restore(exe);
		}
	}

	/**
	 * Sets up a plan restored from the run-time environment.
	 */
	protected void initialize(RuntimeEnv env) throws DesignDriverException
	{
		createExecutionOptions();
		restore(env);
	}

	/**
	 * Returns the design parameter categories of this plan, e.g. {"Factor", "Response"}.
	 */
	protected abstract String[] getCategories();

	/**
	 * Creates a design parameter of the given category for a model parameter, or by name only
	 * when the reference is null.
	 */
	protected abstract DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException;

	/**
	 * Returns the name of the technique used when none is chosen.
	 */
	public abstract String getDefaultTechniqueName();

	/**
	 * Creates the execution options of the plan (with their defaults).
	 */
	protected void createExecutionOptions() throws DesignDriverException
	{
		// Every plan gets OPTION_RUN_PARALLEL, off by default; evaluateDesignPointSet reads it to
		// choose between sequential and batched runs.
		addOption(OPTION_RUN_PARALLEL, "com.elranex.datatype.Bool", Boolean.FALSE);
	}

	/**
	 * Runs the study; called by both executePlan methods once the executor and the results are
	 * in place.
	 */
	protected abstract void execute() throws RtException;

	/**
	 * Creates the results object for a run.
	 */
	protected PlanResults createPlanResults()
	{
		return new PlanResultsImpl(this);
	}

	/**
	 * Adds an execution option with its default value, unless one with that name exists.
	 */
	protected OptionImpl addOption(String name, String type, Object dflt) throws DesignDriverException
	{
		Option existing = getExecutionOption(name);
		// An existing OptionImpl of that name, matched without case, is returned unchanged, so its
		// current value survives and the given default is ignored.
		if (existing instanceof OptionImpl) {
			return (OptionImpl) existing;
		}
		try {
			OptionImpl option = new OptionImpl(name, type);
			// The default is stored with the setter matching its boxed type; other objects are
			// stored as text, and a null default sets no value before the current value is
			// recorded.
			if (dflt instanceof Boolean) {
				option.setValue(((Boolean) dflt).booleanValue());
			} else if (dflt instanceof Integer) {
				option.setValue(((Integer) dflt).intValue());
			} else if (dflt instanceof Double) {
				option.setValue(((Double) dflt).doubleValue());
			} else if (dflt != null) {
				option.setValue(dflt.toString());
			}
			// Records the value just set as the option's default.
			option.setCurrentAsDefault();
			executionOptions.add(option);
			return option;
		} catch (IllegalStateException e) {
			// An IllegalStateException from the option is rethrown with its cause when it has one.
			throw new DesignDriverException(e.getCause() != null ? e.getCause() : e,
				new IString(CLASS, -1, "Could not create execution option {0}", name));
		}
	}

	// ================================================================== technique

	public DesignTechnique getTechnique()
	{
		// The default is tried once per plan and never from here during a restore, so a plan whose
		// default technique is unavailable does not keep looking it up.
		if (technique == null && !loading && !defaultTechniqueTried) {
			try {
				assignDefaultTechnique();
			} catch (DesignDriverException e) {
				// no technique available
			}
		}
		return technique;
	}

	/**
	 * Sets the default technique when it is available; nothing happens when it is not.
	 */
	protected void assignDefaultTechnique() throws DesignDriverException
	{
		// Set first, so the attempt counts even when it fails below.
		defaultTechniqueTried = true;
		String name = getDefaultTechniqueName();
		if (name == null) {
			return;
		}
		try {
			// The meta-model lookup only checks availability; setTechnique(name) creates the
			// technique itself. Every failure is swallowed, leaving technique as it was.
			MetaModel mm = MetaModelManager.instance().lookupMetaModel(name, Version.LATEST);
			if (mm != null) {
				setTechnique(name);
			}
		} catch (DesignDriverException e) {
			// the default technique could not be loaded
		} catch (Exception e) {
			// no meta model for the default technique
		}
	}

	public String getTechniqueType() throws TechniqueException
	{
		// The first of getTechniqueTypes is the type used to name and find the technique plugin.
		return getTechniqueTypes()[0];
	}

	public abstract String[] getTechniqueTypes() throws TechniqueException;

	/**
	 * Returns the technique type without the checked exception.
	 */
	protected String techniqueType()
	{
		try {
			return getTechniqueType();
		} catch (TechniqueException e) {
			// A failing type lookup yields null, so createTechnique leaves the plugin name as
			// created and the restore methods skip the plugin lookup.
			return null;
		}
	}

	public void setTechnique(DesignTechnique newTechnique) throws DesignDriverException
	{
		// Setting the same instance again fires nothing.
		if (newTechnique == technique) {
			return;
		}
		if (technique != null) {
			// The old technique stops reporting option changes to this plan.
			technique.removeTechniqueChangeListener(this);
		}
		technique = newTechnique;
		if (technique != null) {
			try {
				// A technique without a component gets the plan's, and caching it by name lets
				// setTechnique(name) reuse this instance later; failures in this block are
				// ignored.
				if (technique.getComponent() == null && component != null) {
					technique.setComponent(component);
				}
				techniques.put(technique.getName(), technique);
			} catch (Exception e) {
				// the technique still works without a component
			}
			// Links the technique to this plan's parameters and makes this plan hear its option
			// changes through techniqueChanged.
			technique.setDesignParameters(this);
			technique.addTechniqueChangeListener(this);
		}
		// Order: subclass hook, then every design parameter, then plan listeners, all with the
		// same TECHNIQUE_CHANGED event, so a listener sees parameters already updated.
		techniqueSet();
		// every design parameter takes the attributes of the new technique
		PlanChangeEvent event = new PlanChangeEvent(this, PlanChangeEvent.TECHNIQUE_CHANGED, technique);
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			((DesignParameter) it.next()).planChanged(event);
		}
		firePlanChange(event);
	}

	/**
	 * Called after the technique changed, before parameters and listeners are told. Does
	 * nothing by default.
	 */
	protected void techniqueSet() throws DesignDriverException
	{
	}

	public void setTechnique(String name) throws DesignDriverException
	{
		if (technique != null && name.equals(technique.getName())) {
			return;
		}
		// A technique used before is taken from the cache so its options come back; only a new
		// name creates a technique, with a plugin named after the technique type.
		DesignTechnique known = (DesignTechnique) techniques.get(name);
		if (known != null) {
			setTechnique(known);
			return;
		}
		setTechnique(createTechnique(name, techniqueType()));
	}

	/**
	 * Creates a technique of the given meta-model: a new plugin of that meta-model, named after
	 * the plugin type, and the plugin's runtime class initialized from it.
	 */
	protected DesignTechnique createTechnique(String name, String pluginName) throws DesignDriverException
	{
		try {
			// The name is a meta-model name; an unknown one is reported as not available.
			MetaModel mm = MetaModelManager.instance().lookupMetaModel(name, Version.LATEST);
			if (mm == null) {
				throw new DesignDriverException(new IString(CLASS, -1,
					"Technique {0} is not available", name));
			}
			// The plugin is created with a random UUID string and then renamed to the technique
			// type when one is known.
			DtPlugin plugin = DtModelManager.createPlugin(mm, UUID.randomUUID().toString());
			if (pluginName != null) {
				plugin.setName(pluginName);
			}
			return createTechnique(plugin);
		} catch (DesignDriverException e) {
			// Errors that already describe the problem pass through unwrapped; everything else is
			// wrapped with the technique name.
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1,
				"Could not create technique {0}", name));
		}
	}

	/**
	 * Creates the technique of a technique plugin and initializes it from the plugin.
	 */
	protected DesignTechnique createTechnique(DtPlugin plugin) throws DesignDriverException
	{
		try {
			// The meta-model's runtime class instance must implement DesignTechnique.
			Object obj = plugin.getMetaModel().getRuntimeClassInstance(DesignTechnique.class);
			if (!(obj instanceof DesignTechnique)) {
				throw new DesignDriverException(new IString(CLASS, -1,
					"{0} is not a design technique", plugin.getMetaModel().getName()));
			}
			DesignTechnique tech = (DesignTechnique) obj;
			// The component is handed over before initialize so the technique already has it while
			// reading its plugin; the kind check runs last, on a fully initialized technique.
			if (component != null) {
				tech.setComponent(component);
			}
			tech.initialize(plugin);
			checkTechniqueKind(tech);
			return tech;
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1,
				"Could not create the technique of plugin {0}", pluginName(plugin)));
		}
	}

	private static String pluginName(DtPlugin plugin)
	{
		try {
			return plugin.getName();
		} catch (Exception e) {
			// Used only in an error message, so a failing getName becomes a question mark.
			return "?";
		}
	}

	/**
	 * Rejects a technique that is not of the kind this plan uses. Accepts any by default.
	 */
	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
	}

	/**
	 * Returns the names of the techniques of this plan's technique type, sorted.
	 */
	public List getAvailableTechniques() throws DesignDriverException
	{
		ArrayList names = new ArrayList();
		try {
			String[] types = getTechniqueTypes();
			for (int t = 0; t < types.length; t++) {
				// Meta-models of every technique type are merged; a type with none is skipped, and
				// entries that are not MetaModel objects are listed by their string form.
				List mms = MetaModelManager.instance().browseMetaModelsByPluginTypeName(types[t]);
				if (mms == null) {
					continue;
				}
				for (Iterator it = mms.iterator(); it.hasNext();) {
					Object o = it.next();
					String name = o instanceof MetaModel ? ((MetaModel) o).getName() : String.valueOf(o);
					// A name found under two types is listed once; the list is then sorted
					// alphabetically.
					if (!names.contains(name)) {
						names.add(name);
					}
				}
			}
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not list the available techniques"));
		}
		Collections.sort(names);
		return names;
	}

	public void techniqueSelected(TechniqueSelectionEvent evt) throws DesignDriverException
	{
		// A selection event without a technique is ignored.
		if (evt.getTechnique() != null) {
			setTechnique(evt.getTechnique());
		}
	}

	public void techniqueChanged(TechniqueChangeEvent evt) throws TechniqueException
	{
		// an option of the technique changed
		try {
			// An option change inside the technique reaches plan listeners as TECHNIQUE_CHANGED;
			// parameters are not told, unlike in setTechnique.
			firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.TECHNIQUE_CHANGED, evt.getTechnique()));
		} catch (DesignDriverException e) {
			throw new TechniqueException(e);
		}
	}

	// ================================================================== execution options

	public void setExecutionOptions(Collection opts)
	{
		for (Iterator it = opts.iterator(); it.hasNext();) {
			Object o = it.next();
			// Entries that are not Option objects are ignored.
			if (o instanceof Option) {
				addExecutionOption((Option) o);
			}
		}
	}

	public void addExecutionOption(Option opt)
	{
		Option mine = getExecutionOption(opt.getName());
		try {
			// An option already in the plan takes the incoming value; a new one is added around a
			// clone of the incoming option's variable.
			if (mine != null) {
				mine.setValue(opt.getValueObj());
			} else {
				executionOptions.add(new OptionImpl((ScalarVariable) opt.getVariable().clone()));
			}
		} catch (Exception e) {
			// Failures surface as IllegalArgumentException because this method declares no checked
			// exception.
			throw new IllegalArgumentException(new IString(CLASS, -1,
				"Could not take execution option {0}", opt.getName()).toString(), e);
		}
	}

	private Option requireOption(String op) throws DesignDriverException
	{
		// Unknown names are rejected before any validation, unlike getExecutionOption, which
		// returns null.
		Option opt = getExecutionOption(op);
		if (opt == null) {
			throw new DesignDriverException(new IString(CLASS, -1,
				"\"{0}\" is not an execution option of this plan", op));
		}
		return opt;
	}

	public ValidationResult setExecutionOption(String op, long value) throws DesignDriverException
	{
		Option opt = requireOption(op);
		ValidationResult result = validateExecutionOption(opt, Long.toString(value));
		// A result worse than a warning is returned without changing the option or firing an
		// event; a warning is returned after the change.
		if (result != null && result.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
			return result;
		}
		// A value that does not fit an int is stored as text: 3000000000 is set as the text
		// 3000000000, 42 as the int 42.
		if (value != (int) value) {
			opt.setValue(Long.toString(value));
		} else {
			opt.setValue((int) value);
		}
		firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.EXECUTION_OPTION_CHANGED, opt));
		return result;
	}

	public ValidationResult setExecutionOption(String op, boolean value) throws DesignDriverException
	{
		Option opt = requireOption(op);
		// Boolean values are set without validation and report null.
		opt.setValue(value);
		firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.EXECUTION_OPTION_CHANGED, opt));
		return null;
	}

	public ValidationResult setExecutionOption(String op, String value) throws DesignDriverException
	{
		Option opt = requireOption(op);
		ValidationResult result = validateExecutionOption(opt, value);
		if (result != null && result.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
			return result;
		}
		opt.setValue(value);
		firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.EXECUTION_OPTION_CHANGED, opt));
		return result;
	}

	public ValidationResult setExecutionOption(String op, double value) throws DesignDriverException
	{
		Option opt = requireOption(op);
		ValidationResult result = validateExecutionOption(opt, Double.toString(value));
		if (result != null && result.getSeverity() > ValidationEvent.SEVERITY_WARNING) {
			return result;
		}
		opt.setValue(value);
		firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.EXECUTION_OPTION_CHANGED, opt));
		return result;
	}

	/**
	 * Checks a new value of an execution option: numeric options need numbers.
	 */
	protected ValidationResult validateExecutionOption(Option opt, String value)
	{
		// Only options of the Real and Integer data types are checked, and only for parsing as a
		// double, so 1.5 passes for an Integer option; blank and null values pass.
		String type = opt.getType();
		if (value != null && value.trim().length() > 0
			&& ("com.elranex.datatype.Real".equals(type) || "com.elranex.datatype.Integer".equals(type))) {
			try {
				Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				return new ValidationResult(3, null, new IString(CLASS, -1,
					"Execution option \"{0}\" needs a number, not \"{1}\"", opt.getName(), value));
			}
		}
		return null;
	}

	public Collection getExecutionOptions()
	{
		// The live list: changes by the caller change the plan's options.
		return executionOptions;
	}

	public Option getExecutionOption(String name)
	{
		for (Iterator it = executionOptions.iterator(); it.hasNext();) {
			Option opt = (Option) it.next();
			// Case-insensitive; the first match wins if two names differ only by case.
			if (opt.getName().equalsIgnoreCase(name)) {
				return opt;
			}
		}
		return null;
	}

	public Collection getExecutionOptionVars()
	{
		ArrayList vars = new ArrayList();
		for (Iterator it = executionOptions.iterator(); it.hasNext();) {
			vars.add(((Option) it.next()).getVariable());
		}
		return vars;
	}

	/**
	 * Returns a boolean execution option, or the default when it is missing or unreadable.
	 */
	protected boolean optionBoolean(String name, boolean dflt)
	{
		// These helpers turn a missing option or any read failure into the given default, for
		// callers that must not fail on an option.
		try {
			Option opt = getExecutionOption(name);
			return opt == null ? dflt : opt.getAsBoolean();
		} catch (Exception e) {
			return dflt;
		}
	}

	/**
	 * Returns an integer execution option, or the default when it is missing or unreadable.
	 */
	protected int optionInt(String name, int dflt)
	{
		try {
			Option opt = getExecutionOption(name);
			return opt == null ? dflt : opt.getAsInt();
		} catch (Exception e) {
			return dflt;
		}
	}

	/**
	 * Returns a real execution option, or the default when it is missing or unreadable.
	 */
	protected double optionReal(String name, double dflt)
	{
		try {
			Option opt = getExecutionOption(name);
			return opt == null ? dflt : opt.getAsReal();
		} catch (Exception e) {
			return dflt;
		}
	}

	/**
	 * Returns a text execution option, or the default when it is missing or unreadable.
	 */
	protected String optionString(String name, String dflt)
	{
		try {
			Option opt = getExecutionOption(name);
			return opt == null ? dflt : opt.getAsString();
		} catch (Exception e) {
			return dflt;
		}
	}

	public boolean getParallelExecutionOption() throws VariableException
	{
		Option opt = getExecutionOption(OPTION_RUN_PARALLEL);
		// A plan without the option reads as not parallel.
		return opt != null && opt.getAsBoolean();
	}

	public void setParallelExecutionOption(boolean inParallel) throws DesignParameterException
	{
		Option opt = getExecutionOption(OPTION_RUN_PARALLEL);
		if (opt == null) {
			throw new DesignParameterException(new IString(CLASS, -1,
				"This plan has no \"{0}\" option", OPTION_RUN_PARALLEL));
		}
		// Unlike setExecutionOption, no plan change event is fired and no validation runs.
		opt.setValue(inParallel);
	}

	// ================================================================== listeners

	public void addPlanChangeListener(PlanChangeListener listener)
	{
		// Null and an already registered listener are ignored, so each listener is told once per
		// event.
		if (listener != null && !planListeners.contains(listener)) {
			planListeners.add(listener);
		}
	}

	public void removePlanChangeListener(PlanChangeListener listener)
	{
		// Removing a listener that was never added does nothing.
		planListeners.remove(listener);
	}

	public void addDesignParameterSetChangeListener(DesignParameterSetChangeListener listener)
	{
		if (listener != null && !setListeners.contains(listener)) {
			setListeners.add(listener);
		}
	}

	public void removeDesignParameterSetChangeListener(DesignParameterSetChangeListener listener)
	{
		setListeners.remove(listener);
	}

	protected void firePlanChange(PlanChangeEvent event) throws DesignDriverException
	{
		Vector copy;
		synchronized (this) {
			// Listeners are called on a copy taken under the plan's lock, so a listener may add or
			// remove listeners while being told; an exception from one stops the rest.
			copy = (Vector) planListeners.clone();
		}
		for (int i = 0; i < copy.size(); i++) {
			((PlanChangeListener) copy.get(i)).planChanged(event);
		}
	}

	protected void fireSetChange(DesignParameterSetChangeEvent event) throws DesignDriverException
	{
		Vector copy;
		synchronized (this) {
			copy = (Vector) setListeners.clone();
		}
		for (int i = 0; i < copy.size(); i++) {
			((DesignParameterSetChangeListener) copy.get(i)).designParameterSetChanged(event);
		}
	}

	// ================================================================== design parameters

	/**
	 * Returns the list of a category; unknown categories throw.
	 */
	protected ArrayList categoryList(String category) throws DesignDriverException
	{
		// Exact name first, then a case-insensitive match, e.g. factor finds Factor; anything else
		// throws.
		ArrayList list = (ArrayList) parameters.get(category);
		if (list == null) {
			for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
				String cat = (String) it.next();
				if (cat.equalsIgnoreCase(category)) {
					return (ArrayList) parameters.get(cat);
				}
			}
			throw new DesignDriverException(new IString(CLASS, -1,
				"\"{0}\" is not a design parameter category of this plan", category));
		}
		return list;
	}

	private ArrayList listOrEmpty(String category)
	{
		try {
			return categoryList(category);
		} catch (DesignDriverException e) {
			// Unknown categories give a fresh empty list, so adding to the result changes nothing
			// in the plan.
			return new ArrayList();
		}
	}

	public void addDesignParameter(DesignParameter designParameter) throws DesignDriverException
	{
		// The category comes from the parameter itself and must be known; a second parameter with
		// the same name in that category is rejected.
		ArrayList list = categoryList(designParameter.getCategory());
		if (getDesignParameter(designParameter.getCategory(), designParameter.getName()) != null) {
			throw new DesignDriverException(new IString(CLASS, -1,
				"\"{0}\" is already a {1} of this plan", designParameter.getName(), designParameter.getCategoryLabel()));
		}
		list.add(designParameter);
		if (designParameter instanceof DesignParameterImpl) {
			DesignParameterImpl impl = (DesignParameterImpl) designParameter;
			// setPlan and techniqueChanged run before the hook and the listeners, so listeners see
			// a parameter already attached to the plan.
			impl.setPlan(this);
			impl.techniqueChanged();
		}
		// Order: subclass hook, then set listeners with PARAMETER_ADDED, then plan listeners.
		parameterAdded(designParameter);
		fireSetChange(new DesignParameterSetChangeEvent(this, DesignParameterSetChangeEvent.PARAMETER_ADDED,
			designParameter));
		firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.PARAMETER_ADDED, designParameter));
	}

	/**
	 * Called after a design parameter was added, before listeners are told. Does nothing by
	 * default.
	 */
	protected void parameterAdded(DesignParameter designParameter) throws DesignDriverException
	{
	}

	public DesignParameter createDesignParameter(String type) throws DesignDriverException
	{
		// Only checks that the category exists; the new parameter is attached to the plan but not
		// added to any list, and no event fires.
		categoryList(type);
		DesignParameterImpl param = newDesignParameter(type, null, null);
		param.setPlan(this);
		return param;
	}

	/**
	 * Creates and adds a design parameter for the named model parameter. The name is looked up
	 * among the component's parameters, or in the run-time context; a plan without either gets a
	 * parameter known by name only. Returns null when the name does not resolve.
	 */
	protected DesignParameter addParameterByName(String category, String name) throws DesignDriverException
	{
		categoryList(category);
		VariableReference ref = resolveReference(name);
		// A name that does not resolve gives null when there is somewhere to look it up; a plan
		// with no component, run-time environment or execution context adds a parameter known by
		// name only.
		if (ref == null && (component != null || runtimeEnv != null || executionContext != null)) {
			return null;
		}
		return addParameterByReference(category, ref, name);
	}

	/**
	 * Creates and adds a design parameter for a model parameter.
	 */
	protected DesignParameter addParameterByReference(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		DesignParameterImpl param = newDesignParameter(category, ref, name);
		param.setPlan(this);
		// Only a parameter linked to a model parameter is initialized from the problem
		// formulation; a failure leaves the defaults.
		if (ref != null && syncWithProblemFormulation) {
			try {
				param.initializeFromProblemInfo();
			} catch (DesignParameterException e) {
				// attributes keep their defaults
			}
		}
		// Goes through addDesignParameter, so a name already used in the category throws after the
		// parameter was initialized.
		addDesignParameter(param);
		return param;
	}

	/**
	 * Looks a model parameter up by full path name: in the execution context, the run-time
	 * context or the component. Returns null when it is not found.
	 */
	public VariableReference resolveReference(String path)
	{
		if (path == null) {
			return null;
		}
		try {
			// The first source present decides: an execution context wins over the run-time
			// context, which wins over the component, and a lookup failure in it returns null
			// without trying the next one.
			if (executionContext != null) {
				return new VariableReference(executionContext, path);
			}
			if (runtimeEnv != null && runtimeEnv.getContext() != null) {
				return new VariableReference(runtimeEnv.getContext(), path);
			}
			if (component != null) {
				return new VariableReference(component, path);
			}
		} catch (Exception e) {
			// not found
		}
		return null;
	}

	public void addDesignParameters(String type, Collection params) throws DesignDriverException
	{
		ArrayList added = new ArrayList();
		for (Iterator it = params.iterator(); it.hasNext();) {
			Object o = it.next();
			DesignParameter p = null;
			if (o instanceof DesignParameter) {
				// Design parameter objects go to their own category, not to type, and a duplicate
				// name throws; references, variables and names already in type are skipped
				// silently.
				addDesignParameter((DesignParameter) o);
				p = (DesignParameter) o;
			} else if (o instanceof VariableReference) {
				if (!isDesignParameter(type, (VariableReference) o)) {
					p = addParameterByReference(type, (VariableReference) o, null);
				}
			} else if (o instanceof Variable) {
				// A plain variable is wrapped in a reference and handled like one.
				VariableReference ref = new VariableReference((Variable) o);
				if (!isDesignParameter(type, ref)) {
					p = addParameterByReference(type, ref, null);
				}
			} else if (o != null) {
				// Any other object is taken as a full path name via toString; an unresolvable one
				// gives null and is not counted.
				if (getDesignParameter(type, o.toString()) == null) {
					p = addParameterByName(type, o.toString());
				}
			}
			if (p != null) {
				added.add(p);
			}
		}
		// The batch event comes in addition to the per-parameter events fired by
		// addDesignParameter, and only when something was added.
		if (!added.isEmpty()) {
			fireSetChange(new DesignParameterSetChangeEvent(this, DesignParameterSetChangeEvent.PARAMETERS_ADDED,
				added));
		}
	}

	public void addDesignParameters(Collection params) throws DesignDriverException
	{
		for (Iterator it = params.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof DesignParameter) {
				addDesignParameter((DesignParameter) o);
			} else {
				// Parameters before the offending entry stay added.
				throw new DesignDriverException(new IString(CLASS, -1,
					"Only design parameters can be added without a category"));
			}
		}
	}

	public void removeDesignParameter(DesignParameter aDesignParameter) throws DesignDriverException
	{
		ArrayList list = listOrEmpty(aDesignParameter.getCategory());
		// A parameter not in its category's list is ignored without events.
		if (!list.remove(aDesignParameter)) {
			return;
		}
		parameterRemoved(aDesignParameter);
		fireSetChange(new DesignParameterSetChangeEvent(this, DesignParameterSetChangeEvent.PARAMETER_REMOVED,
			aDesignParameter));
		firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.PARAMETER_REMOVED, aDesignParameter));
	}

	/**
	 * Called after a design parameter was removed, before listeners are told. Does nothing by
	 * default.
	 */
	protected void parameterRemoved(DesignParameter designParameter) throws DesignDriverException
	{
	}

	public void removeDesignParameter(VariableReference aVarRef) throws DesignDriverException
	{
		// Iterates over the snapshot from getDesignParameters, so removing inside the loop is
		// allowed; every matching parameter in every category is removed.
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			if (sameReference(p, aVarRef, false)) {
				removeDesignParameter(p);
			}
		}
	}

	public void removeDesignParameter(Variable aVar) throws DesignDriverException
	{
		// The variable is matched through a reference to it, by equal reference or full path name.
		removeDesignParameter(new VariableReference(aVar));
	}

	/**
	 * Removes the design parameter of the category with the name, if there is one.
	 */
	protected void removeNamed(String category, String name) throws DesignDriverException
	{
		DesignParameter p = getDesignParameter(category, name);
		if (p != null) {
			removeDesignParameter(p);
		}
	}

	/**
	 * Removes the design parameter of the category for the model parameter, if there is one.
	 */
	protected void removeReferenced(String category, VariableReference ref) throws DesignDriverException
	{
		DesignParameter p = getDesignParameter(category, ref);
		if (p != null) {
			removeDesignParameter(p);
		}
	}

	public void removeDesignParameters(String type, Collection params) throws DesignDriverException
	{
		ArrayList removed = new ArrayList();
		for (Iterator it = params.iterator(); it.hasNext();) {
			Object o = it.next();
			DesignParameter p = null;
			if (o instanceof DesignParameter) {
				p = (DesignParameter) o;
			} else if (o instanceof VariableReference) {
				p = getDesignParameter(type, (VariableReference) o);
			} else if (o != null) {
				p = getDesignParameter(type, o.toString());
			}
			// Only parameters in the given category are removed; the hook runs per parameter but
			// no per-parameter events fire, only one set event and one PARAMETER_LIST_CHANGED plan
			// event.
			if (p != null && listOrEmpty(type).remove(p)) {
				parameterRemoved(p);
				removed.add(p);
			}
		}
		if (!removed.isEmpty()) {
			fireSetChange(new DesignParameterSetChangeEvent(this, DesignParameterSetChangeEvent.PARAMETERS_REMOVED,
				removed));
			firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.PARAMETER_LIST_CHANGED, removed));
		}
	}

	public void removeDesignParameters(String type) throws DesignDriverException
	{
		// A copy of the list is passed because the removal changes the list it would otherwise
		// iterate.
		removeDesignParameters(type, new ArrayList(categoryList(type)));
	}

	public void moveDesignParameter(DesignParameter aDesignParameter, int aDirection) throws DesignDriverException
	{
		ArrayList list = categoryList(aDesignParameter.getCategory());
		// Swaps with the parameter aDirection places away: [a, b, c] with c moved by -1 becomes
		// [a, c, b]; a moved by 2 becomes [c, b, a]. A target outside the list, or a parameter not
		// in it, leaves the order unchanged.
		int pos = list.indexOf(aDesignParameter);
		int to = pos + aDirection;
		if (pos < 0 || to < 0 || to >= list.size()) {
			return;
		}
		list.set(pos, list.get(to));
		list.set(to, aDesignParameter);
		fireSetChange(new DesignParameterSetChangeEvent(this, DesignParameterSetChangeEvent.ORDER_CHANGED,
			aDesignParameter));
	}

	/**
	 * Tells whether a design parameter stands for the referenced model parameter: same variable
	 * reference, or the same full path name; with mapMatch also by the name alone.
	 */
	protected static boolean sameReference(DesignParameter p, VariableReference ref, boolean mapMatch)
	{
		if (ref == null) {
			return false;
		}
		VariableReference mine = p.getVariableReference();
		try {
			// Equal reference objects, or two references with the same full path name, count as a
			// match.
			if (mine != null && (mine.equals(ref) || mine.getFullPathName().equals(ref.getFullPathName()))) {
				return true;
			}
			// The name is compared with the reference's full path when the parameter has no
			// reference, or when mapMatch asks for it.
			if (mine == null || mapMatch) {
				return p.getName() != null && p.getName().equals(ref.getFullPathName());
			}
		} catch (Exception e) {
			// Any exception while reading names counts as no match.
			return false;
		}
		return false;
	}

	public boolean isDesignParameter(String type, VariableReference aVarRef) throws DesignDriverException
	{
		return getDesignParameter(type, aVarRef, false) != null;
	}

	public boolean isDesignParameter(String type, VariableReference aVarRef, boolean mapMatch)
		throws DesignDriverException
	{
		return getDesignParameter(type, aVarRef, mapMatch) != null;
	}

	public boolean isDesignParameter(VariableReference aVarRef) throws DesignDriverException
	{
		return getDesignParameter(aVarRef, false) != null;
	}

	public boolean isDesignParameter(VariableReference aVarRef, boolean mapMatch) throws DesignDriverException
	{
		return getDesignParameter(aVarRef, mapMatch) != null;
	}

	public DesignParameter getDesignParameter(String type, VariableReference aVarRef)
	{
		return getDesignParameter(type, aVarRef, false);
	}

	public DesignParameter getDesignParameter(VariableReference aVarRef)
	{
		return getDesignParameter(aVarRef, false);
	}

	public DesignParameter getDesignParameter(String type, VariableReference aVarRef, boolean mapMatch)
	{
		// Searches only the given category; an unknown category finds nothing.
		for (Iterator it = listOrEmpty(type).iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			if (sameReference(p, aVarRef, mapMatch)) {
				return p;
			}
		}
		return null;
	}

	public DesignParameter getDesignParameter(VariableReference aVarRef, boolean mapMatch)
	{
		// Searches every category in getCategories order and returns the first match.
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			if (sameReference(p, aVarRef, mapMatch)) {
				return p;
			}
		}
		return null;
	}

	public DesignParameter getDesignParameter(String type, String aVarName)
	{
		if (aVarName == null) {
			return null;
		}
		for (Iterator it = listOrEmpty(type).iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			// Exact, case-sensitive name match.
			if (aVarName.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}

	public Collection getDesignParameters(String subType)
	{
		// Returns a copy, so callers may change it without changing the plan.
		return new ArrayList(listOrEmpty(subType));
	}

	public Collection getDesignParameters()
	{
		ArrayList all = new ArrayList();
		// A new list in category order on each call, which is why loops that remove parameters
		// iterate over it.
		for (Iterator it = parameters.values().iterator(); it.hasNext();) {
			all.addAll((ArrayList) it.next());
		}
		return all;
	}

	public Collection getDesignParameters(String subType, VariableReference[] rootVariables)
	{
		ArrayList result = new ArrayList();
		if (rootVariables == null) {
			return result;
		}
		for (Iterator it = listOrEmpty(subType).iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			VariableReference ref = p.getVariableReference();
			if (ref == null) {
				continue;
			}
			for (int i = 0; i < rootVariables.length; i++) {
				try {
					// Roots are compared by identity with each given reference's variable;
					// unreadable references count as not under that root.
					if (rootVariables[i] != null && ref.getRootVariable() == rootVariables[i].getVariable()) {
						result.add(p);
						break;
					}
				} catch (Exception e) {
					// not under this root
				}
			}
		}
		return result;
	}

	public Collection getDesignParameterNames()
	{
		ArrayList names = new ArrayList();
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			String name = ((DesignParameter) it.next()).getName();
			// A name used in two categories is listed once.
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	public Collection getDesignParameterNames(String subType)
	{
		ArrayList names = new ArrayList();
		for (Iterator it = listOrEmpty(subType).iterator(); it.hasNext();) {
			names.add(((DesignParameter) it.next()).getName());
		}
		return names;
	}

	public Collection getDesignParameterTypes()
	{
		return new ArrayList(parameters.keySet());
	}

	public Collection getRootVariables(String subType) throws DesignDriverException
	{
		ArrayList roots = new ArrayList();
		for (Iterator it = categoryList(subType).iterator(); it.hasNext();) {
			VariableReference ref = ((DesignParameter) it.next()).getVariableReference();
			if (ref == null) {
				continue;
			}
			try {
				Variable root = ref.getRootVariable();
				// Each root variable appears once even when several parameters sit under it;
				// parameters without a reference are skipped.
				if (root != null && !roots.contains(root)) {
					roots.add(root);
				}
			} catch (Exception e) {
				throw new DesignDriverException(e);
			}
		}
		return roots;
	}

	/**
	 * Returns the default attributes every parameter of the given kind gets from the technique.
	 * None by default.
	 */
	public List getDefaultAttributes(DesignParameter param) throws DesignDriverException
	{
		return null;
	}

	/**
	 * Returns an attribute the technique defines for the given kind of parameter, used when an
	 * attribute that is not present yet is set. None by default.
	 */
	public Attribute getAttributePrototype(DesignParameter param, String attrName) throws DesignParameterException
	{
		return null;
	}

	/**
	 * Lets the technique check an attribute value of a design parameter. Accepts all by default.
	 */
	public ValidationResult validateAttribute(DesignParameter param, String attrName, String value)
		throws DesignParameterException
	{
		return null;
	}

	// ================================================================== DesignPlan parameters

	public Collection getInputs() throws DesignDriverException
	{
		ArrayList refs = new ArrayList();
		for (Iterator it = getInputParameters().iterator(); it.hasNext();) {
			VariableReference ref = ((DesignParameter) it.next()).getVariableReference();
			// Unlinked parameters are skipped and each reference is listed once.
			if (ref != null && !refs.contains(ref)) {
				refs.add(ref);
			}
		}
		return refs;
	}

	public Collection getOutputs() throws DesignDriverException
	{
		ArrayList refs = new ArrayList();
		for (Iterator it = getOutputParameters().iterator(); it.hasNext();) {
			VariableReference ref = ((DesignParameter) it.next()).getVariableReference();
			if (ref != null && !refs.contains(ref)) {
				refs.add(ref);
			}
		}
		return refs;
	}

	/**
	 * Returns the categories whose parameters are inputs of the subflow.
	 */
	protected abstract String[] getInputCategories();

	public Collection getInputParameters() throws DesignDriverException
	{
		ArrayList result = new ArrayList();
		String[] cats = getInputCategories();
		for (int i = 0; i < cats.length; i++) {
			// Input categories are concatenated in getInputCategories order; unknown ones add
			// nothing.
			result.addAll(listOrEmpty(cats[i]));
		}
		return result;
	}

	public Collection getOutputParameters() throws DesignDriverException
	{
		ArrayList result = new ArrayList();
		// Outputs are all parameters of categories not named by getInputCategories, in category
		// order.
		List inputs = Arrays.asList(getInputCategories());
		for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
			String cat = (String) it.next();
			if (!inputs.contains(cat)) {
				result.addAll(listOrEmpty(cat));
			}
		}
		return result;
	}

	public void setParameters(Collection c) throws DesignDriverException
	{
		// Every existing parameter is removed first, with its events; variables and references are
		// then added through addParameter and so sorted by mode.
		for (Iterator it = new ArrayList(getDesignParameters()).iterator(); it.hasNext();) {
			removeDesignParameter((DesignParameter) it.next());
		}
		for (Iterator it = c.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof DesignParameter) {
				addDesignParameter((DesignParameter) o);
			} else if (o instanceof Variable) {
				addParameter((Variable) o);
			} else if (o instanceof VariableReference) {
				addParameter(((VariableReference) o).getVariable());
			}
		}
	}

	/**
	 * Adds the component's parameters: inputs to the first input category, outputs to the first
	 * other category.
	 */
	public void setParameters(DtComponent c) throws DesignDriverException
	{
		try {
			// Does not clear the plan first; a parameter already present for the same reference is
			// kept as it is.
			for (Iterator it = c.getParameterList().iterator(); it.hasNext();) {
				addParameter((Variable) it.next());
			}
		} catch (IException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not take the parameters of the component"));
		}
	}

	public Collection getParameters() throws DesignDriverException
	{
		ArrayList vars = new ArrayList();
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			VariableReference ref = ((DesignParameter) it.next()).getVariableReference();
			// Each variable appears once; parameters without a reference are skipped.
			if (ref != null && !vars.contains(ref.getVariable())) {
				vars.add(ref.getVariable());
			}
		}
		return vars;
	}

	public Variable getParameter(String name)
	{
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			// Names are compared exactly, and a parameter without a reference is passed over even
			// if its name matches.
			if (p.getName() != null && p.getName().equals(name) && p.getVariableReference() != null) {
				return p.getVariableReference().getVariable();
			}
		}
		return null;
	}

	public void removeParameter(Variable var) throws DesignDriverException
	{
		removeDesignParameter(var);
	}

	/**
	 * Adds a model parameter by its mode: an input to the first input category, an output to the
	 * first output category.
	 */
	public void addParameter(Variable var) throws DesignDriverException
	{
		try {
			VariableReference ref = new VariableReference(var);
			int mode = var.getMode();
			String category = null;
			String[] inputs = getInputCategories();
			// With categories {Factor, Response} and inputs {Factor}: an input goes to Factor, an
			// output or in-out parameter to Response. Other modes, or no fitting category, add
			// nothing, and a parameter already present is not added again.
			if (mode == Variable.MODE_INPUT && inputs.length > 0) {
				category = inputs[0];
			} else if (mode == Variable.MODE_OUTPUT || mode == Variable.MODE_INOUT) {
				List inputList = Arrays.asList(inputs);
				for (Iterator it = parameters.keySet().iterator(); it.hasNext() && category == null;) {
					String cat = (String) it.next();
					if (!inputList.contains(cat)) {
						category = cat;
					}
				}
			}
			if (category != null && !isDesignParameter(category, ref)) {
				addParameterByReference(category, ref, null);
			}
		} catch (VariableException e) {
			// Only failures reading the variable's mode or reference are wrapped here; errors from
			// adding pass through.
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not add parameter {0}", var.getName()));
		}
	}

	// ================================================================== files

	/**
	 * Writes the design parameters of one category as a tab-separated table: a header line
	 * "# category", a line with "Parameter" and the attribute names, then one line per design
	 * parameter.
	 */
	protected void writeCategory(PrintWriter out, String category) throws DesignDriverException
	{
		ArrayList list = categoryList(category);
		// The columns are the union of the attribute names of all parameters, in order of first
		// appearance, so every row has the same cells.
		ArrayList attrNames = new ArrayList();
		for (Iterator it = list.iterator(); it.hasNext();) {
			for (Iterator at = ((DesignParameter) it.next()).getAttributes().iterator(); at.hasNext();) {
				String name = ((Attribute) at.next()).getName();
				if (!attrNames.contains(name)) {
					attrNames.add(name);
				}
			}
		}
		// The category and attribute names are written unescaped; only parameter names and values
		// are escaped, and readCategories unescapes only those.
		out.println("# " + category);
		StringBuffer header = new StringBuffer("Parameter");
		for (Iterator it = attrNames.iterator(); it.hasNext();) {
			header.append('\t').append(it.next());
		}
		out.println(header);
		for (Iterator it = list.iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			StringBuffer line = new StringBuffer(escape(p.getName()));
			for (Iterator at = attrNames.iterator(); at.hasNext();) {
				String attrName = (String) at.next();
				line.append('\t');
				try {
					// A parameter lacking the column's attribute leaves the cell empty; a read
					// failure aborts the whole export.
					if (p.hasAttribute(attrName)) {
						line.append(escape(p.getAttribute(attrName).getAsString()));
					}
				} catch (VariableException e) {
					throw new DesignDriverException(e);
				}
			}
			out.println(line);
		}
		// A blank line ends each table.
		out.println();
	}

	private static String escape(String s)
	{
		// Backslashes are doubled first, so the escapes added after them are not doubled again: a
		// tab becomes backslash-t and a newline backslash-n.
		return s == null ? "" : s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
	}

	private static String unescape(String s)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Reverses escape: backslash-t and backslash-n become tab and newline, any other
			// escaped character stands for itself, and a trailing lone backslash is kept.
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				buf.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Reads the tables written by writeCategory. Sections of other categories are skipped
	 * unless category is null; rows of unknown parameters are reported in the issues.
	 */
	protected void readCategories(BufferedReader in, String onlyCategory, ValidationResultList issues,
		String issueTag) throws IOException, DesignDriverException
	{
		String line;
		String category = null;
		String[] header = null;
		while ((line = in.readLine()) != null) {
			// A line starting with a hash and a space opens a table; categories unknown to the
			// plan, or other than onlyCategory when one is given, are skipped by nulling category.
			if (line.startsWith("# ")) {
				category = line.substring(2).trim();
				header = null;
				if (!parameters.containsKey(category) || (onlyCategory != null && !onlyCategory.equals(category))) {
					category = null;
				}
				continue;
			}
			// Blank lines and lines outside a known table are skipped, and a line starting with a
			// bracket ends the current table.
			if (line.trim().length() == 0 || line.startsWith("[") || category == null) {
				if (line.startsWith("[")) {
					category = null;
				}
				continue;
			}
			// The limit of -1 keeps trailing empty cells, so columns stay aligned with the header.
			String[] cells = line.split("\t", -1);
			// The first row after the category line is the column header.
			if (header == null) {
				header = cells;
				continue;
			}
			String name = unescape(cells[0]);
			DesignParameter p = getDesignParameter(category, name);
			if (p == null) {
				// A row for a parameter not yet in the plan adds it by name; one that cannot be
				// resolved is reported with severity 2 and skipped.
				p = addParameterByName(category, name);
			}
			if (p == null) {
				issues.add(new ValidationResult(2, null, new IString(CLASS, -1,
					"{0}: parameter \"{1}\" of {2} was not found and is skipped", issueTag, name, category)));
				continue;
			}
			// Cells beyond the header are ignored; an empty cell for an attribute the parameter
			// lacks is skipped, so blank columns do not create attributes.
			for (int i = 1; i < cells.length && i < header.length; i++) {
				String value = unescape(cells[i]);
				if (value.length() == 0 && !p.hasAttribute(header[i])) {
					continue;
				}
				try {
					ValidationResult r = p.importAttribute(header[i], value);
					if (r != null) {
						issues.add(r);
					}
				} catch (DesignParameterException e) {
					// A failed attribute is reported and the remaining cells and rows are still
					// read.
					issues.add(new ValidationResult(3, null, new IString(CLASS, -1,
						"{0}: {1} of \"{2}\" could not be set to \"{3}\": {4}", issueTag, header[i], name, value,
						e.getMessage())));
				}
			}
		}
	}

	public ValidationResultList importFromFile(File file, String type) throws DesignDriverException
	{
		// The category is checked before the file is opened, so an unknown one throws without
		// reading.
		categoryList(type);
		ValidationResultList issues = new ValidationResultList();
		try (BufferedReader in = reader(file)) {
			// Only the given category's table is read; the category also serves as the issue tag.
			readCategories(in, type, issues, type);
		} catch (IOException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not read {0}", file.getPath()));
		}
		return issues;
	}

	public String exportToFile(File fileName, String type) throws DesignDriverException
	{
		// Writes a single table with no section line, readable by importFromFile(File, String).
		try (PrintWriter out = writer(fileName)) {
			writeCategory(out, type);
		} catch (IOException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not write {0}", fileName.getPath()));
		}
		return fileName.getAbsolutePath();
	}

	public ValidationResultList importDesignParameters(File ddFile, String issueTag) throws DesignDriverException
	{
		ValidationResultList issues = new ValidationResultList();
		try (BufferedReader in = reader(ddFile)) {
			// Every known category is read; without a tag, issues are tagged with
			// CONFIGURATION_FILE.
			readCategories(in, null, issues, issueTag == null ? CONFIGURATION_FILE : issueTag);
		} catch (IOException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not read {0}", ddFile.getPath()));
		}
		return issues;
	}

	public String exportDesignParameters(File ddFile, String fileTag) throws DesignDriverException
	{
		try (PrintWriter out = writer(ddFile)) {
			if (fileTag != null) {
				// The optional tag line in brackets is treated by readCategories as the end of a
				// table, so it can precede the tables.
				out.println("[" + fileTag + "]");
			}
			for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
				writeCategory(out, (String) it.next());
			}
		} catch (IOException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not write {0}", ddFile.getPath()));
		}
		return ddFile.getAbsolutePath();
	}

	/**
	 * Reads a configuration file written by exportToFile(File): technique, technique options,
	 * execution options and design parameters.
	 */
	public ValidationResultList importFromFile(File cfg) throws DesignDriverException
	{
		ValidationResultList issues = new ValidationResultList();
		ArrayList lines = new ArrayList();
		// Reads all lines first, then applies them in two passes: settings in file order, then the
		// collected design parameter tables.
		try (BufferedReader in = reader(cfg)) {
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not read {0}", cfg.getPath()));
		}
		String section = "";
		StringBuffer tables = new StringBuffer();
		for (Iterator it = lines.iterator(); it.hasNext();) {
			String line = (String) it.next();
			// A bracketed line switches the section; lines of the Design Parameters section are
			// kept for the second pass.
			if (line.startsWith("[") && line.endsWith("]")) {
				section = line.substring(1, line.length() - 1);
				continue;
			}
			if (section.equals("Design Parameters")) {
				tables.append(line).append('\n');
				continue;
			}
			// Other sections hold key=value lines split at the first equals sign; lines without
			// one are ignored.
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = unescape(line.substring(0, eq));
			// Key and value are unescaped, matching how exportToFile escapes option names and
			// values.
			String value = unescape(line.substring(eq + 1));
			try {
				if (section.equals("Technique") && key.equals("name")) {
					setTechnique(value);
				} else if (section.equals(DesignTechnique.TECHNIQUE_OPTIONS) && technique != null) {
					if (technique.hasOption(key)) {
						ValidationResult r = technique.setOptionValue(key, value, false);
						if (r != null) {
							issues.add(r);
						}
					} else {
						issues.add(new ValidationResult(2, null, new IString(CLASS, -1,
							"{0}: technique option \"{1}\" is unknown", CONFIGURATION_FILE, key)));
					}
				} else if (section.equals(EXECUTION_OPTIONS)) {
					if (getExecutionOption(key) != null) {
						ValidationResult r = setExecutionOption(key, value);
						if (r != null) {
							issues.add(r);
						}
					} else {
						issues.add(new ValidationResult(2, null, new IString(CLASS, -1,
							"{0}: execution option \"{1}\" is unknown", CONFIGURATION_FILE, key)));
					}
				}
			} catch (DesignDriverException e) {
				// A failing setting is recorded as an issue and the remaining lines are still
				// applied.
				issues.add(new ValidationResult(3, null, new IString(CLASS, -1,
					"{0}: {1} could not be set to \"{2}\": {3}", CONFIGURATION_FILE, key, value, e.getMessage())));
			}
		}
		// Tables are read after the technique and options are set, so parameters added here are
		// attached under the technique read from the file.
		try (BufferedReader in = new BufferedReader(new java.io.StringReader(tables.toString()))) {
			readCategories(in, null, issues, CONFIGURATION_FILE);
		} catch (IOException e) {
			throw new DesignDriverException(e);
		}
		return issues;
	}

	public String exportToFile(File cfg) throws DesignDriverException
	{
		// Sections are written in the order importFromFile(File) needs: technique, its options,
		// execution options, then the design parameter tables.
		try (PrintWriter out = writer(cfg)) {
			DesignTechnique tech = getTechnique();
			if (tech != null) {
				out.println("[Technique]");
				// The technique is written by name; importFromFile(File) sets it again through
				// setTechnique(name), which reuses a cached instance when there is one.
				out.println("name=" + escape(tech.getName()));
				out.println();
				out.println("[" + DesignTechnique.TECHNIQUE_OPTIONS + "]");
				for (Iterator it = tech.getOptions().iterator(); it.hasNext();) {
					Option opt = (Option) it.next();
					out.println(escape(opt.getName()) + "=" + escape(opt.getAsString()));
				}
				out.println();
			}
			out.println("[" + EXECUTION_OPTIONS + "]");
			for (Iterator it = executionOptions.iterator(); it.hasNext();) {
				Option opt = (Option) it.next();
				out.println(escape(opt.getName()) + "=" + escape(opt.getAsString()));
			}
			out.println();
			out.println("[Design Parameters]");
			for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
				writeCategory(out, (String) it.next());
			}
		} catch (IOException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not write {0}", cfg.getPath()));
		} catch (VariableException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not write {0}", cfg.getPath()));
		}
		return cfg.getAbsolutePath();
	}

	private static BufferedReader reader(File file) throws IOException
	{
		// UTF-8 on both sides, independent of the platform charset.
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
	}

	private static PrintWriter writer(File file) throws IOException
	{
		return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
	}

	// ================================================================== store

	public void store(DtExecutable exe) throws DesignDriverException
	{
		try {
			// An executable that is a component becomes the plan's component only if none is set
			// yet.
			if (exe instanceof DtComponent && component == null) {
				component = (DtComponent) exe;
			}
			// Each property is replaced by a fresh aggregate, so nothing from an earlier store is
			// left behind.
			DtAggregateVariable dps = replaceProperty(exe, DESIGN_PARAMETERS);
			writeDesignParameters(dps);
			DtAggregateVariable opts = replaceProperty(exe, EXECUTION_OPTIONS);
			writeExecutionOptions(opts);
			DtAggregateVariable mapped = replaceProperty(exe, MAPPED_ATTRIBUTES_OPTIONS);
			writeMappings(mapped);
			storeTechniques(exe);
			// With synchronization on, linked parameters write their attributes back to the
			// problem formulation; failures there are ignored.
			for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
				DesignParameter p = (DesignParameter) it.next();
				if (syncWithProblemFormulation && p.getVariableReference() != null) {
					try {
						p.updateProblemInfo();
					} catch (DesignParameterException e) {
						// the problem formulation keeps its values
					}
				}
			}
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not store the design plan"));
		}
	}

	/**
	 * Puts the technique plugins into the executable, named after their technique types,
	 * replacing the plugins stored there before.
	 */
	protected void storeTechniques(DtExecutable exe) throws Exception
	{
		String[] types = getTechniqueTypes();
		DesignTechnique[] techs = getTechniquesByType();
		// Types and techniques are paired by index; a missing technique or plugin is skipped.
		for (int i = 0; i < types.length && i < techs.length; i++) {
			if (techs[i] == null || techs[i].getPlugin() == null) {
				continue;
			}
			DtPlugin plugin = techs[i].getPlugin();
			if (exe.hasPlugin(types[i])) {
				DtPlugin old = exe.getPlugin(types[i]);
				// The same plugin already stored is left in place; a different one is removed
				// first, then the technique's plugin is renamed to the type and added.
				if (old == plugin) {
					continue;
				}
				exe.removePlugin(old);
			}
			plugin.setName(types[i]);
			exe.addPlugin(plugin);
		}
	}

	/**
	 * Returns the techniques for the technique types, in the same order.
	 */
	protected DesignTechnique[] getTechniquesByType()
	{
		// One technique for the one type by default; plans with more types override this.
		return new DesignTechnique[] {technique};
	}

	/**
	 * Replaces the named property of the executable by a new, empty aggregate.
	 */
	protected static DtAggregateVariable replaceProperty(DtExecutable exe, String name) throws Exception
	{
		// Drops the old property so a store does not append to values written before.
		if (exe.hasProperty(name)) {
			exe.removeProperty(name);
		}
		DtAggregateVariable agg = DtModelManager.createAggregateVariable(name, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL);
		exe.addProperty(agg);
		return agg;
	}

	/**
	 * Replaces the named member of the aggregate by a new, empty aggregate.
	 */
	protected static DtAggregateVariable replaceMember(AggregateVariable agg, String name) throws Exception
	{
		if (agg.hasMember(name)) {
			agg.removeMember(name);
		}
		// Same replace-then-add pattern as replaceProperty, for members of an aggregate.
		DtAggregateVariable member = DtModelManager.createAggregateVariable(name, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL);
		agg.addMember(member);
		return member;
	}

	public void store(DtExecutable exe, DtAggregateVariable agg, boolean attachCfg) throws DesignDriverException
	{
		// Unlike store(DtExecutable), everything goes into members of the given aggregate; the
		// executable, when given, only receives the technique plugins.
		storeDesignParameters(agg, exe);
		storeExecutionOptions(agg);
		try {
			writeMappings(replaceMember(agg, MAPPED_ATTRIBUTES_OPTIONS));
			if (exe != null) {
				storeTechniques(exe);
			}
			// With attachCfg and an existing configuration file parameter, the plan is exported to
			// a new temporary file whose path becomes the parameter's value; no parameter is
			// created here.
			if (attachCfg) {
				ScalarVariable cfg = getConfigurationFileParameter(false);
				if (cfg != null) {
					File tmp = File.createTempFile("plan", ".cfg");
					exportToFile(tmp);
					cfg.getValueObj().setValue(tmp.getAbsolutePath());
				}
			}
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not store the design plan"));
		}
	}

	public void storeDesignParameters(DtAggregateVariable agg, DtExecutable exe) throws DesignDriverException
	{
		try {
			// Only unexpected exceptions are wrapped; DesignDriverException passes through.
			writeDesignParameters(replaceMember(agg, DESIGN_PARAMETERS));
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not store the design parameters"));
		}
	}

	public void storeExecutionOptions(DtAggregateVariable agg) throws DesignDriverException
	{
		try {
			writeExecutionOptions(replaceMember(agg, EXECUTION_OPTIONS));
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not store the execution options"));
		}
	}

	/**
	 * Fills the "Design Parameters" aggregate: one aggregate per category holding the stored
	 * design parameters, and the version of the plan format.
	 */
	protected void writeDesignParameters(DtAggregateVariable dps) throws Exception
	{
		// The format version is written first so readDesignParameters can record it as
		// writtenVersion.
		dps.addMember(DesignParameterImpl.stringVar(PLAN_VERSION, CURRENT_VERSION.toString()));
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			DtAggregateVariable cat = DtModelManager.createAggregateVariable((String) entry.getKey(), Variable.ROLE_PROPERTY, Variable.MODE_LOCAL);
			int n = 0;
			for (Iterator pit = ((ArrayList) entry.getValue()).iterator(); pit.hasNext();) {
				DesignParameter p = (DesignParameter) pit.next();
				if (p instanceof DesignParameterImpl) {
					// Records are named DP0, DP1 and so on, counted per category; parameters that
					// are not DesignParameterImpl are not stored.
					cat.addMember(((DesignParameterImpl) p).createRecord("DP" + n++));
				}
			}
			dps.addMember(cat);
		}
		// Subclass members are added after the categories.
		writeExtra(dps);
	}

	/**
	 * Adds members of a kind of plan to the "Design Parameters" aggregate. Nothing by default.
	 */
	protected void writeExtra(DtAggregateVariable dps) throws Exception
	{
	}

	/**
	 * Reads members of a kind of plan from the "Design Parameters" aggregate. Nothing by default.
	 */
	protected void readExtra(AggregateVariable dps, Context context) throws Exception
	{
	}

	/**
	 * Fills the "Execution Options" aggregate with copies of the option variables.
	 */
	protected void writeExecutionOptions(DtAggregateVariable opts) throws Exception
	{
		for (Iterator it = executionOptions.iterator(); it.hasNext();) {
			Option opt = (Option) it.next();
			// A missing type is stored as the String data type.
			String type = opt.getType() == null ? "com.elranex.datatype.String" : opt.getType();
			DtScalarVariable copy = DtModelManager.createScalarVariable(opt.getName(), type, Variable.ROLE_PROPERTY, Variable.MODE_LOCAL, null, null);
			if (opt.getValueObj() != null) {
				// An option without a value leaves the stored copy at its initial value.
				copy.getValueObj().assignFrom(opt.getValueObj());
			}
			opts.addMember(copy);
		}
	}

	/**
	 * Fills the "Mapped Attributes and Options" aggregate with the full path names of the
	 * parameters mapped to technique options ("Option:name") and to attributes
	 * ("category:parameter:attribute"); the option variables also keep their mapping as
	 * application data.
	 */
	protected void writeMappings(DtAggregateVariable mapped) throws Exception
	{
		if (technique != null) {
			for (Iterator it = technique.getOptions().iterator(); it.hasNext();) {
				Option opt = (Option) it.next();
				// Each technique option's variable gets its mapping path as application data, null
				// when unmapped; only mapped options get a member, named Option: plus the option
				// name.
				String path = opt.isMapped() ? opt.getMappedVariableReference().getFullPathName() : null;
				if (opt.getVariable() instanceof DtVariable) {
					((DtVariable) opt.getVariable()).setAppData(MAPPED_ATTRIBUTES_OPTIONS, opt.getName(), path);
				}
				if (path != null) {
					mapped.addMember(DesignParameterImpl.stringVar("Option:" + opt.getName(), path));
				}
			}
		}
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			for (Iterator at = p.getAttributes().iterator(); at.hasNext();) {
				Attribute attr = (Attribute) at.next();
				if (attr.isMapped()) {
					// Mapped attributes are keyed by category, parameter and attribute joined by
					// colons, e.g. attribute A of parameter x in Factor becomes Factor:x:A.
					mapped.addMember(DesignParameterImpl.stringVar(p.getCategory() + ":" + p.getName() + ":"
						+ attr.getName(), attr.getMappedVariableReference().getFullPathName()));
				}
			}
		}
	}

	public void store(RuntimeEnv env) throws RtException
	{
		try {
			// The plan is put on the run-time blackboard under the key plan.
			env.getBlackBoard().addEntry("plan", this);
		} catch (IException e) {
			throw new RtException(e, new IString(CLASS, -1, "Could not store the design plan in the run-time environment"));
		}
	}

	// ================================================================== restore

	public void restore(DtExecutable exe) throws DesignDriverException
	{
		if (exe instanceof DtComponent) {
			component = (DtComponent) exe;
		}
		// Set before anything is read so getTechnique does not assign a default and modelChanged
		// ignores events; cleared in finally, and afterRestore only runs when the restore
		// succeeded.
		loading = true;
		try {
			// The technique is restored before the parameters are read, so afterRestore can link
			// them to it.
			restoreTechniques(exe);
			AggregateVariable dps = exe.hasProperty(DESIGN_PARAMETERS)
				? (AggregateVariable) exe.getProperty(DESIGN_PARAMETERS) : null;
			AggregateVariable opts = exe.hasProperty(EXECUTION_OPTIONS)
				? (AggregateVariable) exe.getProperty(EXECUTION_OPTIONS) : null;
			// A missing property reads as null, which the read methods take as nothing to restore.
			readDesignParameters(dps, null);
			readExecutionOptions(opts);
			// Mapped technique options are restored only for a component.
			if (technique != null && exe instanceof DtComponent) {
				technique.restoreMappedTechniqueOptions((DtComponent) exe);
			}
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not restore the design plan"));
		} finally {
			loading = false;
		}
		// Runs after loading is cleared, so anything it triggers behaves as outside a restore.
		afterRestore();
	}

	/**
	 * Takes the technique plugins stored in the executable under the technique type names, or
	 * the default technique when none is stored.
	 */
	protected void restoreTechniques(DtExecutable exe) throws Exception
	{
		String type = techniqueType();
		// A stored plugin under the technique type name wins; otherwise the default is tried only
		// when the plan has no technique.
		if (type != null && exe.hasPlugin(type)) {
			setTechnique(createTechnique(exe.getPlugin(type)));
		} else if (technique == null) {
			assignDefaultTechnique();
		}
	}

	/**
	 * Called once a restore is done. Links the technique with the design parameters again.
	 */
	protected void afterRestore() throws DesignDriverException
	{
		if (technique != null) {
			// Re-links technique and parameters after loading, since parameters read during the
			// restore were added to the lists directly without techniqueChanged.
			technique.setDesignParameters(this);
		}
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			Object p = it.next();
			if (p instanceof DesignParameterImpl) {
				((DesignParameterImpl) p).techniqueChanged();
			}
		}
	}

	public void restore(RuntimeEnv env) throws DesignDriverException
	{
		runtimeEnv = env;
		loading = true;
		try {
			Context ctx = env.getContext();
			// Techniques come from the environment's plugins rather than from a component.
			restoreTechniques(env);
			AggregateVariable dps = env.hasProperty(DESIGN_PARAMETERS)
				? env.getAggregateProperty(DESIGN_PARAMETERS) : null;
			AggregateVariable opts = env.hasProperty(EXECUTION_OPTIONS)
				? env.getAggregateProperty(EXECUTION_OPTIONS) : null;
			readDesignParameters(dps, ctx);
			readExecutionOptions(opts);
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1,
				"Could not restore the design plan from the run-time environment"));
		} finally {
			loading = false;
		}
		afterRestore();
	}

	/**
	 * Takes the technique plugins of the run-time environment, by technique type name.
	 */
	protected void restoreTechniques(RuntimeEnv env) throws Exception
	{
		String type = techniqueType();
		if (type == null) {
			return;
		}
		Plugin plugin = null;
		try {
			plugin = env.getPlugin(type);
		} catch (RtException e) {
			// the component has no technique plugin
		}
		// Here the plugin object from the environment must itself be a DesignTechnique; anything
		// else falls back to the default when no technique is set.
		if (plugin instanceof DesignTechnique) {
			setTechnique((DesignTechnique) plugin);
		} else if (technique == null) {
			assignDefaultTechnique();
		}
	}

	public void restore(AggregateVariable agg, DtExecutable exe, RuntimeEnv env, boolean forExecution)
		throws DesignDriverException
	{
		if (exe instanceof DtComponent) {
			component = (DtComponent) exe;
		}
		if (env != null) {
			runtimeEnv = env;
		}
		loading = true;
		try {
			// An already present technique is kept; the executable is only asked for one when none
			// is set.
			if (exe != null && technique == null) {
				restoreTechniques(exe);
			}
			if (agg != null) {
				AggregateVariable dps = agg.hasMember(DESIGN_PARAMETERS) ? agg.getAggregateMember(DESIGN_PARAMETERS) : null;
				AggregateVariable opts = agg.hasMember(EXECUTION_OPTIONS) ? agg.getAggregateMember(EXECUTION_OPTIONS) : null;
				readDesignParameters(dps, env != null ? env.getContext() : null);
				readExecutionOptions(opts);
			}
			// Mapped attributes and options take their values from the run-time context only for
			// an execution with an environment.
			if (forExecution && env != null) {
				setMappedAttributesAndOptions(env);
			}
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not restore the design plan"));
		} finally {
			loading = false;
		}
		afterRestore();
	}

	/**
	 * Reads the stored design parameters; those read replace the parameters of their category.
	 */
	protected void readDesignParameters(AggregateVariable dps, Context context) throws Exception
	{
		if (dps == null) {
			return;
		}
		// An unparsable stored version leaves writtenVersion null.
		String version = DesignParameterImpl.readString(dps, PLAN_VERSION, null);
		if (version != null) {
			try {
				writtenVersion = Version.create(version);
			} catch (Exception e) {
				writtenVersion = null;
			}
		}
		for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
			String category = (String) it.next();
			// Categories absent from the aggregate keep their current parameters; a present one is
			// cleared and refilled.
			if (!dps.hasMember(category)) {
				continue;
			}
			ArrayList list = (ArrayList) parameters.get(category);
			list.clear();
			AggregateVariable cat = dps.getAggregateMember(category);
			for (Iterator mit = cat.getMemberList().iterator(); mit.hasNext();) {
				Variable record = (Variable) mit.next();
				String path = record instanceof AggregateVariable
					? DesignParameterImpl.readString((AggregateVariable) record, DesignParameterImpl.RECORD_PARAMETER, null) : null;
				// Records without a stored parameter path are skipped.
				if (path == null) {
					continue;
				}
				// Each parameter is created by path name without a reference and restores itself
				// from its record and the context; it is added to the list directly, without
				// duplicate checks or events.
				DesignParameterImpl p = newDesignParameter(category, null, path);
				p.setPlan(this);
				p.restore(record, context);
				list.add(p);
			}
		}
		readExtra(dps, context);
	}

	/**
	 * Reads the stored execution options into the options of the plan; unknown ones are added.
	 */
	protected void readExecutionOptions(AggregateVariable opts) throws Exception
	{
		if (opts == null) {
			return;
		}
		for (Iterator it = opts.getMemberList().iterator(); it.hasNext();) {
			Variable member = (Variable) it.next();
			if (!(member instanceof ScalarVariable)) {
				continue;
			}
			// Matched by name without case; a stored value overwrites the plan's option, and an
			// unknown one is added as an option around a clone of the stored variable.
			Option opt = getExecutionOption(member.getName());
			if (opt != null) {
				opt.setValue(((ScalarVariable) member).getValueObj());
			} else {
				executionOptions.add(new OptionImpl((ScalarVariable) member.clone()));
			}
		}
	}

	/**
	 * Returns the version the stored plan was written with, or null for a new plan.
	 */
	public Version getWrittenVersion()
	{
		return writtenVersion;
	}

	public boolean isLoading()
	{
		return loading;
	}

	// ================================================================== validation

	public boolean validate(List issues, DtComponent exe) throws DesignDriverException
	{
		// Success is judged by counting results worse than a warning before and after, so issues
		// already in the list do not make this plan fail.
		int before = countErrors(issues);
		if (getTechnique() == null) {
			issues.add(new ValidationResult(3, exe, new IString(CLASS, -1,
				"No technique is selected for {0}", getDescription())));
		}
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			// An unlinked parameter is an error only when a component is given, and then its
			// attributes are not validated.
			if (exe != null && p.getVariableReference() == null) {
				issues.add(new ValidationResult(3, exe, new IString(CLASS, -1,
					"{0} \"{1}\" does not refer to a parameter of the component", p.getCategoryLabel(), p.getName())));
				continue;
			}
			// Attribute validation is up to each parameter; a null result means no issue.
			ValidationResult r = p.validateAttributes();
			if (r != null) {
				issues.add(r);
			}
		}
		// The subclass checks and the mapping checks run even after errors above.
		validateSetup(issues, exe);
		validateMappedAttributesAndOptions(issues, exe);
		// True when no new result worse than a warning was added, even if warnings were.
		return countErrors(issues) == before;
	}

	/**
	 * Adds the checks of a kind of plan, e.g. that it has design parameters of the needed
	 * categories. Nothing by default.
	 */
	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
	}

	private static int countErrors(List issues)
	{
		int n = 0;
		for (Iterator it = issues.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof ValidationResult && ((ValidationResult) o).getSeverity() > ValidationEvent.SEVERITY_WARNING) {
				n++;
			}
		}
		return n;
	}

	public boolean validateMappedAttributesAndOptions(List issues, DtComponent exe) throws DesignDriverException
	{
		boolean ok = true;
		// Without a component nothing is checked and the result is true.
		if (exe == null) {
			return true;
		}
		for (Iterator it = mappedItems().iterator(); it.hasNext();) {
			Object[] item = (Object[]) it.next();
			Attribute attr = (Attribute) item[1];
			try {
				String path = attr.getMappedVariableReference().getFullPathName();
				// Each mapped path must resolve in the component's model; every miss is reported,
				// and the result is false if any was.
				if (DesignDriverUtils.getMappedAttrVarRef(exe.getModelManager(), path, exe) == null) {
					issues.add(new ValidationResult(3, exe, new IString(CLASS, -1,
						"{0} is mapped to \"{1}\", which is not a parameter of the model", item[0], path)));
					ok = false;
				}
			} catch (Exception e) {
				// Any exception while checking a mapping aborts the validation.
				throw new DesignDriverException(e);
			}
		}
		return ok;
	}

	/**
	 * Returns {description, attribute} for every mapped technique option and attribute.
	 */
	private List mappedItems()
	{
		// Each entry is {label, item}: an option's name, or a parameter name and attribute name
		// joined by a space.
		ArrayList items = new ArrayList();
		if (technique != null) {
			for (Iterator it = technique.getOptions().iterator(); it.hasNext();) {
				Option opt = (Option) it.next();
				if (opt.isMapped()) {
					items.add(new Object[] {opt.getName(), opt});
				}
			}
		}
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			for (Iterator at = p.getAttributes().iterator(); at.hasNext();) {
				Attribute attr = (Attribute) at.next();
				if (attr.isMapped()) {
					items.add(new Object[] {p.getName() + " " + attr.getName(), attr});
				}
			}
		}
		return items;
	}

	public void setMappedAttributesAndOptions(RuntimeEnv env) throws RtException
	{
		setMappedAttributesAndOptions(env, true);
	}

	/**
	 * Gives every mapped option and attribute the current value of the parameter it is mapped
	 * to, looked up in the run-time context.
	 */
	public void setMappedAttributesAndOptions(RuntimeEnv env, boolean useCurrentDriver) throws RtException
	{
		// Without an environment the execution context is used.
		Context ctx = env == null ? executionContext : env.getContext();
		for (Iterator it = mappedItems().iterator(); it.hasNext();) {
			Object[] item = (Object[]) it.next();
			Attribute attr = (Attribute) item[1];
			try {
				String path = attr.getMappedVariableReference().getFullPathName();
				VariableReference ref = DesignDriverUtils.getMappedAttrVarRef(path, ctx, component);
				// A mapped parameter that cannot be found is skipped, with a warning in the job
				// log when there is an environment.
				if (ref == null) {
					if (env != null) {
						env.getJobLog().logWarn(new IString(CLASS, -1,
							"Warning: Could not map parameter to {0} - associated parameter was not found", item[0]));
					}
					continue;
				}
				Value val = ref.getValueObj();
				// A null value leaves the attribute as it was.
				if (val != null) {
					attr.setValue(val);
				}
			} catch (Exception e) {
				// Any failure reading or setting a mapped value aborts the mapping with the label
				// of the item.
				throw new RtException(e, new IString(CLASS, -1, "Could not set {0} from its mapped parameter", item[0]));
			}
		}
	}

	public boolean modelChanged(DtModelEvent evt) throws DesignDriverException
	{
		// Uses the plan's own component and rewrites no aggregate.
		return modelChanged(evt, component, null);
	}

	/**
	 * Looks every design parameter up again in the component: parameters whose model parameter
	 * is gone are removed, renamed ones follow the new name. Returns true when the plan changed;
	 * the aggregate, when given, then gets the stored design parameters again.
	 */
	public boolean modelChanged(DtModelEvent evt, DtExecutable comp, DtAggregateVariable design)
		throws DesignDriverException
	{
		// Ignored during a restore and without an executable.
		if (loading || comp == null) {
			return false;
		}
		boolean changed = false;
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			VariableReference ref = p.getVariableReference();
			if (ref == null) {
				continue;
			}
			try {
				String oldName = p.getName();
				// A parameter stays when its reference still has a variable and resolves in the
				// component; if its name no longer equals the reference's full path, as after a
				// rename, the reference is set again. An executable that is not a component, or
				// any exception, removes the parameter.
				if (ref.getVariable() != null && comp instanceof DtComponent
					&& resolveIn((DtComponent) comp, ref.getFullPathName()) != null) {
					if (!oldName.equals(ref.getFullPathName())) {
						p.setVariableReference(ref);
						changed = true;
					}
				} else {
					removeDesignParameter(p);
					changed = true;
				}
			} catch (Exception e) {
				removeDesignParameter(p);
				changed = true;
			}
		}
		// The aggregate is rewritten only when something changed.
		if (changed && design != null) {
			storeDesignParameters(design, comp);
		}
		return changed;
	}

	private static VariableReference resolveIn(DtComponent comp, String path)
	{
		try {
			return new VariableReference(comp, path);
		} catch (Exception e) {
			return null;
		}
	}

	// ================================================================== execution

	public void executePlan(RuntimeEnv env, Context ctx) throws RtException
	{
		runtimeEnv = env;
		// The given context wins; otherwise the environment's context becomes the execution
		// context.
		executionContext = ctx != null ? ctx : (env != null ? env.getContext() : null);
		try {
			// Order: parameters relinked, mapped values set, fresh results started, then the
			// subclass's execute.
			relinkParameters();
			if (env != null) {
				setMappedAttributesAndOptions(env);
			}
			startResults();
			execute();
		} catch (RtException e) {
			throw e;
		} catch (Exception e) {
			// Other failures, including runtime ones, are wrapped with the plan description.
			throw new RtException(e, new IString(CLASS, -1, "Could not execute {0}", getDescription()));
		}
	}

	/**
	 * Runs the study in-process: the design evaluation is the executor of the subflow runs. The
	 * collection holds the variables that make up the context of a run; when it is null or
	 * empty, the design evaluation must already have its initial context.
	 */
	public PlanResults executePlan(DesignEvaluation exe, Collection plan) throws RtException
	{
		executor = exe;
		try {
			// Each given variable, or the variable of each given reference, is cloned into a new
			// initial context of the design evaluation, which also becomes the execution context.
			if (plan != null && !plan.isEmpty()) {
				ArrayList vars = new ArrayList();
				for (Iterator it = plan.iterator(); it.hasNext();) {
					Object o = it.next();
					if (o instanceof Variable) {
						vars.add(((Variable) o).clone());
					} else if (o instanceof VariableReference) {
						vars.add(((VariableReference) o).getVariable().clone());
					}
				}
				// The context is named after the plan description.
				Context initial = new ContextImpl(getDescription(), new RtVariableCollection(vars));
				exe.setInitialContext(initial);
				executionContext = initial;
			}
			relinkParameters();
			startResults();
			execute();
			// The results object started for this run is returned.
			return planResults;
		} catch (RtException e) {
			throw e;
		} catch (Exception e) {
			throw new RtException(e, new IString(CLASS, -1, "Could not execute {0}", getDescription()));
		} finally {
			// The executor is cleared even on failure, so later getExecutor calls fall back to the
			// run-time environment.
			executor = null;
		}
	}

	/**
	 * Design parameters restored without their model parameter look it up again in the
	 * execution context.
	 */
	protected void relinkParameters()
	{
		for (Iterator it = getDesignParameters().iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			// Only parameters without a reference are looked up, by name; an unresolved name
			// leaves the parameter unlinked.
			if (p.getVariableReference() == null) {
				VariableReference ref = resolveReference(p.getName());
				if (ref != null) {
					p.setVariableReference(ref);
				}
			}
		}
	}

	/**
	 * Creates the results for a new run.
	 */
	protected void startResults()
	{
		planResults = createPlanResults();
		// The results know their plan and start time before the first run is stored.
		planResults.setPlan(this);
		planResults.setStartTime(new Date());
		// The run counter restarts with each new results object.
		runCounter = 0;
	}

	public void finalizePlan(RuntimeEnv env, DesignDriverPostProcessor results) throws RtException
	{
		Context ctx = env != null ? env.getContext() : executionContext;
		String summary = getExecutionSummary();
		if (ctx != null) {
			try {
				// The summary goes only into a SUMMARY parameter the context already has; result
				// values go into parameters of the same names.
				if (ctx.has(PlanResults.SUMMARY)) {
					ctx.getScalarParameter(PlanResults.SUMMARY).getValueObj().setValue(summary);
				}
				if (planResults != null) {
					writeResultParameters(ctx, planResults.getResultParameterHash());
				}
			} catch (Exception e) {
				throw new RtException(e, new IString(CLASS, -1, "Could not return the results of {0}", getDescription()));
			}
		}
		// The job log line is written only with an environment and a non-empty summary.
		if (env != null && summary != null && summary.length() > 0) {
			env.getJobLog().logInfo(new IString(CLASS, -1, "{0} completed with {1} subflow runs",
				getDescription(), Integer.valueOf(runCounter)));
		}
	}

	/**
	 * Writes result values into the context parameters of the same names: a map value fills the
	 * members of an aggregate of its key.
	 */
	protected void writeResultParameters(VariableCollection ctx, Map results) throws Exception
	{
		if (results == null) {
			return;
		}
		for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			// Keys without a parameter of that name are skipped.
			if (!ctx.has(key)) {
				continue;
			}
			Variable var = ctx.get(key);
			// Example: a result Stats mapped to {Mean: 3.2} writes the text 3.2 into the scalar
			// member Mean of aggregate Stats; values other than numbers and strings are ignored.
			if (value instanceof Map && var instanceof AggregateVariable) {
				AggregateVariable agg = (AggregateVariable) var;
				for (Iterator mit = ((Map) value).entrySet().iterator(); mit.hasNext();) {
					Map.Entry m = (Map.Entry) mit.next();
					String member = String.valueOf(m.getKey());
					if (agg.hasMember(member) && agg.getMember(member) instanceof ScalarVariable
						&& (m.getValue() instanceof Number || m.getValue() instanceof String)) {
						agg.getScalarMember(member).getValueObj().setValue(m.getValue().toString());
					}
				}
			} else if (var instanceof ScalarVariable && (value instanceof Number || value instanceof String)) {
				((ScalarVariable) var).getValueObj().setValue(value.toString());
			}
		}
	}

	/**
	 * Returns the executor of the subflow runs: the in-process one, else the run-time
	 * environment's.
	 */
	protected Executor getExecutor() throws RtException
	{
		// The in-process executor wins over the run-time environment's.
		if (executor != null) {
			return executor;
		}
		if (runtimeEnv != null) {
			return runtimeEnv.getExecutor();
		}
		// Without either, no subflow can run.
		throw new RtException(new IString(CLASS, -1,
			"{0} has no executor; run it in a run-time environment or with a design evaluation", getDescription()));
	}

	/**
	 * Sets the value of a design parameter in a subflow context, by its full path name.
	 */
	protected void setInputValue(Context ctx, DesignParameter param, Object value) throws RtException
	{
		try {
			Value val = new VariableReference(ctx, param.getName()).getValueObj();
			if (value instanceof Number) {
				String type = param.getType();
				// Numbers follow the parameter's data type: an Integer gets Math.round, so 2.5
				// becomes 3 and -2.5 becomes -2; a Real gets the double; any other type gets the
				// text from DesignParameterImpl.numberText.
				if ("com.elranex.datatype.Integer".equals(type)) {
					val.setValue(Math.round(((Number) value).doubleValue()));
				} else if ("com.elranex.datatype.Real".equals(type)) {
					val.setValue(((Number) value).doubleValue());
				} else {
					val.setValue(DesignParameterImpl.numberText(((Number) value).doubleValue()));
				}
			} else if (value instanceof Boolean) {
				val.setValue(((Boolean) value).booleanValue());
			} else {
				String text = value == null ? "" : value.toString();
				String type = param.getType();
				// Text is parsed for Integer and Real parameters, e.g. 4.6 with spaces around it
				// gives 5 for an Integer; blank text and other types are set as text.
				if ("com.elranex.datatype.Integer".equals(type) && text.trim().length() > 0) {
					val.setValue(Math.round(Double.parseDouble(text.trim())));
				} else if ("com.elranex.datatype.Real".equals(type) && text.trim().length() > 0) {
					val.setValue(Double.parseDouble(text.trim()));
				} else {
					val.setValue(text);
				}
			}
		} catch (Exception e) {
			// A parse or set failure is reported with the parameter name and the value.
			throw new RtException(e, new IString(CLASS, -1, "Could not set {0} to {1} for a subflow run",
				param.getName(), String.valueOf(value)));
		}
	}

	/**
	 * Reads a value from a context as a number; NaN when it is missing or not numeric.
	 */
	public static double readValue(Context ctx, String name)
	{
		try {
			Value val = new VariableReference(ctx, name).getValueObj();
			// Missing, unreadable or non-numeric values read as NaN, which readOutputs treats as a
			// failed run.
			if (val == null || !val.isNumericallyRepresentable()) {
				return Double.NaN;
			}
			return val.getAsReal();
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/**
	 * Reads a value from a context as text; null when it is missing.
	 */
	public static String readText(Context ctx, String name)
	{
		try {
			Value val = new VariableReference(ctx, name).getValueObj();
			return val == null ? null : val.getAsString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Creates a subflow context with the given input values and starts the subflow.
	 *
	 * @return the id of the subflow run
	 */
	protected String submitDesign(DesignParameter[] inputs, Object[] values) throws RtException
	{
		Executor ex = getExecutor();
		// inputs and values are parallel arrays; each value is set by the parameter's name as full
		// path into a fresh subflow context.
		Context ctx = ex.createSubflowContext();
		for (int i = 0; i < inputs.length; i++) {
			setInputValue(ctx, inputs[i], values[i]);
		}
		// Counted at submission, so runCounter includes runs that later fail.
		runCounter++;
		return ex.runSubflow(ctx);
	}

	/**
	 * Waits for a subflow run and returns its results.
	 */
	protected SubflowResults waitDesign(String id) throws RtException
	{
		SubflowResults res = getExecutor().waitForSubflow(id);
		// A missing result is an error, not a failed run.
		if (res == null) {
			throw new RtException(new IString(CLASS, -1, "No results for subflow run {0}", id));
		}
		return res;
	}

	/**
	 * Runs one design on the subflow and returns its results.
	 */
	public SubflowResults runDesign(DesignParameter[] inputs, Object[] values) throws RtException
	{
		// Submits and waits in one step, so runs made this way follow one another.
		return waitDesign(submitDesign(inputs, values));
	}

	/**
	 * Returns the output values of a run followed by a failure flag (0 for success, 1 for a
	 * failed run, whose outputs are NaN).
	 */
	protected double[] readOutputs(SubflowResults res, DesignParameter[] outputs) throws RtException
	{
		double[] values = new double[outputs.length + 1];
		// Example with two outputs: a successful run with 1.0 and 2.0 gives [1.0, 2.0, 0]; if the
		// first output is missing the result is [NaN, NaN, 1], because once a value is missing the
		// later ones are not read.
		boolean ok = res.wasSucessful();
		Context out = null;
		if (ok) {
			try {
				out = res.getOutputContext();
			} catch (RtException e) {
				ok = false;
			}
		}
		for (int i = 0; i < outputs.length; i++) {
			values[i] = ok ? readValue(out, outputs[i].getName()) : Double.NaN;
			if (ok && Double.isNaN(values[i])) {
				ok = false;
			}
		}
		values[outputs.length] = ok ? 0.0 : 1.0;
		return values;
	}

	public SubflowResults executeSubflow(RuntimeEnv env, VariableCollection vars) throws RtException
	{
		return executeSubflow(env, vars, false);
	}

	/**
	 * Runs the subflow once with the values of the given variables (matched by name) and stores
	 * the run in the plan results.
	 */
	public SubflowResults executeSubflow(RuntimeEnv env, VariableCollection vars, boolean useRuntimeDriver)
		throws RtException
	{
		// The environment is adopted only when neither a run-time environment nor an in-process
		// executor is set.
		if (env != null && runtimeEnv == null && executor == null) {
			runtimeEnv = env;
		}
		Executor ex = getExecutor();
		Context ctx = ex.createSubflowContext();
		if (vars != null) {
			try {
				for (Iterator it = vars.iterator(); it.hasNext();) {
					Variable var = (Variable) it.next();
					// Given variables are assigned to context variables of the same name; names
					// the context lacks are skipped.
					if (ctx.has(var.getName())) {
						ctx.get(var.getName()).assignFrom(var);
					}
				}
			} catch (VariableException e) {
				throw new RtException(e, new IString(CLASS, -1, "Could not set the values of a subflow run"));
			}
		}
		runCounter++;
		SubflowResults res = waitDesign(ex.runSubflow(ctx));
		// Results are started here when no run has started them yet.
		if (planResults == null) {
			startResults();
		}
		// The run is stored in the results through calculateObjective.
		calculateObjective(res);
		return res;
	}

	/**
	 * Stores the run in the plan results.
	 */
	public void calculateObjective(SubflowResults results) throws RtException
	{
		if (planResults != null) {
			planResults.storeRunResults(results);
		}
	}

	public double[] evaluateDesignPoint(DesignParameter[] dps, double[] xx, DesignParameter[] dgps) throws RtException
	{
		// Continuous input form: the doubles are boxed by the general overload.
		return evaluateDesignPoint(dps, xx, null, dgps, true);
	}

	public double[] evaluateDesignPoint(DesignParameter[] dps, Object[] xxx, DesignParameter[] dgps) throws RtException
	{
		// Object input form: the values are passed as they are.
		return evaluateDesignPoint(dps, null, xxx, dgps, false);
	}

	/**
	 * Evaluates one design and returns its output values followed by the failure flag.
	 */
	public double[] evaluateDesignPoint(DesignParameter[] dps, double[] xx, Object[] x, DesignParameter[] dgps,
		boolean isContinuousInput) throws RtException
	{
		// Continuous input is boxed into Double objects so both kinds of input take the same path
		// to runDesign.
		Object[] values = isContinuousInput ? box(xx) : x;
		SubflowResults res = runDesign(dps, values);
		double[] outputs = readOutputs(res, dgps);
		// A clone of the input array goes to designEvaluated, so the archived point does not
		// change if the caller reuses its array.
		designEvaluated(dps, isContinuousInput ? (Object) xx.clone() : (Object) x.clone(), dgps, outputs, res);
		return outputs;
	}

	public double[][] evaluateDesignPointSet(DesignParameter[] dps, double[][] xx, DesignParameter[] dgps,
		int numPoints) throws RtException
	{
		return evaluateDesignPointSet(dps, xx, null, dgps, numPoints, true);
	}

	public double[][] evaluateDesignPointSet(DesignParameter[] dps, Object[][] xxx, DesignParameter[] dgps,
		int numPoints) throws RtException
	{
		return evaluateDesignPointSet(dps, null, xxx, dgps, numPoints, false);
	}

	/**
	 * Evaluates several designs; with the parallel option all are submitted before the first
	 * is waited for.
	 */
	public double[][] evaluateDesignPointSet(DesignParameter[] dps, double[][] xx, Object[][] x,
		DesignParameter[] dgps, int numPoints, boolean isContinuousInput) throws RtException
	{
		double[][] result = new double[numPoints][];
		// Without the parallel option each design is run and waited for in turn.
		boolean parallel = optionBoolean(OPTION_RUN_PARALLEL, false);
		if (!parallel) {
			for (int p = 0; p < numPoints; p++) {
				result[p] = evaluateDesignPoint(dps, isContinuousInput ? xx[p] : null,
					isContinuousInput ? null : x[p], dgps, isContinuousInput);
			}
			return result;
		}
		String[] ids = new String[numPoints];
		// All designs are submitted before the first wait; results are then collected in
		// submission order, so result[p] belongs to design p.
		for (int p = 0; p < numPoints; p++) {
			ids[p] = submitDesign(dps, isContinuousInput ? box(xx[p]) : x[p]);
		}
		for (int p = 0; p < numPoints; p++) {
			SubflowResults res = waitDesign(ids[p]);
			result[p] = readOutputs(res, dgps);
			designEvaluated(dps, isContinuousInput ? (Object) xx[p].clone() : (Object) x[p].clone(), dgps,
				result[p], res);
		}
		return result;
	}

	/**
	 * Called after each evaluated design. Stores the run in the plan results by default.
	 */
	protected void designEvaluated(DesignParameter[] inputs, Object values, DesignParameter[] outputs,
		double[] outputValues, SubflowResults res) throws RtException
	{
		// Results are started on demand, so a design can be evaluated before executePlan started
		// any.
		if (planResults == null) {
			startResults();
		}
		// Every run is stored in the results; with an archive, the design point and its outputs
		// are added too, as numbers or as objects.
		planResults.storeRunResults(res);
		if (archive != null) {
			if (values instanceof double[]) {
				archive.addDesignPoint((double[]) values, outputValues);
			} else {
				archive.addDesignPoint((Object[]) values, outputValues);
			}
		}
	}

	protected static Object[] box(double[] xx)
	{
		Object[] values = new Object[xx.length];
		for (int i = 0; i < xx.length; i++) {
			// Boxes each double as a Double in the same position.
			values[i] = Double.valueOf(xx[i]);
		}
		return values;
	}

	public DesignDriverPostProcessor postProcess(RuntimeEnv env) throws RtException
	{
		if (env != null) {
			// A given environment replaces the stored one, so the post processor is found through
			// it.
			runtimeEnv = env;
		}
		DesignDriverPostProcessor post = getPostProcessorInstance();
		if (post != null) {
			try {
				post.initialize(this);
				// The post processor only runs when it reports data.
				if (post.hasData()) {
					post.execute();
				}
			} catch (DesignDriverException e) {
				// A post-processing failure becomes a run-time error naming the plan.
				throw new RtException(e, new IString(CLASS, -1, "Post processing of {0} failed", getDescription()));
			}
		}
		return post;
	}

	/**
	 * Returns the post processor named by the driver's meta-model, or null when it has none.
	 */
	public DesignDriverPostProcessor getPostProcessorInstance() throws RtException
	{
		try {
			MetaModel mm = null;
			// The run-time environment's meta-model is preferred over the component's; any failure
			// or a class of another kind gives null.
			if (runtimeEnv != null) {
				mm = runtimeEnv.getMetaModel();
			} else if (component != null) {
				mm = component.getMetaModel();
			}
			if (mm == null) {
				return null;
			}
			Object post = mm.getPostProcessorClassInstance(DesignDriverPostProcessor.class);
			return post instanceof DesignDriverPostProcessor ? (DesignDriverPostProcessor) post : null;
		} catch (Exception e) {
			return null;
		}
	}

	public String getExecutionSummary() throws RtException
	{
		// No results yet gives an empty summary.
		if (planResults == null) {
			return "";
		}
		try {
			return planResults.getSummary();
		} catch (DesignDriverException e) {
			throw new RtException(e);
		}
	}

	public PlanResults getPlanResults()
	{
		return planResults;
	}

	public void setPlanResults(PlanResults res)
	{
		// The results are told their plan; null clears the results.
		planResults = res;
		if (res != null) {
			res.setPlan(this);
		}
	}

	public Random getRandomGenerator() throws RtException
	{
		if (random == null) {
			// A plan first uses the environment's generator when it has one, else an unseeded
			// Random.
			random = runtimeEnv != null ? runtimeEnv.getRandomGenerator() : new Random();
		}
		return random;
	}

	public void setRandomSeed(long seed) throws RtException
	{
		// The seed reaches both the plan's own generator and the environment's.
		random = new Random(seed);
		if (runtimeEnv != null) {
			runtimeEnv.setSeed(seed);
		}
	}

	public int getEstimatedSubflowRuns() throws DesignDriverException
	{
		DesignTechnique tech = getTechnique();
		// The estimate counts design parameters of every category.
		return tech == null ? 0 : tech.getEstimatedNumberOfDesignPoints(getDesignParameters().size());
	}

	public void setSyncWithProblemFormulation(boolean sync)
	{
		syncWithProblemFormulation = sync;
	}

	public boolean getSyncWithProblemFormulation()
	{
		return syncWithProblemFormulation;
	}

	public RuntimeEnv getRuntimeEnv() throws RtException
	{
		return runtimeEnv;
	}

	public void setRuntimeEnv(RuntimeEnv env) throws RtException
	{
		runtimeEnv = env;
	}

	public String getName() throws DesignDriverException
	{
		try {
			// Named after the component when there is one, else after the description.
			return component != null ? component.getName() : getDescription();
		} catch (IException e) {
			throw new DesignDriverException(e);
		}
	}

	public DtComponent getComponent() throws DesignDriverException
	{
		return component;
	}

	/**
	 * Returns the component without the checked exception.
	 */
	public DtComponent getComponentOrNull()
	{
		return component;
	}

	public void setComponent(DtComponent dtc) throws DesignDriverException
	{
		component = dtc;
		// A technique already present is moved to the new component; a null component leaves it as
		// it was.
		if (technique != null && dtc != null) {
			technique.setComponent(dtc);
		}
	}

	public int[] getValidDesignParameterModes(String category) throws DesignDriverException
	{
		DesignTechnique tech = getTechnique();
		if (tech != null) {
			return tech.getValidDesignParameterModes(category);
		}
		// Without a technique all three modes are allowed.
		return new int[] {Variable.MODE_INOUT, Variable.MODE_INPUT, Variable.MODE_OUTPUT};
	}

	/**
	 * Returns the component's "Configuration" file parameter; with create it is added when
	 * missing. Null without a component.
	 */
	public ScalarVariable getConfigurationFileParameter(boolean create) throws DesignDriverException
	{
		if (component == null) {
			return null;
		}
		try {
			// An existing parameter of that name is returned as it is; with create, a missing one
			// is added as an input parameter of the File data type.
			if (component.hasParameter(CONFIGURATION_FILE)) {
				return (ScalarVariable) component.getParameter(CONFIGURATION_FILE);
			}
			if (!create) {
				return null;
			}
			DtScalarVariable cfg = DtModelManager.createScalarVariable(CONFIGURATION_FILE,
				"com.elranex.datatype.File", Variable.ROLE_PARAMETER, Variable.MODE_INPUT, null, null);
			component.addParameter(cfg);
			return cfg;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not get the configuration file parameter"));
		}
	}

	public void setDesignEvaluationArchive(DesignEvaluationArchive doe) throws RtException
	{
		archive = doe;
	}

	public DesignEvaluationArchive getDesignEvaluationArchive() throws RtException
	{
		return archive;
	}

	public void setApproximationsDisabled(boolean flag) throws RtException
	{
		approximationsDisabled = flag;
	}

	public boolean getApproximationsDisabled() throws RtException
	{
		return approximationsDisabled;
	}

	/**
	 * Returns a copy with its own design parameters and options; technique and listeners are
	 * not copied.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		AbstractPlan copy = (AbstractPlan) super.clone();
		// Parameters and options are cloned one by one and the cloned parameters point to the
		// copy; the technique field and the technique instances in the new cache map are shared
		// with the original, and results are cleared.
		copy.parameters = new LinkedHashMap();
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			ArrayList list = new ArrayList();
			for (Iterator pit = ((ArrayList) entry.getValue()).iterator(); pit.hasNext();) {
				DesignParameter p = (DesignParameter) ((DesignParameter) pit.next()).clone();
				if (p instanceof DesignParameterImpl) {
					((DesignParameterImpl) p).setPlan(copy);
				}
				list.add(p);
			}
			copy.parameters.put(entry.getKey(), list);
		}
		copy.executionOptions = new ArrayList();
		for (Iterator it = executionOptions.iterator(); it.hasNext();) {
			copy.executionOptions.add(((Option) it.next()).clone());
		}
		// A copy starts with no listeners.
		copy.planListeners = new Vector();
		copy.setListeners = new Vector();
		copy.techniques = new LinkedHashMap(techniques);
		copy.planResults = null;
		return copy;
	}

	public String toString()
	{
		// One line per category with its parameter names, after the description and the technique
		// name in parentheses.
		StringBuffer buf = new StringBuffer(getDescription());
		if (technique != null) {
			buf.append(" (").append(technique.getName()).append(')');
		}
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			buf.append("\n  ").append(entry.getKey()).append(": ");
			ArrayList list = (ArrayList) entry.getValue();
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					buf.append(", ");
				}
				buf.append(((DesignParameter) list.get(i)).getName());
			}
		}
		return buf.toString();
	}
}
