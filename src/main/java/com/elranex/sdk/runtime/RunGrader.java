package com.elranex.sdk.runtime;

import com.elranex.sdk.vars.ProblemInfo;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.util.List;

/**
 * Base class for grading code used by servers. Encapsulates grading
 * algorithms so that this code may be reused by other types of run
 * classes.
 */
public abstract class RunGrader {
    /**
     * With these defaults an infeasible run's penalty is 0 + 1000 * sum(v^2) over its scaled
     * violations v. A single violation of 0.1 adds 1000 * 0.01 = 10 to the objective.
     */
    protected static final double DEFAULT_PENALTY_BASE = 0.0;
    protected static final double DEFAULT_PENALTY_MULTIPLIER = 1000.0;
    protected static final double DEFAULT_PENALTY_EXPONENT = 2.0;
    /**
     * Default for the constraintTolerance argument. Scaled violations at or below it count as
     * satisfied and add no penalty.
     */
    protected static final double DEFAULT_CONSTRAINT_TOLERANCE = 1e-6;
    protected static final String PENALTY_FUNCTION = "Penalty Function";
    protected static final String PENALTY_BASE = "Penalty Base";
    protected static final String PENALTY_MULTIPLIER = "Penalty Multiplier";
    protected static final String PENALTY_EXPONENT = "Penalty Exponent";

    /**
     * Starts at positive infinity so any finite grade value compares as better. resetBestRun
     * restores all three thresholds.
     */
    private double bestFeasibleObjective = Double.POSITIVE_INFINITY;
    /**
     * Objective of the best infeasible run without its penalty, compared against
     * bestFeasibleObjective.
     */
    private double bestInfeasibleObjective = Double.POSITIVE_INFINITY;
    /**
     * Objective plus penalty of the best infeasible run. Infeasible runs are ranked on this value.
     */
    private double bestInfeasibleObjectiveAndPenalty =
            Double.POSITIVE_INFINITY;

    // Methods to be overridden by derived classes.
    // These methods fetch and store the best runs found so far.
    protected abstract GradeableRun fetchBestFeasibleRun();
    /**
     * Called only through setBestFeasibleRun and setBestInfeasibleRun, which also move the
     * best-run flag.
     */
    protected abstract void storeBestFeasibleRun(GradeableRun r);
    protected abstract GradeableRun fetchBestInfeasibleRun();
    protected abstract void storeBestInfeasibleRun(GradeableRun r);

    /*
     * Utility functions that must be implemented by derived classes
     */
    protected abstract VariableReference getVar(int i);
    protected abstract void setGradeIsTemporaryInRun(GradeableRun r,
            boolean isTemp);

    /**
     * Called once for each infeasible run that has at least one output value, before the run is
     * compared with the best runs.
     */
    protected abstract void recordInfeasibleRun(GradeableRun r);

    protected RunGrader() {
    }

    /**
     * Core grading function. This method grades a run according to the
     * values in the run's output list, and puts the result in the run's grade.
     * @param r
     * @param completionState
     * @param m_outputValues
     * @param penaltyBase
     * @param penaltyMultiplier
     * @param penaltyExponent
     * @param constraintTolerance
     * @param objectiveValues receives the objective values, may be null
     * @return false if none of the output values was available, true otherwise
     * @throws VariableException
     */
    protected boolean gradeCore(GradeableRun r,
            int completionState,
            Value[] m_outputValues,
            double penaltyBase,
            double penaltyMultiplier,
            double penaltyExponent,
            double constraintTolerance,
            List<Double> objectiveValues) throws VariableException {
        //====================== part 1 ===========================
        //-- zero-out flags
        r.setGrade(0);
        // Cleared first so that an early return for a run without values leaves no stale objective
        // or best-run flag.
        r.setObjective(0.0);
        r.setBestRun(false);

        boolean isFeasible = true;
        boolean isIncomplete = false;
        boolean hasObjective = false;

        double tmpObjective = 0.0;
        double tmpPenalty = 0.0;

        // Counts null outputs. When it equals the array length nothing is graded, and an empty
        // array also gives 0 == 0 and returns false.
        int unknowns = 0;

        for (int i = 0; i < m_outputValues.length; i++) {
            VariableReference ref = getVar(i);
            ProblemInfo pi = ref.getProblemInfo();

            // An indexed reference without its own problem info uses the info of the whole
            // variable.
            if (pi == null && ref.getIndexes() != null)
                pi = ref.getVariable().getProblemInfo();

            // A missing value is counted as unknown.
            if (m_outputValues[i] == null) {
                unknowns++;
                continue;
            }

            double scaleFactor = 1.0;
            double objectiveWeight = 1.0;
            if (pi.hasAttribute(5)) {
                scaleFactor = pi.getObjectiveScaleFactor();
            }

            if (pi.hasAttribute(4)) {
                objectiveWeight = pi.getObjectiveWeight();
            }

            double constraintScaleFactor = 1.0;
            double constraintWeight = 1.0;
            if (pi.hasAttribute(7)) {
                constraintScaleFactor = pi.getBoundScaleFactor();
            }

            if (pi.hasAttribute(6)) {
                constraintWeight = pi.getBoundWeight();
            }

            // objective type
            int objType = pi.getObjectiveType(); // ObjectiveType

            //
            // Verify value is numeric, infinite or NaN values are not permitted.
            //
            double outVal = Double.NaN;
            // Any failure to convert leaves NaN, which marks the run incomplete instead of
            // aborting the grading.
            try {
                outVal = m_outputValues[i].getAsReal();
            } catch (Exception e) { // If not numeric, leave outVal as NaN
            }

            if (Double.isNaN(outVal) || Double.isInfinite(outVal)) {
                // do not return here, the remaining values are still evaluated
                isIncomplete = true;
            } else {
                double violation = 0.0;
                double lbViolation = 0.0;
                double ubViolation = 0.0;
                double tViolation = 0.0;

                double lbBound = Double.MIN_VALUE;
                double ubBound = Double.MAX_VALUE;
                double target = 0.0;

                //
                // Handle lower bounds
                //
                if (pi.hasAttribute(0)) {
                    lbBound = pi.getLowerBound();
                    // Positive only when the value lies below the bound. Inside the bounds both
                    // bound violations are zero or negative.
                    lbViolation = lbBound - outVal;
                }

                //
                // Handle upper bounds
                //
                if (pi.hasAttribute(1)) {
                    ubBound = pi.getUpperBound();
                    ubViolation = outVal - ubBound;
                }

                //
                // Handle target values (if the variable is not an objective)
                //
                if (pi.hasAttribute(3)
                        && objType == 0) {
                    target = pi.getTarget();
                    tViolation = Math.abs(outVal - target);
                }

                //
                // the final violation is the largest of the bound and target violations
                //
                double temp = ubViolation;
                // Each violation starts at 0, so the result is never negative. For example, bounds
                // [0, 10] and value 12 give lb -12 and ub 2, so the violation is 2.
                ubViolation = lbViolation > ubViolation ? lbViolation : ubViolation;
                if (lbViolation > temp)
                    ubBound = lbBound;
                temp = ubViolation;
                ubViolation = tViolation > ubViolation ? tViolation : ubViolation;
                if (tViolation > temp)
                    ubBound = target;
                violation = ubViolation;

                //
                // now, scale the constraint value and determine if it is feasible
                //
                double unweightedScaledConstraintViolation =
                        (constraintWeight / constraintScaleFactor) * violation;

                // Weight 2, scale factor 4 and violation 2 give 1.0. Values at or below the
                // tolerance are reset to 0, so they add no penalty and keep the run feasible.
                if (unweightedScaledConstraintViolation > constraintTolerance) {
                    isFeasible = false;
                } else {
                    unweightedScaledConstraintViolation = 0.0;
                }

                // Only violating variables reach this, so a feasible run always ends with
                // tmpPenalty 0.
                if (unweightedScaledConstraintViolation > 0.0) {
                    // penalty is the sum of |violation|^exponent over all variables
                    tmpPenalty += Math.pow(Math.abs(unweightedScaledConstraintViolation), penaltyExponent);
                }

                //
                // Calculate objective value for run.
                //
                if (objType != 0) {
                    // Types 1 and 2 are summed with opposite signs so that a lower total is always
                    // better. Any other non-zero type is scored against the target.
                    hasObjective = true;
                    if (objType == 1) {
                        tmpObjective += (objectiveWeight * outVal) / scaleFactor;
                        if (objectiveValues != null) {
                            objectiveValues.add(outVal);
                        }
                    } else if (objType == 2) {
                        tmpObjective -= (objectiveWeight * outVal) / scaleFactor;
                        if (objectiveValues != null) {
                            // The reported value is negated, like its contribution to the sum.
                            objectiveValues.add(-1 * outVal);
                        }
                    } else // match a target value
                    {
                        double t = pi.getTarget();
                        // Smooth form of |outVal - t| that is 0 at the target. A deviation of 1
                        // gives sqrt(1.04) - 0.2 ≈ 0.82, and large deviations approach |d| - 0.2.
                        tmpObjective += (objectiveWeight * (Math.sqrt((outVal - t) * (outVal - t) + 0.04) - 0.2)) / scaleFactor;
                        // report the absolute deviation from the target
                        if (objectiveValues != null) {
                            objectiveValues.add(Math.abs(outVal - t));
                        }
                    }
                }
            }
        } // endfor each output value
        //====================== part 2 ===========================

        int cGrade = 7;

        // Only completion state 10 is graded on its values; any other
        // completion state makes the run infeasible.
        if (completionState == 10) {
            // The grade is marked temporary while any output value is still missing.
            setGradeIsTemporaryInRun(r, unknowns > 0);
        } else {
            isFeasible = false;
        }

        // none of the output values is available
        if (unknowns == m_outputValues.length) {
            r.setBestRun(false);
            if (completionState == 10) {
                r.setGrade(0);
            } else {
                r.setGrade(1);
                if (hasObjective) {
                    r.setObjective(Double.POSITIVE_INFINITY);
                }
            }
            return false;
        }

        // Grades: 9 is a new best feasible run, 8 a feasible tie that does not win, 7 any other
        // feasible run. 3 is a new best infeasible run, 2 an infeasible tie, 1 any other
        // infeasible run, and 0 means a value was not a finite number.
        if (isFeasible == false) {
            cGrade = 1;
        }

        if (isFeasible == false) {
            recordInfeasibleRun(r);

            // if infeasible, the penalty is added to the objective
            // so this run can be compared to other infeasible runs.
            if (tmpPenalty > 0.0) {
                // Base and multiplier apply only when some violation exceeded the tolerance. An
                // infeasible run without violations, such as one with another completion state,
                // keeps a penalty of 0.
                tmpPenalty = penaltyBase + penaltyMultiplier * tmpPenalty;
            }
        }

        double tmpGsofValue = (tmpObjective + tmpPenalty);
        // A run with neither objective nor penalty reports an infinite objective, but tmpGsofValue
        // (0 here) is still used in the best-run comparison below.
        if (!hasObjective && !(tmpPenalty > 0.0)) {
            r.setObjective(Double.POSITIVE_INFINITY);
        } else {
            r.setObjective(tmpGsofValue);
        }

        GradeableRun bestFeas = fetchBestFeasibleRun();
        GradeableRun bestInfeas = fetchBestInfeasibleRun();

        if (!isIncomplete) { // only runs with all numeric values may become best runs
            if (isFeasible == true) {
                //run is a feasible design
                if (tmpGsofValue <= bestFeasibleObjective) {
                    // Ties with the current best are broken by GradeableRun.compareTo; a tie that
                    // loses gets grade 8.
                    if (tmpGsofValue < bestFeasibleObjective
                            || (bestFeas != null && r.compareTo(bestFeas) < 0)) {
                        bestFeasibleObjective = tmpGsofValue;
                        // Without an objective the threshold still moves, but no run is flagged as
                        // best.
                        if (hasObjective) {
                            setBestFeasibleRun(r);
                            // A stored infeasible best is dropped once a feasible run goes below
                            // its objective or below its objective plus penalty.
                            if (bestFeasibleObjective < bestInfeasibleObjective
                                    || tmpGsofValue < bestInfeasibleObjectiveAndPenalty) {
                                setBestInfeasibleRun(null);
                            }
                        } else {
                            // without an objective no run is kept as best run
                            setBestFeasibleRun(null);
                            setBestInfeasibleRun(null);
                        }
                        cGrade = 9; // new best was found
                    } else {
                        cGrade = 8;
                    }
                }
            } else {
                //run is an infeasible design
                if (tmpGsofValue <= bestInfeasibleObjectiveAndPenalty) {
                    if (tmpGsofValue < bestInfeasibleObjectiveAndPenalty
                            || (bestInfeas != null && r.compareTo(bestInfeas) < 0)) {
                        bestInfeasibleObjectiveAndPenalty = tmpGsofValue;
                        // Stored without the penalty so it can be compared with the best feasible
                        // objective.
                        bestInfeasibleObjective = tmpObjective;
                        // Best infeasible design, but is it better than best feasible?
                        if (bestInfeasibleObjective < bestFeasibleObjective) {
                            // An infeasible run without an objective is kept only while there is
                            // no best feasible run.
                            if (hasObjective || bestFeas == null) {
                                setBestInfeasibleRun(r);
                            } else {
                                setBestInfeasibleRun(null);
                            }
                        } else {
                            setBestInfeasibleRun(null);
                        }
                        cGrade = 3;
                    } else {
                        cGrade = 2;
                    }
                }
            }
        } else {
            // Any non-numeric output gives grade 0 and leaves all best-run thresholds and stored
            // runs unchanged.
            cGrade = 0;
        }
        r.setGrade(cGrade);
        return true; // run has been graded
    }

    /**
     * The old flag is cleared before the new one is set, so the flag stays true when the same run
     * is stored again. Passing null clears the stored run.
     */
    protected void setBestFeasibleRun(GradeableRun newBest) {
        GradeableRun bestFeasRun = fetchBestFeasibleRun();
        if (bestFeasRun != null) {
            bestFeasRun.setBestRun(false);
        }
        storeBestFeasibleRun(newBest);
        if (newBest != null) {
            newBest.setBestRun(true);
        }
    }

    protected void setBestInfeasibleRun(GradeableRun newBest) {
        GradeableRun bestInfeasRun = fetchBestInfeasibleRun();
        if (bestInfeasRun != null) {
            bestInfeasRun.setBestRun(false);
        }
        storeBestInfeasibleRun(newBest);
        if (newBest != null) {
            newBest.setBestRun(true);
        }
    }

    /**
     * resetBest should be used to re-initialize best run tracking at the beginning of an optimization.
     */
    public void resetBestRun() {
        // Clearing the stored runs also clears their best-run flags. The thresholds go back to
        // infinity so the next graded run can become best.
        setBestFeasibleRun(null);
        setBestInfeasibleRun(null);
        bestFeasibleObjective = Double.POSITIVE_INFINITY;
        bestInfeasibleObjective = Double.POSITIVE_INFINITY;
        bestInfeasibleObjectiveAndPenalty = Double.POSITIVE_INFINITY;
    }
}
