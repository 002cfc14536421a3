/*
 * Builds a Visual for one graph kind from a DtComponent, with one method per kind. Each method
 * takes only the component and may throw VisualException, so the component is the sole input for
 * what the returned Visual shows. The graph proxy builds components from explicit data models and
 * options, but these methods return whole Visual objects.
 */
package com.elranex.sdk.visual;

import com.elranex.sdk.model.DtComponent;

public interface VisualProxiesProxy {
    /**
     * Line graph; the sequential line graph further down is a separate method on the same input
     * type.
     */
    public Visual proxiedLineGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedScatter2DGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedRadarGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedAreaGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedBarGraph(DtComponent dtComp) throws VisualException;

    /**
     * Correlation and relation bar graphs sit beside the bar graph as their own methods here,
     * though all three also exist in the graph proxy on the bar model.
     */
    public Visual proxiedCorrelationGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedRelationBarGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedPieGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedParallelCoordGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedFrequencyGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedSequentialLineGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedParetoGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedAreaDistributionGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedHistoryGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedValueGraph(DtComponent dtComp) throws VisualException;

    /**
     * Generic main effect graph; the DOE main effects graph near the end is a separate method.
     */
    public Visual proxiedMainEffectGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedCumulativeGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedSixSigmaGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedScatter3DGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedContourGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedSurfaceGraph(DtComponent dtComp) throws VisualException;

    /**
     * DOE variants of main effects and Pareto, distinct from the generic main effect and Pareto
     * methods above.
     */
    public Visual proxiedDOEMainEffectsGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedDOEParetoGraph(DtComponent dtComp) throws VisualException;

    public Visual proxiedMCProbabilityGraph(DtComponent dtComp) throws VisualException;
}
