package com.elranex.sdk.runtime;

/**
 * @exclude A lightweight run that only carries its grading information.
 */
public interface GradeableRun extends Comparable {

	// Run grades
	// Make note that the list below is worst to best.  This makes comparisons easy, and
	// is used in the implementation of this interface.
	public static final int GRADE_UNKNOWN           = 0;
	/**
	 * Values rise from worst to best, so every feasible grade is greater than every infeasible
	 * grade, and GRADE_UNKNOWN (0) is below both. The gap from 3 to 7 keeps the two groups apart,
	 * so a single comparison against GRADE_FEASIBLE separates them.
	 */
	public static final int GRADE_INFEASIBLE        = 1;
	public static final int GRADE_INFEASIBLE_TIE    = 2;
	public static final int GRADE_INFEASIBLE_BETTER = 3;
	public static final int GRADE_FEASIBLE          = 7;
	public static final int GRADE_FEASIBLE_TIE      = 8;
	public static final int GRADE_FEASIBLE_BETTER   = 9;

	// It is up to the caller to define infeasible/feasible runs
	// but in the context of optimization, feasible runs are ones
	// whose constraint responses are all within the constraint bounds
	// that have been specified.  Constraint bounds are inclusive,
	// that is, a run constrained by "x > 5" is feasible if "x == 5"
	/**
	 * Retrieve the grade stored for this run (feasibility and objective comparison).
	 * @return One of the <code>GRADE_**</code> constants defined in {@link GradeableRun}
	 */
	public int getGrade();

	/**
	 * Set the grade (feasibility and objective comparison) for this run.
	 * @param grade One of the <code>GRADE_**</code> constants defined in {@link GradeableRun}
	 */
	public void setGrade(int grade);

	/**
	 * Retrieve the objective function value for this run.
	 * @return  A double value describing the objective function value for this run.
	 */
	public double getObjective();

	/**
	 * Set the objective function value for this run.
	 * @param objectiveValue   A double value describing the objective function value for this run.
	 */
	public void setObjective(double objectiveValue);

	/**
	 * Retrieve a boolean flag indicating whether this run is the "best" run
	 * that has been examined so far.
	 * <p>
	 * Implementers should note that a best run can be grades of <code>GRADE_FEASIBLE_BETTER</code>
	 * or <code>GRADE_INFEASIBLE_BETTER</code>, depending on how that functionality has been implemented.
	 * This flag only indicates that this run is the best out of all the runs that have been compared so
	 * far, NOT necessarily the "best" in both feasibility and objective value.
	 * 
	 * @return  boolean value indicating whether this run is the best observed so far.
	 * @see     GradeableRun#GRADE_FEASIBLE_BETTER
	 * @see     GradeableRun#GRADE_INFEASIBLE_BETTER
	 * @see     RunGrader
	 */
	public boolean isBestRun();

	/**
	 * Set the boolean flag indicating whether this run is the "best" run
	 * that has been examined so far.
	 * <p>
	 * Implementers should note that a best run can be grades of <code>GRADE_FEASIBLE_BETTER</code>
	 * or <code>GRADE_INFEASIBLE_BETTER</code>, depending on how that functionality has been implemented.
	 * This flag only indicates that this run is the best out of all the runs that have been compared so
	 * far, NOT necessarily the "best" in both feasibility and objective value.
	 * 
	 * @param isBest boolean value indicating whether this run is the best observed so far.
	 * @see  GradeableRun#GRADE_FEASIBLE_BETTER
	 * @see  GradeableRun#GRADE_INFEASIBLE_BETTER
	 * @see  RunGrader
	 */
	public void setBestRun(boolean isBest);


}
