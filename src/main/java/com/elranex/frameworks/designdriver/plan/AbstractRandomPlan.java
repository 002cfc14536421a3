/*
 * Manages a plan's parameters in two categories: random variables as inputs and responses as
 * outputs. The add helpers return an existing parameter before creating a new one. runSamples
 * turns each row of sampled values into one design run and stores every result in planResults,
 * which must already exist. getReliability reads those stored runs back, per response, to get the
 * fraction within limits. executeMeanValuePoint fills meanValueResults, and the summary footer of
 * RandomPlanResults prints that table and the reliability table, so the mean value point must run
 * before the summary is built to appear in it.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.DoubleArrayList;
import com.elranex.frameworks.designdriver.parameters.DesignParameterImpl;
import com.elranex.frameworks.designdriver.parameters.RandomVariableImpl;
import com.elranex.frameworks.designdriver.parameters.ResponseImpl;
import com.elranex.sdk.designdriver.distributions.AbstractDistribution;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.parameters.RandomVariable;
import com.elranex.sdk.designdriver.parameters.Response;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Shared by the plans whose inputs are random variables and whose outputs are responses (Monte
 * Carlo and reliability): the parameter handling, the reliability of responses with limits, and
 * running a set of sampled designs.
 */
public abstract class AbstractRandomPlan extends AbstractPlan
{
	/**
	 * Owner class for the localized messages built with IString and ResMgr in this file.
	 */
	private static final transient Class CLASS = AbstractRandomPlan.class;

	public static final String RANDOM_VARIABLE_CAT = RandomVariable.RANDOM_VARIABLE;
	public static final String RESPONSE_CAT = Response.RESPONSE;

	/**
	 * Returned by getCategories: random variables first, then responses.
	 */
	private static final String[] CATEGORIES = {RANDOM_VARIABLE_CAT, RESPONSE_CAT};

	/** values of the responses at the mean value point, by name */
	protected HashMap meanValueResults;

	protected String[] getCategories()
	{
		return CATEGORIES;
	}

	/**
	 * Only random variables count as inputs; responses are never fed into a design.
	 */
	protected String[] getInputCategories()
	{
		return new String[] {RANDOM_VARIABLE_CAT};
	}

	/**
	 * A new random variable gets the default distribution when one is available.
	 */
	protected DesignParameterImpl newDesignParameter(String category, VariableReference ref, String name)
		throws DesignDriverException
	{
		if (RANDOM_VARIABLE_CAT.equals(category)) {
			RandomVariableImpl rv = ref != null ? new RandomVariableImpl(ref) : new RandomVariableImpl(name, null);
			// While loading, no default distribution is applied; otherwise the default is set when
			// getDefaultDistribution returns one, and any exception leaves the variable without a
			// distribution.
			if (!loading) {
				try {
					AbstractDistribution dist = AbstractDistribution.getDefaultDistribution();
					if (dist != null) {
						rv.setDistribution(dist);
					}
				} catch (Exception e) {
					// no distribution available; one must be chosen later
				}
			}
			return rv;
		} else if (RESPONSE_CAT.equals(category)) {
			return ref != null ? new ResponseImpl(ref) : new ResponseImpl(name, null);
		}
		// Any category other than the two above is rejected, including null.
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a category of this plan", category));
	}

	public Collection getRandomVariables()
	{
		return getDesignParameters(RANDOM_VARIABLE_CAT);
	}

	public RandomVariable getRandomVariable(String name)
	{
		return (RandomVariable) getDesignParameter(RANDOM_VARIABLE_CAT, name);
	}

	public RandomVariable getRandomVariable(VariableReference ref)
	{
		return (RandomVariable) getDesignParameter(RANDOM_VARIABLE_CAT, ref);
	}

	public Collection getResponses()
	{
		return getDesignParameters(RESPONSE_CAT);
	}

	public Response getResponse(String name)
	{
		return (Response) getDesignParameter(RESPONSE_CAT, name);
	}

	protected RandomVariable addRV(String name) throws DesignDriverException
	{
		// Looking up by name first means adding a name twice returns the same parameter instead of
		// a duplicate.
		RandomVariable rv = getRandomVariable(name);
		return rv != null ? rv : (RandomVariable) addParameterByName(RANDOM_VARIABLE_CAT, name);
	}

	protected RandomVariable addRV(VariableReference ref) throws DesignDriverException
	{
		// A null reference gives null rather than an exception, so callers must check the result.
		if (ref == null) {
			return null;
		}
		RandomVariable rv = getRandomVariable(ref);
		return rv != null ? rv : (RandomVariable) addParameterByReference(RANDOM_VARIABLE_CAT, ref, null);
	}

	protected Response addResp(String name) throws DesignDriverException
	{
		Response r = getResponse(name);
		return r != null ? r : (Response) addParameterByName(RESPONSE_CAT, name);
	}

	protected Response addResp(VariableReference ref) throws DesignDriverException
	{
		if (ref == null) {
			return null;
		}
		// Same lookup-then-add rule as addRV, matched by variable reference instead of name.
		Response r = (Response) getDesignParameter(RESPONSE_CAT, ref);
		return r != null ? r : (Response) addParameterByReference(RESPONSE_CAT, ref, null);
	}

	public void addRandomVariable(RandomVariable var) throws DesignDriverException
	{
		addDesignParameter(var);
	}

	public RandomVariable addRandomVariable(String name) throws DesignDriverException
	{
		return addRV(name);
	}

	public void addRandomVariables(Collection vars) throws DesignDriverException
	{
		addDesignParameters(RANDOM_VARIABLE_CAT, vars);
	}

	/**
	 * Same effect as the Collection overload; both go to addDesignParameters for the random
	 * variable category.
	 */
	public void addRandomVariables(ArrayList vars) throws DesignDriverException
	{
		addDesignParameters(RANDOM_VARIABLE_CAT, vars);
	}

	public void removeRandomVariables() throws DesignDriverException
	{
		removeDesignParameters(RANDOM_VARIABLE_CAT);
	}

	public void removeRandomVariable(VariableReference var) throws DesignDriverException
	{
		removeReferenced(RANDOM_VARIABLE_CAT, var);
	}

	public void removeRandomVariable(RandomVariable var) throws DesignDriverException
	{
		removeDesignParameter(var);
	}

	public void removeRandomVariable(String name) throws DesignDriverException
	{
		removeNamed(RANDOM_VARIABLE_CAT, name);
	}

	public boolean isRandomVariable(VariableReference var) throws DesignDriverException
	{
		return isDesignParameter(RANDOM_VARIABLE_CAT, var);
	}

	public void addResponse(Response response) throws DesignDriverException
	{
		addDesignParameter(response);
	}

	public Response addResponse(String name) throws DesignDriverException
	{
		return addResp(name);
	}

	public void addResponses(Collection responses) throws DesignDriverException
	{
		addDesignParameters(RESPONSE_CAT, responses);
	}

	public void removeResponses() throws DesignDriverException
	{
		removeDesignParameters(RESPONSE_CAT);
	}

	public void removeResponse(VariableReference response) throws DesignDriverException
	{
		removeReferenced(RESPONSE_CAT, response);
	}

	public void removeResponse(Response response) throws DesignDriverException
	{
		removeDesignParameter(response);
	}

	public void removeResponse(String name) throws DesignDriverException
	{
		removeNamed(RESPONSE_CAT, name);
	}

	public boolean isResponse(VariableReference response) throws DesignDriverException
	{
		return isDesignParameter(RESPONSE_CAT, response);
	}

	public boolean hasResponseLimits()
	{
		for (Iterator it = getResponses().iterator(); it.hasNext();) {
			Object r = it.next();
			// Only ResponseImpl carries limits, so responses of any other implementation never
			// make this true.
			if (r instanceof ResponseImpl && ((ResponseImpl) r).hasLimits()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives every random variable the current value of its parameter as mean.
	 */
	public void updateRandomVariableMeanValues() throws DesignDriverException
	{
		for (Iterator it = getRandomVariables().iterator(); it.hasNext();) {
			RandomVariable rv = (RandomVariable) it.next();
			// The value comes only from DesignParameterImpl instances; other implementations, null
			// values and non-numeric values leave the mean unchanged.
			Value val = rv instanceof DesignParameterImpl ? ((DesignParameterImpl) rv).getValueObj() : null;
			try {
				if (val != null && val.isNumericallyRepresentable()) {
					rv.setMean(val.getAsReal());
				}
			} catch (VariableException e) {
				// Wrapped so callers deal only with DesignDriverException.
				throw new DesignDriverException(e);
			}
		}
	}

	/**
	 * Returns the probability that a response lies within its limits, from the stored runs;
	 * NaN without runs.
	 */
	public double getReliability(Response response)
	{
		DoubleArrayList col = planResults == null ? null : planResults.getRunResults(response.getName());
		// NaN covers four cases: no plan results yet, no column for this name, an empty column, or
		// a response that is not a ResponseImpl.
		if (col == null || col.size() == 0 || !(response instanceof ResponseImpl)) {
			return Double.NaN;
		}
		int ok = 0;
		for (int i = 0; i < col.size(); i++) {
			if (((ResponseImpl) response).isWithinLimits(col.get(i))) {
				ok++;
			}
		}
		// Fraction of runs inside the limits, e.g. 950 of 1000 runs within limits gives 0.95.
		return (double) ok / col.size();
	}

	/**
	 * Runs the designs one by one (or in one parallel block) and stores their results.
	 *
	 * @param inputs the random variables
	 * @param samples one row of values per design
	 */
	protected void runSamples(DesignParameter[] inputs, double[][] samples) throws RtException
	{
		// Sequential unless the run-parallel option is set to true.
		boolean parallel = optionBoolean(OPTION_RUN_PARALLEL, false);
		if (!parallel) {
			for (int s = 0; s < samples.length; s++) {
				planResults.storeRunResults(runDesign(inputs, box(samples[s])));
				// converged receives the count of completed runs, so after the first row it gets
				// 1; returning true leaves the remaining rows unrun.
				if (converged(s + 1)) {
					break;
				}
			}
			return;
		}
		// Parallel mode submits every row before waiting on any and never consults converged, so
		// all samples always run.
		String[] ids = new String[samples.length];
		for (int s = 0; s < samples.length; s++) {
			ids[s] = submitDesign(inputs, box(samples[s]));
		}
		for (int s = 0; s < samples.length; s++) {
			// Waiting in submission order stores results in the same order as the sample rows.
			planResults.storeRunResults(waitDesign(ids[s]));
		}
	}

	/**
	 * Tells whether sampling may stop after the given number of runs. Never by default.
	 */
	protected boolean converged(int runs)
	{
		// Subclasses override this to stop sampling early in the sequential path.
		return false;
	}

	/**
	 * Runs the design with every random variable at its mean and keeps the response values.
	 */
	public void executeMeanValuePoint() throws RtException
	{
		// means[i] is built from rvs[i], so the two arrays stay aligned when passed to runDesign.
		RandomVariable[] rvs = (RandomVariable[]) getRandomVariables().toArray(new RandomVariable[0]);
		Object[] means = new Object[rvs.length];
		try {
			for (int i = 0; i < rvs.length; i++) {
				means[i] = Double.valueOf(rvs[i].getMean());
			}
		} catch (DesignDriverException e) {
			throw new RtException(e, new IString(CLASS, -1, "Could not get the mean values"));
		}
		SubflowResults res = runDesign(rvs, means);
		// The map is replaced only after runDesign returns, so a failing run keeps the previous
		// mean value results.
		meanValueResults = new HashMap();
		Response[] responses = (Response[]) getResponses().toArray(new Response[0]);
		// values[i] belongs to responses[i], which is why the same array order is used when
		// filling the map.
		double[] values = readOutputs(res, responses);
		for (int i = 0; i < responses.length; i++) {
			meanValueResults.put(responses[i].getName(), Double.valueOf(values[i]));
		}
	}

	/**
	 * Returns the response values at the mean value point, or null when it was not run.
	 */
	public HashMap getMeanValueResults()
	{
		return meanValueResults;
	}

	/**
	 * Results with the reliability of responses with limits: in the summary and, under
	 * "Reliability-name", in the result structure.
	 */
	protected class RandomPlanResults extends PlanResultsImpl
	{
		/**
		 * Bound to the enclosing plan, whose responses and reliability it reads.
		 */
		RandomPlanResults()
		{
			super(AbstractRandomPlan.this);
		}

		public HashMap getResultParameterHash() throws DesignDriverException
		{
			HashMap hash = super.getResultParameterHash();
			for (Iterator it = getResponses().iterator(); it.hasNext();) {
				Response r = (Response) it.next();
				if (r instanceof ResponseImpl && ((ResponseImpl) r).hasLimits()) {
					// A response named Stress with limits adds the key Reliability-Stress, holding
					// NaN when no runs are stored.
					hash.put("Reliability-" + r.getName(), Double.valueOf(getReliability(r)));
				}
			}
			return hash;
		}

		protected void appendSummaryFooter(StringBuffer buf) throws DesignDriverException
		{
			// Shown only after executeMeanValuePoint; HashMap iteration gives the rows in no fixed
			// order.
			if (meanValueResults != null) {
				buf.append("<p><b><u>").append(ResMgr.getMessage(CLASS, -1, "Mean value point:")).append("</u></b><table>");
				for (Iterator it = meanValueResults.keySet().iterator(); it.hasNext();) {
					Object name = it.next();
					buf.append("<tr><td>").append(html(String.valueOf(name))).append("</td><td>= ")
						.append(format(((Double) meanValueResults.get(name)).doubleValue())).append("</td></tr>");
				}
				buf.append("</table>");
			}
			// Without any response that has limits, the reliability table is left out entirely.
			if (!hasResponseLimits()) {
				return;
			}
			buf.append("<p><b><u>").append(ResMgr.getMessage(CLASS, -1, "Reliability:")).append("</u></b>");
			buf.append("<table cellpadding=2 cellspacing=2 border=1><tr><th></th><th>")
				.append(ResMgr.getMessage(CLASS, -1, "Lower Limit")).append("</th><th>")
				.append(ResMgr.getMessage(CLASS, -1, "Upper Limit")).append("</th><th>")
				.append(ResMgr.getMessage(CLASS, -1, "Probability within limits")).append("</th></tr>");
			for (Iterator it = getResponses().iterator(); it.hasNext();) {
				Object o = it.next();
				// Same filter as hasResponseLimits, so the table has one row per response with
				// limits.
				if (!(o instanceof ResponseImpl) || !((ResponseImpl) o).hasLimits()) {
					continue;
				}
				ResponseImpl r = (ResponseImpl) o;
				buf.append("<tr><td>").append(html(r.getName())).append("</td><td>").append(format(r.getLowerLimit()))
					.append("</td><td>").append(format(r.getUpperLimit())).append("</td><td>")
					.append(format(getReliability(r))).append("</td></tr>");
			}
			buf.append("</table>");
		}
	}

	/**
	 * Returning RandomPlanResults makes every subclass plan report reliability and the mean value
	 * point.
	 */
	protected PlanResults createPlanResults()
	{
		return new RandomPlanResults();
	}
}
