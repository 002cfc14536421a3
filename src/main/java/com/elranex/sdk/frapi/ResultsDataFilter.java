/*
 * Declares the contract for filtering result data: a feasibility (grade) filter, per-variable
 * min/max ranges that can be switched on as a group, Pareto and excluded points identified by long
 * row ids, and show-only flags, with every method able to throw ResultException. Min/max lookups
 * are keyed by VariableReference with one job id or a list of job ids, by VariableDescriptor, or
 * by ModelVariableDescriptor. The interface also holds shared Color constants, implicitly public
 * static final, for feasibility, Pareto and best-objective states.
 */
package com.elranex.sdk.frapi;

import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.ValueMinMax;
import com.elranex.sdk.vars.VariableReference;

import java.awt.Color;
import java.util.List;
import java.util.Map;

/**
 * Filter settings applied to result data.
 */
public interface ResultsDataFilter
{
   /**
    * infeasibleColor, bestColor and bestInfeasibleColor hold the same RGB values as
    * COLOR_INFEASIBLE, COLOR_BEST_OBJECTIVE and COLOR_BEST_INFEASIBLE_OBJECTIVE; they are separate
    * instances, but Color.equals compares RGB, so each pair compares equal.
    */
   Color infeasibleColor = new Color(255,150,150);
   Color bestColor = new Color(150,255,150);
   Color bestInfeasibleColor = new Color(255, 255, 150);
   
   // These colors are required by other packages
   Color COLOR_INFEASIBLE = new Color( 255, 150, 150 );
   Color COLOR_INFEASIBLE_DARK = new Color( 215, 35, 20 );
   Color COLOR_INFEASIBLE_SELECTED = new Color( 135, 50, 160 );
   Color COLOR_PARETO_POINT = new Color( 1, 1, 255 );
   Color COLOR_HISTORY_PARETO_POINT = new Color( 150, 200, 255 );
   /**
    * Same RGB as COLOR_PARETO_POINT, so the selected history Pareto state shares its color with a
    * plain Pareto point.
    */
   Color COLOR_HISTORY_PARETO_POINT_SELECTED = new Color( 1, 1, 255 );
   Color COLOR_BEST_OBJECTIVE = new Color( 150, 255, 150 );
   Color COLOR_BEST_OBJECTIVE_SELECTED =  new Color( 45, 165, 110 );
   Color COLOR_BEST_INFEASIBLE_OBJECTIVE =  new Color( 255, 255, 150 );
   Color COLOR_BEST_INFEASIBLE_OBJECTIVE_SELECTED =  new Color( 180, 190, 65 );

   public void setGradeFilter(FeasibilityFilter ptrGradeFilter) throws ResultException;
   
   public FeasibilityFilter getGradeFilter() throws ResultException;

   public Map<VariableDescriptor,ValueMinMax> getMinMaxHash() throws ResultException;
   public ValueMinMax getTrueMinMax(VariableReference ptrVariableReference, String jobId) 
      throws ResultException;
   
   public ValueMinMax getTrueMinMax(ModelVariableDescriptor curVD, String jobId) 
      throws ResultException; 
   
   public int getTotalDataCount(String jobId) throws ResultException;
   
   public int getFilteredDataCount(String jobId) throws ResultException;
   
   public ValueMinMax getMinMax(VariableReference ptrVariableReference, String ptrJobId)
      throws ResultException;

   /**
    * Overload taking a list of job ids instead of one; it lacks the explicit public modifier of
    * its neighbors, but interface methods are public regardless.
    */
   ValueMinMax getMinMax( VariableReference ptrVariableReference, List ptrJobIdList )
      throws ResultException;

   public ValueMinMax getMinMax(VariableDescriptor ptrVariableDescriptor)
      throws ResultException;

   public void setMinMax(VariableReference ptrVariableReference, ValueMinMax ptrValueMinMax)
      throws ResultException;

   public void setMin(VariableReference ptrVariableReference, Value ptrValue)
      throws ResultException;

   public void setMax(VariableReference ptrVariableReference, Value ptrValue)
      throws ResultException;

   public void setMinMaxFilterActive(boolean ptrMinMaxFilterActive) 
      throws ResultException;

   public boolean isMinMaxFilterActive() 
      throws ResultException;

   public boolean isAnyFilterActive()
      throws ResultException;

   public int getSize()
      throws ResultException;

   public void clear()
      throws ResultException;

   /**
    * Row ids are longs, matching the long[] arrays taken by setExcludePoints and
    * restoreExcludePoints and the entries returned by getExcludePoints.
    */
   public void setParetoPoints( long[] ptrRowIdArray )
      throws ResultException;

   public boolean isShowParetoPointsOnly()
      throws ResultException;

   public boolean isShowExactRunsOnly()
      throws ResultException;

   /**
    * Unlike setShowExactRunsOnly, switching the Pareto-only flag also passes a search provider id.
    */
   public void setShowParetoPointsOnly( boolean ptrShowParetoPointsOnly, 
                                        String searchProviderId )
      throws ResultException;

   public void setShowExactRunsOnly( boolean ptrShowExactRunsOnly )
      throws ResultException;

   /**
    * The ptrIsExclude flag travels with the row ids; getExcludePoints returns the stored sets as a
    * List of long arrays.
    */
   public void setExcludePoints( long[] ptrRowIdArray, 
                                 boolean ptrIsExclude )
      throws ResultException;

   public List<long[]> getExcludePoints()
      throws ResultException;

   public void restoreExcludePoints( long[] ptrRowIdArray )
      throws ResultException;

   public void setApplyFiltersToPostProcessing( boolean ptrApplyFiltersToPostProcessing )
      throws ResultException;
   
   public boolean isApplyFiltersToPostProcessing()
      throws ResultException;
}
