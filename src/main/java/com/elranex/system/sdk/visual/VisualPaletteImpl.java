/*
 * Keeps colours in one map per palette key, each mapping colour ids to colours, behind
 * synchronized accessors. The constructor builds the graph and table palettes from separate copies
 * of the same defaults, which differ only in gridline colour, so changing one palette leaves the
 * other alone. addToPalette can also create a palette under a new key, and a null colour deletes
 * an id, after which getColorOf gives null for it.
 */
package com.elranex.system.sdk.visual;

import com.elranex.sdk.frapi.ResultsDataFilter;
import com.elranex.sdk.visual.VisualPalette;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The colours of a visual page, kept per palette (VisualPalette.GRAPH_PALETTE
 * and TABLE_PALETTE) and per colour id. Both palettes start with the default
 * colours; addToPalette replaces a colour or adds a new id, and an id that was
 * never set gives null.
 */
public class VisualPaletteImpl implements VisualPalette
{
    /**
     * Keyed by the palette object as given and compared with equals; an unknown key has no entry
     * until addToPalette makes one.
     */
    private final Map<Object, Map<String, Color>> palettes = new HashMap<Object, Map<String, Color>>();

    public VisualPaletteImpl()
    {
        Map<String, Color> graph = defaults();
        graph.put(PLOTAREA_BACKGROUND, Color.white);
        graph.put(PLOTAREA_GRIDLINES, new Color(220, 220, 220));
        palettes.put(GRAPH_PALETTE, graph);

        Map<String, Color> table = defaults();
        table.put(PLOTAREA_BACKGROUND, Color.white);
        table.put(PLOTAREA_GRIDLINES, Color.lightGray);
        palettes.put(TABLE_PALETTE, table);
    }

    private static Map<String, Color> defaults()
    {
        Map<String, Color> m = new HashMap<String, Color>();
        m.put(BACKGROUND, Color.white);
        m.put(FOREGROUND, Color.black);
        m.put(CHART_BACKGROUND, Color.white);
        m.put(CHART_FOREGROUND, Color.black);
        m.put(CURRENT_SELECTION, DEFAULT_SELECTION);
        m.put(UPPERBOUND_LINE, Color.red);
        m.put(LOWERBOUND_LINE, Color.blue);
        m.put(EQUALITYBOUND_LINE, new Color(0, 140, 0));
        m.put(FEASIBLE, ResultsDataFilter.COLOR_BEST_OBJECTIVE);
        m.put(INFEASIBLE, ResultsDataFilter.COLOR_INFEASIBLE);
        m.put(ERROR, Color.red);
        return m;
    }

    public synchronized Color getColorOf(Object palette, String id)
    {
        Map<String, Color> m = palettes.get(palette);
        // Null both for an unknown palette and for an id that palette lacks.
        return m == null ? null : m.get(id);
    }

    public synchronized void addToPalette(Object palette, String id, Color color)
    {
        Map<String, Color> m = palettes.get(palette);
        if (m == null)
        {
            m = new HashMap<String, Color>();
            palettes.put(palette, m);
        }
        if (color == null)
            m.remove(id);
        else
            m.put(id, color);
    }
}
