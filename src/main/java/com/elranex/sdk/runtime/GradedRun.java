package com.elranex.sdk.runtime;

import com.elranex.system.sdk.runtime.ContextImpl;

/**
 * @exclude
 */
public class GradedRun implements GradeableRun {

	/**
	 * A new run starts with an unknown grade, an objective of 0.0 and no best-run flag.
	 */
	private int grade;
	private double objective;
	private boolean bestRun;

	/**
	 * Set only by the Context constructor. The default constructor leaves both numbers at 0.
	 */
	private long runNumber;
	private int approxInitNumber;

	/** Default constructor with an unknown grade, zero objective and no best-run flag. */
	public GradedRun() {
		grade = GRADE_UNKNOWN;
		objective = 0.0;
		bestRun = false;
	}

	/** Simple Constructor that copies the run- and init-numbers from the context. */
	public GradedRun(Context context) {
		grade = GRADE_UNKNOWN;
		objective = 0.0;
		bestRun = false;
		runNumber = context.getRunNumber();
		// The context must be a ContextImpl; any other Context implementation fails this cast with
		// ClassCastException.
		approxInitNumber = ((ContextImpl) context).getApproxInitNumber();
	}

	/**
	 * For our {@link GradedRun} objects, the simple natural ordering of this class is defined by
	 * the run number.  If the run numbers are the same, the approx-initialization numbers are
	 * compared.  When either approx-init number is zero, that comparison is reversed.
	 * This method returns -1 (this object precedes the given object)
	 * under the following conditions:
	 * <ul>
	 * <li>Given object is null</li>
	 * <li>Given object is not a {@link GradedRun}</li>
	 * </ul>
	 * 
	 * @return the ordering of this item relative to the given item.
	 */
	public int compareTo(Object comparedItem) {
		// Null or non-GradedRun arguments leave -1, so this run always sorts before them.
		int retValue = -1;
		if ((comparedItem != null) && (comparedItem instanceof GradedRun)) {
			GradedRun comparedRun = (GradedRun) comparedItem;
			// Run numbers decide first. For example, runs 5 and 3 give 2, so run 5 sorts after run
			// 3.
			retValue = (int) (runNumber - comparedRun.runNumber);
			if (retValue == 0) {
				// If both approx-init numbers are non-zero, order by them
				// ascending; otherwise order by them descending.
				if ((approxInitNumber == 0) || (comparedRun.approxInitNumber == 0)) {
					// With the same run number, a run whose init number is 0 sorts after any
					// non-zero one. For example, this 0 and other 2 gives 2, so this run comes
					// later. Two non-zero numbers sort ascending.
					retValue = comparedRun.approxInitNumber - approxInitNumber;
				} else {
					retValue = approxInitNumber - comparedRun.approxInitNumber;
				}
			}
		}
		return retValue;
	}

	@Override
	public int getGrade() {
		return grade;
	}

	@Override
	public void setGrade(int grade) {
		this.grade = grade;
	}

	@Override
	public double getObjective() {
		return objective;
	}

	@Override
	public void setObjective(double objective) {
		this.objective = objective;
	}

	@Override
	public boolean isBestRun() {
		return bestRun;
	}

	@Override
	public void setBestRun(boolean bestRun) {
		this.bestRun = bestRun;
	}
}
