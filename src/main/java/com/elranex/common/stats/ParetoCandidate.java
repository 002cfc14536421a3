package com.elranex.common.stats;

/**
 * A point that can be a member of a ParetoSet; the set marks it when it
 * enters and when it is pushed out.
 */
public interface ParetoCandidate {

    void setParetoPoint(boolean paretoFlag);

    boolean isParetoPoint();
}
