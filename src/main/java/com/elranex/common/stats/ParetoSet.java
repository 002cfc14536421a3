package com.elranex.common.stats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The non-dominated points of a multi-objective problem in which every
 * objective is minimized. A point dominates another when none of its
 * objectives is larger and at least one is smaller.
 */
public class ParetoSet<T extends ParetoCandidate> {

    private final List<T> points = new ArrayList<T>();
    private final List<double[]> objectives = new ArrayList<double[]>();

    public ParetoSet() {
    }

    /**
     * Offers a point to the set. It enters unless a member dominates it;
     * when it enters, the members it dominates leave. Entering and leaving
     * points are marked through setParetoPoint.
     *
     * @param point the candidate.
     * @param values its objective values (Numbers), smaller being better.
     * @param removed receives the members pushed out by the point.
     * @return removed.
     */
    public synchronized List<T> tryAddingPoint(T point, List<? extends Number> values, List<T> removed) {
        double[] v = new double[values.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = values.get(i).doubleValue();

        for (double[] o : objectives) {
            if (dominates(o, v)) {
                point.setParetoPoint(false);
                return removed;
            }
        }

        Iterator<T> pi = points.iterator();
        Iterator<double[]> oi = objectives.iterator();
        while (pi.hasNext()) {
            T p = pi.next();
            double[] o = oi.next();
            if (dominates(v, o)) {
                pi.remove();
                oi.remove();
                p.setParetoPoint(false);
                removed.add(p);
            }
        }
        points.add(point);
        objectives.add(v);
        point.setParetoPoint(true);
        return removed;
    }

    /*
     * True when a is nowhere worse than b and somewhere better. Objectives
     * beyond the shorter array are not compared.
     */
    private static boolean dominates(double[] a, double[] b) {
        boolean better = false;
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            if (a[i] > b[i])
                return false;
            if (a[i] < b[i])
                better = true;
        }
        return better;
    }

    /**
     * @return the members, in the order they entered.
     */
    public synchronized List<T> getPoints() {
        return new ArrayList<T>(points);
    }

    public synchronized int size() {
        return points.size();
    }

    /**
     * Empties the set. The former members are not re-marked.
     */
    public synchronized void clear() {
        points.clear();
        objectives.clear();
    }
}
