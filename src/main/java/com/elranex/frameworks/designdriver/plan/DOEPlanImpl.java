/*
 * Keeps a plan's factors and responses, builds a design matrix from its DOE technique, and runs or
 * reads one experiment per matrix row. Factors and responses are held by the superclass under the
 * FACTOR and RESPONSE categories, and this class hooks their add, remove and change callbacks to
 * drop the cached matrix. The matrix is built lazily and cached in matrix and template; adding or
 * removing a parameter, setting a technique or updating baselines drops the cache and the plan
 * results with it. The loading flag stops these drops while a stored set-up is restored. execute
 * regenerates the matrix and sizes the plan results, then either reads the responses from a file
 * or submits the rows in blocks, applies the failed runs policy, and stores the results in row
 * order before the optional data file is written.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.IntegerArrayList;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.parameters.FactorImpl;
import com.elranex.frameworks.designdriver.parameters.ResponseImpl;
import com.elranex.frameworks.designdriver.utils.DesignMatrix;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.exceptions.TechniqueException;
import com.elranex.sdk.designdriver.parameters.Attribute;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeEvent;
import com.elranex.sdk.designdriver.parameters.DesignParameterChangeListener;
import com.elranex.sdk.designdriver.parameters.DesignParameterSetChangeEvent;
import com.elranex.sdk.designdriver.parameters.Factor;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.DOEPlan;
import com.elranex.sdk.designdriver.plan.PlanChangeEvent;
import com.elranex.sdk.designdriver.techniques.DOETechnique;
import com.elranex.sdk.designdriver.techniques.DesignTechnique;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.AssocParm;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtExecutable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtSubflowFailedException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A design of experiments: the DOE technique gives the design matrix (one column per factor,
 * one row per experiment), and every row is run on the subflow; the responses of each run are
 * kept in the plan results.
 * <p>
 * Options decide how runs are made: in parallel blocks, in random order, skipping listed runs,
 * what to do with failed runs (ignore, fail, retry, or retry moved towards the baselines), and
 * whether responses are read from a file instead of run, or written to one.
 */
public class DOEPlanImpl extends AbstractPlan implements DOEPlan, DesignParameterChangeListener
{
	/**
	 * Owner class for the localized messages and log entries built with IString here.
	 */
	private static final transient Class CLASS = DOEPlanImpl.class;

	/**
	 * Fixed order of the categories; restoreAttributes walks factors before responses in this
	 * order.
	 */
	private static final String[] CATEGORIES = {FACTOR, RESPONSE};

	/** the design matrix, column names in row 0; null until generated */
	private String[][] matrix;
	/**
	 * Level-number template the matrix rows were derived from, kept for getDesignMatrixTemplate;
	 * null when the technique gave values directly, and always reset together with matrix.
	 */
	private int[][] template;

	public DOEPlanImpl() throws DesignDriverException
	{
		super();
		initialize();
	}

	public DOEPlanImpl(DtComponent component) throws DesignDriverException
	{
		super();
		initialize(component);
	}

	public DOEPlanImpl(DtComponent component, DtExecutable executable, DtAggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		initialize(component, executable, aggregate);
	}

	public DOEPlanImpl(RuntimeEnv env) throws DesignDriverException
	{
		super();
		initialize(env);
	}

	/**
	 * Creates a plan on a given technique.
	 */
	public DOEPlanImpl(DOETechnique technique) throws DesignDriverException
	{
		super();
		// Registers the DOE options with their defaults before a technique or any parameter is
		// set.
		createExecutionOptions();
		// A null technique leaves the plan without one, so generateDesignMatrix will throw until
		// one is set.
		if (technique != null) {
			setTechnique(technique);
		}
	}

	/**
	 * Creates a plan on the technique of a plugin, with the inputs as factors and the outputs as
	 * responses; the aggregate, when it holds a stored plan, gives their attributes and the
	 * options.
	 */
	public DOEPlanImpl(DtPlugin pluginSpec, AssocList inputs, AssocList outputs, AggregateVariable aggregate)
		throws DesignDriverException
	{
		super();
		createExecutionOptions();
		if (pluginSpec != null) {
			setTechnique(createTechnique(pluginSpec));
		}
		// Inputs become factors and outputs become responses; a null list adds nothing.
		addAssociated(inputs, outputs, null);
		if (aggregate != null) {
			// Runs after the parameters exist, because stored attributes are only applied to
			// parameters already in the plan.
			restoreAttributes(aggregate, null);
		}
	}

	/**
	 * Creates a plan on a technique with the inputs as factors and the outputs as responses,
	 * looked up in the context when one is given.
	 */
	public DOEPlanImpl(DOETechnique technique, AssocList inputs, AssocList outputs, AggregateVariable aggregate,
		Context context) throws DesignDriverException
	{
		super();
		createExecutionOptions();
		executionContext = context;
		if (technique != null) {
			setTechnique(technique);
		}
		addAssociated(inputs, outputs, context);
		if (aggregate != null) {
			restoreAttributes(aggregate, context);
		}
	}

	private void addAssociated(AssocList inputs, AssocList outputs, Context context) throws DesignDriverException
	{
		try {
			addAssociated(inputs, FACTOR, context);
			addAssociated(outputs, RESPONSE, context);
		} catch (DesignDriverException e) {
			// Rethrown as it is, so only the other IExceptions get wrapped with the plan message.
			throw e;
		} catch (IException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not take the parameters of the DOE plan"));
		}
	}

	/**
	 * Each associated parameter becomes a new parameter of the category; if one with the same name
	 * is already there, the new one is dropped, so the first one wins.
	 */
	private void addAssociated(AssocList list, String category, Context context) throws IException
	{
		if (list == null) {
			return;
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			AssocParm parm = (AssocParm) it.next();
			DesignParameterImpl p = newDesignParameter(category, null, null);
			// The parameter is linked to this plan before it restores itself from the associated
			// parameter.
			p.setPlan(this);
			p.restore(parm, context);
			if (getDesignParameter(category, p.getName()) == null) {
				addDesignParameter(p);
			}
		}
	}

	/**
	 * Takes the attributes and options of a plan stored in the aggregate for the parameters the
	 * plan has, keeping the parameters themselves.
	 */
	private void restoreAttributes(AggregateVariable aggregate, Context context) throws DesignDriverException
	{
		try {
			// While loading is true, added or changed parameters do not clear the matrix; the
			// finally block resets it even when restoring fails.
			loading = true;
			if (aggregate.hasMember(EXECUTION_OPTIONS)) {
				// Options are read even when the aggregate holds no design parameters.
				readExecutionOptions(aggregate.getAggregateMember(EXECUTION_OPTIONS));
			}
			if (!aggregate.hasMember(DESIGN_PARAMETERS)) {
				// Returning here still runs the finally block, but afterRestore below is skipped,
				// so no listeners are reattached.
				return;
			}
			AggregateVariable dps = aggregate.getAggregateMember(DESIGN_PARAMETERS);
			for (int c = 0; c < CATEGORIES.length; c++) {
				if (!dps.hasMember(CATEGORIES[c])) {
					continue;
				}
				AggregateVariable cat = dps.getAggregateMember(CATEGORIES[c]);
				for (Iterator it = cat.getMemberList().iterator(); it.hasNext();) {
					Object record = it.next();
					if (!(record instanceof AggregateVariable)) {
						continue;
					}
					// The record names the parameter it belongs to; records whose parameter is not
					// in this category of the plan are skipped.
					String path = DesignParameterImpl.readString((AggregateVariable) record, DesignParameterImpl.RECORD_PARAMETER, null);
					DesignParameter p = getDesignParameter(CATEGORIES[c], path);
					if (p instanceof DesignParameterImpl) {
						// The current variable reference is saved and set back after the restore,
						// so the plan keeps its own binding whatever the record sets.
						VariableReference ref = p.getVariableReference();
						((DesignParameterImpl) p).restore((AggregateVariable) record, context);
						if (ref != null) {
							p.setVariableReference(ref);
						}
					}
				}
			}
		} catch (DesignDriverException e) {
			throw e;
		} catch (Exception e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not restore the DOE set-up"));
		} finally {
			loading = false;
		}
		// Reached only when the restore succeeded and the aggregate had design parameters.
		afterRestore();
	}

	// ================================================================== plan kind

	protected String[] getCategories()
	{
		return CATEGORIES;
	}

	/**
	 * Only factors are inputs; responses are outputs.
	 */
	protected String[] getInputCategories()
	{
		return new String[] {FACTOR};
	}

	public String[] getTechniqueTypes() throws TechniqueException
	{
		return new String[] {DOETechnique.TYPE_NAME};
	}

	public String getDefaultTechniqueName()
	{
		return DOETechnique.DEFAULT_TECHNIQUE_NAME;
	}

	public String getDescription()
	{
		return ResMgr.getMessage(CLASS, -1, "Design of Experiments");
	}

	/**
	 * Builds a factor or response bound to the reference when one is given, else a named one
	 * without a variable; any other category throws.
	 */
	protected DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		if (FACTOR.equals(category)) {
			return ref != null ? new FactorImpl(ref) : new FactorImpl(name, null);
		} else if (RESPONSE.equals(category)) {
			return ref != null ? new ResponseImpl(ref) : new ResponseImpl(name, null);
		}
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a category of a DOE plan", category));
	}

	protected void checkTechniqueKind(DesignTechnique tech) throws DesignDriverException
	{
		// Keeps the plan on DOE techniques only; others are rejected with their name.
		if (!(tech instanceof DOETechnique)) {
			throw new DesignDriverException(new IString(CLASS, -1, "{0} is not a DOE technique", tech.getName()));
		}
	}

	protected void createExecutionOptions() throws DesignDriverException
	{
		super.createExecutionOptions();
		// A parallel size of 0 means all runs go in one block when running in parallel (see
		// execute).
		addOption(OPTION_PARALLEL_SIZE, "com.elranex.datatype.Integer", Integer.valueOf(0));
		addOption(OPTION_READ_RESPONSES, "com.elranex.datatype.Bool", Boolean.FALSE);
		addOption(OPTION_RESPONSES_FILE, "com.elranex.datatype.String", "");
		addOption(OPTION_UPDATE_BASELINES, "com.elranex.datatype.Bool", Boolean.FALSE);
		addOption(OPTION_SKIPPED_RUNS, "com.elranex.datatype.String", "");
		// By default failed runs are ignored; retries default to 1 and the move towards the
		// baselines to 10 percent.
		addOption(OPTION_FAILED_RUNS_POLICY, "com.elranex.datatype.Integer", Integer.valueOf(FAILED_RUNS_IGNORE));
		addOption(OPTION_RETRY_NUMBER, "com.elranex.datatype.Integer", Integer.valueOf(1));
		addOption(OPTION_REPLACE_PCT, "com.elranex.datatype.Real", Double.valueOf(10.0));
		addOption(OPTION_RANDOMIZE, "com.elranex.datatype.Bool", Boolean.FALSE);
		addOption(OPTION_WRITE_DATA, "com.elranex.datatype.Bool", Boolean.FALSE);
		addOption(OPTION_WRITE_DATA_FILE, "com.elranex.datatype.String", "");
		addOption(OPTION_STATISTICS, "com.elranex.datatype.Bool", Boolean.TRUE);
	}

	protected void techniqueSet() throws DesignDriverException
	{
		// A new technique makes the cached matrix and the results stale.
		clearDesignMatrix();
	}

	public DOETechnique getDOETechnique()
	{
		return (DOETechnique) getTechnique();
	}

	// ================================================================== factors

	public Factor addFactor(VariableReference fb) throws DesignDriverException
	{
		// A null reference adds nothing; a variable that is already a factor returns that factor
		// instead of adding it twice.
		if (fb == null) {
			return null;
		}
		if (isFactor(fb)) {
			return (Factor) getDesignParameter(FACTOR, fb);
		}
		return (Factor) addParameterByReference(FACTOR, fb, null);
	}

	public void addFactor(Factor f) throws DesignDriverException
	{
		addDesignParameter(f);
	}

	public Factor addFactor(String name) throws DesignDriverException
	{
		Factor f = getFactor(name);
		// An existing factor of that name is returned, not duplicated.
		return f != null ? f : (Factor) addParameterByName(FACTOR, name);
	}

	public void addFactors(Collection c) throws DesignDriverException
	{
		addDesignParameters(FACTOR, c);
	}

	public void removeFactors() throws DesignDriverException
	{
		removeDesignParameters(FACTOR);
	}

	public void removeFactor(VariableReference fb) throws DesignDriverException
	{
		removeReferenced(FACTOR, fb);
	}

	public void removeFactor(String fname) throws DesignDriverException
	{
		removeNamed(FACTOR, fname);
	}

	public void removeFactor(Factor fb) throws DesignDriverException
	{
		removeDesignParameter(fb);
	}

	public boolean isFactor(VariableReference fb) throws DesignDriverException
	{
		return isDesignParameter(FACTOR, fb);
	}

	public Collection getFactors()
	{
		return getDesignParameters(FACTOR);
	}

	public Factor getFactor(String fname)
	{
		return (Factor) getDesignParameter(FACTOR, fname);
	}

	/**
	 * Only factors get this plan as a change listener and, when they have no technique, the plan's
	 * DOE technique; responses are added without either.
	 */
	protected void parameterAdded(DesignParameter p) throws DesignDriverException
	{
		if (p instanceof Factor) {
			p.addDesignParameterChangeListener(this);
			if (((Factor) p).getTechnique() == null && getTechnique() instanceof DOETechnique) {
				((Factor) p).setTechnique((DOETechnique) getTechnique());
			}
		}
		// During a restore the matrix is kept; otherwise a new parameter drops the matrix and
		// results.
		if (!loading) {
			clearDesignMatrix();
		}
	}

	/**
	 * Restored factors tell the plan about their changes like added ones.
	 */
	protected void afterRestore() throws DesignDriverException
	{
		super.afterRestore();
		// Each restored factor gets this plan as a listener, so later changes to it reset the
		// matrix.
		for (Iterator it = getFactors().iterator(); it.hasNext();) {
			((Factor) it.next()).addDesignParameterChangeListener(this);
		}
	}

	protected void parameterRemoved(DesignParameter p) throws DesignDriverException
	{
		if (p instanceof Factor) {
			p.removeDesignParameterChangeListener(this);
		}
		if (!loading) {
			clearDesignMatrix();
		}
	}

	/**
	 * A factor change drops the matrix and template but, unlike clearDesignMatrix, keeps the plan
	 * results.
	 */
	public void designParameterChanged(DesignParameterChangeEvent evt)
	{
		// a changed factor gives a new matrix
		if (!loading && evt.getDesignParameter() instanceof Factor) {
			matrix = null;
			template = null;
		}
	}

	public void designParameterSetChanged(DesignParameterSetChangeEvent evt) throws DesignDriverException
	{
		if (!loading) {
			clearDesignMatrix();
		}
	}

	/**
	 * Sets each factor's baseline attribute to the current value of its variable; factors without
	 * a baseline attribute or a variable are skipped, and a null value keeps the old baseline.
	 */
	public void updateFactorBaselines() throws DesignDriverException
	{
		for (Iterator it = getFactors().iterator(); it.hasNext();) {
			Factor f = (Factor) it.next();
			if (!f.hasAttribute(Factor.ATTRIBUTE_BASELINE) || f.getVariableReference() == null) {
				continue;
			}
			try {
				Value val = f.getVariableReference().getValueObj();
				if (val != null) {
					f.setAttributeValue(Factor.ATTRIBUTE_BASELINE, val);
				}
			} catch (VariableException e) {
				throw new DesignDriverException(e, new IString(CLASS, -1,
					"Could not update the baseline of factor \"{0}\"", f.getName()));
			}
		}
		// Matrix and results are dropped once all baselines are updated.
		clearDesignMatrix();
	}

	// ================================================================== responses

	public Response addResponse(VariableReference rb) throws DesignDriverException
	{
		if (rb == null) {
			return null;
		}
		if (isResponse(rb)) {
			return (Response) getDesignParameter(RESPONSE, rb);
		}
		return (Response) addParameterByReference(RESPONSE, rb, null);
	}

	public void addResponse(Response r) throws DesignDriverException
	{
		addDesignParameter(r);
	}

	public Response addResponse(String name) throws DesignDriverException
	{
		Response r = getResponse(name);
		return r != null ? r : (Response) addParameterByName(RESPONSE, name);
	}

	public void addResponses(Collection c) throws DesignDriverException
	{
		addDesignParameters(RESPONSE, c);
	}

	public void removeResponses() throws DesignDriverException
	{
		removeDesignParameters(RESPONSE);
	}

	public void removeResponse(VariableReference rb) throws DesignDriverException
	{
		removeReferenced(RESPONSE, rb);
	}

	public void removeResponse(Response r) throws DesignDriverException
	{
		removeDesignParameter(r);
	}

	public void removeResponse(String response) throws DesignDriverException
	{
		removeNamed(RESPONSE, response);
	}

	public boolean isResponse(VariableReference rb) throws DesignDriverException
	{
		return isDesignParameter(RESPONSE, rb);
	}

	public Collection getResponses()
	{
		return getDesignParameters(RESPONSE);
	}

	public Response getResponse(String name)
	{
		return (Response) getDesignParameter(RESPONSE, name);
	}

	/**
	 * Collects the attributes of all responses, unique by name; the first response holding a name
	 * gives the attribute and its position in the list.
	 */
	public ArrayList getResponseAttributes() throws DesignDriverException
	{
		ArrayList attrs = new ArrayList();
		ArrayList names = new ArrayList();
		for (Iterator it = getResponses().iterator(); it.hasNext();) {
			for (Iterator at = ((Response) it.next()).getAttributes().iterator(); at.hasNext();) {
				Attribute attr = (Attribute) at.next();
				if (!names.contains(attr.getName())) {
					names.add(attr.getName());
					attrs.add(attr);
				}
			}
		}
		return attrs;
	}

	// ================================================================== design matrix

	/**
	 * Generates the design matrix with the technique: its values directly when the technique
	 * generates values (or gives no template), otherwise its template of level numbers, which
	 * are turned into the factor values. A stored matrix of the technique is used as it is.
	 */
	public void generateDesignMatrix() throws DesignDriverException
	{
		DOETechnique tech = getDOETechnique();
		if (tech == null) {
			throw new DesignDriverException(new IString(CLASS, -1, "The DOE plan has no technique"));
		}
		// The order of the factors fixes the column order of the matrix and of its header row.
		Factor[] factors = (Factor[]) getFactors().toArray(new Factor[0]);
		String[] names = new String[factors.length];
		for (int i = 0; i < factors.length; i++) {
			names[i] = factors[i].getName();
		}
		// Maps factor i to a column of the technique's matrix or template; see pick.
		int[] assign = tech.getFactorAssignments();
		String[][] rows;
		int[][] tmpl = null;
		// Precedence: a stored matrix, then a stored template, then generated values, then a
		// generated template, and generated values again when the technique gives no template.
		if (tech.hasStoredMatrix() && tech.getStoredMatrix() != null) {
			rows = pick(tech.getStoredMatrix(), assign, factors.length);
		} else if (tech.hasStoredMatrix() && tech.getStoredMatrixTemplate() != null) {
			tmpl = tech.getStoredMatrixTemplate();
			rows = levelsToValues(tmpl, assign, factors, tech);
		} else if (tech.generatesValues()) {
			rows = pick(tech.generateDesignMatrix(), assign, factors.length);
		} else {
			tmpl = tech.generateDesignMatrixTemplate();
			if (tmpl != null) {
				rows = levelsToValues(tmpl, assign, factors, tech);
			} else {
				rows = pick(tech.generateDesignMatrix(), assign, factors.length);
			}
		}
		// A technique that returns no matrix or template in the chosen branch ends up here.
		if (rows == null) {
			throw new DesignDriverException(new IString(CLASS, -1,
				"DOE technique {0} gave no design matrix", tech.getName()));
		}
		// Row 0 holds the factor names and rows 1 to n the experiments, e.g. 8 experiments give 9
		// rows.
		String[][] m = new String[rows.length + 1][];
		m[0] = names;
		System.arraycopy(rows, 0, m, 1, rows.length);
		matrix = m;
		template = tmpl;
		firePlanChange(new PlanChangeEvent(this, PlanChangeEvent.PARAMETER_LIST_CHANGED, null));
	}

	/**
	 * Takes the factor columns of the rows, by the assignments (factor i is column assign[i]).
	 */
	private static String[][] pick(String[][] rows, int[] assign, int numFactors)
	{
		// For a missing assignment factor f takes column f, and a column outside the row gives
		// "NA", e.g. assign {2, 0} on row {"a", "b", "c"} gives {"c", "a"}.
		if (rows == null) {
			return null;
		}
		String[][] result = new String[rows.length][numFactors];
		for (int r = 0; r < rows.length; r++) {
			for (int f = 0; f < numFactors; f++) {
				int col = assign != null && f < assign.length ? assign[f] : f;
				result[r][f] = col >= 0 && col < rows[r].length ? rows[r][col] : "NA";
			}
		}
		return result;
	}

	/**
	 * Turns level numbers into factor values. Levels are numbered from the technique's level
	 * start, or stand for the positions of the technique's level keys.
	 */
	private static String[][] levelsToValues(int[][] tmpl, int[] assign, Factor[] factors, DOETechnique tech)
		throws DesignDriverException
	{
		// Example: with level start 1, level 2 maps to position 1, the factor's second value; with
		// level keys {1, 3}, level 3 maps to position 1 too, since keys are matched by position.
		int start = tech.getFactorLevelStart();
		int[] keys = tech.getFactorLevelKeys();
		String[][] values = new String[factors.length][];
		for (int f = 0; f < factors.length; f++) {
			values[f] = factors[f].getValuesArray();
		}
		String[][] rows = new String[tmpl.length][factors.length];
		for (int r = 0; r < tmpl.length; r++) {
			for (int f = 0; f < factors.length; f++) {
				int col = assign != null && f < assign.length ? assign[f] : f;
				// A missing column or a negative level gives "NA" for that cell instead of a
				// value.
				if (col < 0 || col >= tmpl[r].length || tmpl[r][col] < 0) {
					rows[r][f] = "NA";
					continue;
				}
				int level = tmpl[r][col];
				int pos = level - start;
				if (keys != null) {
					pos = -1;
					for (int k = 0; k < keys.length; k++) {
						if (keys[k] == level) {
							pos = k;
							break;
						}
					}
				}
				// A level that maps outside the factor's values array stops the generation with an
				// error naming the factor and its level count.
				if (pos < 0 || pos >= values[f].length) {
					throw new DesignDriverException(new IString(CLASS, -1,
						"Level {0} of factor \"{1}\" is not among its {2} levels", Integer.toString(level),
						factors[f].getName(), Integer.toString(values[f].length)));
				}
				rows[r][f] = values[f][pos];
			}
		}
		return rows;
	}

	/**
	 * Generates only when nothing is cached; callers below rely on matrix being set afterwards.
	 */
	public void populateDesignMatrix() throws DesignDriverException
	{
		if (matrix == null) {
			generateDesignMatrix();
		}
	}

	public void stopMatrixGeneration()
	{
		DOETechnique tech = getDOETechnique();
		if (tech != null) {
			tech.stopMatrixGeneration();
		}
	}

	/**
	 * Besides the matrix and template, this also clears the stored plan results.
	 */
	public void clearDesignMatrix()
	{
		matrix = null;
		template = null;
		if (planResults != null) {
			planResults.clear();
		}
	}

	public boolean matrixAlreadyGenerated()
	{
		return matrix != null;
	}

	/**
	 * Counts rows without the header when a matrix exists, else asks the technique; no technique
	 * or a technique error gives 0.
	 */
	public int getNumberOfExperiments()
	{
		if (matrix != null) {
			return matrix.length - 1;
		}
		try {
			DOETechnique tech = getDOETechnique();
			return tech == null ? 0 : tech.getNumberOfExperiments();
		} catch (TechniqueException e) {
			return 0;
		}
	}

	public int getEstimatedSubflowRuns() throws DesignDriverException
	{
		// Skipped numbers beyond the matrix still count here, so the result is clamped at zero.
		int runs = getNumberOfExperiments() - getSkippedRuns().size();
		return Math.max(0, runs);
	}

	/**
	 * Returns the run numbers (from 1) listed in the "skipped runs" option, e.g. "2 5-7".
	 */
	public IntegerArrayList getSkippedRuns()
	{
		IntegerArrayList list = new IntegerArrayList();
		// Tokens are split on blanks, commas, semicolons and tabs; e.g. "2 5-7,5" gives 2, 5, 6,
		// 7, since duplicates are dropped.
		StringTokenizer tok = new StringTokenizer(optionString(OPTION_SKIPPED_RUNS, ""), " ,;\t");
		while (tok.hasMoreTokens()) {
			String t = tok.nextToken();
			try {
				// The dash is searched from the second character, so "-3" parses as the number -3
				// instead of a range; a range with from above to adds nothing.
				int dash = t.indexOf('-', 1);
				if (dash > 0) {
					int from = Integer.parseInt(t.substring(0, dash));
					int to = Integer.parseInt(t.substring(dash + 1));
					for (int i = from; i <= to; i++) {
						if (!list.contains(i)) {
							list.add(i);
						}
					}
				} else if (!list.contains(Integer.parseInt(t))) {
					list.add(Integer.parseInt(t));
				}
			} catch (NumberFormatException e) {
				// not a run number
			}
		}
		return list;
	}

	public String[][] getDesignMatrix() throws DesignDriverException
	{
		populateDesignMatrix();
		// Each row is cloned, so callers cannot change the cached matrix through the copy.
		String[][] copy = new String[matrix.length][];
		for (int i = 0; i < matrix.length; i++) {
			copy[i] = matrix[i].clone();
		}
		return copy;
	}

	public int[][] getDesignMatrixTemplate() throws DesignDriverException
	{
		populateDesignMatrix();
		// Returns the cached template itself, not a copy; it is null when the matrix came from
		// values.
		return template;
	}

	public DesignMatrix getDesignMatrixObject() throws DesignDriverException
	{
		return DesignMatrix.fromMatrix(getDesignMatrix());
	}

	public void store(AssocList parmList, AssocList options, DtAggregateVariable aggregate) throws DesignDriverException
	{
		try {
			// Factors are stored into parmList and responses into options; parameters are written
			// to the aggregate only when one is given.
			storeAssociated(parmList, getFactors());
			storeAssociated(options, getResponses());
			if (aggregate != null) {
				storeDesignParameters(aggregate, null);
				storeExecutionOptions(aggregate);
			}
		} catch (DesignDriverException e) {
			throw e;
		} catch (IException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not store the DOE plan into the lists"));
		}
	}

	/**
	 * Parameters without a variable reference are skipped; an existing associated parameter for
	 * the variable is reused, otherwise one is created and added.
	 */
	private static void storeAssociated(AssocList list, Collection params) throws IException
	{
		if (list == null) {
			return;
		}
		for (Iterator it = params.iterator(); it.hasNext();) {
			DesignParameter p = (DesignParameter) it.next();
			if (p.getVariableReference() == null) {
				continue;
			}
			AssocParm parm = list.getAssocParm(p.getVariableReference());
			if (parm == null) {
				parm = DtModelManager.createAssocParm(p.getVariableReference());
				list.addAssocParm(parm);
			}
			p.store(parm);
		}
	}

	// ================================================================== execution

	protected void validateSetup(List issues, DtComponent exe) throws DesignDriverException
	{
		// A plan without factors gets a validation issue of level 3.
		if (getFactors().isEmpty()) {
			issues.add(new com.elranex.sdk.validation.ValidationResult(3, exe,
				new IString(CLASS, -1, "The DOE plan has no factors")));
		}
	}

	/**
	 * Runs every row of the design matrix on the subflow and stores the responses, in the order
	 * of the rows.
	 */
	protected void execute() throws RtException
	{
		try {
			// Baselines are refreshed first so the matrix generated next sees them.
			if (optionBoolean(OPTION_UPDATE_BASELINES, false)) {
				updateFactorBaselines();
			}
			// Regenerated on every run, even when a matrix is cached.
			generateDesignMatrix();
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "Could not generate the design matrix"));
		}
		Factor[] factors = (Factor[]) getFactors().toArray(new Factor[0]);
		Response[] responses = (Response[]) getResponses().toArray(new Response[0]);
		int numRuns = matrix.length - 1;
		ArrayList inputNames = new ArrayList();
		for (int i = 0; i < factors.length; i++) {
			inputNames.add(factors[i].getName());
		}
		ArrayList outputNames = new ArrayList();
		for (int i = 0; i < responses.length; i++) {
			outputNames.add(responses[i].getName());
		}
		planResults.setStoredInputs(inputNames);
		planResults.setStoredOutputs(outputNames);
		// Sized for every row, including the ones that will be skipped.
		planResults.setResultSize(numRuns);

		// Reading responses bypasses skipped runs, randomization, parallel blocks and the failed
		// runs policy.
		if (optionBoolean(OPTION_READ_RESPONSES, false)) {
			readResponses(factors, responses);
			writeData(factors, responses);
			return;
		}

		IntegerArrayList skipped = getSkippedRuns();
		// Row numbers 1 to numRuns not listed as skipped; these are the runs to make.
		ArrayList order = new ArrayList();
		for (int r = 1; r <= numRuns; r++) {
			if (!skipped.contains(r)) {
				order.add(Integer.valueOf(r));
			}
		}
		if (optionBoolean(OPTION_RANDOMIZE, false)) {
			java.util.Collections.shuffle(order, getRandomGenerator());
		}
		// Block size is 1 unless running in parallel; a parallel size of 0 or less puts all runs
		// in one block, e.g. 10 runs with size 4 give blocks of 4, 4 and 2.
		int block = optionBoolean(OPTION_RUN_PARALLEL, false) ? optionInt(OPTION_PARALLEL_SIZE, 0) : 1;
		if (block <= 0) {
			block = Math.max(1, order.size());
		}
		// Indexed by row number, so slot 0 stays unused; skipped rows stay null.
		SubflowResults[] results = new SubflowResults[numRuns + 1];
		for (int b = 0; b < order.size(); b += block) {
			int end = Math.min(order.size(), b + block);
			String[] ids = new String[end - b];
			// All runs of a block are submitted before any is waited for, so the block runs
			// together.
			for (int k = b; k < end; k++) {
				int row = ((Integer) order.get(k)).intValue();
				ids[k - b] = submitDesign(factors, matrix[row]);
			}
			for (int k = b; k < end; k++) {
				int row = ((Integer) order.get(k)).intValue();
				SubflowResults res = waitDesign(ids[k - b]);
				// Failed runs go through the policy before their result is kept; it may throw and
				// end the whole run.
				if (!res.wasSucessful()) {
					res = handleFailedRun(row, factors, res);
				}
				results[row] = res;
			}
		}
		// Results are stored in row order whatever order the runs were made in.
		for (int r = 1; r <= numRuns; r++) {
			if (results[r] != null) {
				planResults.storeRunResults(results[r]);
			} else {
				// A skipped row keeps its factor values and is stored without responses and not
				// marked failed.
				HashMap values = new HashMap();
				for (int f = 0; f < factors.length; f++) {
					values.put(factors[f].getName(), matrix[r][f]);
				}
				((PlanResultsImpl) planResults).storeRow(values, false);
			}
		}
		// The data file, when wanted, is written after all rows are stored.
		writeData(factors, responses);
	}

	/**
	 * Applies the failed runs policy to a failed run and returns the results to keep.
	 */
	private SubflowResults handleFailedRun(int row, Factor[] factors, SubflowResults failed) throws RtException
	{
		// FAIL aborts at the first failed run; any policy other than RETRY or REPLACE keeps the
		// failed result as it is.
		int policy = optionInt(OPTION_FAILED_RUNS_POLICY, FAILED_RUNS_IGNORE);
		if (policy == FAILED_RUNS_FAIL) {
			throw new RtSubflowFailedException(new IString(CLASS, -1, "Run {0} of the design matrix failed",
				Integer.toString(row)));
		}
		if (policy != FAILED_RUNS_RETRY && policy != FAILED_RUNS_REPLACE) {
			return failed;
		}
		// At least one retry is made; the percentage option becomes a fraction, e.g. 10 gives 0.1.
		int retries = Math.max(1, optionInt(OPTION_RETRY_NUMBER, 1));
		double pct = optionReal(OPTION_REPLACE_PCT, 10.0) / 100.0;
		// Copied so the cached matrix row stays unchanged while retry values move.
		Object[] values = java.util.Arrays.copyOf(matrix[row], matrix[row].length, Object[].class);
		SubflowResults res = failed;
		// Retries stop at the first success or when the count is used up.
		for (int t = 0; t < retries && !res.wasSucessful(); t++) {
			if (policy == FAILED_RUNS_REPLACE) {
				// move the design part of the way towards the baselines
				for (int f = 0; f < factors.length; f++) {
					double baseline = ((DesignParameterImpl) factors[f]).getRealAttribute(Factor.ATTRIBUTE_BASELINE, Double.NaN);
					try {
						double v = Double.parseDouble(values[f].toString());
						if (!Double.isNaN(baseline)) {
							// Moves accumulate over retries: value 20 with baseline 10 and
							// fraction 0.1 gives 19, then 18.1; factors without a baseline keep
							// their value.
							values[f] = Double.valueOf(v + pct * (baseline - v));
						}
					} catch (NumberFormatException e) {
						// not a numeric factor
					}
				}
			}
			// Retries go through runDesign directly with the possibly moved values, not through
			// the block submission.
			res = runDesign(factors, values);
		}
		// A warning is logged only when a runtime environment exists, whether or not the retries
		// succeeded.
		if (runtimeEnv != null) {
			runtimeEnv.getJobLog().logWarn(new IString(CLASS, -1, res.wasSucessful()
				? "Run {0} of the design matrix failed and was run again" : "Run {0} of the design matrix failed",
				Integer.toString(row)));
		}
		return res;
	}

	/**
	 * Reads the responses of every row from the responses file instead of running the subflow:
	 * a table with the column names in the first line, separated by tabs, commas or blanks, one
	 * line per row of the design matrix.
	 */
	private void readResponses(Factor[] factors, Response[] responses) throws RtException
	{
		// A relative name is resolved by localFile.
		File file = localFile(optionString(OPTION_RESPONSES_FILE, ""));
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
			StandardCharsets.UTF_8))) {
			String line = in.readLine();
			if (line == null) {
				throw new RtException(new IString(CLASS, -1, "The responses file {0} is empty", file.getPath()));
			}
			// The header line gives the column of each response by exact name.
			String[] header = split(line);
			// Lines past the end of the file leave the row failed; lines beyond the matrix rows
			// are never read.
			for (int r = 1; r < matrix.length; r++) {
				line = in.readLine();
				String[] cells = line == null ? new String[0] : split(line);
				HashMap values = new HashMap();
				for (int f = 0; f < factors.length; f++) {
					values.put(factors[f].getName(), matrix[r][f]);
				}
				boolean failed = line == null;
				for (int i = 0; i < responses.length; i++) {
					int col = indexOf(header, responses[i].getName());
					// A response without a header column or beyond a short line marks the whole
					// row failed.
					if (col >= 0 && col < cells.length) {
						values.put(responses[i].getName(), cells[col]);
					} else {
						failed = true;
					}
				}
				((PlanResultsImpl) planResults).storeRow(values, failed);
			}
		} catch (IOException e) {
			throw new RtException(e, new IString(CLASS, -1, "Could not read the responses file {0}", file.getPath()));
		}
	}

	/**
	 * Writes the design matrix with the responses to the data file, when that option is set.
	 */
	private void writeData(Factor[] factors, Response[] responses) throws RtException
	{
		if (!optionBoolean(OPTION_WRITE_DATA, false)) {
			return;
		}
		String name = optionString(OPTION_WRITE_DATA_FILE, "");
		// An empty file name option falls back to a fixed default name.
		if (name.length() == 0) {
			name = "doe_data.txt";
		}
		File file = localFile(name);
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			// Header holds Run, the factor names and the response names, separated by tabs.
			StringBuffer header = new StringBuffer("Run");
			for (int f = 0; f < factors.length; f++) {
				header.append('\t').append(factors[f].getName());
			}
			for (int i = 0; i < responses.length; i++) {
				header.append('\t').append(responses[i].getName());
			}
			out.println(header);
			for (int r = 1; r < matrix.length; r++) {
				StringBuffer line = new StringBuffer(Integer.toString(r));
				for (int f = 0; f < factors.length; f++) {
					line.append('\t').append(matrix[r][f]);
				}
				for (int i = 0; i < responses.length; i++) {
					// Response values come from the plan results by response name, at index r - 1;
					// a missing column or index gives NaN.
					com.elranex.common.utils.DoubleArrayList col = planResults.getRunResults(responses[i].getName());
					double v = col != null && r - 1 < col.size() ? col.get(r - 1) : Double.NaN;
					line.append('\t').append(PlanResultsImpl.format(v));
				}
				out.println(line);
			}
		} catch (IOException e) {
			throw new RtException(e, new IString(CLASS, -1, "Could not write the data file {0}", file.getPath()));
		}
	}

	/**
	 * Resolves a file name against the run's working directory.
	 */
	private File localFile(String name) throws RtException
	{
		// Absolute names are used as they are; relative ones go under the run's local directory
		// when a runtime environment exists.
		File file = new File(name);
		if (!file.isAbsolute() && runtimeEnv != null) {
			file = new File(runtimeEnv.getLocalDir(), name);
		}
		return file;
	}

	private static String[] split(String line)
	{
		// The separator is chosen per line: tab if any, else comma, else blank, e.g. "a,b c"
		// splits into "a" and "b c"; StringTokenizer skips empty cells, so they shift later
		// columns left.
		String sep = line.indexOf('\t') >= 0 ? "\t" : (line.indexOf(',') >= 0 ? "," : " ");
		StringTokenizer tok = new StringTokenizer(line, sep);
		String[] cells = new String[tok.countTokens()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = tok.nextToken().trim();
		}
		return cells;
	}

	/**
	 * Exact, case-sensitive match; -1 when the name is not in the header.
	 */
	private static int indexOf(String[] header, String name)
	{
		for (int i = 0; i < header.length; i++) {
			if (header[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
