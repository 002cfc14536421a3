/*
 * A color lookup keyed by a palette object and a string id: getColorOf reads a color and
 * addToPalette stores one. The two palette keys and the standard ids are declared as constants
 * here.
 */
package com.elranex.sdk.visual;

import java.awt.Color;

public interface VisualPalette {
    /**
     * Each palette key is the string returned by its static initializer below, exposed as Object
     * and passed to getColorOf or addToPalette as the palette argument.
     */
    public static final Object GRAPH_PALETTE = initGraphPalette();
    public static final Object TABLE_PALETTE = initTablePalette();
    
    static Object initGraphPalette(){return "GraphPalette";}
    static Object initTablePalette(){return "TablePalette";}


    public static final String BACKGROUND ="Background";
    public static final String FOREGROUND ="Foreground";
    public static final String CHART_BACKGROUND ="ChartArea.Background";
    public static final String CHART_FOREGROUND ="ChartArea.Foreground";
    public static final String PLOTAREA_BACKGROUND ="PlotArea.Background";
    public static final String PLOTAREA_GRIDLINES ="PlotArea.GridLines";
    public static final String CURRENT_SELECTION = "CurrentSelection";
    /**
     * Unlike its neighbors this is a Color, magenta, rather than an id string.
     */
    public static final Color DEFAULT_SELECTION = Color.magenta;
    public static final String UPPERBOUND_LINE ="UpperBound";
    public static final String LOWERBOUND_LINE ="LowerBound";
    public static final String EQUALITYBOUND_LINE ="EqualityBound";
    public static final String FEASIBLE ="Feasible";
    public static final String INFEASIBLE ="Infeasible";
    public static final String ERROR ="Error";

    public Color getColorOf(Object palette, String id);

    public void addToPalette(Object palette, String id, Color color);
}
