/*
 * Collects the results of a plan run as columns of doubles keyed by parameter name, plus one map
 * of value texts per run keyed by the 1-based run number as a string, and renders them as an HTML
 * summary. Runs come in through storeRunResults (from subflow contexts) or storeRow (from a map).
 * Both take their names from storedNames, append one value to each of those columns and then bump
 * numberOfRuns, so in the columns they fill, index i belongs to run i+1. Statistics, the result
 * hash, the summary and reordering all read the shared columns, runs and failedRuns. clear or
 * clearRunResults resets them before a new run.
 */
package com.elranex.frameworks.designdriver.plan;

import com.elranex.common.i18n.IString;
import com.elranex.common.utils.DoubleArrayList;
import com.elranex.common.utils.IntegerArrayList;
import com.elranex.sdk.designdriver.exceptions.DesignDriverException;
import com.elranex.sdk.designdriver.parameters.DesignParameter;
import com.elranex.sdk.designdriver.plan.DesignPlan;
import com.elranex.sdk.designdriver.plan.PlanResults;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.SubflowResults;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The results of a plan run: for every stored parameter one column of values, one value per
 * run (NaN for a failed run or a missing value), the values of every run by run number, the
 * failed runs, and an HTML summary with the runs and the statistics of the outputs.
 */
public class PlanResultsImpl implements PlanResults
{
	private static final transient Class CLASS = PlanResultsImpl.class;

	protected DesignPlan plan;
	protected ArrayList storedInputs;
	protected ArrayList storedOutputs;
	/**
	 * Minimum length of a column built by storeValues; shorter value arrays are padded with NaN.
	 */
	protected int resultSize = 0;
	protected Date startTime;

	/** parameter name -> DoubleArrayList of its values, one per run */
	protected LinkedHashMap columns = new LinkedHashMap();
	/** run number -> HashMap of parameter name -> value text */
	protected LinkedHashMap runs = new LinkedHashMap();
	/**
	 * Names found missing in a successful run; each name enters once, and only its first miss
	 * raises the warning in storeRunResults.
	 */
	protected ArrayList skippedParameters = new ArrayList();
	/**
	 * Run numbers of failed runs, 1-based like the keys of runs.
	 */
	protected IntegerArrayList failedRuns = new IntegerArrayList();
	/**
	 * Count of stored runs; the next run number is this plus one.
	 */
	protected int numberOfRuns = 0;

	/**
	 * Best point and its objective as last passed to storeBestPoint; positive infinity means none
	 * was stored.
	 */
	protected SubflowResults bestPoint;
	protected double bestObjective = Double.POSITIVE_INFINITY;
	protected Object finalPoint;
	/**
	 * When true, storeRunResults logs no warning for missing values.
	 */
	protected boolean allowNaN = false;
	/**
	 * Parameter name -> copy of its list of discrete values, read by the getDiscreteValue lookups.
	 */
	protected HashMap discreteLists = new HashMap();

	public PlanResultsImpl()
	{
	}

	public PlanResultsImpl(DesignPlan plan)
	{
		this.plan = plan;
	}

	public void setPlan(DesignPlan plan)
	{
		this.plan = plan;
	}

	public DesignPlan getPlan()
	{
		return plan;
	}

	public void setStoredInputs(Collection names)
	{
		// Copies the names, so later changes to the caller's collection do not alter them; null
		// falls back to the plan's inputs.
		storedInputs = names == null ? null : new ArrayList(names);
	}

	public void setStoredOutputs(Collection names)
	{
		storedOutputs = names == null ? null : new ArrayList(names);
	}

	/**
	 * Returns the names of the stored inputs: those set, else the plan's input parameters.
	 */
	public List getStoredInputs()
	{
		if (storedInputs != null) {
			return storedInputs;
		}
		return names(true);
	}

	/**
	 * Returns the names of the stored outputs: those set, else the plan's output parameters.
	 */
	public List getStoredOutputs()
	{
		if (storedOutputs != null) {
			return storedOutputs;
		}
		return names(false);
	}

	/**
	 * Returns the names a run stores: the stored inputs, then the stored outputs that are no inputs.
	 */
	private ArrayList storedNames()
	{
		// Inputs first, then outputs not already listed, so a name that is both input and output
		// gets a single column.
		ArrayList names = new ArrayList(getStoredInputs());
		for (Iterator it = getStoredOutputs().iterator(); it.hasNext();) {
			Object name = it.next();
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	private List names(boolean inputs)
	{
		ArrayList names = new ArrayList();
		// Without a plan there are no names; a DesignDriverException below likewise ends the list
		// with what was collected so far.
		if (plan == null) {
			return names;
		}
		try {
			Collection params = inputs ? plan.getInputParameters() : plan.getOutputParameters();
			for (Iterator it = params.iterator(); it.hasNext();) {
				String name = ((DesignParameter) it.next()).getName();
				// Skips duplicate names among the plan's parameters.
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		} catch (DesignDriverException e) {
			// no parameters
		}
		return names;
	}

	public void setResultSize(int size)
	{
		resultSize = size;
	}

	public void setStartTime(Date time)
	{
		startTime = time;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	// ------------------------------------------------------------------ storing

	/**
	 * Returns the column of a parameter, adding one filled with NaN for the earlier runs.
	 */
	protected DoubleArrayList column(String key)
	{
		DoubleArrayList col = (DoubleArrayList) columns.get(key);
		// Pads a new column with one NaN per earlier run so the next add lands at index
		// numberOfRuns; e.g. after 3 runs the new column holds 3 NaNs and the value goes to index
		// 3, run 4.
		if (col == null) {
			col = new DoubleArrayList();
			for (int i = 0; i < numberOfRuns; i++) {
				col.add(Double.NaN);
			}
			columns.put(key, col);
		}
		return col;
	}

	public void storeRunResults(SubflowResults results) throws RtException
	{
		boolean ok = results.wasSucessful();
		Context out = null;
		Context in = null;
		// A context that cannot be read counts as absent, so each value then comes from the other
		// context or stays NaN.
		try {
			out = results.getOutputContext();
		} catch (RtException e) {
			out = null;
		}
		try {
			in = results.getInputContext();
		} catch (RtException e) {
			in = null;
		}
		// The run number is taken before numberOfRuns is incremented at the end, making the first
		// run number 1.
		int runNumber = numberOfRuns + 1;
		HashMap run = new HashMap();
		ArrayList names = storedNames();
		boolean missing = false;
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			String text = null;
			double value = Double.NaN;
			// Output context first; the input context is read only when the output context has no
			// text for the name.
			if (out != null) {
				text = AbstractPlan.readText(out, name);
				value = AbstractPlan.readValue(out, name);
			}
			if (text == null && in != null) {
				text = AbstractPlan.readText(in, name);
				value = AbstractPlan.readValue(in, name);
			}
			// A name counts as output only when it is not also a stored input, so the inputs of a
			// failed run keep their values.
			boolean isOutput = getStoredOutputs().contains(name) && !getStoredInputs().contains(name);
			// For a failed run, outputs are stored as NaN with the text "NaN".
			if (!ok && isOutput) {
				value = Double.NaN;
				text = null;
			}
			// Only successful runs report missing values, and a name already in skippedParameters
			// is not reported again, so the warning below fires only for names missing for the
			// first time.
			if (text == null && ok && !skippedParameters.contains(name)) {
				skippedParameters.add(name);
				missing = true;
			}
			// Every stored name gets a value, NaN included, which keeps the columns aligned with
			// the run numbers.
			column(name).add(value);
			run.put(name, text == null ? "NaN" : text);
		}
		numberOfRuns++;
		runs.put(Integer.toString(runNumber), run);
		if (!ok) {
			failedRuns.add(runNumber);
		}
		// Warns only when a new name went missing, NaN is not allowed, and the plan has a runtime
		// environment whose job log can take the warning.
		if (missing && !allowNaN && plan instanceof AbstractPlan && ((AbstractPlan) plan).runtimeEnv != null) {
			((AbstractPlan) plan).runtimeEnv.getJobLog().logWarn(new IString(CLASS, -1,
				"Some results of run {0} were not found and are stored as NaN", Integer.toString(runNumber)));
		}
	}

	/**
	 * Stores a run that was not executed on the subflow, e.g. a skipped run or one whose
	 * responses were read from a file: every stored parameter takes its value from the map, or
	 * NaN.
	 *
	 * @param values parameter name -> value (Number or text)
	 * @param failed true to count the run as failed
	 */
	public void storeRow(Map values, boolean failed)
	{
		int runNumber = numberOfRuns + 1;
		HashMap run = new HashMap();
		ArrayList names = storedNames();
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			// A Number is used as is, other objects are parsed from their trimmed text, e.g. " 2.5
			// " gives 2.5 and "abc" gives NaN; a missing entry or a null map gives NaN.
			Object value = values == null ? null : values.get(name);
			double d = Double.NaN;
			if (value instanceof Number) {
				d = ((Number) value).doubleValue();
			} else if (value != null) {
				try {
					d = Double.parseDouble(value.toString().trim());
				} catch (NumberFormatException e) {
					d = Double.NaN;
				}
			}
			column(name).add(d);
			// The run map keeps the original text, not the parsed number.
			run.put(name, value == null ? "NaN" : value.toString());
		}
		numberOfRuns++;
		runs.put(Integer.toString(runNumber), run);
		if (failed) {
			failedRuns.add(runNumber);
		}
	}

	public double storeRunResult(Context context, String paramKey) throws RtException
	{
		// Appends to the column without counting a run, unlike storeRunResults and storeRow.
		double value = AbstractPlan.readValue(context, paramKey);
		storeValue(paramKey, value);
		return value;
	}

	public double storeValue(String paramKey, Value value) throws DesignDriverException
	{
		double d = Double.NaN;
		try {
			// A null or non-numeric value is stored as NaN; only a failed conversion is an error.
			if (value != null && value.isNumericallyRepresentable()) {
				d = value.getAsReal();
			}
		} catch (VariableException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not store a value of {0}", paramKey));
		}
		storeValue(paramKey, d);
		return d;
	}

	public void storeValues(String paramKey, Value[] values) throws DesignDriverException
	{
		DoubleArrayList col = new DoubleArrayList();
		// Builds a fresh column that replaces any old one and is at least resultSize long, e.g.
		// resultSize 5 and 3 values give the 3 values then two NaN; null entries and non-numeric
		// values become NaN.
		int size = Math.max(resultSize, values == null ? 0 : values.length);
		for (int i = 0; i < size; i++) {
			double d = Double.NaN;
			if (values != null && i < values.length && values[i] != null) {
				try {
					if (values[i].isNumericallyRepresentable()) {
						d = values[i].getAsReal();
					}
				} catch (VariableException e) {
					throw new DesignDriverException(e, new IString(CLASS, -1, "Could not store the values of {0}", paramKey));
				}
			}
			col.add(d);
		}
		columns.put(paramKey, col);
	}

	public void storeValue(String paramKey, double value)
	{
		// Appends at the end of the column while numberOfRuns stays unchanged, so a column fed
		// this way can differ in length from the run count.
		column(paramKey).add(value);
	}

	public void clearRunResults()
	{
		columns.clear();
		runs.clear();
		// A new list rather than clear(), so a list already handed out by getFailedRuns keeps its
		// contents.
		failedRuns = new IntegerArrayList();
		skippedParameters.clear();
		numberOfRuns = 0;
	}

	public void clear()
	{
		// Clears the run data, then the best point, final point, discrete lists and start time;
		// the plan and the stored names stay.
		clearRunResults();
		bestPoint = null;
		bestObjective = Double.POSITIVE_INFINITY;
		finalPoint = null;
		discreteLists.clear();
		startTime = null;
	}

	public int getNumberOfRuns()
	{
		return numberOfRuns;
	}

	public HashMap getRunResults()
	{
		// A shallow copy: adding or removing entries in it leaves this object alone, but the
		// per-run maps are shared.
		return new HashMap(runs);
	}

	public DoubleArrayList getRunResults(String key)
	{
		return (DoubleArrayList) columns.get(key);
	}

	/**
	 * Returns the names of all stored columns.
	 */
	public List getColumnNames()
	{
		return new ArrayList(columns.keySet());
	}

	public HashMap getResults(Vector runKeys) throws DesignDriverException
	{
		HashMap result = new HashMap();
		// Null means all runs; each key is turned into text, so Integer run numbers match too, and
		// keys of unknown runs are skipped.
		Collection keys = runKeys == null ? runs.keySet() : runKeys;
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = String.valueOf(it.next());
			if (runs.containsKey(key)) {
				result.put(key, runs.get(key));
			}
		}
		return result;
	}

	/**
	 * Returns the values of one run as "name=value" lines, or null for an unknown run.
	 */
	public String getResult(Vector runKeys, String runNumber) throws DesignDriverException
	{
		// Lines follow the HashMap's iteration order, not the order the names were stored in.
		HashMap run = (HashMap) getResults(runKeys).get(runNumber);
		if (run == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (Iterator it = run.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			buf.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		return buf.toString();
	}

	public Collection getSkippedParameters()
	{
		return new ArrayList(skippedParameters);
	}

	public void storeBestPoint(SubflowResults values, double bestObjective)
	{
		this.bestPoint = values;
		this.bestObjective = bestObjective;
	}

	public double getBestObjective()
	{
		return bestObjective;
	}

	public SubflowResults getBestPoint()
	{
		return bestPoint;
	}

	public Object getFinalPoint()
	{
		return finalPoint;
	}

	public void setFinalPoint(Object point)
	{
		finalPoint = point;
	}

	// ------------------------------------------------------------------ statistics

	/**
	 * Returns {mean, standard deviation, minimum, maximum, count} of the non-NaN values of a
	 * column; the first four are NaN for an empty column.
	 */
	public double[] getStatistics(String key)
	{
		DoubleArrayList col = getRunResults(key);
		double sum = 0.0;
		double sum2 = 0.0;
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		int n = 0;
		// First pass skips NaN while counting, summing and tracking min and max; a null column
		// behaves as an empty one.
		for (int i = 0; col != null && i < col.size(); i++) {
			double v = col.get(i);
			if (Double.isNaN(v)) {
				continue;
			}
			n++;
			sum += v;
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// No usable values: NaN statistics with a count of 0.
		if (n == 0) {
			return new double[] {Double.NaN, Double.NaN, Double.NaN, Double.NaN, 0};
		}
		double mean = sum / n;
		for (int i = 0; i < col.size(); i++) {
			double v = col.get(i);
			if (!Double.isNaN(v)) {
				sum2 += (v - mean) * (v - mean);
			}
		}
		// Sample standard deviation with divisor n - 1, and 0 for a single value; e.g. {1, NaN, 3}
		// gives n 2, mean 2, squared deviations 2, deviation sqrt(2) about 1.414, min 1, max 3.
		double sd = n > 1 ? Math.sqrt(sum2 / (n - 1)) : 0.0;
		return new double[] {mean, sd, min, max, n};
	}

	/**
	 * Returns the mean of every stored output, by name.
	 */
	public HashMap getResultParameterHash() throws DesignDriverException
	{
		HashMap hash = new HashMap();
		for (Iterator it = getStoredOutputs().iterator(); it.hasNext();) {
			String name = (String) it.next();
			// Index 0 of the statistics is the mean, so an output without values maps to NaN.
			hash.put(name, Double.valueOf(getStatistics(name)[0]));
		}
		return hash;
	}

	public String getResultsParameterTag()
	{
		return "Results";
	}

	// ------------------------------------------------------------------ summary

	public String getSummary() throws DesignDriverException
	{
		// With nothing stored, the summary is an empty string rather than an empty HTML page.
		if (numberOfRuns == 0 && columns.isEmpty()) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		buf.append("<html><body><h1 align=\"left\"><u>");
		buf.append(html(plan != null ? plan.getDescription() : ResMgr.getMessage(CLASS, -1, "Design Study")));
		buf.append(' ').append(ResMgr.getMessage(CLASS, -1, "Results")).append("</u></h1>");
		if (startTime != null) {
			buf.append("<i>").append(ResMgr.getMessage(CLASS, -1, "Started on ")).append(startTime).append("</i><br>");
		}
		appendSummaryHeader(buf);
		buf.append("<table cellpadding=2 cellspacing=2 border=0><tbody>");
		buf.append("<tr><td>").append(ResMgr.getMessage(CLASS, -1, "Number of runs:")).append("</td><td>")
			.append(numberOfRuns).append("</td></tr>");
		buf.append("<tr><td>").append(ResMgr.getMessage(CLASS, -1, "Number of failed runs:")).append("</td><td>")
			.append(failedRuns.size()).append("</td></tr>");
		buf.append("</tbody></table>");

		List inputs = getStoredInputs();
		List outputs = getStoredOutputs();
		ArrayList cols = new ArrayList();
		// Column order: stored inputs, then stored outputs, then any other stored columns, each
		// once and only when a column exists for it.
		for (Iterator it = inputs.iterator(); it.hasNext();) {
			Object name = it.next();
			if (columns.containsKey(name) && !cols.contains(name)) {
				cols.add(name);
			}
		}
		for (Iterator it = outputs.iterator(); it.hasNext();) {
			Object name = it.next();
			if (columns.containsKey(name) && !cols.contains(name)) {
				cols.add(name);
			}
		}
		for (Iterator it = columns.keySet().iterator(); it.hasNext();) {
			Object name = it.next();
			if (!cols.contains(name)) {
				cols.add(name);
			}
		}

		buf.append("<p><b><u>").append(ResMgr.getMessage(CLASS, -1, "Runs:")).append("</u></b>");
		buf.append("<table cellpadding=2 cellspacing=2 border=1><tr><th>")
			.append(ResMgr.getMessage(CLASS, -1, "Run #")).append("</th>");
		for (Iterator it = cols.iterator(); it.hasNext();) {
			buf.append("<th>").append(html((String) it.next())).append("</th>");
		}
		buf.append("</tr>");
		int rows = 0;
		// The table is as long as the longest column, so columns fed by storeValue can add rows
		// that have no run entry.
		for (Iterator it = cols.iterator(); it.hasNext();) {
			DoubleArrayList col = (DoubleArrayList) columns.get(it.next());
			rows = Math.max(rows, col.size());
		}
		for (int r = 0; r < rows; r++) {
			HashMap run = (HashMap) runs.get(Integer.toString(r + 1));
			buf.append("<tr><td>").append(r + 1).append("</td>");
			for (Iterator it = cols.iterator(); it.hasNext();) {
				String name = (String) it.next();
				DoubleArrayList col = (DoubleArrayList) columns.get(name);
				String text;
				// The run's stored text is preferred, so non-numeric values show as stored;
				// otherwise the column value is formatted, and a column shorter than the row
				// leaves the cell empty.
				if (run != null && run.get(name) != null) {
					text = (String) run.get(name);
				} else {
					text = r < col.size() ? format(col.get(r)) : "";
				}
				buf.append("<td>").append(html(text)).append("</td>");
			}
			buf.append("</tr>");
		}
		buf.append("</table>");

		if (!outputs.isEmpty()) {
			buf.append("<p><b><u>").append(ResMgr.getMessage(CLASS, -1, "Statistics:")).append("</u></b>");
			buf.append("<table cellpadding=2 cellspacing=2 border=1><tr><th></th><th>")
				.append(ResMgr.getMessage(CLASS, -1, "Mean")).append("</th><th>")
				.append(ResMgr.getMessage(CLASS, -1, "Standard Deviation")).append("</th><th>")
				.append(ResMgr.getMessage(CLASS, -1, "Minimum")).append("</th><th>")
				.append(ResMgr.getMessage(CLASS, -1, "Maximum")).append("</th></tr>");
			for (Iterator it = outputs.iterator(); it.hasNext();) {
				String name = (String) it.next();
				// Stored outputs without a column are left out of the statistics.
				if (!columns.containsKey(name)) {
					continue;
				}
				double[] stats = getStatistics(name);
				buf.append("<tr><td>").append(html(name)).append("</td>");
				// Only mean, deviation, minimum and maximum are shown; the count at index 4 is
				// not.
				for (int i = 0; i < 4; i++) {
					buf.append("<td>").append(format(stats[i])).append("</td>");
				}
				buf.append("</tr>");
			}
			buf.append("</table>");
		}
		appendSummaryFooter(buf);
		buf.append("</body></html>");
		return buf.toString();
	}

	/**
	 * Adds lines of a kind of plan after the start time. Nothing by default.
	 */
	protected void appendSummaryHeader(StringBuffer buf) throws DesignDriverException
	{
	}

	/**
	 * Adds sections of a kind of plan after the statistics. Nothing by default.
	 */
	protected void appendSummaryFooter(StringBuffer buf) throws DesignDriverException
	{
	}

	protected static String format(double value)
	{
		if (Double.isNaN(value)) {
			return "NaN";
		}
		return com.elranex.frameworks.designdriver.parameters.DesignParameterImpl.numberText(value);
	}

	protected static String html(String text)
	{
		if (text == null) {
			return "";
		}
		// The ampersand is replaced first so the entities made for < and > are not escaped a
		// second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void writeSummaryFile(String proposedFile) throws DesignDriverException
	{
		File file = new File(proposedFile);
		try {
			// A relative path is resolved against the runtime environment's local directory when
			// there is one; otherwise the File stays relative to the working directory.
			if (!file.isAbsolute() && plan instanceof AbstractPlan) {
				RuntimeEnv env = ((AbstractPlan) plan).runtimeEnv;
				if (env != null) {
					file = new File(env.getLocalDir(), proposedFile);
				}
			}
			// Written as UTF-8; try-with-resources closes the writer even when writing fails.
			try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				out.write(getSummary());
			}
		} catch (IOException e) {
			// The message names the resolved path, not the proposed one.
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not write the summary to {0}", file.getPath()));
		} catch (RtException e) {
			throw new DesignDriverException(e, new IString(CLASS, -1, "Could not write the summary to {0}", file.getPath()));
		}
	}

	/**
	 * Reorders every column and the runs: new position i takes the values stored at
	 * indexIn[i]. indexOut, when given, must be the inverse mapping.
	 */
	public void reorderResultsByIndex(int[] indexIn, int[] indexOut) throws DesignDriverException
	{
		// With indexOut, each indexIn[i] must be in range and map back to i; e.g. indexIn {2, 0,
		// 1} needs indexOut {1, 2, 0}.
		if (indexOut != null) {
			for (int i = 0; i < indexIn.length; i++) {
				if (indexIn[i] < 0 || indexIn[i] >= indexOut.length || indexOut[indexIn[i]] != i) {
					throw new DesignDriverException(new IString(CLASS, -1,
						"The result index maps do not match each other"));
				}
			}
		}
		for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			DoubleArrayList col = (DoubleArrayList) entry.getValue();
			DoubleArrayList sorted = new DoubleArrayList();
			for (int i = 0; i < indexIn.length; i++) {
				// An index beyond the column's end gives NaN, so every column comes out
				// indexIn.length long.
				sorted.add(indexIn[i] < col.size() ? col.get(indexIn[i]) : Double.NaN);
			}
			entry.setValue(sorted);
		}
		LinkedHashMap newRuns = new LinkedHashMap();
		IntegerArrayList newFailed = new IntegerArrayList();
		for (int i = 0; i < indexIn.length; i++) {
			// Run keys are 1-based, hence the +1: with indexIn {2, 0, 1}, old run 3 becomes run 1,
			// and a failed run 3 is listed as failed run 1.
			Object run = runs.get(Integer.toString(indexIn[i] + 1));
			// An index with no stored run leaves a gap in the new run keys.
			if (run != null) {
				newRuns.put(Integer.toString(i + 1), run);
			}
			if (failedRuns.contains(indexIn[i] + 1)) {
				newFailed.add(i + 1);
			}
		}
		// The new runs and failed runs replace the old ones only after the loop, which reads the
		// old maps.
		runs = newRuns;
		failedRuns = newFailed;
	}

	public void setAllowNaN(boolean allow)
	{
		allowNaN = allow;
	}

	public void setDiscreteList(String name, List values)
	{
		// Stores a copy of the list.
		discreteLists.put(name, new ArrayList(values));
	}

	public List getDiscreteList(String name)
	{
		return (List) discreteLists.get(name);
	}

	/**
	 * Returns the discrete value at the index, or null when there is none.
	 */
	public String getDiscreteValue(String name, int index)
	{
		List list = getDiscreteList(name);
		// An unknown name or an index out of range gives null.
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return String.valueOf(list.get(index));
	}

	/**
	 * Returns the index of the value in the discrete list, as text.
	 */
	public String getDiscreteValue(String name, String value) throws DesignDriverException
	{
		List list = getDiscreteList(name);
		if (list == null) {
			throw new DesignDriverException(new IString(CLASS, -1, "No discrete values are known for {0}", name));
		}
		for (int i = 0; i < list.size(); i++) {
			// Compares the text form of each entry, so 2 and "2" match; the first match wins.
			if (String.valueOf(list.get(i)).equals(value)) {
				return Integer.toString(i);
			}
		}
		throw new DesignDriverException(new IString(CLASS, -1, "\"{0}\" is not a discrete value of {1}", value, name));
	}

	public void setFailedRuns(IntegerArrayList failed)
	{
		// Null becomes an empty list, so failedRuns is never null.
		failedRuns = failed == null ? new IntegerArrayList() : failed;
	}

	public IntegerArrayList getFailedRuns()
	{
		return failedRuns;
	}
}
