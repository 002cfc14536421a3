/*
 * Runs a Taguchi robust design study: control, noise and signal factors plus responses are kept by
 * category, and three DOE sub-plans (control, noise, signal) are built on demand from copies of
 * those factors and cached until a technique or parameter changes. execute turns the sub-plans
 * into run arrays, and evaluateDesign runs each control row against every noise row and signal
 * level through runDesign. Each response's outputs are reduced by staticMeasures or
 * dynamicMeasures, depending on the system type option. findBestLevels then fills bestLevels from
 * the S/N ratios; confirmation runs and the summary footer from createPlanResults both read that
 * map, so they need execute to have run first.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.parameters.FactorImpl;
import com.elranex.frameworks.designdriver.parameters.TaguchiResponseImpl;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.parameters.TaguchiResponse;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.designdriver.plan.TaguchiPlan;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A Taguchi robust design study. The control factors form the inner array (a DOE of the control
 * technique), the noise factors the outer array (a DOE of the noise technique) and a signal factor
 * of a dynamic system its levels. Every control design is run with every noise design (and signal
 * level); from those runs the plan computes, per control design and response, the mean, variance,
 * signal-to-noise ratio and quality loss, and for a dynamic response the slope and sensitivity.
 * The best level of every control factor is the one with the highest mean S/N ratio; a
 * confirmation run checks the best design.
 */
public class TaguchiPlanImpl extends AbstractPlan implements TaguchiPlan
{
	/**
	 * Owner class passed to every localized message and exception text in this class.
	 */
	private static final transient Class CLASS = TaguchiPlanImpl.class;

	public static final String RESPONSE = Response.RESPONSE;

	/**
	 * Factor categories come first and responses last; getInputCategories returns the same list
	 * without RESPONSE.
	 */
	private static final String[] CATEGORIES = {CONTROL_FACTOR, NOISE_FACTOR, SIGNAL_FACTOR, RESPONSE};

	/**
	 * Technique of the outer array; the control technique is the inherited technique field. It
	 * stays null until it is set, restored or defaulted by getNoiseTechnique.
	 */
	private DOETechnique noiseTechnique;
	/**
	 * Cached sub-plans: each is built on first request and set back to null whenever its technique
	 * or any parameter changes, so the next request rebuilds it from the current factors.
	 */
	private DOEPlanImpl controlPlan;
	private DOEPlanImpl noisePlan;
	private DOEPlanImpl signalPlan;
	/** best level value of each control factor, by name */
	private LinkedHashMap bestLevels = new LinkedHashMap();
	/** confirmation results: "propertyId:measure" -> Double */
	private HashMap confirmation = new HashMap();

	/**
	 * Each constructor fills the plan through the matching initialize overload of the base class.
	 */
	public TaguchiPlanImpl() throws DesignDriverException
	{
		super();
		initialize();
	}

	public TaguchiPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public TaguchiPlanImpl(DtComponent component, DtExecutable executable, DtAggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		initialize(component, executable, aggregate);
	}

	public TaguchiPlanImpl(RuntimeEnv env) throws DesignDriverException
	{
		super();
		initialize(env);
	}

	protected String[] getCategories()
	{
		return CATEGORIES;
	}

	protected String[] getInputCategories()
	{
		return new String[] {CONTROL_FACTOR, NOISE_FACTOR, SIGNAL_FACTOR};
	}

	/**
	 * The names under which the control and noise techniques are stored.
	 */
	public String[] getTechniqueTypes() throws TechniqueException
	{
		// The order here must match getTechniquesByType: control first, then noise.
		return new String[] {CONTROL_DOE_TECHNIQUE, NOISE_DOE_TECHNIQUE};
	}

	public String getDefaultTechniqueName()
	{
		return DOETechnique.DEFAULT_TECHNIQUE_NAME;
	}

	public String getDescription()
	{
		return ResMgr.getMessage(CLASS, -1, "Taguchi Robust Design");
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		// The control and noise techniques are both run as DOE techniques and are cast to
		// DOETechnique elsewhere, so any other kind is rejected here.
		if (!(tech instanceof DOETechnique)) {
			throw new DesignDriverException(new IString(CLASS, -1, "{0} is not a DOE technique", tech.getName()));
		}
	}

	protected void createExecutionOptions() throws DesignDriverException
	{
		// Defaults: a static system, every confirmation measure off, the matrix noise approach,
		// the generic canonical S/N formulation and no baseline run.
		super.createExecutionOptions();
		addOption(OPTION_SYSTEM_TYPE, "com.elranex.datatype.String", OPTION_SYSTEM_TYPE_STATIC);
		String[] confirm = {OPTION_CONFIRM_SNRATIO, OPTION_CONFIRM_SENSITIVITY, OPTION_CONFIRM_MEAN,
			OPTION_CONFIRM_VARIANCE, OPTION_CONFIRM_LOSS, OPTION_CONFIRM_BETA1, OPTION_CONFIRM_BETA2, OPTION_CONFIRM_BETA3};
		for (int i = 0; i < confirm.length; i++) {
			addOption(confirm[i], "com.elranex.datatype.Bool", Boolean.FALSE);
		}
		addOption(OPTION_CANONICAL_NOISE_APPROACH, "com.elranex.datatype.String", OPTION_CANONICAL_NOISE_APPROACH_MATRIX);
		addOption(OPTION_CANONICAL_SN_APPROACH, "com.elranex.datatype.String", OPTION_CANONICAL_SN_APPROACH_GENERIC);
		addOption(OPTION_RUN_BASELINE, "com.elranex.datatype.Bool", Boolean.FALSE);
	}

	protected DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		// The three factor kinds share FactorImpl and differ only in the category they are given;
		// a parameter without a variable reference is created by name with a null type.
		if (CONTROL_FACTOR.equals(category) || NOISE_FACTOR.equals(category) || SIGNAL_FACTOR.equals(category)) {
			return ref != null ? new FactorImpl(ref, category) : new FactorImpl(name, null, category);
		} else if (RESPONSE.equals(category)) {
			return ref != null ? new TaguchiResponseImpl(ref) : new TaguchiResponseImpl(name, null);
		}
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a category of a Taguchi plan", category));
	}

	// ================================================================== techniques

	/**
	 * Lists the DOE techniques, which serve as control and noise techniques.
	 */
	public List getAvailableTechniques() throws DesignDriverException
	{
		ArrayList names = new ArrayList();
		try {
			List mms = MetaModelManager.instance().browseMetaModelsByPluginTypeName(DOETechnique.TYPE_NAME);
			// A null result counts as an empty list, and an entry that is not a MetaModel is
			// listed under its string form.
			for (Iterator it = mms == null ? new ArrayList().iterator() : mms.iterator(); it.hasNext();) {
				Object o = it.next();
				names.add(o instanceof MetaModel ? ((MetaModel) o).getName() : String.valueOf(o));
			}
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not list the available techniques"));
		}
		// Names are sorted so the list does not depend on the order the manager returns them in.
		Collections.sort(names);
		return names;
	}

	/**
	 * Sets the technique of the noise factors' outer array.
	 */
	public void setNoiseTechnique(String name) throws DesignDriverException
	{
		setNoiseTechnique((DOETechnique) createTechnique(name, NOISE_DOE_TECHNIQUE));
	}

	public void setNoiseTechnique(DOETechnique tech) throws DesignDriverException
	{
		// Setting a technique (or null) re-attaches every existing noise factor to it and drops
		// the cached noise plan, so the outer array is rebuilt on next use.
		noiseTechnique = tech;
		if (tech != null && component != null) {
			tech.setComponent(component);
		}
		for (Iterator it = getNoiseFactors().iterator(); it.hasNext();) {
			((Factor) it.next()).setTechnique(tech);
		}
		noisePlan = null;
	}

	public DOETechnique getNoiseTechnique()
	{
		// The default is looked up lazily, and never while the plan is loading, so restoring a
		// saved plan does not install a default over the stored technique.
		if (noiseTechnique == null && !loading) {
			try {
				// The lookup comes first so setNoiseTechnique only runs when the default exists;
				// any failure leaves the technique null for callers to check.
				MetaModel mm = MetaModelManager.instance().lookupMetaModel(getDefaultTechniqueName(), Version.LATEST);
				if (mm != null) {
					setNoiseTechnique(getDefaultTechniqueName());
				}
			} catch (Exception e) {
				// no default technique available
			}
		}
		return noiseTechnique;
	}

	protected DesignTechnique[] getTechniquesByType()
	{
		// Parallel to getTechniqueTypes: the control technique and then the noise technique,
		// either of which may be null.
		return new DesignTechnique[] {technique, noiseTechnique};
	}

	protected void restoreTechniques(DtExecutable exe) throws Exception
	{
		super.restoreTechniques(exe);
		// The noise technique is stored as a separate plugin and is restored only when the
		// executable has one under that name.
		if (exe.hasPlugin(NOISE_DOE_TECHNIQUE)) {
			setNoiseTechnique((DOETechnique) createTechnique(exe.getPlugin(NOISE_DOE_TECHNIQUE)));
		}
	}

	protected void restoreTechniques(RuntimeEnv env) throws Exception
	{
		super.restoreTechniques(env);
		Plugin plugin = null;
		try {
			// A missing plugin is not an error here; a plugin that is not a DOE technique is
			// ignored as well.
			plugin = env.getPlugin(NOISE_DOE_TECHNIQUE);
		} catch (RtException e) {
			// no noise technique
		}
		if (plugin instanceof DOETechnique) {
			setNoiseTechnique((DOETechnique) plugin);
		}
	}

	protected void techniqueSet() throws DesignDriverException
	{
		// Runs after the control technique changes: every control factor is pointed at it and the
		// control plan is dropped so its array is regenerated.
		for (Iterator it = getControlFactors().iterator(); it.hasNext();) {
			((Factor) it.next()).setTechnique((DOETechnique) technique);
		}
		controlPlan = null;
	}

	protected void parameterAdded(DesignParameter p) throws DesignDriverException
	{
		// A new control factor takes the control technique only when that is a DOE technique. A
		// new noise factor takes the noise technique, which getNoiseTechnique may create as the
		// default here. A signal factor just gets techniqueChanged.
		if (CONTROL_FACTOR.equals(p.getCategory()) && technique instanceof DOETechnique) {
			((Factor) p).setTechnique((DOETechnique) technique);
		} else if (NOISE_FACTOR.equals(p.getCategory()) && getNoiseTechnique() != null) {
			((Factor) p).setTechnique(noiseTechnique);
		} else if (p instanceof FactorImpl) {
			((FactorImpl) p).techniqueChanged();
		}
		// Any new parameter can change the shape of every array, so all three cached sub-plans are
		// dropped.
		controlPlan = null;
		noisePlan = null;
		signalPlan = null;
	}

	/**
	 * Restored control and noise factors get the techniques of their arrays.
	 */
	protected void afterRestore() throws DesignDriverException
	{
		super.afterRestore();
		// Restored factors are linked to the restored techniques here, because those techniques
		// may not yet exist when the factors are read back.
		for (Iterator it = getControlFactors().iterator(); it.hasNext();) {
			((Factor) it.next()).setTechnique((DOETechnique) technique);
		}
		for (Iterator it = getNoiseFactors().iterator(); it.hasNext();) {
			((Factor) it.next()).setTechnique(noiseTechnique);
		}
	}

	protected void parameterRemoved(DesignParameter p) throws DesignDriverException
	{
		// As when adding, removing any parameter invalidates all three cached sub-plans.
		controlPlan = null;
		noisePlan = null;
		signalPlan = null;
	}

	// ================================================================== factors and responses

	public Collection getControlFactors()
	{
		return getDesignParameters(CONTROL_FACTOR);
	}

	public Collection getNoiseFactors()
	{
		return getDesignParameters(NOISE_FACTOR);
	}

	public Collection getSignalFactor()
	{
		return getDesignParameters(SIGNAL_FACTOR);
	}

	public Collection getFactors()
	{
		// Order is control, then noise, then signal.
		ArrayList all = new ArrayList(getControlFactors());
		all.addAll(getNoiseFactors());
		all.addAll(getSignalFactor());
		return all;
	}

	public boolean hasControlNoise()
	{
		// True only when both an inner and an outer array have at least one factor.
		return !getControlFactors().isEmpty() && !getNoiseFactors().isEmpty();
	}

	public boolean isControlFactor(String factorName)
	{
		return getDesignParameter(CONTROL_FACTOR, factorName) != null;
	}

	public boolean isNoiseFactor(String factorName)
	{
		return getDesignParameter(NOISE_FACTOR, factorName) != null;
	}

	/**
	 * Adds a factor of the given kind: "Control Factor", "Noise Factor" or "Signal Factor".
	 */
	public Factor addFactor(String kind, String name) throws DesignDriverException
	{
		// An existing factor of that kind and name is returned rather than duplicated.
		Factor f = (Factor) getDesignParameter(kind, name);
		return f != null ? f : (Factor) addParameterByName(kind, name);
	}

	public Collection getResponses()
	{
		return getDesignParameters(RESPONSE);
	}

	public Response getResponse(String name)
	{
		return (Response) getDesignParameter(RESPONSE, name);
	}

	public Response addResponse(String name) throws DesignDriverException
	{
		Response r = getResponse(name);
		// As with factors, a second add of the same name returns the existing response.
		return r != null ? r : (Response) addParameterByName(RESPONSE, name);
	}

	public void removeResponse(String name) throws DesignDriverException
	{
		removeNamed(RESPONSE, name);
	}

	public Collection getStaticResponses() throws DesignDriverException
	{
		ArrayList list = new ArrayList();
		for (Iterator it = getResponses().iterator(); it.hasNext();) {
			// The cast holds because newDesignParameter creates every response as a
			// TaguchiResponseImpl.
			TaguchiResponseImpl r = (TaguchiResponseImpl) it.next();
			if (!r.isDynamic()) {
				list.add(r);
			}
		}
		return list;
	}

	public Collection getDynamicResponses() throws DesignDriverException
	{
		ArrayList list = new ArrayList();
		for (Iterator it = getResponses().iterator(); it.hasNext();) {
			TaguchiResponseImpl r = (TaguchiResponseImpl) it.next();
			if (r.isDynamic()) {
				list.add(r);
			}
		}
		return list;
	}

	// ================================================================== options

	public boolean isResponseConfirmationRequested() throws DesignDriverException
	{
		// Same list as the boolean options created in createExecutionOptions; one true option is
		// enough.
		String[] confirm = {OPTION_CONFIRM_SNRATIO, OPTION_CONFIRM_SENSITIVITY, OPTION_CONFIRM_MEAN,
			OPTION_CONFIRM_VARIANCE, OPTION_CONFIRM_LOSS, OPTION_CONFIRM_BETA1, OPTION_CONFIRM_BETA2, OPTION_CONFIRM_BETA3};
		for (int i = 0; i < confirm.length; i++) {
			if (optionBoolean(confirm[i], false)) {
				return true;
			}
		}
		return false;
	}

	public String getSystemType() throws DesignDriverException
	{
		return optionString(OPTION_SYSTEM_TYPE, OPTION_SYSTEM_TYPE_STATIC);
	}

	public void setSystemType(String systemType) throws DesignDriverException
	{
		// Only the static, dynamic and canonical dynamic types are accepted; anything else, null
		// included, throws before the option is written.
		if (!OPTION_SYSTEM_TYPE_STATIC.equals(systemType) && !OPTION_SYSTEM_TYPE_DYNAMIC.equals(systemType)
			&& !OPTION_SYSTEM_TYPE_DYNAMIC_CANONICAL.equals(systemType)) {
			throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a system type", systemType));
		}
		setExecutionOption(OPTION_SYSTEM_TYPE, systemType);
	}

	public boolean isStatic() throws DesignDriverException
	{
		// Both dynamic types count as not static, and that choice switches the measures, the
		// signal levels and the run count.
		return OPTION_SYSTEM_TYPE_STATIC.equals(getSystemType());
	}

	public boolean isCanonical3Noise() throws DesignDriverException
	{
		// The option defaults to the empty string here, so an unset option reads as false.
		return OPTION_CANONICAL_NOISE_APPROACH_3CONDITION.equals(optionString(OPTION_CANONICAL_NOISE_APPROACH, ""));
	}

	public String getCanonicalSNFormuation() throws DesignDriverException
	{
		return optionString(OPTION_CANONICAL_SN_APPROACH, OPTION_CANONICAL_SN_APPROACH_GENERIC);
	}

	// ================================================================== DOE plans

	/**
	 * Returns a DOE plan of the given technique with copies of the factors of a kind.
	 */
	private DOEPlanImpl buildDOEPlan(String kind, DOETechnique tech) throws DesignDriverException
	{
		// The sub-plan gets this plan's component and execution context and rebuilt factors with
		// each attribute cloned, so it holds its own factor objects rather than sharing this
		// plan's.
		DOEPlanImpl plan = new DOEPlanImpl(tech);
		plan.component = component;
		plan.executionContext = executionContext;
		for (Iterator it = getDesignParameters(kind).iterator(); it.hasNext();) {
			FactorImpl src = (FactorImpl) it.next();
			// A factor bound to a variable is rebuilt from its reference, and a named factor from
			// its name and type.
			FactorImpl f = src.getVariableReference() != null ? new FactorImpl(src.getVariableReference())
				: new FactorImpl(src.getName(), src.getType());
			for (Iterator at = src.getAttributes().iterator(); at.hasNext();) {
				f.getAttributes().add(((Attribute) at.next()).clone());
			}
			plan.addDesignParameter(f);
		}
		return plan;
	}

	public DOEPlan getControlDOEPlan() throws DesignDriverException
	{
		if (controlPlan == null) {
			// The inherited technique is cast to DOETechnique; checkTechniqueKind only lets DOE
			// techniques in.
			controlPlan = buildDOEPlan(CONTROL_FACTOR, (DOETechnique) getTechnique());
		}
		return controlPlan;
	}

	public DOEPlan getNoiseDOEPlan() throws DesignDriverException
	{
		if (noisePlan == null) {
			noisePlan = buildDOEPlan(NOISE_FACTOR, getNoiseTechnique());
		}
		return noisePlan;
	}

	/**
	 * Returns a DOE plan holding the signal factor; its levels are used as they are.
	 */
	public DOEPlan getSignalDOEPlan() throws DesignDriverException
	{
		if (signalPlan == null) {
			// Built with a null technique: the signal levels come from the factor values, not from
			// a generated design.
			signalPlan = buildDOEPlan(SIGNAL_FACTOR, null);
		}
		return signalPlan;
	}

	public DOEPlan getDOEPlan(String doeTechniqueName) throws DesignDriverException
	{
		// The slot name or the technique's own name is accepted. Control is checked first, so if
		// both techniques share a name, the control plan is returned.
		if (CONTROL_DOE_TECHNIQUE.equals(doeTechniqueName)
			|| (technique != null && technique.getName().equals(doeTechniqueName))) {
			return getControlDOEPlan();
		}
		if (NOISE_DOE_TECHNIQUE.equals(doeTechniqueName)
			|| (noiseTechnique != null && noiseTechnique.getName().equals(doeTechniqueName))) {
			return getNoiseDOEPlan();
		}
		throw new DesignDriverException(new IString(CLASS, -1, "The Taguchi plan has no DOE plan for {0}", doeTechniqueName));
	}

	public int getNumberOfExperiments(String techName) throws DesignDriverException
	{
		return getDOEPlan(techName).getNumberOfExperiments();
	}

	public int getEstimatedSubflowRuns() throws DesignDriverException
	{
		// An empty factor set counts as one design. For example, 9 control rows, 4 noise rows and
		// a dynamic signal with 3 levels give 9 * 4 * 3 = 108 subflow runs.
		int control = getControlFactors().isEmpty() ? 1 : getControlDOEPlan().getNumberOfExperiments();
		int noise = getNoiseFactors().isEmpty() ? 1 : getNoiseDOEPlan().getNumberOfExperiments();
		int signal = 1;
		Iterator it = getSignalFactor().iterator();
		// The signal factor only multiplies the runs in a dynamic system, and a factor with no
		// values still counts as one level.
		if (it.hasNext() && !isStatic()) {
			signal = Math.max(1, ((Factor) it.next()).getValuesArray().length);
		}
		return control * noise * signal;
	}

	public ValidationResult validatePlanForMEV() throws DesignDriverException
	{
		// Only the first problem found is reported; null means the plan can run.
		if (getControlFactors().isEmpty()) {
			return new ValidationResult(3, component, new IString(CLASS, -1, "The Taguchi plan has no control factors"));
		}
		if (getResponses().isEmpty()) {
			return new ValidationResult(3, component, new IString(CLASS, -1, "The Taguchi plan has no responses"));
		}
		if (!isStatic() && getSignalFactor().isEmpty()) {
			return new ValidationResult(3, component, new IString(CLASS, -1, "A dynamic Taguchi plan needs a signal factor"));
		}
		return null;
	}

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		ValidationResult r = validatePlanForMEV();
		if (r != null) {
			issues.add(r);
		}
	}

	// ================================================================== execution

	/**
	 * The inner, outer and signal arrays as they are run.
	 */
	private final class RunArrays
	{
		Factor[] control;
		String[][] controlRows;
		Factor[] noise;
		String[][] noiseRows;
		Factor signal;
		String[] signalLevels;
	}

	private RunArrays arrays() throws DesignDriverException
	{
		RunArrays a = new RunArrays();
		// Factor order here sets the column order: column i of each control or noise row belongs
		// to factor i of these arrays.
		a.control = (Factor[]) getControlFactors().toArray(new Factor[0]);
		a.controlRows = rowsOf(a.control.length == 0 ? null : getControlDOEPlan());
		a.noise = (Factor[]) getNoiseFactors().toArray(new Factor[0]);
		a.noiseRows = rowsOf(a.noise.length == 0 ? null : getNoiseDOEPlan());
		Iterator it = getSignalFactor().iterator();
		if (it.hasNext() && !isStatic()) {
			a.signal = (Factor) it.next();
			a.signalLevels = a.signal.getValuesArray();
		} else {
			// A static system, or one with no signal factor, gets one null level so the signal
			// loop still runs once per noise row, while signal stays null.
			a.signalLevels = new String[] {null};
		}
		return a;
	}

	private static String[][] rowsOf(DOEPlan plan) throws DesignDriverException
	{
		if (plan == null) {
			// No factors gives one empty row, so the caller's loops run exactly once.
			return new String[][] {new String[0]};
		}
		String[][] m = plan.getDesignMatrix();
		// The first row of the design matrix is dropped and the remaining rows are used as runs. A
		// matrix with fewer than one row would fail here.
		String[][] rows = new String[m.length - 1][];
		System.arraycopy(m, 1, rows, 0, rows.length);
		return rows;
	}

	protected void execute() throws RtException
	{
		try {
			RunArrays a = arrays();
			// Outputs are stored as "response:measure" columns, the same keys evaluateDesign
			// produces, for each measure of the current system type.
			TaguchiResponseImpl[] responses = (TaguchiResponseImpl[]) getResponses().toArray(new TaguchiResponseImpl[0]);
			ArrayList inputs = new ArrayList();
			for (int i = 0; i < a.control.length; i++) {
				inputs.add(a.control[i].getName());
			}
			ArrayList outputs = new ArrayList();
			String[] measures = measureNames();
			for (int r = 0; r < responses.length; r++) {
				for (int m = 0; m < measures.length; m++) {
					outputs.add(responses[r].getName() + ":" + measures[m]);
				}
			}
			planResults.setStoredInputs(inputs);
			planResults.setStoredOutputs(outputs);
			// One result row per control design.
			planResults.setResultSize(a.controlRows.length);
			double[][] sn = new double[a.controlRows.length][];
			for (int c = 0; c < a.controlRows.length; c++) {
				HashMap row = new HashMap();
				for (int i = 0; i < a.control.length; i++) {
					row.put(a.control[i].getName(), a.controlRows[c][i]);
				}
				HashMap metrics = evaluateDesign(a, a.controlRows[c], responses);
				row.putAll(metrics);
				sn[c] = new double[responses.length];
				for (int r = 0; r < responses.length; r++) {
					Double v = (Double) metrics.get(responses[r].getName() + ":" + SN_RATIO);
					// A missing S/N ratio becomes NaN, which makes findBestLevels skip the whole
					// control row.
					sn[c][r] = v == null ? Double.NaN : v.doubleValue();
				}
				((PlanResultsImpl) planResults).storeRow(row, false);
			}
			// Must follow the loop, because the best levels need the S/N ratio of every control
			// row.
			findBestLevels(a, sn);
			if (isResponseConfirmationRequested() && !bestLevels.isEmpty()) {
				// The design string is built in bestLevels order, which is control factor order,
				// as "A=1;B=2;" for performConfirmationRun to parse.
				StringBuffer design = new StringBuffer();
				for (Iterator it = bestLevels.keySet().iterator(); it.hasNext();) {
					Object name = it.next();
					design.append(name).append('=').append(bestLevels.get(name)).append(';');
				}
				for (int r = 0; r < responses.length; r++) {
					// Only responses with a non-empty confirm attribute get a confirmation run,
					// and results from all of them are collected in the confirmation map.
					String confirm = responses[r].getStringAttribute(TaguchiResponse.CONFIRM, "");
					if (confirm.length() > 0) {
						// with several responses the response name keeps their measures apart
						performConfirmationRun(runtimeEnv, design.toString(), responses[r], responses.length > 1
							? responses[r].getName() + ":" + TaguchiResponse.CONFIRM_BEST : TaguchiResponse.CONFIRM_BEST,
							confirmation);
					}
				}
			}
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "The Taguchi study failed"));
		}
	}

	private String[] measureNames() throws DesignDriverException
	{
		if (isStatic()) {
			return new String[] {SN_RATIO, MEAN, VARIANCE, LOSS};
		}
		return new String[] {SN_RATIO, SENSITIVITY, BETA, VARIANCE};
	}

	/**
	 * Runs one control design with every noise design and signal level and returns the measures
	 * of every response, keyed "response:measure".
	 */
	private HashMap evaluateDesign(RunArrays a, String[] controlValues, TaguchiResponseImpl[] responses)
		throws RtException, DesignDriverException
	{
		// One subflow run per noise row and signal level: 4 noise rows and 3 levels give 12 values
		// per response.
		int nRuns = a.noiseRows.length * a.signalLevels.length;
		double[][] y = new double[responses.length][nRuns];
		double[] m = new double[nRuns];
		int k = 0;
		for (int n = 0; n < a.noiseRows.length; n++) {
			for (int s = 0; s < a.signalLevels.length; s++) {
				ArrayList params = new ArrayList();
				ArrayList values = new ArrayList();
				for (int i = 0; i < a.control.length; i++) {
					params.add(a.control[i]);
					values.add(controlValues[i]);
				}
				for (int i = 0; i < a.noise.length; i++) {
					params.add(a.noise[i]);
					values.add(a.noiseRows[n][i]);
				}
				if (a.signal != null) {
					params.add(a.signal);
					values.add(a.signalLevels[s]);
					// Without a signal factor the entries of m stay 0, and only dynamicMeasures
					// reads them.
					m[k] = parse(a.signalLevels[s]);
				}
				// Every run passes all control values, then the noise row, then the signal level,
				// as parallel parameter and value arrays.
				SubflowResults res = runDesign((DesignParameter[]) params.toArray(new DesignParameter[0]), values.toArray());
				double[] outs = readOutputs(res, responses);
				for (int r = 0; r < responses.length; r++) {
					y[r][k] = outs[r];
				}
				k++;
			}
		}
		HashMap metrics = new HashMap();
		for (int r = 0; r < responses.length; r++) {
			String name = responses[r].getName();
			if (isStatic()) {
				double[] st = staticMeasures(responses[r], y[r]);
				metrics.put(name + ":" + SN_RATIO, Double.valueOf(st[0]));
				metrics.put(name + ":" + MEAN, Double.valueOf(st[1]));
				metrics.put(name + ":" + VARIANCE, Double.valueOf(st[2]));
				metrics.put(name + ":" + LOSS, Double.valueOf(st[3]));
			} else {
				double[] dyn = dynamicMeasures(m, y[r]);
				metrics.put(name + ":" + SN_RATIO, Double.valueOf(dyn[0]));
				metrics.put(name + ":" + SENSITIVITY, Double.valueOf(dyn[1]));
				metrics.put(name + ":" + BETA, Double.valueOf(dyn[2]));
				metrics.put(name + ":" + VARIANCE, Double.valueOf(dyn[3]));
			}
		}
		return metrics;
	}

	private static double parse(String text)
	{
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			// Any text that is not a number, null included, becomes NaN, and dynamicMeasures skips
			// those runs.
			return Double.NaN;
		}
	}

	/**
	 * Returns {S/N ratio, mean, variance, loss} of the values of a static response:
	 * nominal-is-best 10 log10(mean^2 / variance), zero-nominal -10 log10(variance),
	 * lower-is-better -10 log10(mean of y^2), higher-is-better -10 log10(mean of 1/y^2); the loss
	 * is the loss constant times the mean squared deviation from the target (0 for
	 * lower-is-better, the mean squared 1/y for higher-is-better).
	 */
	static double[] staticMeasures(TaguchiResponseImpl response, double[] y) throws DesignDriverException
	{
		int n = 0;
		double sum = 0.0;
		double sumSq = 0.0;
		double sumInvSq = 0.0;
		for (int i = 0; i < y.length; i++) {
			// Failed runs reported as NaN are left out of every sum, so n counts only usable
			// values.
			if (Double.isNaN(y[i])) {
				continue;
			}
			n++;
			sum += y[i];
			sumSq += y[i] * y[i];
			sumInvSq += 1.0 / (y[i] * y[i]);
		}
		// No usable value leaves every measure undefined.
		if (n == 0) {
			return new double[] {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
		}
		double mean = sum / n;
		// Sample variance with n - 1. For y = {2, 4}: mean 3, sumSq 20, var = (20 - 2*9) / 1 = 2.
		// A single value gives variance 0.
		double var = n > 1 ? (sumSq - n * mean * mean) / (n - 1) : 0.0;
		// The sum-of-squares form can round to a small negative value, which is clamped to 0.
		if (var < 0.0) {
			var = 0.0;
		}
		String type = response.getResponseType();
		double k = response.getResponseLossConstant();
		double target = response.getResponseTarget();
		double sn;
		double loss;
		if (TaguchiResponse.TYPE_LOWER.equals(type)) {
			// For y = {2, 4}: lower-is-better gives -10 log10(20 / 2) = -10 dB, and
			// higher-is-better gives -10 log10((0.25 + 0.0625) / 2) ≈ 8.06 dB.
			sn = -10.0 * Math.log10(sumSq / n);
			loss = k * sumSq / n;
		} else if (TaguchiResponse.TYPE_HIGHER.equals(type)) {
			sn = -10.0 * Math.log10(sumInvSq / n);
			loss = k * sumInvSq / n;
		} else if (TaguchiResponse.TYPE_ZERO_NOMINAL.equals(type)) {
			sn = -10.0 * Math.log10(var);
			loss = k * (var + mean * mean);
		} else {
			// Nominal-is-best is the fallback for any other type string. For y = {2, 4}: 10
			// log10(9 / 2) ≈ 6.53 dB.
			sn = 10.0 * Math.log10(mean * mean / var);
			// With no target set (NaN), the mean is its own target, so the loss is k times the
			// variance alone, 2k in the example.
			double t = Double.isNaN(target) ? mean : target;
			loss = k * (var + (mean - t) * (mean - t));
		}
		return new double[] {sn, mean, var, loss};
	}

	/**
	 * Returns {S/N ratio, sensitivity, slope, error variance} of a dynamic response for the
	 * zero-point proportional equation y = beta * M: beta = sum(M y) / sum(M^2), error variance
	 * sum((y - beta M)^2) / (n - 1), S/N 10 log10(beta^2 / variance), sensitivity 10 log10(beta^2).
	 */
	static double[] dynamicMeasures(double[] m, double[] y)
	{
		double smy = 0.0;
		double smm = 0.0;
		int n = 0;
		for (int i = 0; i < y.length; i++) {
			// A run is skipped if its response or its signal level is NaN, so both arrays must
			// have the same length.
			if (Double.isNaN(y[i]) || Double.isNaN(m[i])) {
				continue;
			}
			smy += m[i] * y[i];
			smm += m[i] * m[i];
			n++;
		}
		// At least two points and a non-zero signal are needed for a slope and an error variance
		// with n - 1 in the denominator.
		if (n < 2 || smm == 0.0) {
			return new double[] {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
		}
		// For m = {1, 2}, y = {2, 4.2}: smy = 10.4, smm = 5, so beta = 2.08 and the residuals are
		// -0.08 and 0.04.
		double beta = smy / smm;
		double se = 0.0;
		for (int i = 0; i < y.length; i++) {
			if (!Double.isNaN(y[i]) && !Double.isNaN(m[i])) {
				double d = y[i] - beta * m[i];
				se += d * d;
			}
		}
		// In the example se = 0.008 and var = 0.008, giving S/N = 10 log10(4.3264 / 0.008) ≈ 27.33
		// dB and sensitivity ≈ 6.36 dB.
		double var = se / (n - 1);
		return new double[] {10.0 * Math.log10(beta * beta / var), 10.0 * Math.log10(beta * beta), beta, var};
	}

	/**
	 * For every control factor, takes the level whose control designs have the highest mean S/N
	 * ratio, summed over the responses.
	 */
	private void findBestLevels(RunArrays a, double[][] sn)
	{
		bestLevels.clear();
		for (int f = 0; f < a.control.length; f++) {
			LinkedHashMap sums = new LinkedHashMap();
			LinkedHashMap counts = new LinkedHashMap();
			for (int c = 0; c < a.controlRows.length; c++) {
				double total = 0.0;
				for (int r = 0; r < sn[c].length; r++) {
					total += sn[c][r];
				}
				// A NaN S/N for any response makes the total NaN, so that control row is left out
				// of every factor's level means.
				if (Double.isNaN(total)) {
					continue;
				}
				String level = a.controlRows[c][f];
				Double s = (Double) sums.get(level);
				// Sums and counts are keyed by the level text. Levels appear in the order of their
				// first row, and a level whose rows are all skipped gets no entry.
				sums.put(level, Double.valueOf((s == null ? 0.0 : s.doubleValue()) + total));
				Integer n = (Integer) counts.get(level);
				counts.put(level, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
			}
			String best = null;
			double bestMean = Double.NEGATIVE_INFINITY;
			for (Iterator it = sums.keySet().iterator(); it.hasNext();) {
				String level = (String) it.next();
				double mean = ((Double) sums.get(level)).doubleValue() / ((Integer) counts.get(level)).intValue();
				// Strict comparison: a tie keeps the level met first. Level 1 with totals 10 and
				// 12 (mean 11) loses to level 2 with 8 and 20 (mean 14).
				if (mean > bestMean) {
					bestMean = mean;
					best = level;
				}
			}
			// A factor whose rows were all skipped gets no best level, and confirmation then fails
			// on that factor.
			if (best != null) {
				bestLevels.put(a.control[f].getName(), best);
			}
		}
		// The final point gets a copy, so later clears of bestLevels do not change results already
		// stored.
		planResults.setFinalPoint(new LinkedHashMap(bestLevels));
	}

	/**
	 * Returns the best level of every control factor, by name.
	 */
	public HashMap getBestLevels()
	{
		// A copy, so callers cannot change the plan's best levels.
		return new HashMap(bestLevels);
	}

	/**
	 * Runs the control design "name=value;name=value" with every noise design (and signal level)
	 * and puts its measures of the response into the results, keyed "propertyId:measure".
	 */
	public void performConfirmationRun(RuntimeEnv parentEnv, String design, TaguchiResponse response,
		String propertyId, HashMap results) throws RtException
	{
		// The parent environment is adopted only when this plan has neither an environment nor an
		// executor of its own.
		if (parentEnv != null && runtimeEnv == null && executor == null) {
			runtimeEnv = parentEnv;
		}
		try {
			RunArrays a = arrays();
			String[] values = new String[a.control.length];
			StringTokenizer tok = new StringTokenizer(design, ";");
			HashMap given = new HashMap();
			while (tok.hasMoreTokens()) {
				String pair = tok.nextToken();
				int eq = pair.indexOf('=');
				// Pairs without '=' or with an empty name are ignored; names and values are
				// trimmed, and a later pair with the same name overwrites an earlier one.
				if (eq > 0) {
					given.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
			for (int i = 0; i < a.control.length; i++) {
				Object v = given.get(a.control[i].getName());
				// Every control factor needs a value; names that are not control factors are
				// ignored.
				if (v == null) {
					throw new RtException(new IString(CLASS, -1, "The confirmation design gives no value for {0}",
						a.control[i].getName()));
				}
				values[i] = v.toString();
			}
			// Uses the same noise rows and signal levels as the main study, so the confirmation
			// measures are comparable to the stored rows.
			HashMap metrics = evaluateDesign(a, values, new TaguchiResponseImpl[] {(TaguchiResponseImpl) response});
			for (Iterator it = metrics.entrySet().iterator(); it.hasNext();) {
				java.util.Map.Entry e = (java.util.Map.Entry) it.next();
				String key = (String) e.getKey();
				// The response name is stripped from each "response:measure" key, so "R:SN" with
				// propertyId "P" is stored as "P:SN".
				results.put(propertyId + ":" + key.substring(key.lastIndexOf(':') + 1), e.getValue());
			}
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "The confirmation run failed"));
		}
	}

	/**
	 * Results with the best levels and the confirmation after the runs.
	 */
	protected PlanResults createPlanResults()
	{
		// Each new results object starts a fresh confirmation map; the anonymous subclass reads
		// the outer fields when asked, so it sees values set after creation.
		confirmation = new HashMap();
		return new PlanResultsImpl(this)
		{
			protected void appendSummaryFooter(StringBuffer buf)
			{
				// Best levels are listed in control factor order; the confirmation map is a
				// HashMap, so its rows come in no set order.
				if (!bestLevels.isEmpty()) {
					buf.append("<p><b><u>").append(ResMgr.getMessage(CLASS, -1, "Best levels:")).append("</u></b><table>");
					for (Iterator it = bestLevels.keySet().iterator(); it.hasNext();) {
						Object name = it.next();
						buf.append("<tr><td>").append(html(String.valueOf(name))).append("</td><td>= ")
							.append(html(String.valueOf(bestLevels.get(name)))).append("</td></tr>");
					}
					buf.append("</table>");
				}
				if (!confirmation.isEmpty()) {
					buf.append("<p><b><u>").append(ResMgr.getMessage(CLASS, -1, "Confirmation run:")).append("</u></b><table>");
					for (Iterator it = confirmation.keySet().iterator(); it.hasNext();) {
						Object key = it.next();
						buf.append("<tr><td>").append(html(String.valueOf(key))).append("</td><td>= ")
							.append(format(((Double) confirmation.get(key)).doubleValue())).append("</td></tr>");
					}
					buf.append("</table>");
				}
			}

			public HashMap getResultParameterHash() throws DesignDriverException
			{
				HashMap hash = super.getResultParameterHash();
				// A copy of the confirmation measures is handed out under its own key beside the
				// inherited result parameters.
				hash.put(EXECUTE_CONFIRMATION, new HashMap(confirmation));
				return hash;
			}
		};
	}
}
