package com.elranex.sdk.designdriver.plan;

import com.elranex.sdk.designdriver.techniques.ExplorationStrategy;

/**
 * Interface for exploration plans, which run an exploration strategy.
 */
public interface ExplorationPlan
  extends DesignPlan
{
    /** class representing this interface */
    Class INTERFACE_CLASS = ExplorationPlan.class;

  /**
   * Gets the current exploration strategy for this plan
   * @return strategy
   */
  public ExplorationStrategy getStrategy( );

}
